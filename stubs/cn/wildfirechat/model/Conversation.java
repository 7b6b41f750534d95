/*
 * Stand-in for the IM kit's conversation model (the kit and its server can't be had here): who a
 * chat is with. It travels between screens as the Intent extra "conversation".
 */
package cn.wildfirechat.model;

import java.io.Serializable;

public class Conversation implements Serializable {
    public enum ConversationType {
        Single
    }

    public final ConversationType type;
    public final String target;
    public final int line;

    public Conversation(ConversationType type, String target, int line) {
        this.type = type;
        this.target = target;
        this.line = line;
    }
}
