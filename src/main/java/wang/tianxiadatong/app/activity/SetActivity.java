/*
 * Settings screen: a notification switch backed by PreferenceUtils, a cache size label, links to
 * other screens, and two confirm dialogs for clearing the cache and logging out. initView must run
 * before registerListener, because registerListener uses the views found there to attach
 * listeners, build the dialogs and fill the cache label. Logging out disconnects the chat client,
 * wipes the stored prefs, cookies and PreferenceUtils data, finishes the activities tracked by
 * ActivityUtil and starts HomeActivity.
 */
package wang.tianxiadatong.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.wildfire.chat.kit.ChatManagerHolder;
import cn.wildfire.chat.kit.net.OKHttpHelper;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.utils.ActivityUtil;
import wang.tianxiadatong.app.utils.DataCleanManagerUtils;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.MessageDialog;

public class SetActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_info, ll_change, ll_qc, ll_logout, ll_sb;
    private MessageDialog messageDialog, cleanDialog;
    private TextView tv_hc;
    private Switch sw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initView();
        registerListener();
    }

    private void registerListener() {
        sw = findViewById(R.id.sw);
        // The stored value is applied before the listener is attached, so this first setChecked
        // does not write the preference back.
        sw.setChecked(PreferenceUtils.getInstance(App.getContext()).getMessage());
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle is saved at once; there is no separate save step.
                PreferenceUtils.getInstance(App.getContext()).setMessage(isChecked);
            }
        });

        ll_back.setOnClickListener(this);
        ll_info.setOnClickListener(this);
        ll_change.setOnClickListener(this);
        ll_qc.setOnClickListener(this);
        ll_logout.setOnClickListener(this);
        ll_sb.setOnClickListener(this);

        messageDialog = new MessageDialog(this, R.style.dialog);
        messageDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isConfirm) {
                // On confirm, the logout steps run in order: close the dialog, disconnect chat,
                // clear the "config" prefs and cookies, start WelComeActivity, clean
                // PreferenceUtils, finish every activity tracked by ActivityUtil, then start
                // HomeActivity.
                if (isConfirm) {
                    messageDialog.cancel();
                    ChatManagerHolder.gChatManager.disconnect(true, false);
                    SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.clear();
                    // apply writes the cleared prefs in the background, so the next steps do not
                    // wait for the disk write.
                    editor.apply();
                    OKHttpHelper.clearCookies();
                    Intent intent = new Intent();
                    intent.setClass(SetActivity.this, WelComeActivity.class);
                    startActivity(intent);
                    PreferenceUtils.getInstance(SetActivity.this).clean();
                    ActivityUtil.getInstance().allFinish();
                    startActivity(new Intent(SetActivity.this, HomeActivity.class));
                } else {
                    messageDialog.dismiss();
                }
            }
        });

        cleanDialog = new MessageDialog(this, R.style.dialog);
        cleanDialog.setMessage("是否要清除缓存？");
        cleanDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isConfirm) {
                if (isConfirm) {
                    // After clearing, the size is measured again so the label shows what remains
                    // rather than a stale figure.
                    DataCleanManagerUtils.clearAllCache(SetActivity.this);
                    String cacheSize = DataCleanManagerUtils.getTotalCacheSize(SetActivity.this);
                    tv_hc.setText(cacheSize);
                }
                // Runs on both confirm and cancel, so the dialog always closes after a choice.
                cleanDialog.dismiss();
            }
        });

        // Fills the label when the screen opens; it changes again only after a confirmed clear.
        String cacheSize = DataCleanManagerUtils.getTotalCacheSize(this);
        tv_hc.setText(cacheSize);
    }

    private void initView() {
        tv_hc = findViewById(R.id.tv_hc);
        ll_back = findViewById(R.id.ll_back);
        ll_info = findViewById(R.id.ll_info);
        ll_change = findViewById(R.id.ll_change);
        ll_qc = findViewById(R.id.ll_qc);
        ll_logout = findViewById(R.id.ll_logout);
        ll_sb = findViewById(R.id.ll_sb);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_info:
                // Each of these rows opens its own screen and leaves this one on the back stack.
                startActivity(new Intent(this, MyInfoActivity.class));
                break;
            case R.id.ll_change:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.ll_logout:
                messageDialog.show();
                break;
            case R.id.ll_qc:
                cleanDialog.show();
                break;
            case R.id.ll_sb:
                startActivity(new Intent(this, DeviceActivity.class));
                break;
        }
    }
}
