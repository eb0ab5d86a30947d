// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat), written for this app.
// One conversation held in memory by EMChatManager: its type and unread count.
package com.easemob.chat;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private final EMConversationType type;
    private int unreadMsgCount;

    EMConversation(EMConversationType type) {
        this.type = type;
    }

    public EMConversationType getType() {
        return type;
    }

    public synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }
}
