/*
 * Shows a short toast for the outcome of a delete request. On success it also runs the more() hook
 * and, when built from an Activity, finishes that Activity. Neither path reads the status code or
 * body.
 */
package cn.com.minovio.child.callback;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;

public class DeleteCallback implements HttpAsyncTask.Callback {
    private Activity activity;
    private Context context;

    /**
     * Built from a plain Context, activity stays null, so success shows the toast and runs more()
     * but closes nothing.
     */
    public DeleteCallback(Context context) {
        this.context = context;
    }

    public DeleteCallback(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    @Override
    public void success(int statusCode, byte[] bytes) {
        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
        more();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void failure(int statusCode, byte[] bytes) {
        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty by default; runs after the success toast and before the Activity, if any, is finished.
     */
    protected void more() {

    }
}
