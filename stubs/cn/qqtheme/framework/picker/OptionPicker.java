// Stand-in for the AndroidPicker library's OptionPicker: a dialog at the bottom of the screen with
// a 取消/确定 bar over the list of options. A tap selects an option; 确定 reports the selected one
// to onOptionPicked and closes the dialog. The setters style the bar and the list.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OptionPicker {

    private final Activity activity;
    private final String[] options;
    private boolean canceledOnTouchOutside = true;
    private float dividerRatio;
    private int selectedIndex;
    private int dividerColor = Color.LTGRAY;
    private int backgroundColor = Color.WHITE;
    private int topBackgroundColor = Color.WHITE;
    private int topLineColor = Color.LTGRAY;
    private int cancelTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;
    private int cancelTextSize = 16;
    private int submitTextSize = 16;
    private int textSize = 16;
    private int textPadding = 8;
    private int textColor = Color.BLACK;
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, String[] options) {
        this.activity = activity;
        this.options = options;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    /** How much of the row width the divider under each option leaves blank: 0 draws it full width. */
    public void setDividerRatio(float ratio) {
        dividerRatio = ratio;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** A wheel could wrap round from the last option to the first; this list never does. */
    public void setCycleDisable(boolean disable) {
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setTopBackgroundColor(int color) {
        topBackgroundColor = color;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setCancelTextSize(int sp) {
        cancelTextSize = sp;
    }

    public void setSubmitTextSize(int sp) {
        submitTextSize = sp;
    }

    public void setTextSize(int sp) {
        textSize = sp;
    }

    /** Padding above and below each option, in dp. */
    public void setTextPadding(int dp) {
        textPadding = dp;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        float density = activity.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);

        LinearLayout top = new LinearLayout(activity);
        top.setBackgroundColor(topBackgroundColor);
        TextView cancel = barButton("取消", cancelTextColor, cancelTextSize, Gravity.START);
        TextView submit = barButton("确定", submitTextColor, submitTextSize, Gravity.END);
        top.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        top.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(top);
        root.addView(line(topLineColor, 0), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        final TextView[] rows = new TextView[options.length];
        int padding = (int) (textPadding * density);
        int inset = (int) (activity.getResources().getDisplayMetrics().widthPixels * dividerRatio / 2);
        // The rows sit in a plain LinearLayout with no scrolling, so in this stub options past the
        // screen's height can't be reached; the library shows its options on a wheel that scrolls
        // through any number of them.
        for (int i = 0; i < options.length; i++) {
            final int index = i;
            rows[i] = new TextView(activity);
            rows[i].setText(options[i]);
            rows[i].setGravity(Gravity.CENTER);
            rows[i].setTextSize(textSize);
            rows[i].setTextColor(textColor);
            rows[i].setPadding(padding, padding, padding, padding);
            rows[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = index;
                    markSelected(rows);
                }
            });
            root.addView(rows[i]);
            root.addView(line(dividerColor, inset), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        markSelected(rows);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null && selectedIndex >= 0 && selectedIndex < options.length) {
                    listener.onOptionPicked(selectedIndex, options[selectedIndex]);
                }
            }
        });

        dialog.setContentView(root);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView barButton(String text, int color, int sp, int gravity) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(sp);
        button.setGravity(gravity);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /** A one-pixel line, inset from both sides. */
    private View line(int color, int inset) {
        LinearLayout frame = new LinearLayout(activity);
        frame.setPadding(inset, 0, inset, 0);
        View line = new View(activity);
        line.setBackgroundColor(color);
        frame.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    private void markSelected(TextView[] rows) {
        for (int i = 0; i < rows.length; i++) {
            rows[i].setTypeface(null, i == selectedIndex ? Typeface.BOLD : Typeface.NORMAL);
            rows[i].setBackgroundColor(i == selectedIndex ? Color.argb(40, 128, 128, 128) : Color.TRANSPARENT);
        }
    }

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }
}
