/*
 * Binds each wrong-question record, a JSONullableObject from the inherited list, into a recycled
 * row showing exam name, creation time, question and answer text, comment count and optional
 * question and answer images loaded through Universal Image Loader. The mode given to the
 * constructor decides whether a row shows the creator's name (ALL) or a delete action that
 * confirms, sends an HTTP DELETE and broadcasts a "refresh" intent. Tapping the comment area opens
 * the detail activity with the record's id. Long-pressing the title offers a second delete path
 * that also drops the row from the local list at once. Image URLs are built from a file server
 * base, the school id, the course id and the record id.
 */
package cn.com.minovio.child.module.classes.course.newwrong.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.module.classes.course.newwrong.activity.CourseWrongDetailActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.Arrays;

public class AllFragmentListAdapter extends AbstractAdapter {

    /**
     * Compared against type: ALL shows the creator name, and any other value takes the delete
     * branch.
     */
    private static final int ALL = 0;
    private static final int MINE = 1;
    /**
     * Mode passed in as responeFrom; it is fixed for the adapter's whole life.
     */
    private int type;
    private Context context;
    private RefreshableFragment refreshableFragment;

    /**
     * Caches the child views of one row, so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        public ImageView mIv_typical, mIv_question, mIv_answer;
        public TextView mTv_type, mTv_time, mTv_question, mTv_answer, mTv_userName,
                mTv_comment_num,mTv_delete;
        public LinearLayout mLin_comment;
        private LinearLayout bottom;
        private RelativeLayout title;
    }

    public AllFragmentListAdapter(Context context, int responeFrom, RefreshableFragment refreshableFragment) {
        super(context);
        this.context = context;
        this.type = responeFrom;
        this.refreshableFragment=refreshableFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convertView means no recycled row is available: inflate one and keep its holder
        // in the tag. Otherwise the holder is read back from the tag.
        if (convertView == null) {
            convertView = super.getLayoutInflater().inflate(R.layout.item_new_course_list, null);
            holder = new ViewHolder();
            holder.mIv_typical = (ImageView) convertView.findViewById(R.id.iv_typical);
            holder.mIv_question = (ImageView) convertView.findViewById(R.id.iv_question);
            holder.mIv_answer = (ImageView) convertView.findViewById(R.id.iv_answer);
            holder.mTv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.mTv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mTv_question = (TextView) convertView.findViewById(R.id.tv_question);
            holder.mTv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
            holder.mTv_userName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.mTv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.mTv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_nums);
            holder.bottom=  (LinearLayout) convertView.findViewById(R.id.lin_bottom_right);
            holder.mLin_comment = (LinearLayout) convertView.findViewById(R.id.lin_comment);
            holder.title= (RelativeLayout) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the listeners created below can capture it; each listener acts on the record
        // bound here, and a later bind of the same view replaces the listeners.
        final JSONullableObject object = (JSONullableObject) getList().get(position);
        // The flag arrives as a string; Boolean.parseBoolean returns false for null or for
        // anything but "true" (case ignored), so a missing field hides the badge.
        holder.mIv_typical.setVisibility(Boolean.parseBoolean(object.getString("typical")) ? View.VISIBLE : View.GONE);
        holder.mTv_type.setText(object.getString("examName"));
        holder.mTv_time.setText(Helper.getLong2String(object.getLong("createTime")));
        holder.mTv_question.setText(object.getString("question"));
        holder.mTv_answer.setText(object.getString("answer"));
        // The count is wrapped in parentheses, so "5" is shown as "(5)".
        holder.mTv_comment_num.setText("(" + object.getString("commentCount") + ")");
        if (type == ALL) {
            holder.mTv_userName.setText(object.getString("createUserName"));
            holder.mTv_userName.setVisibility(View.VISIBLE);
        } else {
            holder.mTv_delete.setText(convertView.getResources().getString(R.string.deleted));
            holder.mTv_delete.setVisibility(View.VISIBLE);
            // The click on the bottom-right area only opens a confirmation dialog; no request is
            // sent until the positive button is pressed.
            holder.bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new AlertDialog.Builder(v.getContext()).setTitle("是否删除？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    HttpAsyncTask httpAsyncTask = new HttpAsyncTask(v.getContext());
                                    // The id is read as a string here, so record 42 gives the path
                                    // "/wrong/42".
                                    httpAsyncTask.setPath("/wrong/" + object.getString("id"));
                                    // DeleteCallback's more() hook is overridden to broadcast a
                                    // "refresh" intent; the inline note says it is meant for both
                                    // tabs.
                                    httpAsyncTask.delete(new DeleteCallback((Context)v.getContext()){
                                        @Override
                                        protected void more() {
                                            v.getContext().sendBroadcast(new Intent("refresh")); // both tabs
                                        }
                                    });
                                }
                            }).setNegativeButton("取消", null).show();
                }
            });
        }
        // An image is requested only when questionPic is present, but the URL is built from the
        // record's ids, not from questionPic: school 7, course 3, record 42 gives base +
        // "/7/course/3/wrong/42_question.jpg".
        if (object.getString("questionPic") != null) {
            // Final alias of holder, which is assigned in two branches and so cannot be captured
            // by the anonymous listener directly.
            final ViewHolder holderCopy = holder;
            ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/" + (Session.getInstance().getSchoolId()) + "/course/" + object.getLong("courseId") + "/wrong/" + object.getLong("id") + "_question.jpg", holder.mIv_question, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // On failure, and also on cancel below, the image view is hidden, so the row
                    // collapses instead of leaving an empty box.
                    holderCopy.mIv_question.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The view is made visible and clickable only after the bitmap arrives.
                    holderCopy.mIv_question.setVisibility(View.VISIBLE);
                    holderCopy.mIv_question.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), ImageActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's
                            // context is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The viewer gets a one-element URL list and index 0; this URL uses
                            // the OfficialEducation.CHILD_SPRING_FILE_IMGURL base and the session
                            // school id.
                            intent.putExtra("urlList", (Serializable) Arrays.asList(OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/course/" + object.getLong("courseId") + "/wrong/" + object.getLong("id") + "_question.jpg"));
                            intent.putExtra("index", 0);
                            v.getContext().startActivity(intent);
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    holderCopy.mIv_question.setVisibility(View.GONE);
                }
            });
        } else {
            // Hidden explicitly so that a recycled row does not keep the previous record's image.
            holder.mIv_question.setVisibility(View.GONE);
        }
        // Same flow as the question image, for the "_answer.jpg" file.
        if (object.getString("answerPic") != null) {
            final ViewHolder holderCopy = holder;
            ImageLoader.getInstance().displayImage(ChildApplication.education.getFileUrl() + "/" + (Session.getInstance().getSchoolId()) + "/course/" + object.getLong("courseId") + "/wrong/" + object.getLong("id") + "_answer.jpg", holder.mIv_answer, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    holderCopy.mIv_answer.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    holderCopy.mIv_answer.setVisibility(View.VISIBLE);
                    holderCopy.mIv_answer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), ImageActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // For the answer image the viewer URL takes the school id from the
                            // record's own schoolId field.
                            intent.putExtra("urlList", (Serializable) Arrays.asList(OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + object.getLong("schoolId") + "/course/" + object.getLong("courseId") + "/wrong/" + object.getLong("id") + "_answer.jpg"));
                            intent.putExtra("index", 0);
                            v.getContext().startActivity(intent);
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    holderCopy.mIv_answer.setVisibility(View.GONE);
                }
            });
        } else {
            // Hidden explicitly for recycled rows, as with the question image.
            holder.mIv_answer.setVisibility(View.GONE);
        }
        // Set again on every bind, so the tap always refers to the record now shown in this row.
        holder.mLin_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(v.getContext(), CourseWrongDetailActivity.class);
                // The detail activity receives the record id as a long extra named "id".
                i.putExtra("id",object.getLong("id"));
                v.getContext().startActivity(i);
            }
        });
        // Unlike the bottom delete action, this long-press delete is attached in both modes.
        holder.title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(v.getContext()).setTitle("你确定删除内容吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HttpAsyncTask httpAsyncTask = new HttpAsyncTask(v.getContext());
                                httpAsyncTask.setPath("/wrong/" + object.getLong("id"));
                                httpAsyncTask.delete(new DeleteCallback(v.getContext()));
                                // Removes by the position captured at bind time and redraws at
                                // once, without waiting for the DELETE result.
                                getList().remove(position);
                                notifyDataSetChanged();
                            }
                        }).setNegativeButton("取消", null).show();
                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling can still run when the finger is lifted.
                return false;
            }
        });
        return convertView;
    }
}
