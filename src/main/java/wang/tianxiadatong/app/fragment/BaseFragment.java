package wang.tianxiadatong.app.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class BaseFragment extends Fragment {

    /**
     * Runs the action on the main thread, as the activity's runOnUiThread does. An answer that comes
     * after the fragment has left its activity (getActivity() is null then) does nothing.
     */
    protected void runOnUiThread(Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }
}
