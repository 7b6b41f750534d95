/*
 * Bottom-anchored input dialog for typing a reply with emoji support and sending it to a listener
 * given at construction. onCreate inflates the layout and finds the views, then wires sending and
 * hands the field and rootView to EmojIconActions. It also stretches the window to full width at
 * the bottom. Each show sets the hint from the current name and asks for the keyboard, so setName
 * belongs before show.
 */
package wang.tianxiadatong.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import wang.tianxiadatong.app.R;

public class EditPLDialog extends Dialog {

    private EmojiconEditText et;
    private ImageView iv_emoji;
    private LinearLayout ll_send;

    private OnSendClickListener onSendClickListener;

    private String name = "";
    private View v;
    private Context context;
    /**
     * Passed to EmojIconActions together with the text field and emoji icon; it comes from the
     * caller, not from this dialog's own layout.
     */
    private View rootView;
    private EmojIconActions emojIcon;

    public EditPLDialog(@NonNull Context context, View rootView, OnSendClickListener onSendClickListener) {
        super(context, R.style.dialog);
        this.context = context;
        this.onSendClickListener = onSendClickListener;
        this.rootView = rootView;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v = View.inflate(context, R.layout.dialog_editpl, null);
        setContentView(v);

        initView();
        eventListener();
    }

    private void eventListener() {
        ll_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = et.getText().toString().trim();
                if (content.equals("")) {
                    Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    // The listener gets the trimmed text, and the field is cleared whether or not
                    // the listener dismisses the dialog.
                    onSendClickListener.onClick(content);
                    //清空输入内容
                    et.setText("");
                }
            }
        });

        emojIcon = new EmojIconActions(context, rootView, et, iv_emoji);
        emojIcon.ShowEmojIcon();
        emojIcon.setUseSystemEmoji(true);
        emojIcon.setIconsIds(R.mipmap.keyboard, R.mipmap.emoji);
        emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {
                emojIcon.ShowEmojIcon();
            }

            @Override
            public void onKeyboardClose() {
            }
        });
        // These window settings run inside onCreate after setContentView, so they are in place
        // when the dialog is shown.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initView() {
        et = v.findViewById(R.id.et);
        iv_emoji = v.findViewById(R.id.iv_emoji);
        ll_send =  v.findViewById(R.id.ll_send);
    }

    private void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
    }

    private void showSoftInput(Context context, View view) {
        InputMethodManager mInputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void show() {
        super.show();
        // The hint is a fixed prefix followed by name, so an empty name leaves just the prefix.
        if (et != null) {
            et.setHint("回复" + name);
        }
        showKeyboard();
    }

    /**
     * Requests focus on the field and sets the window's soft input mode to always visible, so the
     * keyboard comes up with the dialog. Before onCreate has run, et is null and nothing happens.
     */
    public void showKeyboard() {
        if (et != null) {
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);
            et.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public interface OnSendClickListener {
        public void onClick(String content);
    }
}
