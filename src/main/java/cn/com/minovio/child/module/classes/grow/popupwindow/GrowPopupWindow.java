/*
 * Action popup for one growth record, built entirely in the constructor: it inflates a menu with
 * share, summary toggle, copy, delete and cancel entries and attaches a handler to each. Share,
 * summary and delete first ask for confirmation in an AlertDialog. After confirmation they send an
 * HttpAsyncTask request to a path under /grow/ built from the record's id. For those three the
 * popup dismisses itself only when the request succeeds, and shows a toast when it fails. Summary
 * and delete call the supplied Refreshable after success so the caller reloads its view, and
 * delete also removes the record from the caller's list first. Copy passes the record id to
 * GrowStudentChooseActivity instead of calling the server here.
 */
package cn.com.minovio.child.module.classes.grow.popupwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;

import java.util.List;

/**
 * 成长记录条目的操作popupWindow
 */
public class GrowPopupWindow extends PopupWindow {
    /**
     * Inflated content view; its context is also used to create each HttpAsyncTask.
     */
    private View view;
    /**
     * The record being acted on, read for its id and summary fields.
     */
    private JSONullableObject object;
    /**
     * Chosen once in the constructor from the record's summary field, then read by the summary
     * dialog for its title, for whether to show a text box, and as the summary value it sends.
     */
    private int flag;  // flag=1表示设置为总结   =0表示取消

    /**
     * Suppresses the deprecation warning raised by LayoutParams.FILL_PARENT used below.
     */
    @SuppressWarnings("deprecation")
    public GrowPopupWindow(final Context context,
            final JSONullableObject object, final Refreshable refreshable,
            final List<JSONullableObject> list,final JSONullableObject userObject) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.grow_onclick_popup, null);
        this.object = object;
        setContentView(view);
        TextView deleteItem = (TextView) view.findViewById(R.id.delete_item);
        TextView setAs = (TextView) view.findViewById(R.id.set_as);
        TextView Copy = (TextView) view.findViewById(R.id.copy);
        TextView Share = (TextView) view.findViewById(R.id.share);
        TextView cancelButton = (TextView) view.findViewById(R.id.cancel);

        // Only the exact string false counts as not yet a summary; any other value, including
        // true, turns the entry into a cancel action with flag 0.
        if (object.getString("summary").equals("false")) {
            setAs.setText("设为总结");
            flag = 1;
        } else {
            setAs.setText("取消总结");
            flag = 0;
        }
        /** 分享 **/

        Share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Nothing is sent until the positive button is pressed; the negative button has no
                // listener, so it only closes the dialog and leaves the popup open.
                new  AlertDialog.Builder(v.getContext())
                        .setTitle("转发到班级微博?")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        HttpAsyncTask task=new HttpAsyncTask(view.getContext());
                                        // Posts to /grow/{id}/weibo, for example /grow/42/weibo,
                                        // with the student's name and class id taken from
                                        // userObject rather than from the record.
                                        task.setPath("/grow/"+ object.getLong("id")+"/weibo");
                                        task.addParameter("studentName", userObject.getString("name"));
                                        task.addParameter("classesId", userObject.getString("classesId"));
                                        task.post(new HttpAsyncTask.Callback() {
                                            @Override
                                            public void success(int statusCode, byte[] responseBody) {
                                                Toast.makeText(v.getContext(),"转发成功",Toast.LENGTH_SHORT).show();
                                                dismiss();
                                            }

                                            @Override
                                            public void failure(int statusCode, byte[] responseBody) {
                                                // On failure only a toast is shown and the popup
                                                // stays open.
                                                Toast.makeText(v.getContext(),"转发失败",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton("取消", null)
                        .show();

            }
        });

        /** 设置总结 **/

        setAs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Created on every click but attached to the dialog only when flag is 1, so a
                // cancel request never shows a text box.
                final EditText inputServer = new EditText(v.getContext());
                new  AlertDialog.Builder(v.getContext())
                        .setTitle(flag==1?"设为总结":"取消总结?")
                        .setView(flag==1?inputServer:null)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        HttpAsyncTask task=new HttpAsyncTask(view.getContext());
                                        task.setPath("/grow/"+object.getLong("id")+"/summary");
                                        // For record 42 being set as a summary, this sends PUT
                                        // /grow/42/summary with summary=1 and title equal to the
                                        // typed text; cancelling sends summary=0 and an empty
                                        // title, since the unattached EditText is never read.
                                        task.addParameter("summary",flag+"");
                                        task.addParameter("title",flag==1?inputServer.getText().toString():"");
                                        task.put(new HttpAsyncTask.Callback() {
                                            @Override
                                            public void success(int statusCode, byte[] responseBody) {
                                                // Refresh runs before dismiss so the caller reloads
                                                // the record with its new summary state; this
                                                // popup's flag is not changed because the popup
                                                // closes here.
                                                refreshable.refresh();
                                                dismiss();
                                            }

                                            @Override
                                            public void failure(int statusCode, byte[] responseBody) {
                                                // Uses the context passed to the constructor, not
                                                // the clicked view's.
                                                Toast.makeText(context,"fail",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton("取消", null)
                        .show();

            }
        });

        /** 复制 **/

        Copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copy needs no confirmation: the record id travels as the long extra id, which
                // GrowStudentChooseActivity reads with a default of 0, and the popup closes at
                // once without waiting for that screen.
                Intent i = new Intent();
                i.putExtra("id",object.getLong("id"));
                i.setClass(context, GrowStudentChooseActivity.class);
                context.startActivity(i);
                dismiss();
            }
        });

        /** 删除 **/

        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new  AlertDialog.Builder(v.getContext())
                        .setTitle("删除记录?")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        HttpAsyncTask task=new HttpAsyncTask(view.getContext());
                                        // Delete targets the record path itself, /grow/{id}, with
                                        // no parameters.
                                        task.setPath("/grow/"+object.getLong("id"));
                                        task.delete(new HttpAsyncTask.Callback() {
                                            @Override
                                            public void success(int statusCode, byte[] responseBody) {
                                                // The list belongs to the caller, so removing here
                                                // changes what the caller displays; doing it before
                                                // refresh means the redraw already lacks the record.
                                                list.remove(object);
                                                refreshable.refresh();
                                                dismiss();
                                            }

                                            @Override
                                            public void failure(int statusCode, byte[] responseBody) {
                                                Toast.makeText(refreshable.getContext(),"fail",Toast.LENGTH_SHORT).show();

                                            }
                                        });
                                    }
                                })
                                .setNegativeButton("取消", null)
                        .show();
            }

        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Full width and content height; focusable so the popup takes input focus while it is
        // shown.
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation);

    }

}
