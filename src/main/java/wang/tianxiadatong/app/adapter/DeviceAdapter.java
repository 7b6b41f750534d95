/*
 * Feeds Device login records to a ListView, caching each row's title and time views in a
 * ViewHolder stored as the row's tag so that reused rows skip the lookups.
 */
package wang.tianxiadatong.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.model.Device;

/**
 * Login records, one row each with its client and time.
 */
public class DeviceAdapter extends BaseAdapter {

    private Context context;
    private List<Device> list;

    public DeviceAdapter(Context context, List<Device> list) {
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
        // The position stands in as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_device, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_title = view.findViewById(R.id.tv_title);
            viewHolder.tv_time = view.findViewById(R.id.tv_time);
            view.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder that was set as its tag when it was first
            // inflated.
            viewHolder = (ViewHolder) view.getTag();
        }
        Device device = list.get(i);
        viewHolder.tv_title.setText(device.title);
        viewHolder.tv_time.setText(device.time);
        return view;
    }

    /**
     * Created once per inflated row, so getView looks each view up once rather than on every bind.
     */
    class ViewHolder {
        TextView tv_title, tv_time;
    }
}
