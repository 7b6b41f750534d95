/*
 * Binds Evaluate records into rows of the item_evaluate layout, showing name, content, time, a
 * circular avatar and a star rating taken from star. ll_mine and ll_other are hidden on every
 * bind, whatever the record holds. Taps on ll_hf, ll_xg and ll_sc go to the listener set through
 * setOnEvaluateClickListener as codes 0, 1 and 2 with the row position, so that listener must be
 * set before any of them is tapped.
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
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.model.Evaluate;

public class OtherEvaluateAdapter extends BaseAdapter {

    private Context context;
    private List<Evaluate> list;
    private OnEvaluateClickListener onEvaluateClickListener;

    /**
     * The listener receives code 0 for ll_hf, 1 for ll_xg and 2 for ll_sc, together with the row
     * position.
     */
    public void setOnEvaluateClickListener(OnEvaluateClickListener onEvaluateClickListener) {
        this.onEvaluateClickListener = onEvaluateClickListener;
    }

    public OtherEvaluateAdapter(Context context, List<Evaluate> list) {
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
        // The id is the position, so it shifts when earlier items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Evaluate evaluate = list.get(position);
        ViewHolder holder;
        // Only fresh rows are inflated and have their subviews cached in a holder. Recycled rows
        // get that holder back from the tag and are fully rebound below.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_evaluate,null);
            holder = new ViewHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.ll_mine = convertView.findViewById(R.id.ll_mine);
            holder.ll_other = convertView.findViewById(R.id.ll_other);
            holder.ll_hf = convertView.findViewById(R.id.ll_hf);
            holder.ll_xg = convertView.findViewById(R.id.ll_xg);
            holder.ll_sc = convertView.findViewById(R.id.ll_sc);
            holder.iv_avatar = convertView.findViewById(R.id.iv_avatar);
            holder.ratingbar = convertView.findViewById(R.id.ratingbar);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Both containers are hidden unconditionally, so no row from this adapter shows them,
        // recycled or not.
        holder.ll_mine.setVisibility(View.GONE);
        holder.ll_other.setVisibility(View.GONE);
        // The rating and the cleared clickable flag are reapplied on each bind because the rating
        // bar object is reused across rows.
        holder.ratingbar.setRating(evaluate.star);
        holder.ratingbar.setClickable(false);

        holder.tv_name.setText(evaluate.name);
        holder.tv_content.setText(evaluate.content);
        holder.tv_time.setText(evaluate.time);
        // bitmapTransform with CircleCrop makes the avatar circular, matching the other adapters'
        // avatar style.
        Glide.with(context).load(evaluate.avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.iv_avatar);


        // Handlers are replaced on each bind so a recycled row reports its current position, not
        // the one it last showed.
        holder.ll_hf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvaluateClickListener.onClick(0,position);
            }
        });
        holder.ll_xg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvaluateClickListener.onClick(1,position);
            }
        });
        holder.ll_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvaluateClickListener.onClick(2,position);
            }
        });


        return convertView;
    }


    /**
     * The holder caches the row's subviews so rebinding skips repeated lookups.
     */
    private class ViewHolder{
        private TextView tv_name,tv_content,tv_time;
        private LinearLayout ll_mine,ll_other,ll_hf,ll_xg,ll_sc;
        private ImageView iv_avatar;
        private SimpleRatingBar ratingbar;
    }

    /**
     * type is 0, 1 or 2 as set in getView; position indexes the adapter's list.
     */
    public interface OnEvaluateClickListener{
        void onClick(int type,int position);
    }
}
