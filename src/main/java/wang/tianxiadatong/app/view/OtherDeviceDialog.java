/*
 * Shows a modal message dialog with one confirm button and reports the press to a registered
 * listener. The message is kept in a field and only written into the view inside show(), so
 * setMessage takes effect when it is called before show. onCreate inflates the layout and wires
 * both buttons the first time the dialog is shown. The second button is wired but hidden, so in
 * practice the listener only receives true.
 */
package wang.tianxiadatong.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import wang.tianxiadatong.app.R;

public class OtherDeviceDialog extends Dialog {

    private Button btn_yes;
    private Button btn_no;
    private View view;
    private TextView tv_message;
    private OnButtonClickListener onButtonClickListener;
    /**
     * Default text, used when setMessage is never called.
     */
    private String message = "该账号已在其他设备登录，请重新登录！";
    private Context context;

    public OtherDeviceDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(context, R.layout.dialog_message, null);
        setContentView(view);
        // Outside taps and the back key cannot close the dialog, so the listener is responsible
        // for dismissing it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private void initView() {
        btn_yes = view.findViewById(R.id.btn_yes);
        btn_no = view.findViewById(R.id.btn_no);
        tv_message = view.findViewById(R.id.tv_message);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClickListener.onClick(true);
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClickListener.onClick(false);
            }
        });
        // The no button keeps its handler but is removed from the layout, which leaves a
        // one-button dialog.
        btn_no.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
        // super.show() runs onCreate on the first call, so tv_message only exists after it;
        // setting the text here also refreshes the message on every later show.
        tv_message.setText(message);
    }

    public interface OnButtonClickListener {
        /**
         * isConfirm is true for btn_yes and false for btn_no.
         */
        void onClick(boolean isConfirm);
    }

}
