package wang.tianxiadatong.app.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class BaseFragment extends Fragment {

    /**
     * Runs the action on the main thread, as the activity's runOnUiThread does, while the fragment
     * is with its activity: an answer that comes, or gets its turn on the main thread, after the
     * fragment has left it (getActivity() is null then) does nothing.
     */
    protected void runOnUiThread(final Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        action.run();
                    }
                }
            });
        }
    }
}
