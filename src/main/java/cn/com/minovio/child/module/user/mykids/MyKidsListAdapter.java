/*
 * Binds each child JSON row to an information_item view and attaches per-row actions. A row shows
 * school, class and name in black when audit is true, or in grey with a waiting-for-teacher-review
 * suffix otherwise, plus an avatar loaded from the education file server. Tapping a row opens
 * KidsInfoActivity with the row's id and its JSON text. A long press asks for confirmation, sends
 * DELETE /studentParents/{id}, and on success posts true under the kids_list_refresh tag, which
 * MyKidsListActivity.Refresh receives to reload the list.
 */
package cn.com.minovio.child.module.user.mykids;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.circleimage.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.simple.eventbus.EventBus;

public class MyKidsListAdapter extends AbstractAdapter{
	private MyKidsListActivity kidsActivity;
	public MyKidsListAdapter(MyKidsListActivity myKidsActivity) {
		super(myKidsActivity);
		this.kidsActivity = myKidsActivity;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The base adapter's list must hold JSONullableObject items, as this cast assumes.
		JSONullableObject object =(JSONullableObject) getList().get(position);
		ViewHolder holder;
		// Views are recycled: a new view is inflated and its children cached in a ViewHolder only
		// when convertView is null; otherwise the cached holder is reused, so every field below
		// must be set on each call.
		if(convertView == null){
			convertView = super.getLayoutInflater().inflate(R.layout.information_item, null);
			holder = new ViewHolder();
			holder.image = (CircleImageView)convertView.findViewById(R.id.image);
			holder.schoolNameText = (TextView)convertView.findViewById(R.id.schoolName);
			holder.classesNameText = (TextView)convertView.findViewById(R.id.classesName);
			holder.nameText = (TextView)convertView.findViewById(R.id.name);
			convertView.setTag(holder);	
			
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.schoolNameText.setText(object.getString("schoolName"));
		holder.classesNameText.setText(object.getString("classesName"));
		
		// Colors are set in both branches because a recycled view may still carry the other
		// state's color.
		if(object.getBoolean("audit")){
			holder.schoolNameText.setTextColor(Color.BLACK);
			holder.classesNameText.setTextColor(Color.BLACK);
			holder.nameText.setTextColor(Color.BLACK);
			holder.nameText.setText(object.getString("name"));
			
		}else {
			holder.schoolNameText.setTextColor(Color.GRAY);
			holder.classesNameText.setTextColor(Color.GRAY);
			holder.nameText.setTextColor(Color.GRAY);
			holder.nameText.setText(object.getString("name")+"（等待教师审核）");
		}
		
		// The URL is base/{schoolId}/student/{id}.jpg?time={updateTime}; for schoolId 7, id 42 and
		// updateTime 1000 it ends /7/student/42.jpg?time=1000. The URL therefore changes whenever
		// updateTime does, which keeps the loader from serving an image stored under the old
		// address.
		ImageLoader.getInstance().displayImage(OfficialEducation.CHILD_SPRING_FILE_IMGURL+"/"+object.getLong("schoolId")+"/student/"+object.getLong("id")+".jpg?time="+object.getLong("updateTime"), holder.image,
				UIUtils.getHeadRoundImageOption(0, object.getString("gender"), false, false));
		// New listeners are attached on every bind, so a recycled view acts on the row it shows
		// now and not on the one it showed before.
		convertView.setOnLongClickListener(new itemLongClickListener(object));
		convertView.setOnClickListener(new itemClickListener(object));
		return convertView;
		}
	class ViewHolder{
		public TextView schoolNameText;
		public TextView classesNameText;
		public TextView nameText;
		public CircleImageView image;
	}
	
	class itemLongClickListener implements View.OnLongClickListener {
		private JSONullableObject object;
		public itemLongClickListener(JSONullableObject object) {
			this.object = object;
		}
		@Override
		public boolean onLongClick(View v) {
			new AlertDialog.Builder(v.getContext())
			.setTitle("您确定要从子女中删除这个孩子吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				HttpAsyncTask task = new HttpAsyncTask(getContext());
				// Deletes by the row's id, the same id used for the avatar path and the details
				// screen.
				task.setPath("/studentParents/"+object.getLong("id"));
				task.setMessage("删除中...");
				task.delete(new HttpAsyncTask.Callback() {
					@SuppressLint("ShowToast")
					@Override
					public void success(int statusCode, byte[] bs) {
						// 0 is Toast.LENGTH_SHORT.
						Toast.makeText(getContext(), "删除成功", 0).show();
						// The reload goes through the event bus rather than this adapter, so the
						// activity refetches the whole list.
						EventBus.getDefault().post(true, "cn.com.minovio.child.module.user.mykids.kids_list_refresh");
					}
					@SuppressLint("ShowToast")
					@Override
					public void failure(int statusCode, byte[] bs) {
						Toast.makeText(getContext(), "删除失败", 0).show();
					}
				});
				}

			})
			.setNegativeButton("取消",null)
			.show();
		  // Returning true marks the long press as handled, so the click listener does not also
		  // open the details screen.
		  return true;
		}
		}
	class itemClickListener implements View.OnClickListener {
		private JSONullableObject object;
		public itemClickListener(JSONullableObject object){
			this.object = object;
		}
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(v.getContext(),KidsInfoActivity.class);
			i.putExtra("id", object.getLong("id"));
			// The whole row is passed as JSON text, so the details screen receives every field and
			// not just the id.
			i.putExtra("object", object.toString());
			v.getContext().startActivity(i);
		}
		
	}
}
