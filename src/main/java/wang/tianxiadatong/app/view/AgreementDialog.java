/*
 * Shows a modal agreement prompt that the user can leave only through its agree or disagree
 * buttons, because back presses and outside taps are turned off. Two text links each open
 * WebActivity with a title and an address taken from API. The two buttons report the choice as a
 * boolean to a listener that the caller registers. The dialog never dismisses itself, so that
 * listener decides what happens next.
 */
package wang.tianxiadatong.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.WebActivity;
import wang.tianxiadatong.app.api.API;

public class AgreementDialog extends Dialog {

    private LinearLayout ll_agree;
    private LinearLayout ll_disagree;
    private TextView tv_xy;
    private TextView tv_zc;

    private View view;
    private Context context;

    /**
     * Receives true from the agree button and false from the disagree button. It must be set
     * before either button is tapped, because the click handlers call it directly.
     */
    private OnAgreeButtonClickListener onAgreeButtonClickListener;
    public void setOnAgreeButtonClickListener(OnAgreeButtonClickListener onAgreeButtonClickListener) {
        this.onAgreeButtonClickListener = onAgreeButtonClickListener;
    }

    public AgreementDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(context, R.layout.dialog_agreement, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    /**
     * Runs from onCreate after setContentView, so findViewById on the dialog finds the views of
     * the inflated layout.
     */
    private void initView() {
        tv_xy = findViewById(R.id.tv_xy);
        tv_zc = findViewById(R.id.tv_zc);
        ll_disagree = findViewById(R.id.ll_disagree);
        ll_agree = findViewById(R.id.ll_agree);

        tv_xy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each link builds an explicit intent for WebActivity, with the page title under
                // the title key and the address under the url key.
                Intent intent = new Intent();
                intent.setClass(context, WebActivity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("url", API.fwxy);
                context.startActivity(intent);
            }
        });

        tv_zc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, WebActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", API.yszc);
                context.startActivity(intent);
            }
        });

        ll_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAgreeButtonClickListener.onClick(true);
            }
        });

        ll_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAgreeButtonClickListener.onClick(false);
            }
        });
    }

    public interface OnAgreeButtonClickListener {
        public void onClick(boolean isAgree);
    }
}
