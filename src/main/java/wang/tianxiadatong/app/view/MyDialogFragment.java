/*
 * DialogFragment form of the reply input. It inflates the same dialog_editpl layout, sets up emoji
 * support on its text field, and docks its window full width at the bottom with a transparent
 * background. The emoji helper uses the view with id root_view from the host activity, so that
 * activity's layout must contain it. Create instances with newInstance, which attaches an empty
 * argument bundle.
 */
package wang.tianxiadatong.app.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import wang.tianxiadatong.app.R;

public class MyDialogFragment extends DialogFragment {

    private EmojiconEditText et;
    private ImageView iv_emoji;
    private EmojIconActions emojIcon;

    public static MyDialogFragment newInstance() {
        Bundle args = new Bundle();
        MyDialogFragment fragment = new MyDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, when the dialog and its window exist, and repeated on every start.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, and
        // onCreateView runs before that happens.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_editpl, container, false);

        et = view.findViewById(R.id.et);
        iv_emoji = view.findViewById(R.id.iv_emoji);

        emojIcon = new EmojIconActions(getActivity(), getActivity().findViewById(R.id.root_view), et, iv_emoji);
        emojIcon.setUseSystemEmoji(true);
        emojIcon.setIconsIds(R.mipmap.keyboard, R.mipmap.emoji);

        emojIcon.ShowEmojIcon();

        return view;
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        // emojIcon is null until onCreateView has run, so only a fragment whose view was already
        // created repeats the ShowEmojIcon call here.
        if (emojIcon != null) {
            emojIcon.ShowEmojIcon();
        }
        return super.show(transaction, tag);
    }
}
