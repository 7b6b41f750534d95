// Stand-in for the CityPicker library: a dialog over a fragment listing the located city, the
// hot cities it is handed and its own list of cities beneath them. A pick calls onPick with the
// city's position and closes the dialog; closing it otherwise calls onCancel; 重新定位 calls
// onLocate until locateComplete answers.
package com.zaaach.citypicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class CityPicker {

    private static final String TAG = "CityPicker";
    /** The state a caller passes to locateComplete when the location was found. */
    private static final int LOCATE_SUCCESS = 132;
    /** The cities listed beneath the hot cities: the municipalities and the provincial capitals. */
    private static final String[] CITIES = {"北京", "上海", "天津", "重庆", "石家庄", "太原", "呼和浩特", "沈阳", "长春",
            "哈尔滨", "南京", "杭州", "合肥", "福州", "南昌", "济南", "郑州", "武汉", "长沙", "广州", "南宁", "海口", "成都",
            "贵阳", "昆明", "拉萨", "西安", "兰州", "西宁", "银川", "乌鲁木齐"};

    private final Fragment fragment;
    private boolean animate;
    private int animationStyle;
    private LocatedCity locatedCity;
    private List<HotCity> hotCities = new ArrayList<>();
    private OnPickListener listener;

    private CityPicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static CityPicker from(Fragment fragment) {
        return new CityPicker(fragment);
    }

    public CityPicker enableAnimation(boolean enable) {
        animate = enable;
        return this;
    }

    /** A window animation style, used when animation is enabled. */
    public CityPicker setAnimationStyle(int style) {
        animationStyle = style;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity city) {
        locatedCity = city;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> cities) {
        hotCities = new ArrayList<>(cities);
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        PickerDialog dialog = new PickerDialog();
        dialog.picker = this;
        dialog.show(fragment.getChildFragmentManager(), TAG);
    }

    /** Gives the picker shown over the same fragment the located city, or 定位失败. */
    public void locateComplete(LocatedCity city, int state) {
        Fragment shown = fragment.getChildFragmentManager().findFragmentByTag(TAG);
        if (shown instanceof PickerDialog) {
            ((PickerDialog) shown).located(state == LOCATE_SUCCESS ? city : null);
        }
    }

    /** The dialog itself; public only so the fragment manager can make it again. */
    public static class PickerDialog extends DialogFragment {

        private CityPicker picker;
        private Button locatedButton;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NO_TITLE, 0);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            if (picker != null && picker.animate && picker.animationStyle != 0) {
                dialog.getWindow().setWindowAnimations(picker.animationStyle);
            }
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (picker == null) {
                // Made again by the fragment manager: the settings are gone, so it closes.
                dismissAllowingStateLoss();
                return null;
            }
            Context context = requireContext();
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(Color.WHITE);
            int pad = (int) (16 * getResources().getDisplayMetrics().density);
            list.setPadding(pad, pad, pad, pad);

            Button close = new Button(context);
            close.setText("取消");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().cancel();
                }
            });
            list.addView(close);

            list.addView(heading(context, "当前定位"));
            LinearLayout locatedRow = new LinearLayout(context);
            locatedButton = new Button(context);
            locatedRow.addView(locatedButton);
            Button relocate = new Button(context);
            relocate.setText("重新定位");
            relocate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locatedButton.setText("正在定位…");
                    locatedButton.setOnClickListener(null);
                    if (picker.listener != null) {
                        picker.listener.onLocate();
                    }
                }
            });
            locatedRow.addView(relocate);
            list.addView(locatedRow);
            located(picker.locatedCity);

            list.addView(heading(context, "热门城市"));
            for (int i = 0; i < picker.hotCities.size(); i++) {
                addCity(list, i + 1, picker.hotCities.get(i));
            }

            list.addView(heading(context, "全部城市"));
            for (int i = 0; i < CITIES.length; i++) {
                // Unlike the library, which lists every city from its own data with a search box
                // and a letter index, this stub lists only the names in CITIES, each with an empty
                // province and code.
                addCity(list, picker.hotCities.size() + 1 + i, new City(CITIES[i], "", ""));
            }

            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            return scroll;
        }

        /** A button naming the city that picks it. */
        private void addCity(LinearLayout list, int position, City city) {
            Button button = new Button(list.getContext());
            button.setText(city.getName());
            pickOnClick(button, position, city);
            list.addView(button);
        }

        private TextView heading(Context context, String text) {
            TextView heading = new TextView(context);
            heading.setText(text);
            heading.setTextColor(Color.GRAY);
            return heading;
        }

        void located(LocatedCity city) {
            if (locatedButton == null) {
                return;
            }
            if (city == null) {
                locatedButton.setText("定位失败");
                locatedButton.setOnClickListener(null);
            } else {
                locatedButton.setText(city.getName());
                pickOnClick(locatedButton, 0, city);
            }
        }

        private void pickOnClick(View view, final int position, final City city) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (picker.listener != null) {
                        picker.listener.onPick(position, city);
                    }
                }
            });
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            if (picker != null && picker.listener != null) {
                picker.listener.onCancel();
            }
        }
    }
}
