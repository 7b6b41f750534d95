/*
 * Binds a list of ZC items to the rows of an AdapterView, reusing inflated rows through a
 * ViewHolder kept in each row's tag. getView fills in the title, two money figures, a progress
 * percentage, an image and three counters. It also wires three tappable areas that report to
 * OnCommentClickListener with a type code of 0, 1 or 2 and the row position. The like area edits
 * the ZC's zan count in place, and the adapter keeps the caller's list reference, so the caller
 * sees those changes on the same objects.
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
import wang.tianxiadatong.app.model.ZC;

public class ZCAdapter extends BaseAdapter {
    private Context context;
    private List<ZC> list;
    /**
     * Required for every tap on the three areas, since each click handler calls it without a null
     * check.
     */
    private OnCommentClickListener listener;

    public ZCAdapter(Context context, List<ZC> list,OnCommentClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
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
        // Row ids are plain positions, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ZC zc = list.get(position);
        ViewHolder holder;
        if (view == null) {
            // The holder goes into the tag so a recycled row skips every findViewById lookup and
            // only rebinds values.
            view = LayoutInflater.from(context).inflate(R.layout.item_zc, null);
            holder = new ViewHolder();
            holder.tv_title = view.findViewById(R.id.tv_title);
            holder.tv_now = view.findViewById(R.id.tv_now);
            holder.tv_end = view.findViewById(R.id.tv_end);
            holder.progressBar = view.findViewById(R.id.progressBar);
            holder.iv = view.findViewById(R.id.iv);
            holder.ll_pl = view.findViewById(R.id.ll_pl);
            holder.ll_zan = view.findViewById(R.id.ll_zan);
            holder.ll_zf = view.findViewById(R.id.ll_zf);
            holder.iv_zan = view.findViewById(R.id.iv_zan);
            holder.tv_zan = view.findViewById(R.id.tv_zan);
            holder.tv_pl = view.findViewById(R.id.tv_pl);
            holder.tv_zf = view.findViewById(R.id.tv_zf);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Icon and colour are set in both branches because a recycled row may still show the like
        // state of the item it held before.
        if (zc.isZan) {
            holder.iv_zan.setImageResource(R.mipmap.new_dz_r);
            holder.tv_zan.setTextColor(context.getResources().getColor(R.color.text_money));
        } else {
            holder.iv_zan.setImageResource(R.mipmap.new_dz);
            holder.tv_zan.setTextColor(context.getResources().getColor(R.color.text_time));
        }
        holder.tv_zan.setText(zc.zan + "");
        holder.tv_pl.setText(zc.pl + "");
        holder.tv_zf.setText(zc.zf + "");
        // Listeners are replaced on every bind so a recycled row reports its current position, not
        // the one it was first inflated for.
        holder.ll_pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 is the ll_pl area; no local state changes before the callback.
                listener.onClick(0, position);
            }
        });
        holder.ll_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the count on screen and in zc before notifying with type 1. Unliking
                // never goes below 0: a count of 0 stays 0.
                int zan = 0;
                if (zc.isZan == false) {
                    zan = zc.zan + 1;
                    holder.iv_zan.setImageResource(R.mipmap.new_dz_r);
                    holder.tv_zan.setText(zan + "");
                    holder.tv_zan.setTextColor(context.getResources().getColor(R.color.text_money));
                    zc.zan = zan;
                } else {
                    if (zc.zan > 0) {
                        zan = zc.zan - 1;
                    }
                    holder.iv_zan.setImageResource(R.mipmap.new_dz);
                    holder.tv_zan.setText(zan + "");
                    holder.tv_zan.setTextColor(context.getResources().getColor(R.color.text_time));
                    zc.zan = zan;
                }
                // Called only after zc.zan and the row are updated, so the listener already sees
                // the new count.
                listener.onClick(1, position);
            }
        });
        holder.ll_zf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 is the ll_zf area; the callback fires before the on-screen number is
                // bumped to zc.zf plus one.
                listener.onClick(2, position);
                int zf = zc.zf + 1;
                holder.tv_zf.setText(zf + "");
            }
        });

        holder.tv_title.setText(zc.title);
        holder.tv_now.setText(zc.nowMoney + "");
        holder.tv_end.setText(zc.endMoney + "");
        // Example: nowMoney 30 and endMoney 120 give 30 * 100 / 120 = 25, and the cast truncates
        // any fraction; the zero case is set directly without dividing.
        if (zc.nowMoney == 0) {
            holder.progressBar.setProgress(0);
        } else {
            holder.progressBar.setProgress((int) (zc.nowMoney * 100 / zc.endMoney));
        }

        // With an empty imgUrl a bundled image is picked by type (0, 1, or any other value). Every
        // branch applies the same center crop followed by 15-pixel rounded corners and sets the
        // view visible.
        if (zc.imgUrl.equals("")) {
            if (zc.type == 0) {
                holder.iv.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.mipmap.cate4).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
            } else if (zc.type == 1) {
                holder.iv.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.mipmap.cate5).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
            } else {
                holder.iv.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.mipmap.cate6).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
            }
        } else {
            holder.iv.setVisibility(View.VISIBLE);
            Glide.with(context).load(zc.imgUrl).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(holder.iv);
        }
        return view;
    }

    /**
     * Caches a row's child views so the lookups run only when that row is first inflated.
     */
    private class ViewHolder {
        TextView tv_title, tv_now, tv_end, tv_zan, tv_pl, tv_zf;
        LinearLayout ll_pl, ll_zan, ll_zf;
        ProgressBar progressBar;
        ImageView iv, iv_zan;
    }

    /**
     * Type is 0 for the ll_pl area, 1 for ll_zan and 2 for ll_zf; position is the index of the row
     * that was bound.
     */
    public interface OnCommentClickListener {
        void onClick(int type,int position);
    }
}
