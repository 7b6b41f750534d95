/*
 * Shows Account records in a ListView, reusing each row inflated from item_account and refilling
 * its title, info, time and signed, coloured amount on every bind.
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
import wang.tianxiadatong.app.model.Account;

/** Wallet records: title, info, time, and the money in (+) or out (-). */
public class AccountAdapter extends BaseAdapter {
    private Context context;
    private List<Account> list;

    public AccountAdapter(Context context, List<Account> list) {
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
        // The position doubles as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; every field is set again below, so no earlier
        // record's text stays.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_account, parent, false);
        }
        Account account = list.get(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(account.title);
        ((TextView) view.findViewById(R.id.tv_info)).setText(account.info);
        ((TextView) view.findViewById(R.id.tv_time)).setText(account.time);
        TextView tv_money = view.findViewById(R.id.tv_money);
        // Only status 1 counts as income: money 20 with status 1 shows +20 in text_money colour,
        // while any other status shows -20 in text_color.
        tv_money.setText((account.status == 1 ? "+" : "-") + account.money);
        tv_money.setTextColor(context.getResources().getColor(account.status == 1 ? R.color.text_money : R.color.text_color));
        return view;
    }
}
