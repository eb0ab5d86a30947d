// Stand-in for the Easemob chat UI kit (cn.com.easemob.chatui), written for this app.
// The kit's app-wide chat helper: keeps the current chat user and the settings
// model; logout always succeeds (the callback, if any, gets onSuccess at once).
package cn.com.easemob.chatui;

import com.easemob.EMCallBack;

public class DemoHelper {

    private static final DemoHelper INSTANCE = new DemoHelper();

    private final DemoModel model = new DemoModel();
    private String currentUserName;

    public static DemoHelper getInstance() {
        return INSTANCE;
    }

    public DemoModel getModel() {
        return model;
    }

    public synchronized void setCurrentUserName(String username) {
        currentUserName = username;
    }

    public void registerGroupAndContactListener() {
        // no chat service events to listen to
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        synchronized (this) {
            currentUserName = null;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
