/*
 * Hosts the chat kit's ConversationListFragment as a child fragment inside R.id.rong_container.
 * The child is added once, on a fresh creation.
 */
package wang.tianxiadatong.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.wildfire.chat.kit.conversationlist.ConversationListFragment;

import wang.tianxiadatong.app.R;

public class MessageFragment extends BaseFragment {
    private View rootView;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager supportFragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When state is restored, the child fragment manager brings back the child it already had,
        // so adding another here would create a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        ConversationListFragment fg_conversationList = new ConversationListFragment();
        supportFragmentManager = getChildFragmentManager();
        fragmentTransaction = supportFragmentManager.beginTransaction();
        // Uses the child fragment manager, so the conversation list follows this fragment's
        // lifecycle.
        fragmentTransaction.add(R.id.rong_container, fg_conversationList).commit();
    }
}
