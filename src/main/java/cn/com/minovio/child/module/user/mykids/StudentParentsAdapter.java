/*
 * Lists the parents linked to one student and lets the user set a parent's relationship, approve
 * or reject a pending parent, or remove one. Each bind reads the row's audit flag and id, shows a
 * relationship label, and attaches listeners. For an audited row, the label opens a single-choice
 * dialog whose pick goes to changeRelationship. For an unaudited row, it offers approve (PUT) or
 * reject (DELETE) on /studentParents/{parentId}/{studentId}. A long press on the row removes the
 * parent with DELETE /studentParents/{studentId}. A successful approve, reject or remove posts
 * true under the mykids.refresh tag.
 */
package cn.com.minovio.child.module.user.mykids;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

public class StudentParentsAdapter extends AbstractAdapter{

	/**
	 * Maps each relationship label to the numeric code sent in the update path, for example 妈妈 to
	 * 2 and 家长 to 5.
	 */
	private static HashMap<String, Integer> codeMap = new HashMap<String, Integer>();
	/**
	 * Fixed for the adapter's lifetime and used in every request path.
	 */
	private long studentId; 
	private boolean audit;
	/**
	 * Preselected index for the relationship dialog. It is shared by all rows, kept between
	 * dialogs, and changed only when the current label matches an option.
	 */
	private int which = 0;
	private long parentsId;
	 
	static {
		codeMap.put("爸爸", 1);
		codeMap.put("妈妈", 2);
		codeMap.put("爷爷", 3);
		codeMap.put("奶奶", 4);
		codeMap.put("家长", 5);
	}
	public StudentParentsAdapter(Context context,long studentId) {
		super(context);
		this.studentId = studentId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			convertView = super.getLayoutInflater().inflate(R.layout.item_student_parents,null);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.phone = (TextView)convertView.findViewById(R.id.phone);
			holder.infos = (TextView)convertView.findViewById(R.id.infos);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final JSONullableObject object =(JSONullableObject)getList().get(position);
	    audit = object.getBoolean("audit");
	    parentsId = object.getLong("id");
	    // the fields hold the last bound row, so each row's listeners keep their own values
	    final boolean rowAudit = audit;
	    final long rowParentsId = parentsId;
		holder.name.setText(object.getString("name"));
		holder.phone.setText(":"+object.getString("mobile"));
		// The label is typeName when the row is audited and typeName is present, a not-yet-set
		// text when the row is audited without one, and a not-audited text otherwise.
		String relation = "暂未设置关系";
		if(audit){
			if(object.getString("typeName") != null){
				relation= object.getString("typeName");
			}
		}else {
			relation = "未审核";
		}
		holder.infos.setText(relation);
		holder.infos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(rowAudit){
					// This order differs from codeMap: index 0 is 家长 with code 5, while index 2 is
					// 妈妈 with code 2, so the code must be looked up by label, not by index.
					final String[] ss = {"家长","爸爸","妈妈","爷爷","奶奶"};
					// Finds the current label's index for preselection. When the label is the
					// not-set text, nothing matches and the earlier value of which stays.
					for (int i=0;i<ss.length;i++) {
						if (ss[i].equals(holder.infos.getText().toString())) {
							which = i;
						}
					}
					new AlertDialog.Builder(context)
					.setTitle("请选择与孩子的关系")
					.setSingleChoiceItems(ss,which , new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							changeRelationship(v,ss[which],holder,dialog,object.getString("id"));
						}
					})
					.setNegativeButton("取消", null)
					.show();
				}else{
					new AlertDialog.Builder(context)
					.setTitle("是否通过审核")
					.setPositiveButton("通过审核", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						   HttpAsyncTask task = new HttpAsyncTask(context);
						   task.setMessage("操作中...");
						   // Pairs the parent id captured at bind time with this adapter's
						   // student.
						   task.setPath("/studentParents/"+rowParentsId+"/"+studentId);
						   task.put(new HttpAsyncTask.Callback() {
							
							@Override
							public void success(int statusCode, byte[] bs) {
								   JSONullableObject object = new JSONullableObject(bs);
								   // Even inside the success callback, the body's success flag
								   // decides which toast is shown.
								   if(object.getBoolean("success")){
									   Toast.makeText(context, "操作成功", 0).show();
									   audit = true;
									   notifyDataSetChanged();
										EventBus.getDefault().post(true, "cn.com.minovio.child.module.user.mykids.refresh");
								   }else {
									   Toast.makeText(context, "操作失败", 0).show();
								  }
						        }
							
							@Override
							public void failure(int statusCode, byte[] bs) {
								
							}
						});
						}
					}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							 HttpAsyncTask task = new HttpAsyncTask(context);
							   task.setMessage("操作中...");
							   task.setPath("/studentParents/"+rowParentsId+"/"+studentId);
							   // Reject deletes the same parent-student pair that approve would
							   // confirm.
							   task.delete(new HttpAsyncTask.Callback() {
								
								@Override
								public void success(int statusCode, byte[] bs) {
									Toast.makeText(context, "操作成功", 0).show();
									notifyDataSetChanged();
									EventBus.getDefault().post(true, "cn.com.minovio.child.module.user.mykids.refresh");
								}
								
								@Override
								public void failure(int statusCode, byte[] bs) {
									
								}
							});
						}
					})
					.show();
					
				}
					
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(context)
				.setTitle("是否要删除该学生的家长?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HttpAsyncTask task = new HttpAsyncTask(v.getContext());
						task.setMessage("操作中...");
						// Unlike approve and reject, this request sends the parent id as a
						// parameter instead of in the path.
						task.setPath("/studentParents/"+studentId);
						task.addParameter("parentsId", object.getString("id"));
						task.delete(new HttpAsyncTask.Callback() {
							
							@Override
							public void success(int statusCode, byte[] bs) {
								Toast.makeText(v.getContext(), "操作成功", 0).show();
								EventBus.getDefault().post(true, "cn.com.minovio.child.module.user.mykids.refresh");
							}
							
							@Override
							public void failure(int statusCode, byte[] bs) {
								
							}
						});
					}
				})
				.setNegativeButton("取消", null)
				.show();
				// Returns false, so the long press is not reported as consumed.
				return false;
			}
		});
		return convertView;
	}
							        
				/**
				 * Sends PUT /studentParents/update/{parentId}/{studentId}/{code}; for parent 9,
				 * student 42 and 爷爷 the path ends /9/42/3. The label is updated and the dialog
				 * closed only on success, so after a failure the dialog stays open for another
				 * pick.
				 */
				protected void changeRelationship(View v,final String relate, final ViewHolder holder,final DialogInterface dialog,String parentsId) {
				 HttpAsyncTask task = new HttpAsyncTask(v.getContext());
				task.setPath("/studentParents/update/"+parentsId+"/"+studentId+"/"+String.valueOf(codeMap.get(relate)));
				task.put(new HttpAsyncTask.Callback() {
					@Override
					public void success(int statusCode, byte[] bs) {
						holder.infos.setText(relate);
						Toast.makeText(v.getContext(), "修改关系成功", 0).show();
						dialog.dismiss();
					}
					@Override
					public void failure(int statusCode, byte[] bs) {
						Toast.makeText(v.getContext(), "修改关系失败", 0).show();

					}
				});
			}
			 class ViewHolder{
				TextView name;
				TextView phone;
				TextView infos;
			}
	
}
