/*
 * Shows one row per HomeType, each with a category icon and a VerticalScrollLayout. The layout
 * cycles through that type's typeList through a nested HomeTypeScrollAdapter, or an ll_data panel
 * shows instead when the list is empty. Flipping starts after a delay of one second per row
 * position, posted on the Handler created with the adapter. Each holder keeps its pending Runnable
 * so a rebind can cancel it. viewList and isStart are parallel lists with one entry per inflated
 * view. A true flag makes the first run after inflation or after notifyDataSetChanged jump
 * straight to child 1.
 */
package wang.tianxiadatong.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.model.HomeType;
import wang.tianxiadatong.app.view.VerticalScrollLayout;

public class HomeTypeAdapter extends BaseAdapter {

    private Context context;
    private List<HomeType> list;
    /**
     * Grows by one holder for each inflated row and is never trimmed; its indexes line up with
     * isStart.
     */
    private List<ViewHolder> viewList = new ArrayList<>();
    /**
     * True means the matching holder's next scheduled start should also jump to child 1.
     */
    private List<Boolean> isStart = new ArrayList<>();
    private Handler handler = new Handler();

    public HomeTypeAdapter(Context context, List<HomeType> list) {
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
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        final HomeType homeType = list.get(i);
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_hometype,null);
            viewHolder = new ViewHolder();

            // Both lists are appended together so index j in viewList and isStart always refers to
            // the same holder.
            viewList.add(viewHolder);
            isStart.add(true);

            viewHolder.scroll_layout = view.findViewById(R.id.scroll_layout);
            viewHolder.ll_data = view.findViewById(R.id.ll_data);
            viewHolder.iv_type = view.findViewById(R.id.iv_type);

            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Positions 0 to 4 pick a fixed icon, and position 2 also switches on homeType.type: 0
        // gives cate3 and anything else gives brbs. Higher positions load no icon in this switch.
        switch (i) {
            case 0:
                Glide.with(context).load(R.mipmap.cate1).apply(RequestOptions.circleCropTransform()).into(viewHolder.iv_type);
                break;
            case 1:
                Glide.with(context).load(R.mipmap.cate2).apply(RequestOptions.circleCropTransform()).into(viewHolder.iv_type);
                break;
            case 2:
                if(homeType.type == 0){
                    Glide.with(context).load(R.mipmap.cate3).apply(RequestOptions.circleCropTransform()).into(viewHolder.iv_type);
                }else{
                    Glide.with(context).load(R.mipmap.brbs).apply(RequestOptions.circleCropTransform()).into(viewHolder.iv_type);
                }
                break;
            case 3:
                Glide.with(context).load(R.mipmap.cate4).apply(RequestOptions.circleCropTransform()).into(viewHolder.iv_type);
                break;
            case 4:
                Glide.with(context).load(R.mipmap.cate6).apply(RequestOptions.circleCropTransform()).into(viewHolder.iv_type);
                break;
        }

        // A fresh scroll adapter is attached on every bind, so a recycled layout always shows the
        // current record's typeList.
        HomeTypeScrollAdapter homeTypeScrollAdapter = new HomeTypeScrollAdapter(context,homeType.typeList);
        viewHolder.scroll_layout.setAdapter(homeTypeScrollAdapter);

        // An empty typeList hides the scroller and shows ll_data instead.
        if (homeType.typeList.size()>0){
            viewHolder.scroll_layout.setVisibility(View.VISIBLE);
            viewHolder.ll_data.setVisibility(View.GONE);
        }else {
            viewHolder.scroll_layout.setVisibility(View.GONE);
            viewHolder.ll_data.setVisibility(View.VISIBLE);
        }

        // Stops flipping left over from an earlier bind of this view, and drops that bind's start
        // if it is still pending, before a new start is scheduled.
        viewHolder.scroll_layout.stopFlipping();
        handler.removeCallbacks(viewHolder.start);

        final ViewHolder capturedHolder = viewHolder;//必须声明一个final的view变量，ViewHolder实例会变，局部变量不变
        // Builds the delay from the position followed by three zeros, which equals i times 1000
        // ms; row 2 gives "2000", so its flipping starts two seconds after binding.
        int timeOffset = Integer.parseInt(i+"000");
        viewHolder.start = new Runnable(){
            public void run() {
                // With one item or none there is nothing to flip, so the runnable does nothing and
                // leaves the flag set.
                if (homeType.typeList.size()>1){
                    capturedHolder.scroll_layout.startFlipping();
                    // Finds this holder's index to read and clear its flag. The jump to child 1
                    // therefore happens once per flag reset, and later runs only restart flipping.
                    for (int j = 0; j < viewList.size(); j++) {
                        ViewHolder vh = viewList.get(j);
                        boolean isS = isStart.get(j);
                        if (capturedHolder == vh && isS){
                            capturedHolder.scroll_layout.setDisplayedChild(1);
                            isStart.set(j,false);
                        }
                    }
                }
            }

        };
        // The runnable is kept in the holder so the removeCallbacks above can cancel it if the
        // view is rebound before the delay ends.
        handler.postDelayed(viewHolder.start, timeOffset);

        return view;
    }

    private class ViewHolder{
        VerticalScrollLayout scroll_layout;
        LinearLayout ll_data;
        ImageView iv_type;
        Runnable start;
    }

    @Override
    public void notifyDataSetChanged() {
        // Flags are reset after the superclass call. The runnables that read them run only after
        // their delay, so each row's next start jumps to child 1 again.
        super.notifyDataSetChanged();
        for (int i = 0;i<viewList.size();i++){
            isStart.set(i,true);
        }
    }
}
