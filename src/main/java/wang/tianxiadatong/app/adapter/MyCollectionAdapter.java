/*
 * Binds a list of MyCollection records to rows built from item_mycollection and sends taps on each
 * row's ll_qx area to a single position callback. getView reuses rows through a ViewHolder in the
 * view tag and shows the title and a rounded picture. The picture comes from img, or from a
 * bundled image chosen by typeB when img is empty. typeA and typeB then choose between a
 * money-and-time block and a progress block, and also set how many lines the title may use. The
 * category label is composed from typeA and typeB in the same way as in MyAcceptAdapter. The
 * listener must be set before ll_qx is tapped, because the handler calls it directly.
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

public class MyCollectionAdapter extends BaseAdapter{
    private List<MyCollection> list;
    private Context context;
    /**
     * Receives taps on ll_qx; it is only assigned through the setter, not the constructor.
     */
    private OnButtonClickListener clickListener;

    public void setClickListener(OnButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Stores the caller's list without copying, so the adapter always reads its current contents.
     */
    public MyCollectionAdapter(Context context, List<MyCollection> list){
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

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids are not stable across insertions or removals.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        MyCollection collection = list.get(position);
        // New rows are inflated and their views looked up once; recycled rows return their holder
        // from the tag.
        if (convertView == null) {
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


        // Re-attached on every bind so a recycled row reports its current position.
        holder.ll_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onClick(position);
            }
        });

        holder.tv_title.setText(collection.title);

        // When img is empty, a bundled image is picked by typeB. All branches share a center crop
        // and a 15-pixel corner radius.
        if (collection.img.equals("")) {
            holder.iv_type.setVisibility(View.VISIBLE);
            switch (collection.typeB) {
                case 1:
                    Glide.with(context).load(R.mipmap.cate1).apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
                    break;
                case 2:
                    Glide.with(context).load(R.mipmap.cate2).apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
                    break;
                case 3:
                    // typeB 3 is the one sub-type whose image depends on typeA.
                    if (collection.typeA == 1) {
                        Glide.with(context).load(R.mipmap.cate3).apply(new RequestOptions()
                                .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
                    } else {
                        Glide.with(context).load(R.mipmap.brbs).apply(new RequestOptions()
                                .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
                    }
                    break;
                case 4:
                    Glide.with(context).load(R.mipmap.cate4).apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
                    break;
                case 5:
                    Glide.with(context).load(R.mipmap.cate5).apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
                    break;
                case 6:
                    Glide.with(context).load(R.mipmap.cate6).apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
                    break;
                // typeB 7 hides the picture and its space.
                case 7:
                    holder.iv_type.setVisibility(View.GONE);
                    break;
            }

        } else {
            // A non-empty img is loaded directly by Glide, and the view is made visible again in
            // case a recycled row had it hidden.
            holder.iv_type.setVisibility(View.VISIBLE);
            Glide.with(context).load(collection.img).apply(new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv_type);
        }

        // Filled by the typeA branches below with the first half of the category label.
        String item_real_type = "";


        if (collection.typeA == 1) {
            // For typeA 1, typeB below 4 shows money and time, while typeB 4 and above shows the
            // progress block instead.
            if (collection.typeB < 4) {
                holder.ll_data.setVisibility(View.VISIBLE);
                holder.ll_progress.setVisibility(View.GONE);

                holder.tv_money.setVisibility(View.VISIBLE);
                holder.tv_money.setText(collection.money + "元");
                holder.tv_time.setText(collection.time);

                // Title line limits are set on every branch because recycled rows carry the
                // previous record's setting. Only this case allows two lines.
                holder.tv_title.setMaxLines(2);
                holder.tv_title.setSingleLine(false);
            } else {
                holder.ll_data.setVisibility(View.GONE);
                holder.ll_progress.setVisibility(View.VISIBLE);
                holder.tv_now.setText(collection.nowMoney + "");
                holder.tv_end.setText(collection.endMoney + "");
                // Multiplying by 100.0 makes the division floating-point, so 30 of 120 gives 25.0,
                // cast to 25. The cast truncates, so 1 of 3 gives 33.
                holder.progressBar.setProgress((int) (collection.nowMoney * 100.0 / collection.endMoney));

                holder.tv_title.setMaxLines(1);
                holder.tv_title.setSingleLine(true);
            }
            item_real_type = "寻求帮助";
        } else if (collection.typeA == 2) {
            holder.ll_progress.setVisibility(View.GONE);

            holder.tv_title.setMaxLines(1);
            holder.tv_title.setSingleLine(true);

            if (collection.typeB < 4) {
                holder.tv_money.setVisibility(View.GONE);
                holder.ll_data.setVisibility(View.VISIBLE);
                holder.tv_time.setText(collection.time);
            } else {
                holder.tv_money.setVisibility(View.VISIBLE);
                holder.ll_data.setVisibility(View.VISIBLE);
                holder.tv_money.setText(collection.money + "元");
                holder.tv_time.setText(collection.time);
            }
            item_real_type = "帮助他人";
        } else {
            // Any typeA other than 1 or 2 lands here and shows money as given, without the 元
            // suffix.
            holder.ll_data.setVisibility(View.VISIBLE);
            holder.ll_progress.setVisibility(View.GONE);

            holder.tv_money.setVisibility(View.VISIBLE);
            holder.tv_money.setText(collection.money);
            holder.tv_time.setText(collection.time);
            item_real_type = "感恩墙";
        }

        // The label matches MyAcceptAdapter: typeA 1 with typeB 3 gives "寻求帮助-求人办事", and typeA 3
        // uses its half alone.
        if (collection.typeA != 3) {
            switch (collection.typeB) {
                case 1:
                    holder.tv_type.setText(item_real_type + "-" + "拾金不昧");
                    break;
                case 2:
                    holder.tv_type.setText(item_real_type + "-" + "悬赏寻人");
                    break;
                case 3:
                    if (collection.typeA == 1) {
                        holder.tv_type.setText(item_real_type + "-" + "求人办事");
                    } else {
                        holder.tv_type.setText(item_real_type + "-" + "帮人办事");
                    }
                    break;
                case 4:
                    holder.tv_type.setText(item_real_type + "-" + "希望小学");
                    break;
                case 5:
                    holder.tv_type.setText(item_real_type + "-" + "大病众筹");
                    break;
                case 6:
                    holder.tv_type.setText(item_real_type + "-" + "贫困资助");
                    break;
            }
        } else {
            holder.tv_type.setText(item_real_type);
        }

        return convertView;
    }

    /**
     * Receives the position of the row whose ll_qx was tapped.
     */
    public interface OnButtonClickListener {
        void onClick(int position);
    }

    /**
     * Holds a row's child views so getView looks them up once per inflated row.
     */
    private class ViewHolder {
        TextView tv_title, tv_money, tv_time, tv_end, tv_now, tv_type;
        ProgressBar progressBar;
        LinearLayout ll_data, ll_progress, ll_qx;
        ImageView iv_type;
    }
}
