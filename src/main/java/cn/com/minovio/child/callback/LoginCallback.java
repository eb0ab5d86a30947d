package cn.com.minovio.child.callback;

/**
 * Receives the outcome of a login attempt: logined on success, unlogin otherwise.
 */
public interface LoginCallback {
    void logined();

    void unlogin();
}
