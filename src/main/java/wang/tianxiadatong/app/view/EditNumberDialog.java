/*
 * Asks for a whole positive amount in a modal dialog and reports it to a listener only after it
 * passes validation. The confirm button trims the input and parses it as an int. It shows a toast
 * instead of calling back when the input is empty, not a number, out of int range, or not above
 * zero. Cancel reports false with 0. Dismissing clears the field so the next show starts empty,
 * and a non-empty hint set beforehand is applied on each show.
 */
package wang.tianxiadatong.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import wang.tianxiadatong.app.R;

public class EditNumberDialog extends Dialog {

    private Button btn_yes;
    private Button btn_no;
    private EditText et;

    private onNumberDialogClickListener onNumberDialogClickListener;
    public void setOnNumberDialogClickListener(onNumberDialogClickListener onNumberDialogClickListener) {
        this.onNumberDialogClickListener = onNumberDialogClickListener;
    }

    private String hint = "";

    private View v;
    private Context context;

    public EditNumberDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v = View.inflate(context, R.layout.dialog_editnumber, null);
        setContentView(v);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    private void initView() {
        btn_yes = v.findViewById(R.id.btn_yes);
        btn_no = v.findViewById(R.id.btn_no);
        et = v.findViewById(R.id.et);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, " 25 " trims to "25" and calls back with true and 25. "-3" parses
                // but fails the positive check, and "3000000000" overflows int and is caught as a
                // NumberFormatException.
                String price = et.getText().toString().trim();
                if (price.equals("")) {
                    Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                } else {
                    int priceInt;
                    try {
                        priceInt = Integer.parseInt(price);
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (priceInt > 0) {
                        // The dialog stays open after a valid entry; the listener decides whether
                        // to dismiss it.
                        onNumberDialogClickListener.onClick(true, priceInt);
                    } else {
                        Toast.makeText(context, "金额必须大于0", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNumberDialogClickListener.onClick(false, 0);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // et is null until onCreate has run, which happens on the first show, so a dismiss before
        // that skips the reset.
        if (et != null) {
            et.setText("");
        }
    }

    @Override
    public void show() {
        super.show();
        if (!hint.equals("")) {
            et.setHint(hint);
        }
    }

    public interface onNumberDialogClickListener {
        public void onClick(boolean isConfirm, int number);
    }
}
