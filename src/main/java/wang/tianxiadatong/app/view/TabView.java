/*
 * Builds a tab cell in code as a vertical, centered LinearLayout with an icon above a label. The
 * constructor stores the title and both icon ids before calling init, because init reads them to
 * create the children. The overridden setSelected swaps the icon between the two ids and the label
 * between the selected and unselected colors, so callers change the look through the standard
 * selection call.
 */
package wang.tianxiadatong.app.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import wang.tianxiadatong.app.R;

public class TabView extends LinearLayout {
    private ImageView icon;
    private TextView title;
    private int  normalResId; // 默认的图片资源的ID
    private int  chooseResId; // 选择的图片资源的ID
    private String mTitleStr;

    public TabView(Context context,String mTitleStr,int mChooseResId,int normalResId) {
        super(context);
        this.chooseResId =mChooseResId;
        this.normalResId =normalResId;
        this.mTitleStr=mTitleStr;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);//设置布局为垂直分布方向
        setGravity(Gravity.CENTER); //设置组件对齐方式为水平,垂直居中
        icon = new ImageView(getContext());//设置ImageView
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        icon.setLayoutParams(params);
        // The cell starts in the normal state; the label keeps its default color until setSelected
        // is first called.
        icon.setImageResource(normalResId);
        addView(icon);
        title = new TextView(getContext());
        LayoutParams titleLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(titleLayout);
        title.setText(mTitleStr);
        // A plain setTextSize value is in sp units.
        title.setTextSize(12);

        addView(title);
    }

    @Override
    public void setSelected(boolean select) {
        if (select) { //选中
            if (icon != null) icon.setImageResource(this.chooseResId);
            if(title!=null) title.setTextColor(ContextCompat.getColor(getContext(), R.color.selected));
        } else {//未选中
            if (icon != null) icon.setImageResource(this.normalResId);
            if(title!=null) title.setTextColor(ContextCompat.getColor(getContext(),R.color.unselected));
        }
    }
}
