/*
 * Offers three publish entry points, each behind a login check: two open a five-option picker that
 * leads to a matching publish screen, and the third opens its publish screen directly.
 * onCreateView inflates the layout, finds the three tiles and then attaches this fragment as their
 * click listener; onClick sends users without a stored token to password login first.
 */
package wang.tianxiadatong.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.qqtheme.framework.picker.OptionPicker;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.PasswordLoginActivity;
import wang.tianxiadatong.app.activity.PublishBZBRActivity;
import wang.tianxiadatong.app.activity.PublishBZSJActivity;
import wang.tianxiadatong.app.activity.PublishBZXSActivity;
import wang.tianxiadatong.app.activity.PublishBZZCActivity;
import wang.tianxiadatong.app.activity.PublishGEQActivity;
import wang.tianxiadatong.app.activity.PublishXQBRActivity;
import wang.tianxiadatong.app.activity.PublishXQPKActivity;
import wang.tianxiadatong.app.activity.PublishXQSJActivity;
import wang.tianxiadatong.app.activity.PublishXQXSActivity;
import wang.tianxiadatong.app.activity.PublishXQXWActivity;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class FindFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private LinearLayout ll_xq;
    private LinearLayout ll_bz;
    private LinearLayout ll_ge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find, container,false);
        initView();
        registerListener();
        return view;
    }

    /**
     * Has to run after initView, because it uses the tile fields that initView fills in.
     */
    private void registerListener() {
        ll_xq.setOnClickListener(this);
        ll_bz.setOnClickListener(this);
        ll_ge.setOnClickListener(this);
    }

    private void initView() {
        ll_xq = view.findViewById(R.id.ll_xq);
        ll_bz = view.findViewById(R.id.ll_bz);
        ll_ge = view.findViewById(R.id.ll_ge);
    }

    /**
     * The order of the option labels must match the switch cases in onOptionPicked, since the
     * choice arrives as an index: for example, index 3, the fourth label, opens
     * PublishXQXWActivity.
     */
    public void xqPicker(){
        OptionPicker picker = new OptionPicker(getActivity(), new String[]{
                "拾金不昧","悬赏寻人","求人办事",
                "希望小学","贫困资助"
        });
        // With outside taps disabled, the picker closes only through its cancel or submit buttons.
        picker.setCanceledOnTouchOutside(false);
        picker.setDividerRatio(0f);
        // Index 0 starts out selected, so submitting without scrolling picks the first option.
        picker.setSelectedIndex(0);
        // Turns off wrap-around scrolling, so the list stops at its first and last options.
        picker.setCycleDisable(true);
        picker.setDividerColor(getResources().getColor(R.color.text_color));
        picker.setBackgroundColor(getResources().getColor(R.color.background_main));
        picker.setTopBackgroundColor(getResources().getColor(R.color.white));
        picker.setTopLineColor(getResources().getColor(R.color.color_null));
        picker.setCancelTextColor(getResources().getColor(R.color.text_color));
        picker.setSubmitTextColor(getResources().getColor(R.color.text_color));
        picker.setCancelTextSize(20);
        picker.setSubmitTextSize(20);
        picker.setTextSize(22);
        picker.setTextPadding(10);
        picker.setTextColor(getResources().getColor(R.color.text_color));
        // Only a submit triggers this callback; cancel starts no activity.
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int position, String option) {
                switch (position) {
                    case 0:
                        startActivity(new Intent(getActivity(), PublishXQSJActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), PublishXQXSActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), PublishXQBRActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), PublishXQXWActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(getActivity(), PublishXQPKActivity.class));
                        break;
                }
            }
        });
        picker.show();
    }

    /**
     * Same picker styling as xqPicker; the labels differ only in the third entry, and each index
     * leads to a different set of publish screens.
     */
    public void bzPicker(){
        OptionPicker picker = new OptionPicker(getActivity(), new String[]{
                "拾金不昧","悬赏寻人","帮人办事",
                "希望小学","贫困资助"
        });
        picker.setCanceledOnTouchOutside(false);
        picker.setDividerRatio(0f);
        picker.setSelectedIndex(0);
        picker.setCycleDisable(true);
        picker.setDividerColor(getResources().getColor(R.color.text_color));
        picker.setBackgroundColor(getResources().getColor(R.color.background_main));
        picker.setTopBackgroundColor(getResources().getColor(R.color.white));
        picker.setTopLineColor(getResources().getColor(R.color.color_null));
        picker.setCancelTextColor(getResources().getColor(R.color.text_color));
        picker.setSubmitTextColor(getResources().getColor(R.color.text_color));
        picker.setCancelTextSize(20);
        picker.setSubmitTextSize(20);
        picker.setTextSize(22);
        picker.setTextPadding(10);
        picker.setTextColor(getResources().getColor(R.color.text_color));
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int position, String option) {
                switch (position) {
                    case 0:
                        startActivity(new Intent(getActivity(), PublishBZSJActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), PublishBZXSActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), PublishBZBRActivity.class));
                        break;
                    // Indexes 3 and 4 both open PublishBZZCActivity and tell the two apart with
                    // the "type" extra, 0 for index 3 and 2 for index 4.
                    case 3:
                        startActivity(new Intent(getActivity(), PublishBZZCActivity.class).putExtra("type", 0));
                        break;
                    case 4:
                        startActivity(new Intent(getActivity(), PublishBZZCActivity.class).putExtra("type", 2));
                        break;
                }
            }
        });
        picker.show();
    }

    /**
     * The login check runs before the tile id is inspected, so no picker or publish screen opens
     * without a token.
     */
    @Override
    public void onClick(View v) {
        // A stored token equal to the empty string counts as not logged in.
        if (PreferenceUtils.getInstance(App.getContext()).getToken().equals("")) {
            startActivity(new Intent(getActivity(), PasswordLoginActivity.class));
        }else{
            switch (v.getId()) {
                case R.id.ll_xq:
                    xqPicker();
                    break;
                case R.id.ll_bz:
                    bzPicker();
                    break;
                case R.id.ll_ge:
                    startActivity(new Intent(getActivity(), PublishGEQActivity.class));
                    break;
            }
        }
    }
}
