/*
 * Builds the "mine" tab: it inflates the layout, binds the rows and wires their clicks, and every
 * time the fragment starts it refreshes the header and fires two asynchronous OkHttp POST
 * requests. The wallet request sends the stored token as a bearer header and fills the money and
 * grade_count labels. The service request fetches a phone number and service hours; it keeps the
 * number in the phone field, which the call dialog's confirm handler reads later to build a tel:
 * URI. Responses arrive on OkHttp threads and touch views only through runOnUiThread. onCreateView
 * must call initView before registerListener, because the listeners are set on the fields that
 * initView fills.
 */
package wang.tianxiadatong.app.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.AboutActivity;
import wang.tianxiadatong.app.activity.MyAcceptActivity;
import wang.tianxiadatong.app.activity.MyCollectionActivity;
import wang.tianxiadatong.app.activity.MyEvaluateActivity;
import wang.tianxiadatong.app.activity.MyPublishActivity;
import wang.tianxiadatong.app.activity.PasswordLoginActivity;
import wang.tianxiadatong.app.activity.ServiceActivity;
import wang.tianxiadatong.app.activity.SetActivity;
import wang.tianxiadatong.app.activity.ShowInfoActivity;
import wang.tianxiadatong.app.activity.WalletActivity;
import wang.tianxiadatong.app.activity.WebActivity;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.CallDialog;

/**
 * One onClick serves every row that registerListener registers with this; ll_login gets its own
 * anonymous listener instead.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; initView finds every child view through it, so it must be set
     * before initView runs.
     */
    private View view;
    private LinearLayout ll_wt, ll_login, ll_pj, ll_about, ll_kf, ll_wallet, ll_jd, ll_sc, ll_pl;
    private TextView tv_money;
    private TextView tv_ry;
    private TextView tv_name;
    private ImageView iv_avatar;
    private LinearLayout ll_fb, ll_set, ll_hz, ll_tj, ll_yq, ll_yp, ll_jy, ll_wj;
    private CallDialog callDialog;
    /**
     * Starts empty and is only replaced when getService gets a 10086 response; it is written on an
     * OkHttp thread and read on the main thread when the dialog is confirmed.
     */
    private String phone = "";
    /**
     * Holds the service hours from the same response, which are copied into callDialog.
     */
    private String time = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned and the fragment framework attaches
        // it to the container itself.
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Must precede registerListener; with the order reversed, every setOnClickListener call
        // would hit a null field.
        initView();
        registerListener();
        return view;
    }

    @Override
    public void onStart() {
        // onStart runs each time the fragment becomes visible again, so wallet figures, name and
        // avatar refresh after the user returns from login or any other screen started here.
        super.onStart();
        // 获取钱包数据
        getWallet();
        // 请求客服电话
        getService();
        // An empty token stands for the logged-out state throughout this class, and a placeholder
        // avatar and a login prompt are shown.
        if (PreferenceUtils.getInstance(App.getContext()).getToken().equals("")) {
            tv_name.setText("立即登录");
            Glide.with(getActivity())
                    .load(R.mipmap.avatar)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(iv_avatar);
        } else {
            tv_name.setText(PreferenceUtils.getInstance(getActivity()).getName());
            // The stored avatar value is handed straight to Glide, and CircleCrop renders it as a
            // circle, the same as the placeholder.
            Glide.with(getActivity())
                    .load(PreferenceUtils.getInstance(getActivity()).getAvatar())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(iv_avatar);
        }
    }

    private void registerListener() {
        ll_pj.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        ll_kf.setOnClickListener(this);
        ll_wallet.setOnClickListener(this);
        ll_jd.setOnClickListener(this);
        ll_pl.setOnClickListener(this);
        ll_sc.setOnClickListener(this);
        ll_fb.setOnClickListener(this);
        ll_set.setOnClickListener(this);
        ll_wt.setOnClickListener(this);
        ll_hz.setOnClickListener(this);
        ll_tj.setOnClickListener(this);
        ll_yq.setOnClickListener(this);
        ll_yp.setOnClickListener(this);
        ll_jy.setOnClickListener(this);
        ll_wj.setOnClickListener(this);
        // The header row branches on login state: with no token it opens the password login,
        // otherwise the profile screen.
        ll_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceUtils.getInstance(App.getContext()).getToken().equals("")) {
                    startActivity(new Intent(getActivity(), PasswordLoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ShowInfoActivity.class));
                }
            }
        });
    }

    private void initView() {
        ll_wt = view.findViewById(R.id.ll_wt);
        ll_login = view.findViewById(R.id.ll_login);
        ll_pj = view.findViewById(R.id.ll_pj);
        ll_about = view.findViewById(R.id.ll_about);
        ll_kf = view.findViewById(R.id.ll_kf);
        tv_money = view.findViewById(R.id.tv_money);
        ll_wallet = view.findViewById(R.id.ll_wallet);
        ll_jd = view.findViewById(R.id.ll_jd);
        ll_sc = view.findViewById(R.id.ll_sc);
        ll_pl = view.findViewById(R.id.ll_pl);
        tv_ry = view.findViewById(R.id.tv_ry);
        tv_name = view.findViewById(R.id.tv_name);
        iv_avatar = view.findViewById(R.id.iv_avatar);
        ll_fb = view.findViewById(R.id.ll_fb);
        ll_set = view.findViewById(R.id.ll_set);
        ll_hz = view.findViewById(R.id.ll_hz);
        ll_tj = view.findViewById(R.id.ll_tj);
        ll_yq = view.findViewById(R.id.ll_yq);
        ll_yp = view.findViewById(R.id.ll_yp);
        ll_jy = view.findViewById(R.id.ll_jy);
        ll_wj = view.findViewById(R.id.ll_wj);
        // The dialog is built once per view creation, and its listener reads phone at click time,
        // so it always uses the latest value getService stored.
        callDialog = new CallDialog(getActivity(), R.style.dialog);
        callDialog.setCallDialogButtonClickListener(new CallDialog.OnCallDialogButtonClickListener() {
            @Override
            public void onClick(boolean sure) {
                if (sure) {
                    // From API 23 (M), CALL_PHONE has to be granted at runtime; on older versions
                    // the manifest grant is enough, so the call starts directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] mPermissionList = new String[]{
                                Manifest.permission.CALL_PHONE
                        };
                        // The array holds only CALL_PHONE. If it is not granted yet, a request
                        // with code 101 is made and the handler returns, so no call is placed on
                        // that tap.
                        for (String permission : mPermissionList) {
                            if (getActivity().checkSelfPermission(permission)
                                    != PackageManager.PERMISSION_GRANTED) {
                                getActivity().requestPermissions(mPermissionList, 101);
                                return;
                            } else {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                // The stored number is prefixed with the tel scheme, for example
                                // "4001234567" becomes "tel:4001234567"; ACTION_CALL dials it
                                // without showing the dialer.
                                Uri data = Uri.parse("tel:" + phone);
                                intent.setData(data);
                                startActivity(intent);
                            }
                        }
                    } else {
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                    }
                } else {
                    // Declining only closes the dialog.
                    callDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the about row is open to logged-out users. Every other id first needs a non-empty
        // token; for example, tapping ll_sc while logged out opens PasswordLoginActivity instead
        // of the collection list.
        if (v.getId() != R.id.ll_about) {
            if (!PreferenceUtils.getInstance(App.getContext()).getToken().equals("")) {
                switch (v.getId()) {
                    case R.id.ll_jd:
                        // 接单
                        startActivity(new Intent(getActivity(), MyAcceptActivity.class));
                        break;
                    case R.id.ll_sc:
                        // 收藏
                        startActivity(new Intent(getActivity(), MyCollectionActivity.class));
                        break;
                    case R.id.ll_pl:
                        // 评论
                        startActivity(new Intent(getActivity(), MyEvaluateActivity.class));
                        break;
                    case R.id.ll_fb:
                        // 发布
                        startActivity(new Intent(getActivity(), MyPublishActivity.class));
                        break;
                    case R.id.ll_set:
                        // 设置
                        startActivity(new Intent(getActivity(), SetActivity.class));
                        break;
                    case R.id.ll_wallet:
                        // 钱包
                        startActivity(new Intent(getActivity(), WalletActivity.class));
                        break;
                    case R.id.ll_kf:
                        // 客服
                        startActivity(new Intent(getActivity(), ServiceActivity.class));
                        break;
                    case R.id.ll_about:
                        // 关于我们
                        startActivity(new Intent(getActivity(), AboutActivity.class));
                        break;
                    case R.id.ll_pj:
                        // 评价
                        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case R.id.ll_wt:
                        // 常见问题
                        startActivity(new Intent(getActivity(), WebActivity.class)
                                .putExtra("title", "常见问题")
                                .putExtra("url", API.cjwt));
                        break;
                    case R.id.ll_hz:
                        // 我要合作
                        startActivity(new Intent(getActivity(), WebActivity.class)
                                .putExtra("title", "我要合作")
                                .putExtra("url", API.wyhz));
                        break;
                    case R.id.ll_tj:
                        // 推荐
                        startActivity(new Intent(getActivity(), WebActivity.class)
                                .putExtra("title", "邀请好友")
                                .putExtra("url", API.yqhy));
                        break;
                    case R.id.ll_yq:
                        // 邀请
                        startActivity(new Intent(getActivity(), WebActivity.class)
                                .putExtra("title", "我要邀请")
                                .putExtra("url", API.wdyq));
                        break;
                    case R.id.ll_yp:
                        // 应聘
                        startActivity(new Intent(getActivity(), WebActivity.class)
                                .putExtra("title", "我要应聘")
                                .putExtra("url", API.wyyp));
                        break;
                    case R.id.ll_jy:
                        // 建议
                        startActivity(new Intent(getActivity(), WebActivity.class)
                                .putExtra("title", "意见反馈")
                                .putExtra("url", API.yjfk));
                        break;
                    case R.id.ll_wj:
                        // 调查
                        startActivity(new Intent(getActivity(), WebActivity.class)
                                .putExtra("title", "问卷调查")
                                .putExtra("url", API.wjdc));
                        break;
                }
            } else {
                startActivity(new Intent(getActivity(), PasswordLoginActivity.class));
            }
        } else {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        }

    }

    /**
     * 获取钱包数据
     */
    private void getWallet() {
        // A new client is created for every request; the Authorization header carries the token
        // stored at the time onStart runs.
        final OkHttpClient client = new OkHttpClient();
        // The form is empty, so the server tells users apart only by the bearer header.
        final FormBody.Builder builder = new FormBody.Builder();
        final Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getWalletFunction)
                .post(builder.build())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs its callbacks off the main thread, so the Toast is posted through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP 200 is processed. Any other status shows the same network-error Toast
                // as a transport failure; isSuccessful always holds when the code is 200.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            // body().string() reads and closes the response body, so it can be
                            // read only once.
                            JSONObject body = new JSONObject(response.body().string());
                            // The JSON must carry code equal to 10086 before data is read; any
                            // other code leaves both labels showing their previous text.
                            if (body.getInt("code") == 10086) {
                                JSONObject data = body.getJSONObject("data");
                                // getString throws JSONException if either key is missing; the
                                // catch below prints the trace and nothing on screen changes.
                                final String money = data.getString("money");
                                final String ry = data.getString("grade_count");
                                // Values are copied into final locals so the Runnable can use them
                                // on the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // tv_ry shows grade_count and tv_money shows money, both
                                        // set as the server's strings without formatting.
                                        tv_ry.setText(ry);
                                        tv_money.setText(money);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and no message is shown to the user.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } catch (Exception e) {
                            // Any other exception, for example from reading the body, is also only
                            // logged.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    }
                } else {
                    // A non-200 status shows the same message as onFailure, so the user can't tell
                    // an HTTP error from a lost connection.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取客服电话
     */
    private void getService() {
        // Unlike getWallet, no Authorization header is sent, so the service number is fetched
        // whether or not anyone is logged in.
        final OkHttpClient client = new OkHttpClient();
        final FormBody.Builder builder = new FormBody.Builder();
        final Request request = new Request.Builder()
                .url(API.Host + API.getServiceFunction)
                .post(builder.build())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same status handling as getWallet: only 200 reaches the JSON parsing, and
                // anything else shows the network-error Toast.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject body = new JSONObject(response.body().string());
                            if (body.getInt("code") == 10086) {
                                JSONObject data = body.getJSONObject("data");
                                // Both entries are nested objects that carry their text under
                                // "value", for example
                                // {"service_phone":{"value":"…"},"service_time":{"value":"…"}}.
                                JSONObject phoneObject = data.getJSONObject("service_phone");
                                JSONObject timeObject = data.getJSONObject("service_time");
                                // Both fields are assigned on the OkHttp thread before the UI
                                // update is posted; if either lookup throws, phone keeps its
                                // earlier value.
                                phone = phoneObject.getString("value");
                                time = timeObject.getString("value");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the hours are pushed into the dialog; the number
                                        // stays in the phone field until a call is confirmed.
                                        callDialog.setServiceTime(time);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A parse failure is logged and leaves both phone and the dialog's
                            // time unchanged.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    }
                } else {
                    // A non-200 response shows the same network-error Toast as a failed
                    // connection.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
