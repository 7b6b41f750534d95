/*
 * Shows ZPL entries as rows with a name, the content text, and an optional tv_hf label with a
 * second name, reusing rows through a ViewHolder stored in each view's tag. A delete control
 * appears only on rows whose uid equals the id kept by PreferenceUtils. A tap on it passes that
 * entry's id to the listener given to setOnZiDelclickListener.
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
import wang.tianxiadatong.app.model.ZPL;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class ZPLAdapter extends BaseAdapter {
    private Context context;
    private List<ZPL> list;
    private OnZiDelclickListener onZiDelclickListener;

    /**
     * Must be set before any delete tap, because the click handler calls it without a null check.
     */
    public void setOnZiDelclickListener(OnZiDelclickListener onZiDelclickListener) {
        this.onZiDelclickListener =  onZiDelclickListener;
    }

    public ZPLAdapter(Context context, List<ZPL> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ZPL zpl = list.get(position);
        ViewHolder holder;
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_zpl,null);
            holder = new ViewHolder();
            holder.tv_plname = view.findViewById(R.id.tv_plname);
            holder.tv_hfname = view.findViewById(R.id.tv_hfname);
            holder.tv_content = view.findViewById(R.id.tv_content);
            holder.tv_hf = view.findViewById(R.id.tv_hf);
            holder.tv_del = view.findViewById(R.id.tv_del);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        // Both visibility states are set because rows are recycled: an entry with an empty hfName
        // must hide the label and name that a previous entry may have shown.
        if(zpl.hfName.equals("")){
            holder.tv_plname.setText(zpl.plName);
            holder.tv_hf.setVisibility(View.GONE);
            holder.tv_hfname.setVisibility(View.GONE);
            holder.tv_content.setText(zpl.content);
        }else {
            holder.tv_plname.setText(zpl.plName);
            holder.tv_hf.setVisibility(View.VISIBLE);
            holder.tv_hfname.setVisibility(View.VISIBLE);
            holder.tv_hfname.setText(zpl.hfName);
            holder.tv_content.setText(zpl.content);
        }

        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the id from the list at tap time, using the position captured when the row
                // was bound.
                onZiDelclickListener.ziDelClick(list.get(position).id);
            }
        });

        // Checked on each bind so a recycled row's delete visibility follows the current entry;
        // equals is called on the stored id, so that id must be non-null.
        if(PreferenceUtils.getInstance(context).getId().equals(zpl.uid)){
            holder.tv_del.setVisibility(View.VISIBLE);
        }else {
            holder.tv_del.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {
        TextView tv_plname, tv_hfname, tv_content, tv_hf, tv_del;
    }

    public interface OnZiDelclickListener{
        void ziDelClick(String id);
    }
}
