/*
 * Bottom-anchored popup with one text field, used to post a new comment on a post or, when a
 * target user is given, a reply to that user. On submit it POSTs to /weiboComment and closes. On
 * success it appends a local copy of the comment to the adapter's list, hides the keyboard, and
 * then replaces the whole list with a fresh server fetch from getCommentList. That fetch also
 * notifies the outer CallbackDataSet. The adapter's row list is the state shared with
 * WeiboCommentAdapter.
 */
package cn.com.minovio.child.module.classes.weibo;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.CallbackDataSet;
import cn.com.minovio.child.callback.PostCallback;
import cn.com.minovio.child.util.JSONUtils;

import org.json.JSONObject;

import java.util.List;

public class WeiboCommentPopupWindow extends PopupWindow {

    private EditText commentEdit;
    /**
     * Display name used as "userName" in the locally added comment.
     */
    private String name;
    private CallbackDataSet callbackDataSet;


    private WeiboCommentAdapter adapter;

    public WeiboCommentPopupWindow(final Refreshable refreshable, final WeiboCommentAdapter adapter, final long weiboId, final Long userId, final String commentTo, CallbackDataSet callbackDataSet){

        super(adapter.getContext());

        this.callbackDataSet = callbackDataSet;

        this.adapter = adapter;


        // Any user who is not a teacher is treated as a parent here and named from the parents
        // record.
        if (Session.getInstance().isTeacher()) {
            name = Session.getInstance().getTeacher().getString("name");
        } else {
            name = Session.getInstance().getParents().getString("name");
        }

        // Lets the popup take keyboard input and resize above the soft keyboard instead of being
        // hidden by it.
        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LayoutInflater inflater =(LayoutInflater) adapter.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.component_comment_popup, null);
        commentEdit = (EditText)contentView.findViewById(R.id.description);

        // A reply hint is shown only when both a target id and a target name are given; otherwise
        // a generic prompt is shown.
        if (userId != null&&commentTo!=null)
            commentEdit.setHint("回复" + commentTo + "：");
        else
            commentEdit.setHint("说点什么吧...");

        ImageView submitButton = (ImageView)contentView.findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                final String comment = commentEdit.getText().toString();
                // An empty comment is not sent; the hint changes to a prompt and the popup stays
                // open.
                if (comment.equals("")) {
                    commentEdit.setHint("请输入评论");
                    return;
                }

                HttpAsyncTask task = new HttpAsyncTask(adapter.getContext());
                task.setMessage("评论发表中...");
                task.setPath("/weiboComment");
                task.addParameter("weiboId", Long.toString(weiboId));
                task.addParameter("description", commentEdit.getText().toString());
                // Reply fields are sent whenever userId is non-null, even if commentTo is null.
                // The local copy below, though, needs both to be non-null.
                if (userId != null) {
                    task.addParameter("toUserId", userId.toString());
                    task.addParameter("toUserName", commentTo);

                }

                // dismiss() below runs right after the request is started, so the popup closes
                // before this callback runs.
                task.post(new PostCallback(adapter.getContext()) {

                    @Override
                    protected void more() {
                        if (userId != null&&commentTo!=null) {

                            // String fields go through JSONObject.quote so that quotes and
                            // backslashes in names or text stay valid JSON. The numeric ids are
                            // inserted as they are.
                            JSONullableObject o = new JSONullableObject("{" +
                                    "\"createUserId\": " + Session.getInstance().getAuthedId() + "," +
                                        "\"userName\": " + JSONObject.quote(name) + "," +
                                        "\"toUserId\": "+ userId +","+
                                        "\"toUserName\": "+ JSONObject.quote(commentTo) +","+
                                        "\"description\": " + JSONObject.quote(comment) +
                                    "}");
                            adapter.getList().add(o);
                        } else {

                            JSONullableObject o = new JSONullableObject("{" +
                                    "\"createUserId\": " + Session.getInstance().getAuthedId() + "," +
                                        "\"userName\": " + JSONObject.quote(name) + "," +
                                        "\"description\": " + JSONObject.quote(comment) +
                                    "}");
                            adapter.getList().add(o);

                        }

                        adapter.notifyDataSetChanged();
                        commentEdit.setText("");
                        InputMethodManager imm = (InputMethodManager)adapter.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘

                        // Replaces the local copy with the server's list, which includes fields
                        // such as the comment id.
                        getCommentList(Long.toString(weiboId));

                    }
                });
                dismiss();
            }
        });

        this.setContentView(contentView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);

        this.setAnimationStyle(android.R.style.Animation);

        // Translucent dark backdrop; a non-null background is also what lets an Android
        // PopupWindow close on outside touches.
        ColorDrawable dw = new ColorDrawable(0xb0000000);

        this.setBackgroundDrawable(dw);

        // A tap that ends above the content view's top edge dismisses the popup. Returning true
        // consumes every touch on the content view.
        contentView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int height = contentView.getTop();
                int y= (int) event.getY();
                if(event.getAction()== MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * Reloads up to 1000 comments (page 0, rows 1000) for the post and replaces the adapter's list
     * with them. A failed request is ignored, so the list keeps its current entries.
     */
    public void getCommentList(String weiboId){

        {
            HttpAsyncTask task = new HttpAsyncTask(adapter.getContext());
            task.setMessage("操作中...");
            task.setPath("/weiboComment");
            task.addParameter("page", "0");
            task.addParameter("rows", "1000");
            task.addParameter("weiboId",weiboId);
            HttpAsyncTask.Callback callback = new HttpAsyncTask.Callback(){

                @Override
                public void success(int statusCode,byte[] data) {
                    List<JSONullableObject> rowList = JSONUtils.nullableList(data);
                    adapter.getList().clear();
                    adapter.getList().addAll(rowList);
                    adapter.notifyDataSetChanged();
                    // Notifies the outer view as well as this adapter, so both reflect the new
                    // comment count.
                    callbackDataSet.callNotifyDataSetChanged();
                    dismiss();
                }

                @Override
                public void failure(int statusCode,byte[] data) {}
            };
            task.get(callback);
        }
    }


}
