/*
 * Lays out each HomeTypeScroll item for the vertical scroller inside a home row, as either a
 * money-and-time line or a progress bar. When typeA is 0, the item's type decides: values below 3
 * give the money line and the rest give the progress bar. Any other typeA always uses the money
 * line and hides the amount for the first three positions. ll_data, ll_progress and the title's
 * line limit are set in every branch because views are recycled between items of different kinds.
 */
package wang.tianxiadatong.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.model.HomeTypeScroll;

public class HomeTypeScrollAdapter extends BaseAdapter {

    private Context context;
    private List<HomeTypeScroll> list;

    public HomeTypeScrollAdapter(Context context, List<HomeTypeScroll> list) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        HomeTypeScroll homeTypeScroll = list.get(i);
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_hometypescroll,null);
            viewHolder = new ViewHolder();

            viewHolder.tv_title = view.findViewById(R.id.tv_title);
            viewHolder.tv_money = view.findViewById(R.id.tv_money);
            viewHolder.tv_time = view.findViewById(R.id.tv_time);

            viewHolder.tv_now = view.findViewById(R.id.tv_now);
            viewHolder.tv_end = view.findViewById(R.id.tv_end);
            viewHolder.progressBar = view.findViewById(R.id.progressBar);
            viewHolder.ll_data = view.findViewById(R.id.ll_data);
            viewHolder.ll_progress = view.findViewById(R.id.ll_progress);

            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_title.setText(homeTypeScroll.title);

        // typeA 0 with a type below 3 gives the money line with a two-line title; list.get(i)
        // below is the same object as homeTypeScroll.
        if(homeTypeScroll.typeA == 0){
            if(list.get(i).type < 3){
                viewHolder.ll_data.setVisibility(View.VISIBLE);
                viewHolder.ll_progress.setVisibility(View.GONE);

                viewHolder.tv_money.setVisibility(View.VISIBLE);
                // A money of "25" shows as "25元"; money must not be null, since the check below
                // calls equals on it.
                viewHolder.tv_money.setText(homeTypeScroll.money+"元");
                viewHolder.tv_time.setText(homeTypeScroll.time);
                viewHolder.tv_title.setMaxLines(2);
                //金额为 -1 时不显示金额
                if (homeTypeScroll.money.equals("-1")) viewHolder.tv_money.setText("");

            }else {
                viewHolder.ll_data.setVisibility(View.GONE);
                viewHolder.ll_progress.setVisibility(View.VISIBLE);

                viewHolder.tv_now.setText(homeTypeScroll.nowMoney+""); //金额
                viewHolder.tv_end.setText(homeTypeScroll.endMoney+""); //目标
                // Percent of target: nowMoney 30 and endMoney 120 give 3000.0/120 = 25.
                // Multiplying by 100.0 first keeps the division in floating point, so it does not
                // truncate early and a zero endMoney raises no ArithmeticException. The int cast
                // then drops the fraction, so 33.3 becomes 33.
                viewHolder.progressBar.setProgress((int)(homeTypeScroll.nowMoney*100.0/homeTypeScroll.endMoney));

                viewHolder.tv_title.setMaxLines(1);
            }
        }else {
            // A non-zero typeA never shows the progress bar and always keeps a one-line title.
            viewHolder.ll_progress.setVisibility(View.GONE);
            viewHolder.tv_title.setMaxLines(1);
            // Positions 0 to 2 hide the amount and show only the time; from position 3 on, the
            // amount appears with the 元 suffix, and this branch has no "-1" check.
            if (i<3){
                viewHolder.tv_money.setVisibility(View.GONE);
                viewHolder.ll_data.setVisibility(View.VISIBLE);

                viewHolder.tv_time.setText(homeTypeScroll.time);
            }else {
                viewHolder.tv_money.setVisibility(View.VISIBLE);
                viewHolder.ll_data.setVisibility(View.VISIBLE);

                viewHolder.tv_money.setText(homeTypeScroll.money+"元");
                viewHolder.tv_time.setText(homeTypeScroll.time);
            }
        }

        return view;
    }

    private class ViewHolder{
        TextView tv_title,tv_time,tv_money,tv_now,tv_end;
        ProgressBar progressBar;
        LinearLayout ll_data,ll_progress;
    }

}
