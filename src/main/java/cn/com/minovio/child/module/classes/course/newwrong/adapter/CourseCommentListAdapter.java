/*
 * Shows the comments on a wrong-question record, each as one spannable line: author name,
 * optionally "回复" and the reply target, then ":" and the text. Teacher admins or the comment's own
 * author, and only for a positive comment id, can long-press to delete; confirming sends DELETE to
 * "/wrongComment/{wrongId}/{commentId}", removes the item locally and calls refreshable.refresh().
 * A tap opens a CourseWrongCommentPopup to reply, unless the comment's userName contains the
 * current user's name, which shows a toast instead. That name is read from Session on each bind
 * into a field that the tap listener reads later.
 */
package cn.com.minovio.child.module.classes.course.newwrong.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Refreshable;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.module.classes.course.newwrong.popupwindw.CourseWrongCommentPopup;

public class CourseCommentListAdapter extends AbstractAdapter {
    class ViewHolder {
        TextView descriptionText;

    }

    private Refreshable refreshable;
    /**
     * Id of the wrong-question record whose comments are listed; it forms the first part of the
     * delete path.
     */
    private long wrongId;

    public CourseCommentListAdapter(Context context, Refreshable refreshable, long id) {
        super(context);
        this.refreshable = refreshable;
        this.wrongId = id;
    }

    public void setCommentEdit(EditText commentEdit) {
        this.commentEdit = commentEdit;
    }

    private EditText commentEdit;

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = super.getLayoutInflater().inflate(
                    R.layout.weibo_comment_list, null);
            holder = new ViewHolder();
            holder.descriptionText = (TextView) convertView
                    .findViewById(R.id.description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JSONullableObject object = (JSONullableObject) getList().get(
                position);
        // LinkMovementMethod is needed for the ClickableSpans in the text to receive touches.
        holder.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.descriptionText.setText(addClickablePart(object), TextView.BufferType.SPANNABLE);
        // Deletion needs an admin teacher or the author (authed id equal to userId), and a comment
        // id above zero.
        if ((Session.getInstance().isTeacherAdmin() || Session.getInstance()
                .getAuthedId() == object.getLong("userId"))
                && object.getLong("id") > 0) {
            holder.descriptionText
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                    getContext());
                            builder.setTitle("删除评论");
                            builder.setPositiveButton("确定",
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            HttpAsyncTask task = new HttpAsyncTask(getContext());
                                            task.setMessage("删除中...");
                                            // For record 10 and comment 55 the path is
                                            // "/wrongComment/10/55".
                                            task.setPath("/wrongComment/" + wrongId + "/" + object.getLong("id"));
                                            task.delete(new DeleteCallback(getContext()));
                                            // Removes by object reference, not by position, so it
                                            // does not depend on where the row sits now.
                                            getList().remove(object);
                                            notifyDataSetChanged();
                                            refreshable.refresh();
                                        }
                                    });
                            builder.setNegativeButton("取消", null);
                            builder.show();
                            // Returning true consumes the long press, so the tap listener does not
                            // also fire.
                            return true;
                        }
                    });
        } else {
            // Cleared so that a recycled row does not keep the delete handler of an earlier
            // comment.
            holder.descriptionText.setOnLongClickListener(null);
        }
        // name is refreshed on every bind; for a session that is neither teacher nor parents it
        // keeps its earlier value.
        if (Session.getInstance().isTeacher()) {
            name = Session.getInstance().getTeacher().getString("name");
        } else if (Session.getInstance().isParents()) {
            name = Session.getInstance().getStudentName();
        }
        holder.descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is a substring test: the name "Li" also matches a comment by "Li Ming".
                if (object.getString("userName").contains(name)) {
                    Toast.makeText(CourseCommentListAdapter.this.getContext(), "不能回复自己的评论", Toast.LENGTH_SHORT).show();
                } else {
                    // 在父布局中显示
                    CourseWrongCommentPopup window = new CourseWrongCommentPopup(refreshable, CourseCommentListAdapter.this, object.getLong("wrongId"), object.getLong("userId"), object.getString("userName"), object.getString("userType"));
                    // The popup gets the wrongId, userId, userName and userType of the comment
                    // being answered, and this adapter, and appears at the bottom centre of the
                    // window.
                    window.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        return convertView;
    }

    private String name;

    /**
     * 评论文字显示
     */
    private SpannableStringBuilder addClickablePart(JSONullableObject object) {
        // index tracks where the next clickable span starts in the growing builder.
        SpannableString spanStr = new SpannableString("");
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
        int index = 0;
        String str = object.getString("userName");
        if (str != null) {
            ssb.append(str);
            // The span's onClick is empty, so it only recolours the name with a fixed color and
            // removes the underline.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#3a8897"));       //设置文字颜色
                    ds.setUnderlineText(false);
                }
            }, 0, str.length(), 0);
            index += str.length();

        }
        str = object.getString("toUserName");
        // A null or empty toUserName skips the whole reply part.
        if (str != null && !"".equals(str)) {
            String str1 = "回复";
            ssb.append(str1);
            // index skips "回复", so the span covers only the target name: userName "Ann" gives
            // index 3, then 5, and the span runs from 5 to 5 plus the target's length.
            index += str1.length();
            ssb.append(str);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#3a8897"));
                    ds.setUnderlineText(false);
                }
            }, index, index + str.length(), 0);
        }
        // The separator and the text are appended last and carry no span.
        ssb.append(":");
        ssb.append(object.getString("description"));
        return ssb;


    }

}
