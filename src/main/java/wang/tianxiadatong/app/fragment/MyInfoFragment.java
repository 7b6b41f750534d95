/*
 * Shows the signed-in user's profile. When the view is created it binds the widgets, shows a
 * loading dialog and posts an empty form to the user-info endpoint, authorised by the stored
 * token. The OkHttp callback parses the JSON reply off the main thread and saves the fields into
 * this fragment. It then switches to the UI thread to fill the widgets, store the name and avatar
 * in preferences, and load the avatar cropped to a circle. Network errors and non-200 replies
 * dismiss the dialog and show a toast; bad or rejected replies only dismiss it.
 */
package wang.tianxiadatong.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;

public class MyInfoFragment extends BaseFragment {
    private View view;
    private ImageView iv_avatar;
    private TextView tv_name, tv_sex, tv_date, tv_address, tv_hy, tv_company, tv_home, tv_qm;
    /**
     * These are written on the OkHttp thread and read later inside the UI runnable, so the
     * runnable shows the values from the latest reply.
     */
    private String name, qm, time, address, hy, company, home;
    /**
     * Starts at 1, but the reply always overwrites it before the UI runnable reads it.
     */
    private int sex = 1;
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myinfo, container, false);
        // Must run before getUserInfo, which shows the dialog created in initView and whose
        // callback writes into these widgets.
        initView();
        getUserInfo();
        return view;
    }

    private void initView() {
        loadingDialog = new LoadingDialog(getActivity(), R.style.dialog);
        tv_sex = view.findViewById(R.id.tv_sex);
        tv_qm = view.findViewById(R.id.tv_qm);
        tv_date = view.findViewById(R.id.tv_date);
        tv_address = view.findViewById(R.id.tv_address);
        tv_hy = view.findViewById(R.id.tv_hy);
        tv_home = view.findViewById(R.id.tv_home);
        tv_company = view.findViewById(R.id.tv_company);
        tv_name = view.findViewById(R.id.tv_name);
        iv_avatar = view.findViewById(R.id.iv_avatar);
    }

    private void getUserInfo() {
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        // The form body is empty, so the user is identified only by the Authorization header, sent
        // as "bearer " followed by the stored token.
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getUserInfoFunction)
                .post(builder.build()).build();
        // enqueue returns at once and runs the callback on an OkHttp worker thread, so every
        // dialog, toast and widget change below is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200, such as 404 or 500, gets the same dialog dismissal
                // and toast as a failed connection.
                if (response.code() != 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                if (!response.isSuccessful()) {
                    return;
                }
                try {
                    // getInt and getString throw JSONException when a key is missing, which lands
                    // in the first catch below and only dismisses the dialog.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // Only the code 10086 is handled as success; any other code just closes the
                    // dialog with no message.
                    if (jsonObject.getInt("code") == 10086) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String avatar = data.getString("portrait");
                        // This local hides the name field. The runnable captures it and avatar, so
                        // neither has to be stored in a field.
                        String name = data.getString("name");
                        sex = data.getInt("sex");
                        qm = data.getString("info");
                        company = data.getString("company");
                        address = data.getString("address");
                        home = data.getString("hometown");
                        hy = data.getString("profession");
                        time = data.getString("birthday");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                // A sex value of 1 shows 女; any other value, such as 0 or 2, shows
                                // 男.
                                if (sex == 1) {
                                    tv_sex.setText("女");
                                } else {
                                    tv_sex.setText("男");
                                }
                                tv_name.setText(name);
                                tv_qm.setText(qm);
                                tv_date.setText(time);
                                tv_hy.setText(hy);
                                tv_company.setText(company);
                                tv_address.setText(address);
                                tv_home.setText(home);
                                // The name and avatar URL are saved to preferences only after the
                                // reply has been parsed successfully.
                                PreferenceUtils.getInstance(App.getContext()).setName(name);
                                PreferenceUtils.getInstance(App.getContext()).setAvatar(avatar);
                                // getActivity supplies the Glide context; CircleCrop trims the
                                // loaded image to a circle before it is shown in iv_avatar.
                                Glide.with(getActivity()).load(avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_avatar);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    // Catches any other runtime error, such as one thrown while reading the body,
                    // so that the dialog is still closed.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                }
            }
        });

    }
}
