/*
 * Shows a modal yes-or-no question and reports the answer to a listener as a boolean. The message
 * has a preset default, can be replaced with setMessage, and is written into the text view on
 * every show, after the base show has created the views. Back presses and outside taps are turned
 * off, and neither button dismisses the dialog, so the listener must close it.
 */
package wang.tianxiadatong.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import wang.tianxiadatong.app.R;

public class MessageDialog extends Dialog {

    private Button btn_yes;
    private Button btn_no;
    private TextView tv_message;

    private String message = "是否要退出登录？";

    private View v;
    private Context context;

    /**
     * Must be set before either button is tapped; yes passes true and no passes false.
     */
    private OnButtonClickListener onButtonClickListener;
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public MessageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v = View.inflate(context, R.layout.dialog_message, null);
        setContentView(v);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private void initView() {
        btn_yes = v.findViewById(R.id.btn_yes);
        btn_no = v.findViewById(R.id.btn_no);
        tv_message = v.findViewById(R.id.tv_message);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClickListener.onClick(true);
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClickListener.onClick(false);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // A message set after an earlier show appears the next time show is called.
        tv_message.setText(message);
    }

    public interface OnButtonClickListener {
        public void onClick(boolean isChoose);
    }
}
