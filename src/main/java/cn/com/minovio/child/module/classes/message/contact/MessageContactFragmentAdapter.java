/*
 * Adapter for the merged contact list. It also supplies sticky headers and section lookup, both
 * keyed on each row's "letter" label. A row with no classesName is drawn as a teacher: name plus
 * course, with call and message handled by ItemClickListener and the avatar opening
 * ChatUserCenterActivity. Other rows are students, whose taps go through ParentsClickListener. It
 * fetches the student's parents and then either acts on a single parent directly or shows a popup
 * to choose one.
 */
package cn.com.minovio.child.module.classes.message.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.ItemClickListener;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.classmate.ClassesClickPopupWindow;
import cn.com.minovio.child.module.user.ChatUserCenterActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.listview.stickylistheaders.StickyListHeadersAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageContactFragmentAdapter extends AbstractAdapter implements
		StickyListHeadersAdapter, SectionIndexer {
	private Context context;
	/**
	 * Teacher and Parents are sent as the "type" extra to ChatUserCenterActivity. Call, Message
	 * and Weibo choose the action taken for a student row.
	 */
	private static final int Teacher = 0;
	private static final int Parents = 0x01;
	private static final int Call = 0x02;
	private static final int Message = 0x03;
	private static final int Weibo = 0x04;

	public MessageContactFragmentAdapter(Context context) {
		super(context);
		this.context = context;

	}

	static class ViewHolder {
		public TextView nameView;
		public ImageView imageView, call;
	}

	
    //Teacher 0 Parents 1 call student 2
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled through a ViewHolder stored as the view's tag.
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(
					R.layout.classmate_list, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.classmate_name);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.classmate_image);
			holder.call = (ImageView) convertView.findViewById(R.id.contact_call);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final JSONullableObject object = getList().get(position);
		// TextUtils.isEmpty is true for both null and "", so a row without classesName is treated
		// as a teacher.
		if(TextUtils.isEmpty(object.getString("classesName")))
		{
			holder.call.setVisibility(View.VISIBLE);
			holder.nameView.setText(object.getString("name") + " - " + object.getString("courseName"));
			// Call and row clicks pass the action name "call" or "message" with the teacher id to
			// ItemClickListener.
			holder.call.setOnClickListener(new ItemClickListener(context,0, "call", object.getLong("id")));
			convertView.setOnClickListener(new ItemClickListener(context,0, "message", object.getLong("id")));
			Helper.displayImage(holder.imageView, "teacher",object.getLong("id"), object.getLong("updateTime"), UIUtils.getHeadRoundImageOption(5,object.getString("gender"), false,false));
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("type",Teacher);
					i.putExtra("id", object.getLong("id")+"");
					i.putExtra("title", object.getString("name"));
					i.setClass(context, ChatUserCenterActivity.class);
					getContext().startActivity(i);
				}
			});
		}else{
			// The call icon on student rows is hidden for parent users.
			if(Session.getInstance().isParents())
			{
				holder.call.setVisibility(View.GONE);
			}else{
				holder.call.setVisibility(View.VISIBLE);
			}
			// The avatar URL is built as base + "/" + schoolId + "/student/" + id + ".jpg?" +
			// updateTime. For example, school 12 and student 345 give
			// ".../12/student/345.jpg?1000". A new updateTime changes the URL, so a cached image
			// is not reused.
			ImageLoader
			.getInstance()
			.displayImage(
					OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/"
							+ object.getLong("schoolId") + "/student/"
							+ object.getLong("id") + ".jpg?"+object.getLong("updateTime"),
					holder.imageView,
					UIUtils.getHeadRoundImageOption(5,object.getString("gender"), false,
							false));

			holder.nameView.setText(object.getString("name"));
			// New listeners are set on every bind, replacing those left on a recycled view.
			holder.call.setOnClickListener(new ParentsClickListener(Call, object));
			convertView.setOnClickListener(new ParentsClickListener(Message, object));
			holder.imageView.setOnClickListener(new ParentsClickListener(Weibo, object));
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the character code of the label's first character, for example "A" gives
		// 65. A null row gives 0.
		return getList().get(position) != null ? getList().get(position)
				.getString("letter").charAt(0) : 0;

	}

	@Override
	public int getPositionForSection(int section) {
		// A linear scan returns the first row whose label starts with the section character, or -1
		// if no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = (getList().get(i)).getString("letter");
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = super.getLayoutInflater().inflate(R.layout.item_head,
					parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.headtxt);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		;
		String headerText = ((JSONullableObject) getList().get(position))
				.getString("letter");
		holder.text.setText(headerText);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Uses the same character code as getSectionForPosition, so consecutive rows with the same
		// label share one header. All teacher rows share '教'.
		return getList().get(position).getString("letter").charAt(0);
	}

	class HeaderViewHolder {
		TextView text;
	}

	class ParentsClickListener implements View.OnClickListener {
		private int type;
		private JSONullableObject object;

		public ParentsClickListener(int type, JSONullableObject object) {
			this.type = type;
			this.object = object;
		}

		@Override
		public void onClick(final View v) {
			// Only one parent lookup runs while the flag is false. It is set again on failure,
			// popup dismiss, the default branch of isOneParent, or the fragment's resume.
			if (MessageContactFragment.isClickable) {
				MessageContactFragment.isClickable = false;
				// Tapping the row whose id equals the signed-in user's id makes no request.
				if (Session.getInstance().getAuthedId() == object.getLong("id")) {
				} else {
					HttpAsyncTask task = new HttpAsyncTask(getContext());
					task.setPath("/parents");
					task.addParameter("studentId",
							Long.toString(object.getLong("id")));
					task.addParameter("page", "0");
					// Asks for up to 10 parents of the tapped student.
					task.addParameter("rows", "10");
					task.get(new HttpAsyncTask.Callback() {
						@Override

						public void success(int statusCode, byte[] bs) {

							try {
								List<JSONullableObject> rowList = JSONUtils
										.nullableList(bs);
								if (null != rowList) {
									// With exactly one parent the action runs directly. With zero
									// or several, the popup lists the rows returned.
									if (rowList.size() == 1) {
											isOneParent(context, type,
													rowList.get(0));
									} else {

										ClassesClickPopupWindow popup = new ClassesClickPopupWindow(
												context, type, object.getLong("id"), object.getString("name"), object.getLong("updateTime"), rowList);
										popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
											@Override
											public void onDismiss() {
												MessageContactFragment.isClickable = true;
											}
										});
										popup.showAtLocation(v,
												Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void failure(int statusCode, byte[] bs) {
							MessageContactFragment.isClickable = true;
						}
					});

				}

			}

		}
	}

	/**
	 * Call opens the dialer with the parent's mobile number and does not place the call itself.
	 * Weibo opens ChatUserCenterActivity with type Parents and the parent's id and name. Any other
	 * type, such as Message, only sets isClickable back to true.
	 */
	public void isOneParent(Context context, int type, JSONullableObject object) {

		switch (type) {
		case Call:
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + object.getString("mobile")));
			context.startActivity(intent);
			break;
		case Weibo:
			Intent m = new Intent();
			m.putExtra("type",Parents);
			m.putExtra("id", object.getLong("id")+"");
			m.putExtra("title", object.getString("name"));
			m.setClass(getContext(), ChatUserCenterActivity.class);
			getContext().startActivity(m);
			break;
		default:
			MessageContactFragment.isClickable = true;
			break;
		}
	}
}
