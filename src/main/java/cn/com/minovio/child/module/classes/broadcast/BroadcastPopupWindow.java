/*
 * Shows a popup of actions for one broadcast, chosen by its id: delete it, list who has signed it,
 * or cancel. The constructor inflates the layout, wires a click handler to each of the three
 * items, and then sets the popup's size, focus and animation. Delete asks for confirmation, then
 * sends an HTTP DELETE for the broadcast and posts a tagged EventBus event when it succeeds. The
 * sign item fetches the sign records with a GET request and shows the names in a dialog whose
 * title carries the count.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.JSONUtils;

import java.util.List;

import org.simple.eventbus.EventBus;

public class BroadcastPopupWindow extends PopupWindow {
    /**
     * Kept as a field so the request callbacks can still get a Context from the popup's content
     * after the constructor has returned.
     */
    private View view;
    private TextView title;

    @SuppressLint("InflateParams")
    public BroadcastPopupWindow(final Context context, final long broadcastId,
                                final RefreshableActivity activity) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so the root's XML layout params are not applied;
        // the size is set in code at the end of the constructor instead.
        view = inflater.inflate(R.layout.broadcast_onclick_popup, null);
        setContentView(view);
        title = (TextView) view.findViewById(R.id.title);
        title.setText("请选择操作：");
        TextView delete = (TextView) view.findViewById(R.id.delete_item);
        TextView seeItem = (TextView) view.findViewById(R.id.sign_item);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressWarnings("deprecation")
            public void onClick(View v) {
                // Nothing is sent until the positive button is pressed; the negative button has no
                // listener and only closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext()).setTitle("删除")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        HttpAsyncTask task = new HttpAsyncTask(view.getContext());
                                        task.setPath("/broadcast/"
                                                + broadcastId);
                                        task.setMessage("删除中...");
                                        task.delete(new HttpAsyncTask.Callback() {

                                            @Override
                                            public void success(int statusCode,
                                                                byte[] body) {
                                                // On success, true is posted under a fixed tag
                                                // string, so code subscribed to that tag can react
                                                // to the deletion.
                                                EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.broadcast_delete");
                                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void failure(int statusCode,
                                                                byte[] body) {
                                                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        // These run right after the request is started, not inside
                                        // a callback, so the popup closes and the activity
                                        // finishes whether or not the delete later succeeds.
                                        dismiss();
                                        activity.finish();
                                    }
                                }).setNegativeButton("取消", null);
                dialog.show();
            }
        });
        seeItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HttpAsyncTask task = new HttpAsyncTask(v.getContext());
                task.setMessage("获取签收情况中...");
                task.setPath("/broadcastSign");
                // The id is turned into a string by concatenation and sent as the broadcastId
                // parameter.
                task.addParameter("broadcastId", broadcastId + "");
                task.get(new HttpAsyncTask.Callback() {
                    @Override
                    public void success(int statusCode, byte[] body) {
                        // The body is parsed as a list of objects, and each object's userName
                        // becomes one name in the message.
                        List<JSONullableObject> objects = JSONUtils.nullableList(body);
                        StringBuffer buff = new StringBuffer();
                        // i counts the names and also decides the separator, which goes before
                        // every name but the first: three entries A, B and C give "A、B、C" with a
                        // count of 3, and an empty list gives an empty message with a count of 0.
                        int i=0;
                        for (JSONullableObject object : objects) {
                            if (i > 0) {
                                buff.append("、");
                            }
                            buff.append(object.getString("userName"));
                            i++;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                        builder.setTitle("已签收（" + i + "）");
                        builder.setMessage(buff.toString());
                        builder.setPositiveButton("确定", null);
                        builder.show();
                    }

                    @Override
                    public void failure(int statusCode, byte[] body) {
                        // On failure only a short toast is shown and no dialog opens.
                        Toast.makeText(view.getContext(), "获取完成情况异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Full width and height that wraps the content, because the inflated root carries no
        // layout params.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives touch and key input ahead of the window beneath it.
        this.setFocusable(true);
        this.setAnimationStyle(android.R.style.Animation);
    }
}
