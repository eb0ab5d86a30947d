// Stand-in for the Easemob chat SDK 2.x (com.easemob.chat), written for this app.
// The real manager loads the user's chat groups from local storage; there are
// none here.
package com.easemob.chat;

public class EMGroupManager {

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public void loadAllGroups() {
    }
}
