/*
 * The typed amount is posted as "money". The JSON answer's fields fill a WeChat PayReq, which the
 * IWXAPI registered in onCreate sends to the WeChat app. An empty field stops before any request.
 * If sendReq returns false, a toast says WeChat pay could not be opened.
 */
package wang.tianxiadatong.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.utils.WechatShareManager;
import wang.tianxiadatong.app.view.LoadingDialog;

/**
 * Tops up the balance: the amount is ordered at /wechat_pay and the answer handed to WeChat's pay
 * request; the balance grows once the payment is confirmed.
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_btn;
    private TextView tv_title;
    private EditText et_money;
    private LoadingDialog loadingDialog;
    /**
     * Created and registered with WechatShareManager.APP_ID in onCreate; pay() sends through it,
     * so it exists before the button can act.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initView();
        ll_back.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
        // The third argument of createWXAPI asks the SDK to check the app's signature; registerApp
        // ties the id to this app before any request is sent.
        api = WXAPIFactory.createWXAPI(this, WechatShareManager.APP_ID, true);
        api.registerApp(WechatShareManager.APP_ID);
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        ll_btn = findViewById(R.id.ll_btn);
        tv_title = findViewById(R.id.tv_title);
        et_money = findViewById(R.id.et_money);
        tv_title.setText("充值");
        loadingDialog = new LoadingDialog(this, R.style.dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_btn:
                pay();
                break;
        }
    }

    private void pay() {
        String money = et_money.getText().toString().trim();
        // Only a blank field is stopped here; any other trimmed text, such as "0" or "abc", is
        // posted as typed.
        if (money.equals("")) {
            Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
            return;
        }
        post(API.getWXPayInfoFunction, new FormBody.Builder().add("money", money).build(), loadingDialog, new OnData() {
            @Override
            public void onData(Object data) throws JSONException {
                JSONObject order = (JSONObject) data;
                // Each PayReq field is read from the lower-case key of the order; a missing key
                // makes getString throw JSONException before sendReq is reached. appId comes from
                // the app's own constant, not from the answer.
                PayReq req = new PayReq();
                req.appId = WechatShareManager.APP_ID;
                req.partnerId = order.getString("partnerid");
                req.prepayId = order.getString("prepayid");
                req.packageValue = order.getString("package");
                req.nonceStr = order.getString("noncestr");
                req.timeStamp = order.getString("timestamp");
                req.sign = order.getString("sign");
                // sendReq returns false when the request could not be handed to WeChat; no other
                // outcome is reported on this screen.
                if (!api.sendReq(req)) {
                    Toast.makeText(RechargeActivity.this, "未能打开微信支付", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
