// Stand-in for the Easemob chat SDK 2.x (com.easemob.util), written for this app.
// The SDK's logger; here it writes to android.util.Log.
package com.easemob.util;

import android.util.Log;

public class EMLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
