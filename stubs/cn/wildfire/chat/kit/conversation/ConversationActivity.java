/*
 * Stand-in for the IM kit's conversation screen (the kit and its server can't be had here): the
 * messages sent to the extra "conversation"'s target, oldest first, and a field with a send button.
 */
package cn.wildfire.chat.kit.conversation;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.wildfire.chat.kit.ChatManagerHolder;
import cn.wildfirechat.model.Conversation;

public class ConversationActivity extends Activity {
    private Conversation conversation;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");

        TextView title = new TextView(this);
        title.setText(conversation.target);
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 24);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(adapter);

        final EditText input = new EditText(this);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                // In this stub the text only goes into the in-memory ChatManager and nothing is
                // delivered, unlike the kit's real screen, which sends messages through its IM
                // server.
                ChatManagerHolder.gChatManager.sendMessage(conversation.target, text);
                input.setText("");
                show();
            }
        });
        LinearLayout bar = new LinearLayout(this);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);
        show();
    }

    private void show() {
        adapter.clear();
        adapter.addAll(ChatManagerHolder.gChatManager.getMessages(conversation.target));
    }
}
