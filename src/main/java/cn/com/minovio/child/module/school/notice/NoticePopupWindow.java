/*
 * Shows the action sheet for one notice, built from the notice's JSON: a favorite toggle, a sign
 * item and a delete item, each shown or wired according to the current session. Teacher admins get
 * a sign-status dialog built from the counts in the JSON. Other users get SignClick, which posts a
 * sign request for the notice. Sign and delete both post a true event under the broadcast_refresh
 * tag on the default EventBus from their request callbacks. The signed, isPushParents and
 * isPushTeachers fields keep the constructor's values for click handlers that run later.
 */
package cn.com.minovio.child.module.school.notice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.DeleteCallback;

import org.simple.eventbus.EventBus;

public class NoticePopupWindow extends PopupWindow {

	private View view;

	private TextView signItem;
	private TextView delete;

	private boolean signed = false;
	private boolean isPushParents;
	private boolean isPushTeachers;

	
	@SuppressLint("InflateParams")
	public NoticePopupWindow(final Context context, final JSONullableObject object,
			final RefreshableActivity activity, boolean isSigned) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        view = inflater.inflate(R.layout.notice_more_popup, null); 
        setContentView(view);
        
        Log.v("signed", ""+isSigned);
        
        final long id = object.getLong("id");
        final String title = object.getString("title");
        final long time = object.getLong("createTime");
        final boolean needSign = object.getBoolean("sign");
        signed = isSigned;
        isPushParents = object.getBoolean("pushParents");
        isPushTeachers = object.getBoolean("pushTeacher");
        
		ToggleButton favorite = (ToggleButton) view.findViewById(R.id.save);
		signItem = (TextView) view.findViewById(R.id.sign);
		delete = (TextView) view.findViewById(R.id.delete);
		Helper.favorite(context, "notice_child", id, title, time, favorite,Session.getInstance().isLogined());
		
		// Delete is hidden unless the user is a teacher admin or the notice's creator.
		if (!Session.getInstance().isTeacherAdmin() && Session.getInstance().getAuthedId() != object.getLong("createUserId")) {
			this.delete.setVisibility(View.GONE);
		} else {
			this.delete.setVisibility(View.VISIBLE);
		}
		
		// Only notices that need signing reveal the sign item here; nothing in this constructor
		// hides it.
		if (needSign) {
			this.signItem.setVisibility(View.VISIBLE);
		}
		
		if (Session.getInstance().isTeacherAdmin()) {
			this.signItem.setText("签收情况");
			signItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NoticePopupWindow.this.dismiss();
					// The JSON counts are joined as text; for example, teacherCount 3 and
					// pushTeacherCount 10 give a line ending in (3/10).
					String tSign = "教师已签收" + object.getString("teacherCount") + "人  (" + object.getString("teacherCount") + "/" + object.getString("pushTeacherCount") + ")";
					String pSign = "家长已签收" + object.getString("parentsCount") + "人  (" + object.getString("parentsCount") + "/" + object.getString("pushParentsCount") + ")";
					String b = "登录后台查看详细签收情况！";
					String all;
					// When both groups are pushed, both lines show. When only parents are pushed,
					// only the parent line shows. Whenever parents are not pushed, the teacher
					// line shows alone.
					if (isPushParents) {
						if (isPushTeachers)
							all = tSign + "\n" + pSign + "\n\n" + b;
						else 
							all = pSign + "\n\n" + b;
					} else 
						all = tSign + "\n\n" + b;
					
					new AlertDialog.Builder(v.getContext()).setMessage(all).setNegativeButton("知道了", null).show();
				}
			});
		} else {
			// Non-admins see the signed or unsigned label and sign through SignClick.
			signItem.setText(signed ? "已签收" : "请签收");
			signItem.setOnClickListener(new SignClick(id));
		}
		
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NoticePopupWindow.this.dismiss();
			}
		});
		
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				new AlertDialog.Builder(v.getContext()).setTitle("是否删除？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HttpAsyncTask task = new HttpAsyncTask(v
										.getContext());
								task.setMessage("删除中...");
								task.setPath("/notice/" + object.getLong("id"));
								task.delete(new DeleteCallback((Context) v.getContext()) {
									@Override
									protected void more() {
										super.more();
										EventBus.getDefault().post(
												true,
												"cn.com.minovio.child.module.classes.broadcast_refresh");
									}
								});
								// The activity finishes as soon as the delete request is started,
								// without waiting for its callback.
								activity.finish();
							}
						}).setNegativeButton("取消", null).show();

			}
		});
        
        
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup receive key events such as back.
        this.setFocusable(true);
        this.setAnimationStyle(android.R.style.Animation);
        
	}
	
	/**
	 * Sends the sign request for one notice id; it does nothing when the popup was opened with the
	 * notice already signed.
	 */
	class SignClick implements View.OnClickListener {

		private long id;
		public SignClick(long id) {
			this.id = id;
		}
		
		@Override
		public void onClick(final View v) {
			HttpAsyncTask task = new HttpAsyncTask(v.getContext());
			if (!signed) {
				task.setPath("/noticeSign");
				task.setFalureEnable(false);
				// The student id is attached only when the session has one.
				if (Session.getInstance().getStudentId()!=null) {
					task.addParameter("studentId", Session.getInstance().getStudentId());	
				}
				task.addParameter("noticeId", ""+id);
				task.post(new HttpAsyncTask.Callback() {
					@Override
					public void success(int code, byte[] response) {
						// On success the label changes, listeners on the refresh tag are told, and
						// the popup closes.
						Toast.makeText(v.getContext(), "签收成功", Toast.LENGTH_SHORT).show();
						signItem.setText("已签收");
						EventBus.getDefault()
								.post(true,
										"cn.com.minovio.child.module.classes.broadcast_refresh");
						NoticePopupWindow.this.dismiss();
					}
					
					@Override
					public void failure(int code, byte[] response) {
						// On failure the item is made clickable again and the toast shows the
						// status code.
						signItem.setClickable(true);
						Toast.makeText(v.getContext(), "签收失败" + code, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		
	}

}
