/*
 * Shows a toast with a success or failure message for a request. On success it then calls the
 * more() hook for subclasses. The status code and body are not read.
 */
package cn.com.minovio.child.callback;

import android.content.Context;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;

public class MessageCallback implements HttpAsyncTask.Callback {

    private Context context;
    private String successMessage;
    private String failureMessage;

    /**
     * Builds both messages from one action word by appending the success and failure suffixes, so
     * one word X yields X成功 and X失败.
     */
    public MessageCallback(Context context, String message) {
        this.context = context;
        this.successMessage = message + "成功";
        this.failureMessage = message + "失败";
    }

    public MessageCallback(Context context, String successMessage, String failureMessage) {
        this.context = context;
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
    }

    @Override
    public void success(int statusCode, byte[] bytes) {
        Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show();
        more();
    }

    @Override
    public void failure(int statusCode, byte[] bytes) {
        Toast.makeText(context, failureMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty by default; called only after the success toast, never on failure.
     */
    protected void more() {

    }
}
