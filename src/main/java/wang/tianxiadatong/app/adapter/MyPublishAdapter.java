/*
 * Turns a list of MyPublish records into rows of the item_mypublish layout for a list view,
 * reusing inflated rows through a ViewHolder kept in each row's tag. For each row, getView uses
 * typeA and typeB to choose between a data block (title, money, time) and a progress block
 * (current and target counts with a bar). It then builds a category label from both codes, shows
 * or hides three action buttons from the record's visable_ flags, and loads either the record's
 * image or a per-typeB drawable with Glide. Button taps go to the OnMyPublishButtonClickListener
 * as code 1, 2 or 3 plus the row position, so that listener must be set before any button is
 * tapped.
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
import wang.tianxiadatong.app.model.MyPublish;

public class MyPublishAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is stored as passed, not copied, so the caller's later edits show up once the view
     * refreshes.
     */
    private List<MyPublish> list;
    private OnMyPublishButtonClickListener onMyPublishButtonClickListener;

    public MyPublishAdapter(Context context, List<MyPublish> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The listener receives code 1 for ll_sx, 2 for ll_tg and 3 for ll_delete, each with the
     * tapped row's position.
     */
    public void setOnMyPublishButtonClickListener(OnMyPublishButtonClickListener onMyPublishButtonClickListener) {
        this.onMyPublishButtonClickListener = onMyPublishButtonClickListener;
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
        // The row position doubles as the id, so ids move whenever items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MyPublish myPublish = list.get(position);
        ViewHolder holder;
        // Inflation and findViewById run only for a fresh row. A recycled row gets its cached
        // holder back from the tag, so every field below must be reset on each bind.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mypublish,null);
            holder = new ViewHolder();
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.tv_money = convertView.findViewById(R.id.tv_money);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            holder.tv_state = convertView.findViewById(R.id.tv_state);
            holder.tv_now = convertView.findViewById(R.id.tv_now);
            holder.tv_end = convertView.findViewById(R.id.tv_end);
            holder.progressBar = convertView.findViewById(R.id.progressBar);
            holder.ll_data = convertView.findViewById(R.id.ll_data);
            holder.ll_progress = convertView.findViewById(R.id.ll_progress);
            holder.ll_sx = convertView.findViewById(R.id.ll_sx);
            holder.ll_tg = convertView.findViewById(R.id.ll_tg);
            holder.ll_delete = convertView.findViewById(R.id.ll_delete);
            holder.iv = convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Click handlers are replaced on every bind because a recycled row may last have shown
        // another position. Each handler captures the final position of this bind.
        holder.ll_sx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyPublishButtonClickListener.onClick(1,position);
            }
        });
        holder.ll_tg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyPublishButtonClickListener.onClick(2,position);
            }
        });
        holder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyPublishButtonClickListener.onClick(3,position);
            }
        });

        // The label prefix stays empty when typeA is not 1, 2 or 3.
        String title = "";
        switch (myPublish.typeA){
            case 1:
                title = "寻求帮助";
                // typeB values below 4 use the data block; 4 and above switch to the progress
                // block with the bar.
                if (myPublish.typeB<4) {
                    holder.ll_data.setVisibility(View.VISIBLE);
                    holder.ll_progress.setVisibility(View.GONE);
                    holder.tv_title.setText(myPublish.title);
                    holder.tv_money.setText(myPublish.money+ "元");
                    holder.tv_time.setText(myPublish.time);
                }else {
                    holder.ll_data.setVisibility(View.GONE);
                    holder.ll_progress.setVisibility(View.VISIBLE);

                    holder.tv_title.setText(myPublish.title);
                    holder.tv_now.setText(myPublish.now+"");
                    holder.tv_end.setText(myPublish.end+"");
                    // Multiplying before dividing keeps integer precision. For example, now 30 and
                    // end 120 give 3000/120 = 25, whereas 30/120 first would give 0.
                    holder.progressBar.setProgress(myPublish.now*100/myPublish.end);
                }
                break;
            case 2:
                title = "帮助他人";
                // For typeA 2 both branches show the data block. The only difference is that typeB
                // below 4 blanks the money text.
                if (myPublish.typeB<4) {
                    holder.ll_data.setVisibility(View.VISIBLE);
                    holder.ll_progress.setVisibility(View.GONE);
                    holder.tv_title.setText(myPublish.title);
                    // The money text is cleared explicitly so a recycled row does not keep an
                    // earlier amount.
                    holder.tv_money.setText("");
                    holder.tv_time.setText(myPublish.time);
                }else {
                    holder.ll_data.setVisibility(View.VISIBLE);
                    holder.ll_progress.setVisibility(View.GONE);
                    holder.tv_title.setText(myPublish.title);
                    holder.tv_money.setText(myPublish.money+ "元");
                    holder.tv_time.setText(myPublish.time);
                }
                break;
            case 3:
                // typeA 3 ignores typeB for layout and always shows the data block with money.
                title = "感恩墙";
                holder.ll_data.setVisibility(View.VISIBLE);
                holder.ll_progress.setVisibility(View.GONE);
                holder.tv_title.setText(myPublish.title);
                holder.tv_money.setText(myPublish.money + "元");
                holder.tv_time.setText(myPublish.time);
                break;
        }

        // For typeA other than 3, the label is the prefix plus a suffix chosen by typeB 1 to 6.
        // For typeB outside that range tv_type is not written in this bind. typeA 3 shows the
        // prefix alone.
        if (myPublish.typeA !=3) {
            switch (myPublish.typeB) {
                case 1:
                    holder.tv_type.setText(title + "-拾金不昧");
                    break;
                case 2:
                    holder.tv_type.setText(title + "-悬赏寻人");
                    break;
                case 3:
                    // typeB 3 is the only code whose suffix also depends on typeA.
                    if (myPublish.typeA == 1)
                        holder.tv_type.setText(title + "-求人办事");
                    else
                        holder.tv_type.setText(title + "-帮人办事");
                    break;
                case 4:
                    holder.tv_type.setText(title + "-希望小学");
                    break;
                case 5:
                    holder.tv_type.setText(title + "-大病众筹");
                    break;
                case 6:
                    holder.tv_type.setText(title + "-贫困资助");
                    break;
            }
        }else {
            holder.tv_type.setText(title);
        }
        holder.tv_state.setText(myPublish.state);

        // Each flag sets visibility in both directions so a recycled row never keeps a button from
        // its previous record.
        if (myPublish.visable_sx){
            holder.ll_sx.setVisibility(View.VISIBLE);
        }else {
            holder.ll_sx.setVisibility(View.GONE);
        }
        if (myPublish.visable_tg){
            holder.ll_tg.setVisibility(View.VISIBLE);
        }else {
            holder.ll_tg.setVisibility(View.GONE);
        }
        if (myPublish.visable_delete){
            holder.ll_delete.setVisibility(View.VISIBLE);
        }else {
            holder.ll_delete.setVisibility(View.GONE);
        }

        // An empty img string falls back to a bundled drawable picked by typeB, and typeB 7 hides
        // the image instead. Any non-empty img is handed to Glide as the load source.
        if (myPublish.img.equals("")) {
            holder.iv.setVisibility(View.VISIBLE);
            switch (myPublish.typeB) {
                case 1:
                    // Each load applies a center crop and then corners rounded with radius 15, so
                    // every thumbnail is cropped to the view before rounding.
                    Glide.with(context).load(R.mipmap.cate1).apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                case 2:
                    Glide.with(context).load(R.mipmap.cate2).apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                case 3:
                    // As with the label, typeB 3 picks cate3 when typeA is 1 and brbs otherwise.
                    if (myPublish.typeA == 1)
                        Glide.with(context).load(R.mipmap.cate3).apply(new RequestOptions()
                                .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    else
                        Glide.with(context).load(R.mipmap.brbs).apply(new RequestOptions()
                                .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                case 4:
                    Glide.with(context).load(R.mipmap.cate4).apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                case 5:
                    Glide.with(context).load(R.mipmap.cate5).apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                case 6:
                    Glide.with(context).load(R.mipmap.cate6).apply(new RequestOptions()
                            .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                case 7:
                    holder.iv.setVisibility(View.GONE);
                    break;
            }
        }else {
            holder.iv.setVisibility(View.VISIBLE);
            Glide.with(context).load(myPublish.img).apply(new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
        }

        return convertView;
    }

    /**
     * The holder caches the row's subviews so rebinding avoids repeated findViewById lookups.
     */
    private class ViewHolder{
        private TextView tv_title,tv_money,tv_time,tv_type,tv_now,tv_end,tv_state;
        private ProgressBar progressBar;
        private LinearLayout ll_progress,ll_data,ll_sx,ll_tg,ll_delete;
        private ImageView iv;
    }
    /**
     * type is 1, 2 or 3 as set in getView; position is the row index into the adapter's list.
     */
    public interface OnMyPublishButtonClickListener{
        void onClick(int type,int position);
    }
}
