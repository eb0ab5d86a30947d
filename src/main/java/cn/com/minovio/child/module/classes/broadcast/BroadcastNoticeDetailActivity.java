/*
 * Shows one school notice or one class broadcast, chosen by the "id" and "type" intent extras, and
 * lets the user sign for it and, when the server allows, comment on it. getPath picks the
 * endpoint, and the response that arrives in ok fills the header, the voice player and the image
 * strip, and for broadcasts it also loads the comment list. ok also works out needSign from the
 * user's role. The message is then signed automatically, either by the delayed check one second
 * after loading or when the scroll view reports reaching the bottom, but only while signed is
 * false. The signed, needSign, object and largeUrlList fields are shared between these paths.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.HttpAsyncTask.Callback;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.component.HeightListView;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.module.VoiceClickListener;
import cn.com.minovio.child.module.school.notice.NoticePopupWindow;
import cn.com.minovio.child.util.DateUtils;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.bottomscrollview.ScrollBottomScrollView;
import cn.com.minovio.child.widget.bottomscrollview.ScrollBottomScrollView.ScrollBottomListener;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Implements ScrollBottomListener so that the scroll view calls scrollBottom, which is one of the
 * two triggers for automatic signing.
 */
public class BroadcastNoticeDetailActivity extends RefreshableActivity implements OnClickListener,ScrollBottomListener {
	/**
	 * The values of the "type" extra. They select the detail endpoint, the file URL segment, the
	 * role rules for needSign and the sign endpoint.
	 */
	private static final int NOTICE = 0;
	private static final int BROADCAST = 1;
	private TextView more, 
	title, msgType, timeText, teacherText,
			descriptionText;
	/**
	 * Rebuilt on every ok and filled in image index order, so each ImageClick position indexes
	 * straight into it.
	 */
	private List<String> largeUrlList;
	/**
	 * Display width in pixels, read once in onCreate. Every image is scaled to this width by
	 * MyTask.
	 */
	private int windoWidth;
	private LinearLayout images;
	private long id;
	/**
	 * Starts from the server's "signed" == 1. It becomes true after a successful notice sign or
	 * broadcast sign, or a broadcast_signed event, and it blocks any further automatic signing.
	 */
	private boolean signed;
	private JSONullableObject object;
	private ImageView voiceImage;
	private VoiceClickListener voiceClickListener;
	private ScrollBottomScrollView scroll;
	private HeightListView commentListView;
	private RelativeLayout commentView;
	private BroadcastCommentAdapter commentAdapter;
	private ImageView commentSubmit;
	private EditText commentEdit;
	private int type;
	/**
	 * Recomputed on each ok from the role, the push flags and the "sign" extra.
	 */
	private boolean needSign;
	/**
	 * Result code handed to the caller after a broadcast is deleted. Its value 0 equals
	 * Activity.RESULT_CANCELED.
	 */
	private static final int REFRESH = 0;
	private boolean isPushParents;
	private boolean isPushTeachers;
	/**
	 * Static, so its value is shared by every instance. When true, the delayed post-load check
	 * skips signing. It is reset in onDestroy.
	 */
	public static boolean isOnScrollChangedCalled = false;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_broad_notice_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering lets refreshBroadCast receive the broadcast_signed tag. It is matched by the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		WindowManager wm = this.getWindowManager();  
	    windoWidth = wm.getDefaultDisplay().getWidth();  
		// The extras are read before init and setListeners; id and type are later used by getPath,
		// sign and the comment requests.
		getIntents();
		init();
		setListeners();
	}
	private void getIntents() {
		id = getIntent().getLongExtra("id", 0);
		type = getIntent().getIntExtra("type", NOTICE);
	}
	private void init() {
		more = (TextView) findViewById(R.id.add);
		scroll = (ScrollBottomScrollView) findViewById(R.id.scroll);
		scroll.setScrollBottomListener(this);
		title = (TextView) findViewById(R.id.broadcast_title);
		msgType = (TextView) findViewById(R.id.broadcast_scope);
		timeText = (TextView) findViewById(R.id.broadcast_time);
		teacherText = (TextView) findViewById(R.id.broadcast_teacher);
		voiceImage=(ImageView) findViewById(R.id.broadcast_voice);
		descriptionText = (TextView) findViewById(R.id.broadcast_content);
		images = (LinearLayout) findViewById(R.id.images);
		commentView=(RelativeLayout) findViewById(R.id.comment_add);
		commentListView=(HeightListView) findViewById(R.id.broadcast_detail_comment);
		commentSubmit=(ImageView) findViewById(R.id.broadcast_detail_comment_submit);
		commentEdit=(EditText) findViewById(R.id.broadcast_detail_comment_add);
	}
	private void setListeners() {
		descriptionText.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Copies the raw description of the last loaded object. The object field is only
				// assigned once ok has run.
				BroadcastNoticeDetailActivity.this.setClipBoard(object.getString("description"));
				showToast("已复制到剪贴板");
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		// Created here, so the null check in getAdapter returns this same instance. Touching a
		// comment row closes the keyboard, and returning false lets the touch continue to the row.
		commentAdapter=new BroadcastCommentAdapter(this,new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				UIUtils.closeKeyboard(BroadcastNoticeDetailActivity.this);
				return false;
			}
		});
		commentListView.setAdapter(commentAdapter);
		commentSubmit.setOnClickListener(new commentSubmitClick());
	}
	class commentSubmitClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			String comment = commentEdit.getText().toString();
			// isEmpty only rejects zero-length text, so a comment made only of spaces is still
			// posted.
			if (TextUtils.isEmpty(comment)) {
				commentEdit.setError(getString(R.string.error_field_required));
			}else {
				HttpAsyncTask<String> task = new HttpAsyncTask<String>(v.getContext());
				task.setPath("/broadcastComment");
				task.setMessage("保存中...");
				// The activity id is sent as broadcastId whatever the type is.
				task.addParameter("broadcastId", ""+id);
				task.addParameter("description", commentEdit.getText().toString());
				task.post(new Callback() {
					@Override
					public void success(int statusCode, byte[] bs) {
						showToast("保存成功！");
						commentEdit.setText("");
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						// Reloads the detail so that ok runs again; for broadcasts this refetches
						// the comment list including the new comment.
						refresh();
					}
					
					@Override
					public void failure(int statusCode, byte[] bs) {
						showToast("保存失败！");
					}
				});
			
			}
		
			
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
	}
	@Override
	protected String getPath() {
		String s = "";
		// For example, type 1 with id 42 gives "/broadcast/42". Type 0 or any unknown type gives
		// "/notice2/42".
		switch(type) {
		case BROADCAST:
			s = "/broadcast/"+id;
			break;
		case NOTICE:
		default:
			s = "/notice2/"+id;
			break;
		}
		return s;
	}
	@Override
	protected boolean getFalureEnable() {
		return false;
	}
	@Override
	protected void ok(byte[] bs,boolean more) {
		super.ok(bs,more);
		object = new JSONullableObject(bs);
		// A freshly constructed object is never null, so the empty-text test is what decides
		// between rendering the message and closing with a toast.
		if (object!=null&&!TextUtils.isEmpty(object.toString())) {
			// Clearing the views and the URL list stops a refresh from appending the same images
			// twice.
			images.removeAllViews();
			largeUrlList = new ArrayList<String>();
			signed = object.getInt("signed") == 1;
			title.setText(object.getString("title"));
			msgType.setOnClickListener(this);
			timeText.setText(DateUtils.format(object.getLong("createTime")));
			teacherText.setText(object.getString("createTeacherName"));
			descriptionText.setText(object.getString("description"));
			// The comment box is only ever made visible here; a later refresh does not hide it
			// again.
			if (object.getBoolean("comment")){
				commentView.setVisibility(View.VISIBLE);
			}
			//语音
			if (voiceClickListener==null) {
				File file=new File(Helper.getPath("broadcast",object.getLong("id")+".amr"));
				String path=OfficialEducation.CHILD_SPRING_FILE_IMGURL+"/"+Session.getInstance().getSchoolId()+""+(type==NOTICE?"/notice/":"/broadcast/")+object.getLong("id")+"/voice.amr";
				
				voiceClickListener=new VoiceClickListener(BroadcastNoticeDetailActivity.this,voiceImage, null,null, object.getInt("voiceLength"),path, file);
				voiceImage.setOnClickListener(voiceClickListener);
				voiceImage.setOnLongClickListener(voiceClickListener);
				
			}
			int voiceLength = object.getInt("voiceLength");
			if(voiceLength!=0){
				voiceImage.setVisibility(View.VISIBLE);
			}
			switch(type) {
			case NOTICE:
				msgType.setText("学校通知");
				initNoticeView(object);
				isPushParents=object.getBoolean("pushParents");
				isPushTeachers=object.getBoolean("pushTeacher");
				// A notice needs signing by a parent when pushParents is set, or by a non-admin
				// teacher when pushTeacher is set. In both cases the caller must not have passed
				// the "sign" extra as true.
				if (Session.getInstance().isParents()&&isPushParents&&!getIntent().getBooleanExtra("sign", false)) {
					needSign=true;
				} else if (Session.getInstance().isTeacher()&&!Session.getInstance().isTeacherAdmin()&&isPushTeachers&&!getIntent().getBooleanExtra("sign", false)) {
					needSign=true;
				}else {
					needSign=false;
				}
				break;
			case BROADCAST:
				msgType.setText("班级通知");
				initBroadcastView(object);
				// Every parent is marked as needing to sign a broadcast, but sign() still posts
				// only when the object's "sign" flag is set.
				if (Session.getInstance().isParents()) {
					needSign=true;
				}else {
					needSign=false;
				}
				break;
			// Reached only for an unknown type. In that case needSign keeps its earlier value,
			// which is false on the first load.
			default:
				msgType.setText(BroadcastHelper.getScope(object));
				break;
			}
			scroll.setVisibility(View.VISIBLE);
			// After one second the view is nudged down by 1 pixel. The fields are read when the
			// runnable runs, so a sign that succeeded in the meantime prevents a second request.
			scroll.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					scroll.scrollTo(0, 1);
					if (!isOnScrollChangedCalled&&!signed&&needSign) {
						sign(type);
					}
				}
			}, 1000);
		}else {
			showToast("内容获取失败(消息是否已被删除？)");
			finish();
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void initBroadcastView(final JSONullableObject object) {
		// Teachers get a popup when the broadcast requires signing and a confirm-then-delete
		// button otherwise. Parents only see a sign button, or a disabled "signed" label, when
		// signing is required.
		if(Session.getInstance().isTeacher()){
			if(object.getBoolean("sign")){
				more.setText("更多");
				more.setOnClickListener(new moreClick());
			}else {
				more.setText("删除");
				more.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						new AlertDialog.Builder(v.getContext()).setTitle("删除公告").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								HttpAsyncTask<String> task = new HttpAsyncTask<String>(v.getContext());
								task.setPath("/broadcast/"+id);
								task.setMessage("删除中...");
								task.delete(new DeleteCallback(v.getContext()) {
									@Override
									protected void more() {
										// On a successful delete the caller receives REFRESH and
										// this screen closes.
										setResult(REFRESH);
										finish();
									}
								});
							}
						}).setNegativeButton("取消", null).show();
					}
				});
			}
			
		} else if (Session.getInstance().isParents()) {
			if (object.getBoolean("sign")) {
				if (!signed) {
					more.setText("请签收");
					more.setOnClickListener(new signClick());
				} else {
					more.setClickable(false);
					more.setText("已签收");
				}
			}
		}
		// Shown for every role, even when neither branch above set its text.
		more.setVisibility(View.VISIBLE);
				// For example, pic 2 on broadcast 42 of school 7 gives fileUrl +
				// "/7/broadcast/42/0.jpg?<createTime>" and then ".../1.jpg?...". Each image starts
				// GONE until MyTask has sized it.
				int imageSize = object.getInt("pic");//图片数量
				for (int i = 0; i < imageSize; i ++) {
					String path = (ChildApplication.education.getFileUrl()) + "/" + Session.getInstance().getSchoolId() + "/broadcast/" + object.getLong("id") + "/" + i
							+ ".jpg?" + object.getLong("createTime");
					largeUrlList.add(path);
					ImageView image = new ImageView(this);
					ImageLoader.getInstance().displayImage(path, image);
					image.setVisibility(View.GONE);
					images.addView(image);
					
					MyTask myTask = new MyTask(path,windoWidth,image,imageSize,i);
					myTask.execute("");
					
					image.setOnClickListener(new ImageClick(i));
				}
				// Fetches the first page, asking for up to 100 rows. On failure the current list
				// is left unchanged.
				HttpAsyncTask<String> task=new HttpAsyncTask<String>(this);
				task.setPath("/broadcastComment");
				task.addParameter("page","0");
				task.addParameter("rows","100");
				task.addParameter("broadcastId",Long.toString(id));
				task.get(new Callback() {
					@Override
					public void success(int statusCode, byte[] bs) {
						getAdapter().setList(JSONUtils.nullableList(bs));
						getAdapter().notifyDataSetChanged();
					}
					
					@Override
					public void failure(int statusCode, byte[] bs) {
						
					}
				});
			}
	/**
	 * Lazily creates the adapter. It normally returns the instance already created in
	 * setListeners.
	 */
	protected AbstractAdapter getAdapter() {
		if (commentAdapter == null) {
			commentAdapter=new BroadcastCommentAdapter(this,new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					UIUtils.closeKeyboard(BroadcastNoticeDetailActivity.this);
					return false;
				}
			});
		}
		return commentAdapter;
	}
	/**
	 * Manual sign button for parents on a broadcast.
	 */
	class signClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Disabled before the request to stop repeated taps, and re-enabled only on failure.
			BroadcastNoticeDetailActivity.this.more.setClickable(false);
			HttpAsyncTask<String> task = new HttpAsyncTask<String>(v.getContext());
			task.setPath("/broadcastSign");
			task.addParameter("broadcastId", Long.toString(getIntent().getLongExtra("id", 0)));
			task.post(new Callback() {
				@Override
				public void success(int statusCode, byte[] bs) {
					showToast("签收成功");
					BroadcastNoticeDetailActivity.this.more.setText("已签收");
					// Tells list screens to refresh. Unlike sign(), this path does not set the
					// signed field.
					EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.broadcast_refresh");
				}

				@Override
				public void failure(int statusCode, byte[] bs) {
					BroadcastNoticeDetailActivity.this.more.setClickable(true);
					showToast("签收失败");
				}
			});
		}

	}
	/**
	 * Opens the broadcast popup for the message id anchored at the bottom centre of the screen.
	 */
	class moreClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			BroadcastPopupWindow popupWindow = new BroadcastPopupWindow(v.getContext(),
					getIntent().getLongExtra("id", 0),BroadcastNoticeDetailActivity.this);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

	}
	/**
	 * Asks for confirmation, then deletes the broadcast by id using a plain DeleteCallback,
	 * without setting a result or finishing.
	 */
	class deleteClick implements OnClickListener {

		@Override
		public void onClick(final View v) {
			new AlertDialog.Builder(v.getContext()).setTitle("删除广播").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					HttpAsyncTask<String> task = new HttpAsyncTask<String>(v.getContext());
					task.setPath("/broadcast/"+id);
					task.setMessage("删除中...");
					task.delete(new DeleteCallback(v.getContext()));

				}
			}).setNegativeButton("取消", null).show();
		}

	}
	/**
	 * Notices always get the "more" popup, and their images come from the base URL under the
	 * "/notice/" segment.
	 */
	private void initNoticeView(final JSONullableObject object) {
		more.setVisibility(View.VISIBLE);
		more.setText("更多");
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the signed value as it stands at tap time, not as it was at load time.
				NoticePopupWindow popupWindow = new NoticePopupWindow(v.getContext(), object,BroadcastNoticeDetailActivity.this,signed);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		int i;
		int imageSize = object.getInt("pic");//图片数量
		for (i = 0; i < imageSize; i ++) {
			String path = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/notice/" + object.getLong("id") + "/" + i
					+ ".jpg?" + object.getLong("createTime");
			largeUrlList.add(path);
			ImageView image = new ImageView(this);
			ImageLoader.getInstance().displayImage(path, image);
			image.setVisibility(View.GONE);
			images.addView(image);
			MyTask myTask = new MyTask(path,windoWidth,image,imageSize,i);
			myTask.execute("");
			image.setOnClickListener(new ImageClick(i));
		}
}

 
 
 
	 /**
	  * Opens the full-screen viewer on the whole URL list, starting at this image's index.
	  */
	 class ImageClick implements OnClickListener {
		private int position;

		private ImageClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), ImageActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The cast works because largeUrlList is an ArrayList, which implements Serializable.
			i.putExtra("urlList", (Serializable) largeUrlList);
			i.putExtra("index", position);
			v.getContext().startActivity(i);
		}
	}
	
	/**
	 * Loads the image synchronously off the UI thread only to learn its aspect ratio, then sizes
	 * the matching view.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		private String path;
		private int windoWidth;
		private ImageView image;
		private int size;
		private int position;
		
		private MyTask(String path, int windoWidth,ImageView image,int size,int position) {
			this.path = path;
			this.image = image;
			this.windoWidth=windoWidth;
			this.size=size;
			this.position=position;
		}
		
		@Override
		protected String doInBackground(String... params) {

			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(path);
			String finishedHeight=null;
			if (bitmap != null) {
				int bitmapHeight = bitmap.getHeight();
				int bitmapWidth = bitmap.getWidth();
				// For example, a 1000x500 bitmap on a 1080-pixel screen gives scale 2.0 and
				// nowHeight 540.
				double scale = (double) bitmapWidth/bitmapHeight;
				int nowHeight = (int) (windoWidth/scale); 
				if (bitmap != null && !bitmap.isRecycled()) {
					// Only the dimensions are needed, so the bitmap is released here.
					bitmap.recycle();
				}
				finishedHeight=""+nowHeight;
			}
			// Returns null when the load failed, so onPostExecute leaves that image hidden.
			return finishedHeight;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				// The cast holds because the image was added to a LinearLayout with addView and so
				// received that layout's params.
				LayoutParams lp = (LayoutParams) image.getLayoutParams();
				lp.width=windoWidth;
				lp.height=Integer.parseInt(result);
				image.setLayoutParams(lp);
				image.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Unregisters, stops any voice playback and clears the static scroll flag so that the next
		// instance starts fresh.
		EventBus.getDefault().unregister(this);
		if (voiceClickListener!=null) {
			voiceClickListener.stop();
		}
		cancelToast();
		isOnScrollChangedCalled = false;
		super.onDestroy();
	}
	/**
	 * 实现文本复制功能
	 */
	@SuppressLint("NewApi")
	public void setClipBoard(String content) {
		// 得到剪贴板管理器
		if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
			// API 11 and later use the content ClipboardManager; older versions fall back to the
			// text one.
			android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("label", content);
			cmb.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(content);
		}
		
	}
	/**
	 * Posts the sign request that matches the type. Any other type does nothing.
	 */
	private void sign(int type) {
		HttpAsyncTask<String> task = new HttpAsyncTask<String>(this);
		switch(type) {
		case NOTICE:
			task.setPath("/noticeSign");
			task.setFalureEnable(false);
			// Parents sign a notice on behalf of the session's student.
			if (Session.getInstance().isParents()) {
				task.addParameter("studentId",Session.getInstance().getStudentId());
			}
			task.addParameter("noticeId", Long.toString(getIntent().getLongExtra("id", 0)));
			task.post(new Callback() {
				@Override
				public void success(int statusCode, byte[] bs) {
					showToast("签收成功");
					BroadcastNoticeDetailActivity.this.signed = true;
					EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.broadcast_refresh");
					// broadcast_signed also reaches this activity's own refreshBroadCast, because
					// the activity is registered with EventBus.
					EventBus.getDefault().post(true,"cn.com.minovio.child.module.classes.broadcast_signed");
				}
				@Override
				public void failure(int statusCode, byte[] bs) {
					// Appends the failure body bytes, decoded with the platform default charset.
					showToast("签收失败" + new String(bs));
				}
			});
			break;
		case BROADCAST:
			// Non-parents, and broadcasts without the "sign" flag, send nothing. In that case
			// signed stays false, so later bottom scrolls reach here again.
			if (Session.getInstance().isParents()&&(object.getBoolean("sign"))){
				more.setClickable(false);
				task.setPath("/broadcastSign");
				task.addParameter("broadcastId", Long.toString(getIntent().getLongExtra("id", 0)));
				task.post(new Callback() {
					@Override
					public void success(int statusCode, byte[] bs) {
						showToast("签收成功");
						BroadcastNoticeDetailActivity.this.more.setText("已签收");
						EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.broadcast_refresh");
						BroadcastNoticeDetailActivity.this.signed = true;
					}
					
					@Override
					public void failure(int statusCode, byte[] bs) {
						BroadcastNoticeDetailActivity.this.more.setClickable(true);
						showToast("签收失败");
					}
				});
			}
			break;
		default:
			break;
		}
	}
	@Subscriber(tag="cn.com.minovio.child.module.classes.broadcast_signed")
	public void refreshBroadCast(boolean b){
		signed=true;
    }
	@Override
	public void scrollBottom() {
		if (!signed&&needSign) {
			sign(type);
		}
		
	}
}
