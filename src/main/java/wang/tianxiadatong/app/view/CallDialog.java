/*
 * Shows a confirm-or-cancel dialog with an optional service-time line and passes the choice as a
 * boolean to a registered listener. The caller sets the service time and the listener, then calls
 * show. The time text is written after the base show, because the views exist only once onCreate
 * has run during the first show.
 */
package wang.tianxiadatong.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import wang.tianxiadatong.app.R;

public class CallDialog extends Dialog {

    private TextView tv_time;
    private LinearLayout ll_cancel;
    private LinearLayout ll_confirm;

    /**
     * When this is empty, no time line is written, and tv_time keeps whatever the layout or an
     * earlier show put there.
     */
    private String serviceTime = "";

    private View view;
    private Context context;

    private OnCallDialogButtonClickListener callDialogButtonClickListener;

    public void setCallDialogButtonClickListener(OnCallDialogButtonClickListener callDialogButtonClickListener) {
        this.callDialogButtonClickListener = callDialogButtonClickListener;
    }

    public void setServiceTime(String time) {
        this.serviceTime = time;
    }

    public CallDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(context, R.layout.dialog_call, null);
        setContentView(view);
        // Outside taps close the dialog without calling the listener, unlike the two buttons.
        setCanceledOnTouchOutside(true);
        initView();
        registerListener();
    }

    private void registerListener() {
        // Neither button dismisses the dialog; the listener receives true or false and must close
        // it.
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callDialogButtonClickListener.onClick(true);
            }
        });

        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callDialogButtonClickListener.onClick(false);
            }
        });
    }

    private void initView() {
        tv_time = view.findViewById(R.id.tv_time);
        ll_confirm = view.findViewById(R.id.ll_confirm);
        ll_cancel = view.findViewById(R.id.ll_cancel);
    }

    @Override
    public void show() {
        super.show();
        if (!serviceTime.equals("")) {
            tv_time.setText("服务时间：" + serviceTime);
        }
    }

    public interface OnCallDialogButtonClickListener {
        public void onClick(boolean isConfirm);
    }
}
