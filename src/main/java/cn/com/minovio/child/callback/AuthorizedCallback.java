/*
 * Base HTTP callback that first closes whichever progress indicator it was built with, then sorts
 * the result by status code. A 200 or 204 body goes to the subclass's logined(byte[]). On a
 * failure with 401 it starts a login through LoginHelper. A successful login broadcasts a logined
 * action and then reloads through the Refreshable, while a cancelled login goes to unlogin(),
 * which is empty here. Any other status code is ignored.
 */
package cn.com.minovio.child.callback;

import android.app.ProgressDialog;
import android.content.Intent;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.LoginHelper;
import cn.com.minovio.child.Refreshable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.net.HttpURLConnection;

public abstract class AuthorizedCallback implements HttpAsyncTask.Callback {
    private Refreshable refreshable;
    private ProgressDialog progressDialog;
    private PullToRefreshBase<?> pullToRefreshBase;

    /**
     * Only one of the two indicators is set per instance; the other stays null and is skipped in
     * success and failure.
     */
    public AuthorizedCallback(final Refreshable refreshable, ProgressDialog progressDialog) {
        this.refreshable = refreshable;
        this.progressDialog = progressDialog;
    }

    public AuthorizedCallback(final Refreshable refreshable, PullToRefreshBase<?> pullToRefreshBase) {
        this.refreshable = refreshable;
        this.pullToRefreshBase = pullToRefreshBase;
    }

    /**
     * Default post-login step: reloads the screen through refresh(); subclasses may override it.
     */
    public void logined() {
        refreshable.refresh();
    }

    public void unlogin() {

    }

    @Override
    public void success(int statusCode, byte[] bs) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (pullToRefreshBase != null) {
            pullToRefreshBase.onRefreshComplete();
        }
        // Only 200 and 204 reach logined(byte[]); any other code delivered as success falls into
        // the empty default and is dropped.
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_NO_CONTENT:
                logined(bs);
                break;
            default:

        }
    }

    @Override
    public void failure(int statusCode, byte[] bs) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (pullToRefreshBase != null) {
            pullToRefreshBase.onRefreshComplete();
        }
        switch (statusCode) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // The anonymous LoginCallback calls back through AuthorizedCallback.this, so a
                // subclass's overrides of logined() and unlogin() are the ones that run.
                LoginHelper.login(refreshable.getContext(), new LoginCallback() {
                    @Override
                    public void logined() {
                        Intent intent = new Intent();
                        intent.setAction("cn.com.weixunyun.child.action.LOGINED");
                        refreshable.getContext().sendBroadcast(intent);

                        // The broadcast goes out first, then the outer no-argument logined() runs,
                        // by default reloading via refreshable.
                        AuthorizedCallback.this.logined();
                    }

                    @Override
                    public void unlogin() {
                        AuthorizedCallback.this.unlogin();
                    }
                });
                break;
        }
    }

    public abstract void logined(byte[] bytes);
}
