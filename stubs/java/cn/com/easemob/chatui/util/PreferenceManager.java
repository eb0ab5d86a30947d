// Stand-in for the Easemob chat UI kit's PreferenceManager (cn.com.easemob.chatui.util),
// written for this app. A SharedPreferences singleton holding the app's keys: the
// chosen subject track ("wen"/"li"), the estimated score and whether the choice
// dialog must be shown. Call init(Context) at app start; without it the
// application context is looked up, and failing that values live in memory.
package cn.com.easemob.chatui.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PreferenceManager {

    private static final String PREFS_NAME = "saveInfo";
    private static final String KEY_WEN_OR_LI = "wen_or_li";
    private static final String KEY_EVALUATE_SCORE = "evaluate_score";
    private static final String KEY_FORCE_SHOW_WENLI = "force_show_wenli_dialog";

    private static PreferenceManager instance;

    private final SharedPreferences prefs;
    private final Map<String, Object> memory = new HashMap<String, Object>();

    private PreferenceManager(Context context) {
        prefs = context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null || instance.prefs == null) {
            instance = new PreferenceManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
    }

    public static synchronized PreferenceManager getInstance() {
        // Where the Easemob kit's getInstance throws a RuntimeException if init was never called,
        // this stub builds an instance instead, from the current application when one is found,
        // otherwise with null prefs so that values are kept only in memory.
        if (instance == null) {
            instance = new PreferenceManager(currentApplication());
        }
        return instance;
    }

    public String getWenOrLi() {
        return getString(KEY_WEN_OR_LI);
    }

    public void setWenOrLi(String value) {
        putString(KEY_WEN_OR_LI, value);
    }

    public String getEvaluateScore() {
        return getString(KEY_EVALUATE_SCORE);
    }

    public void setEvaluateScore(String value) {
        putString(KEY_EVALUATE_SCORE, value);
    }

    public synchronized boolean getForceShowWenLiDialog() {
        if (prefs != null) {
            return prefs.getBoolean(KEY_FORCE_SHOW_WENLI, true);
        }
        Object v = memory.get(KEY_FORCE_SHOW_WENLI);
        return v == null || (Boolean) v;
    }

    public synchronized void setForceShowWenLiDialog(boolean value) {
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_FORCE_SHOW_WENLI, value).apply();
        } else {
            memory.put(KEY_FORCE_SHOW_WENLI, value);
        }
    }

    private synchronized String getString(String key) {
        if (prefs != null) {
            return prefs.getString(key, "");
        }
        Object v = memory.get(key);
        return v == null ? "" : (String) v;
    }

    private synchronized void putString(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        } else {
            memory.put(key, value);
        }
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
