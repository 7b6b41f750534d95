/*
 * Stand-in for the IM kit's conversation list (the kit and its server can't be had here): the
 * conversations that hold messages, newest first, each with its target and last message; a tap
 * opens the conversation.
 */
package cn.wildfire.chat.kit.conversationlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import cn.wildfire.chat.kit.ChatManagerHolder;
import cn.wildfire.chat.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;

public class ConversationListFragment extends Fragment {
    private ArrayAdapter<String> adapter;
    private List<String> targets;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(getContext(), ConversationActivity.class)
                .putExtra("conversation", new Conversation(Conversation.ConversationType.Single, targets.get(position), 0))));
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        targets = ChatManagerHolder.gChatManager.getConversations();
        adapter.clear();
        for (String target : targets) {
            List<String> messages = ChatManagerHolder.gChatManager.getMessages(target);
            adapter.add(target + "：" + messages.get(messages.size() - 1));
        }
    }
}
