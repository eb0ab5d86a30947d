// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat), written for this app.
// The real manager connects to the chat service. Here login always succeeds
// (onSuccess is called at once), and conversations and unread counts are held in
// memory: an empty map unless something adds to it.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    private EMChatOptions chatOptions = new EMChatOptions();
    private String currentUser;
    private String currentUserNick;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void login(String username, String password, EMCallBack callback) {
        synchronized (this) {
            currentUser = username;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void loadAllConversations() {
        // conversations already live in memory
    }

    public synchronized boolean updateCurrentUserNick(String nick) {
        currentUserNick = nick;
        return true;
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        synchronized (conversations) {
            for (EMConversation c : conversations.values()) {
                count += c.getUnreadMsgCount();
            }
        }
        return count;
    }

    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    public synchronized EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public synchronized void setChatOptions(EMChatOptions options) {
        if (options != null) {
            chatOptions = options;
        }
    }
}
