/*
 * Binds a list of Evaluate records to list rows, inflating item_evaluate only for new views and
 * keeping their children in a ViewHolder stored as the view's tag. Each bind shows one of two
 * panels according to the record's state. It fills in the name, content, time, star rating and a
 * circle-cropped avatar, and wires three action areas to one listener. That listener is supplied
 * later through setOnEvaluateClickListener, so it must be set before any row is clicked.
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

public class EvaluateAdapter extends BaseAdapter {

    private Context context;
    private List<Evaluate> list;

    public EvaluateAdapter(Context context, List<Evaluate> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The row count reads the backing list directly, so changes to that list appear only after
        // the caller notifies the adapter.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with a record when the list changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        Evaluate evaluate = list.get(i);
        if (view==null){
            // With a null parent, the layout_ attributes on the root of item_evaluate are ignored
            // and the list applies default row params.
            view = LayoutInflater.from(context).inflate(R.layout.item_evaluate,null);
            viewHolder = new ViewHolder();

            viewHolder.tv_name = view.findViewById(R.id.tv_name);
            viewHolder.tv_content = view.findViewById(R.id.tv_content);
            viewHolder.tv_time = view.findViewById(R.id.tv_time);
            viewHolder.ll_mine = view.findViewById(R.id.ll_mine);
            viewHolder.ll_other = view.findViewById(R.id.ll_other);
            viewHolder.ll_hf = view.findViewById(R.id.ll_hf);
            viewHolder.ll_xg = view.findViewById(R.id.ll_xg);
            viewHolder.ll_sc = view.findViewById(R.id.ll_sc);
            viewHolder.iv_avatar = view.findViewById(R.id.iv_avatar);
            viewHolder.ratingbar = view.findViewById(R.id.ratingbar);

            // Storing the holder in the tag lets a recycled view skip the findViewById lookups in
            // the else branch.
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // State 0 shows ll_mine and any other value shows ll_other. Both visibilities are set on
        // every bind because a recycled view may still carry the opposite setting.
        if (evaluate.state==0){
            //我的评价
            viewHolder.ll_mine.setVisibility(View.VISIBLE);
            viewHolder.ll_other.setVisibility(View.GONE);
        }else {
            //别人的评价
            viewHolder.ll_mine.setVisibility(View.GONE);
            viewHolder.ll_other.setVisibility(View.VISIBLE);
        }
        viewHolder.ratingbar.setRating(evaluate.star); //设置评价星级
        viewHolder.ratingbar.setClickable(false);//不可中改变评分

        viewHolder.tv_name.setText(evaluate.name);
        viewHolder.tv_content.setText(evaluate.content);
        viewHolder.tv_time.setText(evaluate.time);

        // Glide loads the avatar asynchronously and crops it to a circle; loading into a recycled
        // ImageView replaces that view's earlier request.
        Glide.with(context).load(evaluate.avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(viewHolder.iv_avatar);

        // Listeners are replaced on every bind so a recycled row reports its current position i,
        // not the one it was created for. The three areas send codes 0, 1 and 2 in that order.
        viewHolder.ll_hf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvaluateClickListener.onClick(0,i);
            }
        });
        viewHolder.ll_xg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvaluateClickListener.onClick(1,i);
            }
        });
        viewHolder.ll_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvaluateClickListener.onClick(2,i);
            }
        });
        return view;
    }

    private class ViewHolder{
        TextView tv_name,tv_content,tv_time;
        LinearLayout ll_mine,ll_other,ll_hf,ll_xg,ll_sc;
        ImageView iv_avatar;
        SimpleRatingBar ratingbar;//SimpleRatingBar第三方库
    }

    /**
     * Null until setOnEvaluateClickListener runs, and the click handlers call it without a check.
     */
    private OnEvaluateClickListener onEvaluateClickListener;

    public void setOnEvaluateClickListener(OnEvaluateClickListener onEvaluateClickListener) {
        this.onEvaluateClickListener = onEvaluateClickListener;
    }

    /**
     * type is the action code (0, 1 or 2, as set in getView); position is the row index.
     */
    public interface OnEvaluateClickListener {
        void onClick(int type, int position);
    }

}
