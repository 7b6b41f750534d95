/*
 * Binds a list of PL comment records to rows built from item_mypl. Each row shows an avatar, name,
 * time, text, a like count and a reply count. Taps are routed to four listeners passed in the
 * constructor. getView reuses rows via a ViewHolder in the view tag and re-sets every handler on
 * each bind, so taps report the row's current position. The delete control appears only when the
 * id from PreferenceUtils equals the record's userid. Tapping the avatar opens
 * ShowOtherInfoActivity for the comment's author. Each listener is called directly, so it must be
 * non-null by the time its control is tapped.
 */
package wang.tianxiadatong.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.ShowOtherInfoActivity;
import wang.tianxiadatong.app.model.Other;
import wang.tianxiadatong.app.model.PL;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class MyPLAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list, held without copying; positions sent to listeners index into it.
     */
    private List<PL> list;
    private OnDelClickListener delClickListener;
    private OnNumberClickListener numberClickListener;

    private OnHuiFuClickListener listener;

    private OnZanClickListener onZanClickListener;

    /**
     * All four callbacks are fixed at construction, since the class has no setters for them.
     */
    public MyPLAdapter(Context context, List<PL> list, OnDelClickListener delClickListener,
                       OnHuiFuClickListener listener, OnNumberClickListener numberClickListener,
                       OnZanClickListener onZanClickListener) {
        this.context = context;
        this.list = list;
        this.delClickListener = delClickListener;
        this.listener = listener;
        this.numberClickListener = numberClickListener;
        this.onZanClickListener = onZanClickListener;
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
        ViewHolder holder;
        PL pl = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mypl, null);
            holder = new ViewHolder();
            holder.iv_avatar = convertView.findViewById(R.id.iv_avatar);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.tv_del = convertView.findViewById(R.id.tv_del);
            holder.ll_avatar = convertView.findViewById(R.id.ll_avatar);
            holder.ll_info = convertView.findViewById(R.id.ll_info);
            holder.ll_number = convertView.findViewById(R.id.ll_number);
            holder.tv_number = convertView.findViewById(R.id.tv_number);
            holder.ll_zan = convertView.findViewById(R.id.ll_zan);
            holder.iv_zan = convertView.findViewById(R.id.iv_zan);
            holder.tv_zan = convertView.findViewById(R.id.tv_zan);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar is cropped to a circle on every bind, replacing whatever a recycled row
        // showed.
        Glide.with(context).load(pl.avatar).apply(RequestOptions.circleCropTransform()).into(holder.iv_avatar);

        // isZan 1 marks the like as active with the text_money color and the new_dz_r icon. Any
        // other value uses text_time and new_dz, and the count text is the same in both cases.
        if (pl.isZan == 1) {
            holder.tv_zan.setText(pl.zanNumber + "");
            holder.tv_zan.setTextColor(context.getResources().getColor(R.color.text_money));
            holder.iv_zan.setImageResource(R.mipmap.new_dz_r);
        } else {
            holder.tv_zan.setText(pl.zanNumber + "");
            holder.tv_zan.setTextColor(context.getResources().getColor(R.color.text_time));
            holder.iv_zan.setImageResource(R.mipmap.new_dz);
        }

        holder.ll_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onZanClickListener.onZanClick(position);
            }
        });

        // A reply count of zero or less hides the count area entirely; for example, plNumber 3
        // shows "3".
        if (list.get(position).plNumber <= 0) {
            holder.ll_number.setVisibility(View.GONE);
        } else {
            holder.ll_number.setVisibility(View.VISIBLE);
            holder.tv_number.setText(list.get(position).plNumber + "");
        }

        // Compares the id stored by PreferenceUtils with the comment's author, so only the
        // author's own comments offer delete.
        if (PreferenceUtils.getInstance(context).getId().equals(pl.userid)) {
            holder.tv_del.setVisibility(View.VISIBLE);
        } else {
            holder.tv_del.setVisibility(View.GONE);
        }

        // The handler is attached even when tv_del is hidden, but a GONE view cannot be tapped.
        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delClickListener.delClick(position);
            }
        });

        holder.tv_name.setText(pl.name);
        holder.tv_time.setText(pl.time);
        holder.tv_content.setText(pl.content);


        // Reads the record at click time rather than the one captured at bind. It copies id,
        // avatar and name into an Other and passes it as the "other" extra.
        holder.ll_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Other other = new Other();
                other.id = list.get(position).userid;
                other.avatar = list.get(position).avatar;
                other.name = list.get(position).name;
                context.startActivity(new Intent(context, ShowOtherInfoActivity.class)
                        .putExtra("other", other));
            }
        });

        // Taps on the info area report the position to the itemClick callback.
        holder.ll_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.itemClick(position);
            }
        });

        // Taps on the reply count report the position through numberClickListener.
        holder.ll_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberClickListener.onClick(position);
            }
        });

        return convertView;
    }

    /**
     * Called with the position of a row whose reply count was tapped.
     */
    public interface OnNumberClickListener {
        void onClick(int position);
    }

    /**
     * Called with the position of a row whose info area was tapped.
     */
    public interface OnHuiFuClickListener {
        void itemClick(int position);
    }

    /**
     * Called with the position of a row whose delete control was tapped.
     */
    public interface OnDelClickListener {
        void delClick(int position);
    }

    /**
     * Called with the position of a row whose like area was tapped.
     */
    public interface OnZanClickListener {
        void onZanClick(int position);
    }

    /**
     * Caches a row's child views so getView looks them up once per inflated row.
     */
    private class ViewHolder {
        ImageView iv_avatar, iv_zan;
        TextView tv_name, tv_time, tv_content, tv_del, tv_number, tv_zan;
        LinearLayout ll_avatar, ll_info, ll_number, ll_zan;
    }
}
