// Stand-in for the Easemob chat UI kit (cn.com.easemob.chatui.db), written for this app.
// The kit's store of friend/group invitations; no invitations arrive here, so
// the unread count is 0.
package cn.com.easemob.chatui.db;

import android.content.Context;

public class InviteMessgeDao {

    public InviteMessgeDao() {
    }

    public InviteMessgeDao(Context context) {
    }

    public int getUnreadMessagesCount() {
        return 0;
    }
}
