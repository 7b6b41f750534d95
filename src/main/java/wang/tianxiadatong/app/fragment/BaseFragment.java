package wang.tianxiadatong.app.fragment;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
