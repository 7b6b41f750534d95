/*
 * Binds QR records to item_qr rows showing a title, an amount with a yuan suffix, a time, a
 * picture and like, comment and forward counts. Each of the three action areas reports a code plus
 * the row position to the OnCommentClickListener given to the constructor: 0 for comment, 1 for
 * like and 2 for forward. Like and forward taps also change the row's views at once. The like tap
 * writes the new count back into the QR item, so a later rebind shows it. Records without an image
 * URL get a bundled picture chosen by their type.
 */
package wang.tianxiadatong.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.model.QR;

public class QRAdapter extends BaseAdapter {
    private Context context;
    private List<QR> list;
    private OnCommentClickListener listener;

    /**
     * Every action tap calls this listener directly, so it must not be null.
     */
    public QRAdapter(Context context, List<QR> list, OnCommentClickListener onCommentClickListener) {
        this.context = context;
        this.list = list;
        this.listener = onCommentClickListener;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Both item and holder are final so that the click handlers made on each bind can read and
        // update them.
        final QR item = list.get(position);
        final ViewHolder holder;

        // The ViewHolder pattern: inflate and look up views only when no recycled view is given,
        // otherwise reuse the holder from the tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qr, null);
            holder = new ViewHolder();

            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.tv_money = convertView.findViewById(R.id.tv_money);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.iv = convertView.findViewById(R.id.iv);
            holder.ll_pl = convertView.findViewById(R.id.ll_pl);
            holder.ll_zan = convertView.findViewById(R.id.ll_zan);
            holder.ll_zf = convertView.findViewById(R.id.ll_zf);
            holder.iv_zan = convertView.findViewById(R.id.iv_zan);
            holder.tv_zan = convertView.findViewById(R.id.tv_zan);

            holder.tv_pl = convertView.findViewById(R.id.tv_pl);
            holder.tv_zf = convertView.findViewById(R.id.tv_zf);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The like icon and colour are set on every bind because a recycled row still shows the
        // previous record's state.
        if (item.isZan) {
            holder.iv_zan.setImageResource(R.mipmap.new_dz_r);
            holder.tv_zan.setTextColor(context.getResources().getColor(R.color.text_money));
        } else {
            holder.iv_zan.setImageResource(R.mipmap.new_dz);
            holder.tv_zan.setTextColor(context.getResources().getColor(R.color.text_time));
        }
        // Counts are turned into strings first; passing an int to setText would treat it as a
        // string resource id.
        holder.tv_zan.setText(item.zan + "");
        holder.tv_pl.setText(item.pl + "");
        holder.tv_zf.setText(item.zf + "");

        holder.ll_pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A comment tap only reports code 0; it changes no views.
                listener.onClick(0, position);
            }
        });
        holder.ll_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If not yet liked, the count goes up by one and the red icon and money colour are
                // shown. Otherwise it goes down by one, floored at zero, so a count of 0 stays 0.
                // Either way the new count is stored in item.zan.
                if (!item.isZan) {
                    int zan = item.zan + 1;
                    holder.iv_zan.setImageResource(R.mipmap.new_dz_r);
                    holder.tv_zan.setText(zan + "");
                    holder.tv_zan.setTextColor(context.getResources().getColor(R.color.text_money));
                    item.zan = zan;
                } else {
                    int zan = 0;
                    if (item.zan > 0) {
                        zan = item.zan - 1;
                    }
                    holder.iv_zan.setImageResource(R.mipmap.new_dz);
                    holder.tv_zan.setText(zan + "");
                    holder.tv_zan.setTextColor(context.getResources().getColor(R.color.text_time));
                    item.zan = zan;
                }
                // Code 1 is reported only after the views and item.zan have been updated.
                listener.onClick(1, position);
            }
        });
        holder.ll_zf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 2 is reported first. The text then shows item.zf + 1 (for example 4 becomes
                // 5), but item.zf itself is not written, so a rebind shows the stored value.
                listener.onClick(2, position);
                int zf = item.zf + 1;
                holder.tv_zf.setText(zf + "");
            }
        });

        // imgUrl must be non-null. When it is empty, type 1 to 6 picks a bundled picture,
        // centre-cropped with 15 px rounded corners; any other type starts no new load into the
        // view.
        if (item.imgUrl.equals("")) {
            holder.iv.setVisibility(View.VISIBLE);
            switch (item.type) {
                case 1:
                    Glide.with(context).load(R.mipmap.cate1).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                case 2:
                    Glide.with(context).load(R.mipmap.cate2).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                case 3:
                    Glide.with(context).load(R.mipmap.cate3).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                case 4:
                    Glide.with(context).load(R.mipmap.cate4).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                case 5:
                    Glide.with(context).load(R.mipmap.cate5).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
                case 6:
                    Glide.with(context).load(R.mipmap.cate6).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
                    break;
            }
        } else {
            holder.iv.setVisibility(View.VISIBLE);
            // Remote images get the same centre crop and 15 px rounded corners as the bundled
            // ones.
            Glide.with(context).load(item.imgUrl).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
        }
        holder.tv_title.setText(item.title);
        holder.tv_money.setText(item.money + "元");
        holder.tv_time.setText(item.time);

        return convertView;
    }

    private class ViewHolder {
        TextView tv_title, tv_money, tv_time;
        ImageView iv, iv_zan;
        LinearLayout ll_pl, ll_zan, ll_zf;
        TextView tv_zan, tv_pl, tv_zf;

    }

    /**
     * The type code is 0 for the comment area, 1 for the like area and 2 for the forward area;
     * position is the row index in the list.
     */
    public interface OnCommentClickListener {
        void onClick(int type, int position);
    }
}
