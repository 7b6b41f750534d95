package wang.tianxiadatong.app.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.wildfire.chat.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;
import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.HomeActivity;

public class MessageFragmentTest extends AppTest {

    @Test
    public void typedMessageShowsInTheChatAndOnTheMessagesPage() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra("conversation", new Conversation(Conversation.ConversationType.Single, "im-7", 0));
        Activity chat = show(ConversationActivity.class, open);
        EditText input = find(chat.getWindow().getDecorView(), EditText.class);
        Button send = find(chat.getWindow().getDecorView(), Button.class);
        ListView messages = find(chat.getWindow().getDecorView(), ListView.class);
        input.setText("你好");
        send.performClick();
        // A field of only spaces trims to empty, so this second click sends nothing; the count of
        // 1 below depends on that.
        input.setText("  ");
        send.performClick();
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("你好", messages.getAdapter().getItem(0));

        Activity home = show(HomeActivity.class);
        ListView conversations = messages(home);
        // Each row of the message tab is the target, a full-width colon, then that conversation's
        // last message.
        assertEquals("im-7：你好", conversations.getAdapter().getItem(0));
        // Position 0 is the newest conversation. The listener reads only the position, so no row
        // View is passed.
        conversations.performItemClick(null, 0, 0);
        Conversation opened = (Conversation) nextStarted().getSerializableExtra("conversation");
        assertEquals("im-7", opened.target);
    }

    @Test
    public void turningThePhoneKeepsOneConversationList() {
        ActivityController<HomeActivity> controller;
        synchronized (server) {
            controller = Robolectric.buildActivity(HomeActivity.class).setup();
        }
        messages(controller.get());
        synchronized (server) {
            controller.recreate();
        }
        HomeActivity home = controller.get();
        messages(home);
        // After the activity is rebuilt, rong_container must hold exactly one view, so the message
        // tab was not added a second time.
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.rong_container)).getChildCount());
    }
}
