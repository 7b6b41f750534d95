/*
 * Binds a list of PL records to rows of the item_pl layout, showing each poster's avatar, name,
 * time and content, and sends row actions back to the host through two callback interfaces. A
 * freshly inflated row caches its views in a ViewHolder stored as the view's tag, and gets its own
 * nested ZPLAdapter. That nested adapter's delete callbacks and the row's own delete text both
 * forward an id to the OnDelClickListener. Tapping the info area reports to the
 * OnHuiFuClickListener, and tapping the avatar opens ShowOtherInfoActivity. Clicks call both
 * listeners directly, so they must be set before rows can be tapped.
 */
package wang.tianxiadatong.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.ShowOtherInfoActivity;
import wang.tianxiadatong.app.model.Other;
import wang.tianxiadatong.app.model.PL;
import wang.tianxiadatong.app.model.ZPL;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.MyListView;

public class PLAdapter extends BaseAdapter {
    private Context context;
    private List<PL> list;

    /**
     * Stores the callback that info-area taps report to; see the ll_info handler in getView.
     */
    public void setOnHuiFuClickListener(OnHuiFuClickListener listener) {
        this.listener = listener;
    }

    private OnHuiFuClickListener listener;
    private OnDelClickListener delClickListener;

    public void setOnDelClickListener(OnDelClickListener delClickListener) {
        this.delClickListener = delClickListener;
    }

    /**
     * The list is kept by reference, and getCount and getView read it on every call, so changes to
     * it appear once the host calls notifyDataSetChanged.
     */
    public PLAdapter(Context context, List<PL> list) {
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
        // The row position doubles as the id, so ids are only stable while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final PL pl = list.get(position);
        // Views are inflated and looked up only when there is no recycled view; recycled rows
        // reuse the holder from the tag and skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pl, null);
            holder = new ViewHolder();
            holder.iv_avatar = convertView.findViewById(R.id.iv_avatar);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.lv = convertView.findViewById(R.id.lv);
            holder.ll_zi = convertView.findViewById(R.id.ll_zi);
            holder.tv_del = convertView.findViewById(R.id.tv_del);
            holder.ll_info = convertView.findViewById(R.id.ll_info);
            holder.ll_avatar = convertView.findViewById(R.id.ll_avatar);

            // A nested adapter is made once per inflated row and starts with an empty ZPL list;
            // the adapter field only ever refers to the most recently created one.
            adapter = new ZPLAdapter(context, new ArrayList<ZPL>());
            adapter.setOnZiDelclickListener(new ZPLAdapter.OnZiDelclickListener() {
                @Override
                public void ziDelClick(String id) {
                    delClickListener.delClick(id);
                }
            });
            holder.lv.setAdapter(adapter);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Glide.with(context).load(pl.avatar).apply(RequestOptions.circleCropTransform()).into(holder.iv_avatar);
        // The delete text is visible only when the stored user id equals the poster's userid.
        // getId() must not return null, since equals is called on its result.
        if (PreferenceUtils.getInstance(context).getId().equals(pl.userid)) {
            holder.tv_del.setVisibility(View.VISIBLE);
        } else {
            holder.tv_del.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind because a recycled view would otherwise keep the
        // previous row's handlers; the captured position is looked up in the list again at click
        // time.
        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delClickListener.delClick(list.get(position).id);
            }
        });
        holder.tv_name.setText(pl.name);
        holder.tv_time.setText(pl.time);
        holder.tv_content.setText(pl.content);
        holder.ll_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only plName is filled on the ZPL sent upward, and true is passed as isTop.
                PL pl1 = list.get(position);
                ZPL zpl = new ZPL();
                zpl.plName = pl1.name;
                listener.itemClick(true, zpl);
            }
        });
        holder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        holder.ll_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Other passed as the "other" extra copies userid, avatar and name from the
                // row. Putting it in an Intent requires it to be Serializable or Parcelable.
                Other other = new Other();
                other.id = list.get(position).userid;
                other.avatar = list.get(position).avatar;
                other.name = list.get(position).name;
                context.startActivity(new Intent(context, ShowOtherInfoActivity.class).putExtra("other", other));
            }
        });
        return convertView;
    }

    private ZPLAdapter adapter;

    private class ViewHolder {
        ImageView iv_avatar;

        TextView tv_name, tv_time, tv_content;

        MyListView lv;

        LinearLayout ll_zi, ll_info, ll_avatar;
        TextView tv_del;
    }

    /**
     * Receives the isTop flag and a ZPL; taps on this adapter's info area always send true.
     */
    public interface OnHuiFuClickListener {
        void itemClick(boolean isTop, ZPL zpl);
    }

    public interface OnDelClickListener {
        void delClick(String id);
    }
}
