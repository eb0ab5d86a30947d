// Stand-in for the JPush SDK (cn.jpush.android.api), written for this app.
// The real SDK registers the device with the push service and receives pushes.
// Here nothing is sent: the tags given to setTags and the stopped state are kept
// for this process, and setTags reports success (code 0) on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static Set<String> tags = Collections.emptySet();
    private static boolean stopped;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setTags(Context context, Set<String> newTags, final TagAliasCallback callback) {
        final Set<String> kept;
        synchronized (JPushInterface.class) {
            kept = newTags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(newTags);
            tags = Collections.unmodifiableSet(kept);
        }
        if (callback != null) {
            final Set<String> reported = tags;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, null, reported);
                }
            });
        }
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
