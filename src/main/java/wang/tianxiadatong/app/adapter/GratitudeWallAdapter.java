/*
 * Binds GratitudeWall records to rows built from item_gratitudewall, reusing recycled views
 * through a ViewHolder kept in the view's tag. Each bind writes the like, comment and forward
 * counts and picks the like icon and colour from isZan. It also fills the title, reward, body,
 * publisher and ge texts, each with a fixed prefix. Taps on the three action areas go to the
 * OnCommentClickListener given to the constructor, along with an action code and the row position.
 * The adapter changes no record itself, so a like shows only after the record is changed and the
 * adapter is notified.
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

import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.model.GratitudeWall;

public class GratitudeWallAdapter extends BaseAdapter {

    private Context context;
    private List<GratitudeWall> list;
    /**
     * Required at construction: every tap handler calls it without a null check, so a null
     * listener makes any tap throw NullPointerException.
     */
    private OnCommentClickListener listener;

    public GratitudeWallAdapter(Context context, List<GratitudeWall> list, OnCommentClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        GratitudeWall gratitudeWall = list.get(i);
        ViewHolder viewHolder;
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_gratitudewall,null);
            viewHolder = new ViewHolder();

            viewHolder.tv_title = view.findViewById(R.id.tv_title);
            viewHolder.tv_money = view.findViewById(R.id.tv_money);
            viewHolder.tv_context = view.findViewById(R.id.tv_context);
            viewHolder.tv_name = view.findViewById(R.id.tv_name);
            viewHolder.tv_ge = view.findViewById(R.id.tv_ge);

            viewHolder.ll_pl = view.findViewById(R.id.ll_pl);
            viewHolder.ll_zan = view.findViewById(R.id.ll_zan);
            viewHolder.ll_zf = view.findViewById(R.id.ll_zf);
            viewHolder.iv_zan = view.findViewById(R.id.iv_zan);
            viewHolder.tv_zan = view.findViewById(R.id.tv_zan);
            viewHolder.tv_pl = view.findViewById(R.id.tv_pl);
            viewHolder.tv_zf = view.findViewById(R.id.tv_zf);

            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Concatenating with an empty string gives the text form of each count, so a zan of 12
        // shows as "12".
        viewHolder.tv_zan.setText(""+gratitudeWall.zan);
        viewHolder.tv_pl.setText(""+gratitudeWall.pl);
        viewHolder.tv_zf.setText(""+gratitudeWall.zf);

        // This listener is rebound on every call so a recycled row reports its current position;
        // code 0 is the comment area.
        viewHolder.ll_pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(0,i);
            }
        });

        // Both branches set the icon and the colour, so a recycled row never keeps the liked look
        // of a previous record.
        if (gratitudeWall.isZan){
            viewHolder.iv_zan.setImageResource(R.mipmap.new_dz_r);
            viewHolder.tv_zan.setTextColor(context.getResources().getColor(R.color.text_money));
        }else {
            viewHolder.iv_zan.setImageResource(R.mipmap.new_dz);
            viewHolder.tv_zan.setTextColor(context.getResources().getColor(R.color.text_time));
        }
        // Code 1 is the like area; the adapter leaves isZan and the count unchanged.
        viewHolder.ll_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(1,i);
            }
        });
        // Code 2 is the forward area.
        viewHolder.ll_zf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(2,i);
            }
        });

        viewHolder.tv_title.setText(gratitudeWall.title);
        // The amount goes after a fixed label and a currency sign, so a money of 50 shows as that
        // label followed by 50.
        viewHolder.tv_money.setText("提供线索奖：￥"+gratitudeWall.money);
        viewHolder.tv_context.setText(gratitudeWall.context);
        // The publisher and ge values likewise follow fixed labels; all five texts are rewritten
        // on every bind, so recycled rows show no stale content.
        viewHolder.tv_name.setText("发布人："+gratitudeWall.name);
        viewHolder.tv_ge.setText("感恩："+gratitudeWall.ge);
        return view;
    }

    private class ViewHolder{
        TextView tv_title,tv_money,tv_context,tv_name,tv_ge;
        LinearLayout ll_pl,ll_zan,ll_zf;
        ImageView iv_zan;
        TextView tv_zan,tv_pl,tv_zf;
    }

    /**
     * type is the action code (0 ll_pl, 1 ll_zan, 2 ll_zf); position is the row index.
     */
    public interface OnCommentClickListener{
        void onClick(int type,int position);
    }

}
