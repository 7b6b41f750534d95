/*
 * Stand-in for the IM kit's chat manager (the kit and its server can't be had here): the messages
 * sent in each conversation, kept in memory and shared by the conversation screen and the list.
 */
package cn.wildfire.chat.kit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatManagerHolder {
    public static final ChatManager gChatManager = new ChatManager();

    public static class ChatManager {
        /** Conversation target to its messages, oldest first; the conversation last written to comes last. */
        private final Map<String, List<String>> messages = new LinkedHashMap<>();

        public synchronized List<String> getMessages(String target) {
            List<String> list = messages.get(target);
            return list == null ? new ArrayList<String>() : new ArrayList<>(list);
        }

        public synchronized void sendMessage(String target, String text) {
            List<String> list = messages.remove(target);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(text);
            messages.put(target, list);
        }

        /** The targets of the conversations that hold messages, newest first. */
        public synchronized List<String> getConversations() {
            List<String> targets = new ArrayList<>(messages.keySet());
            Collections.reverse(targets);
            return targets;
        }

        /** Logs out of the IM: the conversations go with it. */
        public synchronized void disconnect(boolean disablePush, boolean clearSession) {
            messages.clear();
        }
    }
}
