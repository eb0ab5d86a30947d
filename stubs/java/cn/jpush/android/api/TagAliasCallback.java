// Stand-in for the JPush SDK (cn.jpush.android.api), written for this app.
// Result of JPushInterface.setTags; responseCode 0 means success.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
