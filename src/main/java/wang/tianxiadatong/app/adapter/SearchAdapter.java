/*
 * Renders MyCollection search results in item_mycollection rows. Two codes choose the layout, the
 * picture and the category label: typeA selects the section and typeB the category within it. A
 * row with typeA 1 and typeB 4 or more shows a funding progress bar with its current and target
 * amounts. Other rows show a time and, depending on section and category, an amount. The row's
 * ll_qx area is hidden on every bind. A click listener can be stored through setClickListener.
 */
package wang.tianxiadatong.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.model.MyCollection;

public class SearchAdapter extends BaseAdapter {
    private Context context;
    private List<MyCollection> list;

    /**
     * Only stores the listener; getView attaches no click handlers that use it.
     */
    public void setClickListener(OnButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private OnButtonClickListener clickListener;

    /**
     * The list is held by reference and read on every getCount and getView call.
     */
    public SearchAdapter(Context context, List<MyCollection> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The row position doubles as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        MyCollection myCollection = list.get(position);
        // Views are inflated and looked up only for a new row; recycled rows reuse the holder kept
        // in the tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mycollection, null);

            holder = new ViewHolder();
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.tv_money = convertView.findViewById(R.id.tv_money);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_now = convertView.findViewById(R.id.tv_now);
            holder.tv_end = convertView.findViewById(R.id.tv_end);
            holder.progressBar = convertView.findViewById(R.id.progressBar);
            holder.ll_data = convertView.findViewById(R.id.ll_data);
            holder.ll_progress = convertView.findViewById(R.id.ll_progress);
            holder.iv_type = convertView.findViewById(R.id.iv_type);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            holder.ll_qx = convertView.findViewById(R.id.ll_qx);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // ll_qx comes from the shared item_mycollection layout and is hidden here on every bind.
        holder.ll_qx.setVisibility(View.GONE);
        holder.tv_title.setText(myCollection.title);
        // img must be non-null. When it is empty, typeB picks a bundled picture: 3 uses cate3 only
        // when typeA is 1 and brbs otherwise, and 7 hides the image. Any other value keeps the
        // view visible without starting a new load.
        if (myCollection.img.equals("")) {
            holder.iv_type.setVisibility(View.VISIBLE);
            switch (myCollection.typeB) {
                case 1:
                    Glide.with(context).load(R.mipmap.cate1).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
                    break;
                case 2:
                    Glide.with(context).load(R.mipmap.cate2).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
                    break;
                case 3:
                    if (myCollection.typeA == 1) {
                        Glide.with(context).load(R.mipmap.cate3).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
                    } else {
                        Glide.with(context).load(R.mipmap.brbs).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
                    }
                    break;
                case 4:
                    Glide.with(context).load(R.mipmap.cate4).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
                    break;
                case 5:
                    Glide.with(context).load(R.mipmap.cate5).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
                    break;
                case 6:
                    Glide.with(context).load(R.mipmap.cate6).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
                    break;
                case 7:
                    holder.iv_type.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.iv_type.setVisibility(View.VISIBLE);
            Glide.with(context).load(myCollection.img).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
        }
        String typeStr;
        // In section 1, typeB 1 to 3 shows the amount and time with a title of up to two lines.
        // Category 4 and above swap in the progress block with a single-line title.
        if (myCollection.typeA == 1) {
            if (myCollection.typeB < 4) {
                holder.ll_data.setVisibility(View.VISIBLE);
                holder.ll_progress.setVisibility(View.GONE);
                holder.tv_money.setVisibility(View.VISIBLE);
                holder.tv_money.setText(myCollection.money + "元");
                holder.tv_time.setText(myCollection.time);
                holder.tv_title.setMaxLines(2);
                holder.tv_title.setSingleLine(false);
            } else {
                holder.ll_data.setVisibility(View.GONE);
                holder.ll_progress.setVisibility(View.VISIBLE);
                holder.tv_now.setText(myCollection.nowMoney + "");//当前
                holder.tv_end.setText(myCollection.endMoney + "");//目标
                // Multiplying by 100.0 before dividing keeps the fraction: now 30 and end 120 give
                // 25.0, which is cast to 25, while 1 of 3 gives 33.33, truncated to 33.
                holder.progressBar.setProgress((int) (myCollection.nowMoney * 100.0 / myCollection.endMoney));
                holder.tv_title.setMaxLines(1);
                holder.tv_title.setSingleLine(true);
            }
            typeStr = "寻求帮助";
        } else if (myCollection.typeA == 2) {
            holder.ll_progress.setVisibility(View.GONE);
            holder.tv_title.setMaxLines(1);
            holder.tv_title.setSingleLine(true);
            if (myCollection.typeB < 4) {
                holder.tv_money.setVisibility(View.GONE);
                holder.ll_data.setVisibility(View.VISIBLE);
                holder.tv_time.setText(myCollection.time);
            } else {
                holder.tv_money.setVisibility(View.VISIBLE);
                holder.ll_data.setVisibility(View.VISIBLE);
                holder.tv_money.setText(myCollection.money + "元");
                holder.tv_time.setText(myCollection.time);
            }
            typeStr = "帮助他人";
        } else {
            holder.ll_data.setVisibility(View.VISIBLE);
            holder.ll_progress.setVisibility(View.GONE);
            holder.tv_money.setVisibility(View.VISIBLE);
            holder.tv_money.setText(myCollection.money);
            holder.tv_time.setText(myCollection.time);
            typeStr = "感恩墙";

        }

        // For every typeA except 3, the label is the section text plus a category suffix for typeB
        // 1 to 6. For example, typeA 2 with typeB 3 gives "帮助他人-帮人办事". Any other typeB sets no
        // text, and typeA 3 shows the section text alone.
        if (myCollection.typeA != 3) {
            switch (myCollection.typeB) {
                case 1:
                    holder.tv_type.setText(typeStr + "-拾金不昧");
                    break;
                case 2:
                    holder.tv_type.setText(typeStr + "-悬赏寻人");
                    break;
                case 3:
                    if (myCollection.typeA == 1) {
                        holder.tv_type.setText(typeStr + "-求人办事");
                    } else {
                        holder.tv_type.setText(typeStr + "-帮人办事");
                    }
                    break;
                case 4:
                    holder.tv_type.setText(typeStr + "-希望小学");
                    break;
                case 5:
                    holder.tv_type.setText(typeStr + "-大病众筹");
                    break;
                case 6:
                    holder.tv_type.setText(typeStr + "-贫困资助");
                    break;
            }
        } else {
            holder.tv_type.setText(typeStr);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tv_title, tv_money, tv_time, tv_now, tv_end, tv_type;
        ProgressBar progressBar;
        LinearLayout ll_data, ll_progress, ll_qx;
        ImageView iv_type;
    }

    /**
     * Declares a per-position callback; this adapter stores it but never invokes it.
     */
    public interface OnButtonClickListener {
        void onClick(int position);
    }
}
