/*
 * Binds each Prove record to a row inflated once from item_prove and reused, with the avatar and
 * four text views cached in a ViewHolder tag.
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
import wang.tianxiadatong.app.model.Prove;

/**
 * Testimonies for a task, one row each: the witness's avatar and name, the relation, the own
 * statement (sm: 甘心 or 贡献) and the content. It keeps the host's list, which the host refills in
 * place.
 */
public class ProveAdapter extends BaseAdapter {

    private Context context;
    private List<Prove> list;

    public ProveAdapter(Context context, List<Prove> list) {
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
        // Ids are the row positions.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_prove, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_avatar = view.findViewById(R.id.iv_avatar);
            viewHolder.tv_name = view.findViewById(R.id.tv_name);
            viewHolder.tv_gx = view.findViewById(R.id.tv_gx);
            viewHolder.tv_sm = view.findViewById(R.id.tv_sm);
            viewHolder.tv_content = view.findViewById(R.id.tv_content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Prove prove = list.get(i);
        // The avatar is requested on every bind with a circle crop; into on a recycled ImageView
        // replaces its earlier request, so another witness's picture does not stay.
        Glide.with(context).load(prove.avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(viewHolder.iv_avatar);
        viewHolder.tv_name.setText(prove.name);
        // The relation text gx is shown exactly as it arrives, with no label or default added.
        viewHolder.tv_gx.setText(prove.gx);
        // sm is a boolean with only two labels: true gives 甘心 and false gives 贡献.
        viewHolder.tv_sm.setText(prove.sm ? "甘心" : "贡献");
        viewHolder.tv_content.setText(prove.content);
        return view;
    }

    /**
     * Created once per inflated row and kept as its tag, so later binds skip the findViewById
     * lookups.
     */
    class ViewHolder {
        ImageView iv_avatar;
        TextView tv_name, tv_gx, tv_sm, tv_content;
    }
}
