// Stand-in for the Easemob chat UI kit (cn.com.easemob.chatui), written for this app.
// The kit's settings model (new-message notification, vibrate, sound); here the
// switches are kept in memory.
package cn.com.easemob.chatui;

public class DemoModel {

    private boolean msgNotification = true;
    private boolean msgVibrate = true;
    private boolean msgSound = true;

    DemoModel() {
    }

    public synchronized void setSettingMsgNotification(boolean enabled) {
        msgNotification = enabled;
    }

    public synchronized void setSettingMsgVibrate(boolean enabled) {
        msgVibrate = enabled;
    }

    public synchronized void setSettingMsgSound(boolean enabled) {
        msgSound = enabled;
    }
}
