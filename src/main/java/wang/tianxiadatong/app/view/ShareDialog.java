/*
 * Offers share targets in a dialog and reports the tapped row as an integer index to a single
 * listener. onCreate inflates the layout and wires the four rows. A tap does not close the dialog,
 * so the listener handles both the share action and dismissal. The click handlers call the
 * listener directly, so it has to be set before any row is tapped.
 */
package wang.tianxiadatong.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import wang.tianxiadatong.app.R;

public class ShareDialog extends Dialog {

    private LinearLayout ll_qq,ll_pyq,ll_hy,ll_copy;
    private View view;
    private Context context;
    private OnShareSelectClickListener onShareSelectClickListener;

    public ShareDialog(Context context) {
        super(context,R.style.dialog);
        this.context=context;
    }

    public void setOnShareSelectClickListener(OnShareSelectClickListener onShareSelectClickListener) {
        this.onShareSelectClickListener = onShareSelectClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view=View.inflate(context, R.layout.dialog_share,null);
        setContentView(view);
        initView();
    }

    private void initView() {
        ll_hy=view.findViewById(R.id.ll_hy);
        ll_pyq=view.findViewById(R.id.ll_pyq);
        ll_copy=view.findViewById(R.id.ll_copy);
        ll_qq=view.findViewById(R.id.ll_qq);

        // Index mapping: ll_hy gives 1, ll_pyq gives 2, ll_copy gives 3 and ll_qq gives 4. The
        // listener must read these same numbers, so renumbering changes which action it runs.
        ll_hy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareSelectClickListener.onClick(1);
            }
        });
        ll_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareSelectClickListener.onClick(2);
            }
        });
        ll_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareSelectClickListener.onClick(3);
            }
        });
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareSelectClickListener.onClick(4);
            }
        });
    }

    public interface OnShareSelectClickListener {
        /**
         * index is always one of 1 to 4, as assigned in initView.
         */
        void onClick(int index);
    }
}
