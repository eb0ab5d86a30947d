/*
 * Plays one classroom video and shows its title, creation time and teacher. refresh() builds the
 * video URI from the "videoUrl" extra, and ok() receives the JSON loaded from getPath(), fills the
 * title and fetches the teacher name with a second request. The full-screen flag and the playback
 * position live in static MyContext fields. This lets mChangeStateListener switch orientation and
 * later code resume at the stored position.
 */
package cn.com.minovio.child.module.classes.course.classroom;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.MyContext;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CourseClassroomDetailActivity extends RefreshableActivity {
	private LinearLayout headAndTitle;
	private TextView title;
	private TextView teacherName;
	private TextView createTime;
	private VideoView mVideoView;
	private LinearLayout mBackLayout;
	private Uri uri;
	/**
	 * Copied from the static flag when the instance is created, so changes made in
	 * mChangeStateListener apply only to an instance created afterwards.
	 */
	private boolean isFullScreen=MyContext.ISFULLSCREEN;
	private LinearLayout videoContext;
	private RelativeLayout titleInfo;
  
	@Override
	public void refresh() {
		// "?start=0" is appended to every video URL. uri must be set here before onCreate calls
		// setVideoURI.
		uri = Uri.parse(getIntent().getStringExtra("videoUrl")+"?start=0");	
		super.refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refresh();	
		headAndTitle = (LinearLayout) findViewById(R.id.head_and_title);
		mBackLayout = (LinearLayout) findViewById(R.id.back_layout);
		
		// The back layout switches orientation only when the screen opens in full-screen mode.
		if(isFullScreen){
			mBackLayout.setOnClickListener(new mChangeStateListener());
		}		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
        TextView fullScreen = (TextView) findViewById(R.id.submit);
        fullScreen.setVisibility(View.VISIBLE);
        fullScreen.setText("全屏");
        fullScreen.setOnClickListener(new mChangeStateListener());
		videoContext = (LinearLayout) findViewById(R.id.video_context);
		titleInfo = (RelativeLayout) findViewById(R.id.title_info);
		
		title = (TextView) this.findViewById(R.id.title);
		teacherName = (TextView) this.findViewById(R.id.teacherName);
		createTime = (TextView) this.findViewById(R.id.createTime);
		long ctime = getIntent().getLongExtra("time",0);
		  createTime.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(ctime)));

        mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.setMediaController(new MediaController(getContext()));		
		mVideoView.setVideoURI(uri);
		// Playback starts at MyContext.PALY_TIME, the position stored by
		// getCurrentPositionVertical before the last orientation switch.
		mVideoView.seekTo(MyContext.PALY_TIME);  
		mVideoView.start();
		mVideoView.requestFocus();
	
    	// In full screen, the header is hidden and the video container is sized to the display's
    	// full pixel width and height.
    	if(isFullScreen){
    		headAndTitle.setVisibility(View.GONE);
    		// 全屏时视频区域铺满屏幕
		 	DisplayMetrics metric = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metric); 
    	    RelativeLayout.LayoutParams videoContextParams = new RelativeLayout.LayoutParams(
    		        metric.widthPixels, metric.heightPixels);
    		    videoContext.setLayoutParams(videoContextParams);
    	}else{
		    headAndTitle.setVisibility(View.VISIBLE);
    	}
	
	     mVideoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// In full screen, each touch-down toggles the back layout. Returning false lets
				// the video view still handle the touch itself.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(isFullScreen){
						if( mBackLayout.getVisibility() == View.VISIBLE){							
							mBackLayout.setVisibility(View.GONE);
					    }else{	
					        mBackLayout.setVisibility(View.VISIBLE);		
					    }					
					}

				}			
				return false;
			}
		});
	}
	protected void onResume() {
		super.onResume();
		// Re-runs refresh(), which reloads the details and URI, then resumes from the stored
		// position.
		refresh();	
		mVideoView.start();
		mVideoView.seekTo(MyContext.PALY_TIME);
	}
	private void getCurrentPositionVertical() {
		// Stores the position in milliseconds in the shared static so that a later seekTo can
		// return there.
		MyContext.PALY_TIME = mVideoView.getCurrentPosition();
	}
	public class mChangeStateListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {	
			getCurrentPositionVertical();
			// From landscape, the flag becomes the negation of this instance's value and portrait
			// is requested. From portrait, the flag becomes true unless already full screen, and
			// landscape is requested. For example, false in portrait gives flag true and
			// landscape.
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){//当前全屏
				MyContext.ISFULLSCREEN=!isFullScreen;	
				titleInfo.setVisibility(View.VISIBLE);
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){//当前是竖屏
				MyContext.ISFULLSCREEN=isFullScreen?false:true;
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}			
		}

	}
	@Override
	protected void ok(byte[] result, boolean loadMore) {
		JSONullableObject object = new JSONullableObject(result);
		title.setText(object.getString("title"));	
     
		if(createTime.getText() == null){
			createTime.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(object.getLong("createTime"))));
		}
		
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/teacher/"+Long.toString(object.getLong("createTeacherId")));
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int httpCode, byte[] jsonStr) {
				JSONullableObject object = new JSONullableObject(jsonStr);
	            String name=object.getString("name");
	             teacherName.setText(name);;
			}
			@Override
			public void failure(int httpCode, byte[] result) {
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.course_classroom_detail;
	}

	@Override
	protected String getPath() {
		return "/courseClassroom/" + getIntent().getLongExtra("id", 0);
	}
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the static flag so the next detail screen opened starts without full-screen mode.
		MyContext.ISFULLSCREEN = false;
		finish();
	}
}
