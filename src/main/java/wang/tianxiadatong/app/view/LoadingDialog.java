/*
 * Shows a modal loading indicator with a text label that back presses and outside taps cannot
 * close, so the caller must dismiss it. The label starts with a preset text and can be changed
 * with setName before a show.
 */
package wang.tianxiadatong.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import wang.tianxiadatong.app.R;

public class LoadingDialog extends Dialog {

    private TextView tv_name;
    private String name = "加载中";

    private View view;
    private Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(context, R.layout.dialog_loading, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    private void initView() {
        tv_name = view.findViewById(R.id.tv_name);
        tv_name.setText(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void show() {
        super.show();
        // Rewriting the label after every show lets a name set between shows take effect, since
        // initView runs only once.
        tv_name.setText(name);
    }
}
