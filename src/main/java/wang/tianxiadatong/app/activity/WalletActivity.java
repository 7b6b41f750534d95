/*
 * Each onStart posts two empty forms: one for the balance and one for the records. The first
 * stores the balance string in money and shows it; the second rebuilds list and refreshes the
 * AccountAdapter. Recharge opens RechargeActivity, and withdraw passes the last balance to
 * WithdrawActivity. Because loading runs in onStart, returning from either screen reloads both.
 */
package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.adapter.AccountAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.model.Account;
import wang.tianxiadatong.app.view.LoadingDialog;

/**
 * The wallet: the balance from /wallet and its records from /wallet_log; recharging, and
 * withdrawing up to the balance.
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_recharge, ll_withdraw;
    private TextView tv_title, tv_money;
    private ListView lv;
    private LoadingDialog loadingDialog;
    private AccountAdapter adapter;
    /**
     * Shared with AccountAdapter; getData clears and refills it in place so the adapter keeps
     * reading the same list.
     */
    private List<Account> list = new ArrayList<>();
    /**
     * Stays "0" until the first /wallet answer, so a withdraw tap before then hands
     * WithdrawActivity "0". Kept as the server's string, never parsed here.
     */
    private String money = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initView();
        ll_back.setOnClickListener(this);
        ll_recharge.setOnClickListener(this);
        ll_withdraw.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // Loading in onStart rather than onCreate shows the new balance whenever this screen
        // becomes visible again, e.g. after a recharge or withdrawal.
        super.onStart();
        getData();
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        ll_recharge = findViewById(R.id.ll_recharge);
        ll_withdraw = findViewById(R.id.ll_withdraw);
        tv_title = findViewById(R.id.tv_title);
        tv_money = findViewById(R.id.tv_money);
        lv = findViewById(R.id.lv);
        tv_title.setText("钱包");
        adapter = new AccountAdapter(this, list);
        lv.setAdapter(adapter);
        loadingDialog = new LoadingDialog(this, R.style.dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_recharge:
                startActivity(new Intent(this, RechargeActivity.class));
                break;
            case R.id.ll_withdraw:
                // Passes the balance string last shown as the withdraw limit.
                startActivity(new Intent(this, WithdrawActivity.class).putExtra("money", money));
                break;
        }
    }

    private void getData() {
        // The two posts are independent: neither callback reads what the other sets, and each
        // updates only its own view.
        post(API.getWalletFunction, new FormBody.Builder().build(), loadingDialog, new OnData() {
            @Override
            public void onData(Object data) throws JSONException {
                money = ((JSONObject) data).getString("money");
                tv_money.setText(money);
            }
        });
        post(API.getWalletListFunction, new FormBody.Builder().build(), loadingDialog, new OnData() {
            @Override
            public void onData(Object data) throws JSONException {
                JSONArray rows = (JSONArray) data;
                // Cleared before refilling, so each onStart replaces the records instead of
                // appending a second copy.
                list.clear();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    Account account = new Account();
                    account.id = row.getString("id");
                    account.title = row.getString("title");
                    account.info = row.getString("info");
                    account.time = row.getString("created_at");
                    account.money = row.getString("money");
                    // status is read as an int; a value that is not a number makes getInt throw,
                    // and the list is not refreshed.
                    account.status = row.getInt("status");
                    list.add(account);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
