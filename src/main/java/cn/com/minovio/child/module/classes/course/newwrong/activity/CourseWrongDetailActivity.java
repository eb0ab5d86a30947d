/*
 * Shows one wrong-question record and its comment thread, and lets the user post a comment on it.
 * onCreate binds the views, attaches the listeners and calls refresh, which stores the record id
 * from the launching intent before the base class loads the record from getPath. The response
 * arrives in ok, which fills the comment adapter, the text fields and the question and answer
 * images. Posting a comment sends it to a separate path keyed by wrongId, and on success calls
 * refresh again so the new comment appears.
 */
package cn.com.minovio.child.module.classes.course.newwrong.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.component.HeightListView;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.module.classes.course.newwrong.adapter.CourseCommentListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 错题详情界面
 * 
 */
public class CourseWrongDetailActivity extends RefreshableActivity {

	/**
	 * Only ok makes this visible, when the record's "typical" field parses as true; nothing in
	 * this class hides it again.
	 */
	private ImageView mIv_typical;
    /**
     * Hidden when its load fails or is cancelled; shown and made clickable only when the load
     * completes.
     */
    private ImageView mIv_question;
    private ImageView mIv_answer;
    private TextView mTv_typeName;
    private TextView mTv_typeTime;
    private TextView mTv_question;
    private TextView mTv_answer;
    /**
     * Comment area, made visible by ok only when the response carries at least one comment.
     */
    private RelativeLayout mRl_comment;
    private EditText mEv_commentText;
    private ImageView commentsubmit;
    private HeightListView commentListView;
    // 类似留言板的评论列表适配器
    private CourseCommentListAdapter commentListAdapter;
    /**
     * Pull-to-refresh wrapper; ok ends its refresh indicator on every response.
     */
    private PullToRefreshScrollView listView;
    /**
     * Record id used for posting comments; it is set in refresh, so it stays 0 until the first
     * refresh runs.
     */
    private long wrongId;

    @Override
    protected int getTitleId() {
        return R.string.detail;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_wrong_detail;
    }

    @Override
    protected String getPath() {
        // A missing "id" extra gives 0, so the request path becomes "/wrong/0".
        return "/wrong/" + getIntent().getLongExtra("id",0);
    }

    protected String getTag() {
        return "courseWrong";
    }

    @Override
    public void refresh() {
    	// Captured before the base refresh starts the load, so wrongId is already set when a
    	// comment is posted.
    	wrongId = getIntent().getLongExtra("id",0);
        super.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before setListeners and refresh, because both use views that init binds.
        init();
        setListeners();
        refresh();
    }
    private CourseCommentListAdapter getAdapter() {
        return commentListAdapter;
    }

    @Override
    protected void ok(byte[] data, boolean more) {
        if (listView != null)
            listView.onRefreshComplete();
        // 获取后台传输过来的数据
        final JSONullableObject object = new JSONullableObject(data);
        // 将数据赋予留言信息
        if (object.getList("commentList").size() > 0) {
            getAdapter().setList(object.getList("commentList"));
            getAdapter().notifyDataSetChanged();
            mRl_comment.setVisibility(View.VISIBLE);
        }
        if(object.toString()==null){
        	Toast.makeText(getContext(), "内容获取失败(消息是否已被删除？)", 0).show();
        	finish();
        }
        else{	     
	        // parseBoolean returns true only for "true", ignoring case; null or any other value
	        // gives false, which leaves the marker unchanged.
	        boolean isTypical = Boolean.parseBoolean(object.getString("typical"));
	        if(isTypical == true)
	        	mIv_typical.setVisibility(View.VISIBLE);
	        mTv_typeName.setText(object.getString("examName"));
	        mTv_typeTime.setText(Helper.getLong2String(object.getLong("createTime")));
	        mTv_question.setText(object.getString("question"));
	        mTv_answer.setText(object.getString("answer"));
	        // The picture field only decides whether to load. The URL is built from school, course
	        // and record ids: school 3, course 12 and record 45 give base +
	        // "/3/course/12/wrong/45_question.jpg".
	        if(object.getString("questionPic") != null){
	        	ImageLoader.getInstance().displayImage(OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/course/" + object.getLong("courseId") + "/wrong/" + object.getLong("id") + "_question.jpg", mIv_question,
			    		new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							// Hiding the view on failure keeps an empty image frame from taking
							// space.
							mIv_question.setVisibility(View.GONE);
						}
						@Override
						public void onLoadingComplete(String arg0, View arg1,Bitmap arg2) {							
							mIv_question.setVisibility(View.VISIBLE);
							// The click listener is attached only after a successful load.
							mIv_question.setOnClickListener(new View.OnClickListener() {
	    						@Override
	    						public void onClick(View v) {
	    							Intent intent = new Intent(v.getContext(), ImageActivity.class);
	    							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					        // ImageActivity gets a one-element URL list with index 0, so
	    					        // it opens on this single picture.
	    					        intent.putExtra("urlList", (Serializable)Arrays.asList(ChildApplication.education.getFileUrl()+"/"+Session.getInstance().getSchoolId()+ "/course/"+object.getLong("courseId")+"/wrong/"+object.getLong("id")+"_question.jpg"));
	    					        intent.putExtra("index", 0);
	    							v.getContext().startActivity(intent);
	    						}
							});
						}
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							mIv_question.setVisibility(View.GONE);
						}
	    			});
	        }
	        // Same flow as the question image, but with the "_answer.jpg" suffix.
	        if(object.getString("answerPic") != null){
	        	ImageLoader.getInstance().displayImage(OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/course/" + object.getLong("courseId") + "/wrong/" + object.getLong("id") + "_answer.jpg", mIv_answer,
			    		new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							mIv_answer.setVisibility(View.GONE);
						}
						@Override
						public void onLoadingComplete(String arg0, View arg1,Bitmap arg2) {							
							mIv_answer.setVisibility(View.VISIBLE);
							mIv_answer.setOnClickListener(new View.OnClickListener() {
	    						@Override
	    						public void onClick(View v) {
	    							Intent intent = new Intent(v.getContext(), ImageActivity.class);
	    							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					        // Here the school id comes from the record itself rather than
	    					        // from the session.
	    					        intent.putExtra("urlList", (Serializable)Arrays.asList(ChildApplication.education.getFileUrl()+"/"+object.getLong("schoolId")+ "/course/"+object.getLong("courseId")+"/wrong/"+object.getLong("id")+"_answer.jpg"));
	    					        intent.putExtra("index", 0);
	    							v.getContext().startActivity(intent);
	    						}
							});
						}
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							mIv_answer.setVisibility(View.GONE);
						}
	    			});
	        }
        }
    }
    private void init() {
        listView = (PullToRefreshScrollView) findViewById(R.id.home_listview);
        // BOTH makes a pull in either direction call the same listener, and that listener reloads
        // the whole record.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        commentListView = (HeightListView) findViewById(R.id.lv_comment);
        mIv_typical = (ImageView) findViewById(R.id.iv_typical);
        mIv_question = (ImageView) findViewById(R.id.iv_question);
        mIv_answer = (ImageView) findViewById(R.id.iv_answer);
        mTv_typeName = (TextView) findViewById(R.id.tv_type);
        mTv_typeTime = (TextView) findViewById(R.id.tv_time);
        mTv_question = (TextView) findViewById(R.id.tv_question);
        mTv_answer = (TextView) findViewById(R.id.tv_answer);
        mRl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        mEv_commentText = (EditText) findViewById(R.id.comment_text);
        commentsubmit = (ImageView) findViewById(R.id.comment_submit);
        mEv_commentText.setHint("回复错题");
        // The adapter reads the id straight from the intent, where a missing extra gives 0, and
        // does not depend on wrongId.
        commentListAdapter = new CourseCommentListAdapter(this,this,getIntent().getLongExtra("id",0));
        commentListView.setAdapter(commentListAdapter);       
    }

    private void setListeners() {
        commentsubmit.setOnClickListener(new commentSubmitClick());
        // 设置下拉刷新以及上拉加载监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                CourseWrongDetailActivity.this.refresh();
            }
        });
    }

    /**
     * Checks the comment text and posts it for the current record.
     */
    class commentSubmitClick implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            String comment = mEv_commentText.getText().toString();
            // 先判断输入的字符是否为空
            if (TextUtils.isEmpty(comment)) {
                mEv_commentText.setError(getString(R.string.error_field_required));
            } else {
                HttpAsyncTask task = new HttpAsyncTask(v.getContext());
                task.setPath("/wrongComment/" + wrongId);
                task.setMessage("保存中...");
                // studentId is sent only for parent sessions.
                if (Session.getInstance().isParents())
                    task.addParameter("studentId", Session.getInstance().getStudentId());
                task.addParameter("description", mEv_commentText.getText().toString());
                task.post(new HttpAsyncTask.Callback() {
                    @Override
                    public void success(int statusCode, byte[] data) {
                        Toast.makeText(v.getContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                        // Clears the box, toggles the soft keyboard with HIDE_NOT_ALWAYS, then
                        // reloads the record and its comments.
                        mEv_commentText.setText("");
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        refresh();
                    }
                    @Override
                    public void failure(int statusCode, byte[] data) {
                        // On failure the text stays in the box, so the user can send it again.
                        Toast.makeText(v.getContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }

}
