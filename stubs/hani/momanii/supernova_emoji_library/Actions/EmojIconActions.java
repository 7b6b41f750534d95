// Stand-in for the SuperNova emoji library: makes an ImageView switch a text field between the
// soft keyboard and a panel of emoji. A tap on an emoji inserts it at the cursor. The icon shows
// the emoji icon while the keyboard is meant, the keyboard icon while the panel is open. The
// keyboard listener hears when the window's visible height shrinks or grows back, as a keyboard does.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    /**
     * The real SuperNova library shows its emoji in a popup with a tab for each category and many
     * more emoji. This stub offers only these 24, in one grid of 8 per row.
     */
    private static final String[] EMOJI = {
            "😀", "😂", "😊", "😍", "😘", "😎", "🤔", "😢",
            "😭", "😡", "👍", "👎", "👏", "🙏", "💪", "❤",
            "💔", "🌹", "🎉", "🔥", "☀", "🌙", "⭐", "🍎",
    };
    private static final int PER_ROW = 8;

    private final Context context;
    private final EmojiconEditText editText;
    private final ImageView icon;
    private int keyboardIconId;
    private int emojiIconId;
    private KeyboardListener keyboardListener;
    private PopupWindow panel;
    private boolean keyboardOpen;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView icon) {
        this.context = context;
        this.editText = editText;
        this.icon = icon;
        final View watched = rootView != null ? rootView : editText;
        watched.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                watchKeyboard(watched);
            }
        });
    }

    /** Makes the icon switch between the keyboard and the emoji panel. */
    public void ShowEmojIcon() {
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPanelOpen()) {
                    panel.dismiss();
                    editText.requestFocus();
                    inputMethods().showSoftInput(editText, 0);
                } else {
                    inputMethods().hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    openPanel();
                }
                showIcon();
            }
        });
        showIcon();
    }

    /** The emoji here are always the system's own (Unicode text), whatever is asked. */
    public void setUseSystemEmoji(boolean useSystemEmoji) {
    }

    public void setIconsIds(int keyboardIconId, int emojiIconId) {
        this.keyboardIconId = keyboardIconId;
        this.emojiIconId = emojiIconId;
        showIcon();
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    private boolean isPanelOpen() {
        return panel != null && panel.isShowing();
    }

    private void showIcon() {
        int id = isPanelOpen() ? keyboardIconId : emojiIconId;
        if (id != 0) {
            icon.setImageResource(id);
        }
    }

    private InputMethodManager inputMethods() {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void openPanel() {
        if (panel == null) {
            LinearLayout grid = new LinearLayout(context);
            grid.setOrientation(LinearLayout.VERTICAL);
            grid.setBackgroundColor(0xFFF4F4F4);
            LinearLayout row = null;
            for (int i = 0; i < EMOJI.length; i++) {
                if (i % PER_ROW == 0) {
                    row = new LinearLayout(context);
                    grid.addView(row);
                }
                final TextView emoji = new TextView(context);
                emoji.setText(EMOJI[i]);
                emoji.setTextSize(24);
                emoji.setGravity(Gravity.CENTER);
                emoji.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        insert(emoji.getText().toString());
                    }
                });
                row.addView(emoji, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            panel = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            panel.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showIcon();
                }
            });
        }
        // Opens below the icon, or above it when there is no room below.
        panel.showAsDropDown(icon);
    }

    private void insert(String emoji) {
        Editable text = editText.getText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start < 0) {
            start = end = text.length();
        }
        text.replace(start, end, emoji);
    }

    private void watchKeyboard(View watched) {
        Rect visible = new Rect();
        watched.getWindowVisibleDisplayFrame(visible);
        int screen = context.getResources().getDisplayMetrics().heightPixels;
        boolean open = screen - visible.bottom > screen / 4;
        if (open == keyboardOpen) {
            return;
        }
        keyboardOpen = open;
        if (open && isPanelOpen()) {
            panel.dismiss();
        }
        if (keyboardListener != null) {
            if (open) {
                keyboardListener.onKeyboardOpen();
            } else {
                keyboardListener.onKeyboardClose();
            }
        }
    }

    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }
}
