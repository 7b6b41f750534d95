/*
 * Binds each Help record to a row that is inflated once and reused, with the avatar and four text
 * views cached in a ViewHolder tag. Every bind loads the avatar through Glide with a circle crop
 * and sets the name, amount, time and message.
 */
package wang.tianxiadatong.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.model.Help;

/**
 * Donations to a task, one row each: the donor's avatar and name, the money, the time and the
 * message. It keeps the host's list, which the host refills in place.
 */
public class HelpAdapter extends BaseAdapter {

    private Context context;
    private List<Help> list;

    public HelpAdapter(Context context, List<Help> list) {
        this.context = context;
        this.list = list;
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
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_help, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_avatar = view.findViewById(R.id.iv_avatar);
            viewHolder.tv_name = view.findViewById(R.id.tv_name);
            viewHolder.tv_money = view.findViewById(R.id.tv_money);
            viewHolder.tv_time = view.findViewById(R.id.tv_time);
            viewHolder.tv_content = view.findViewById(R.id.tv_content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Help help = list.get(i);
        // Loading on every bind matters for reused rows: Glide's into replaces any earlier request
        // on the same ImageView, so the previous donor's avatar does not stay.
        Glide.with(context).load(help.avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(viewHolder.iv_avatar);
        viewHolder.tv_name.setText(help.name);
        // The amount is shown as given, followed by a space and 元; money 50 reads "50 元".
        viewHolder.tv_money.setText(help.money + " 元");
        viewHolder.tv_time.setText(help.time);
        viewHolder.tv_content.setText(help.content);
        return view;
    }

    /**
     * Built only when a row is inflated, then found again through the view's tag.
     */
    class ViewHolder {
        ImageView iv_avatar;
        TextView tv_name, tv_money, tv_time, tv_content;
    }
}
