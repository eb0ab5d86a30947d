/*
 * Lets the user choose students of the session's class and returns their ids and names to the
 * caller. The refreshable grid base class loads the students from the /student URL with isOn set
 * to true. A single adapter, created lazily in getAdapter, keeps the selection, and both the
 * select-all button and the confirm button read it.
 */
package cn.com.minovio.child.module.classes.grow.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableGridActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

public class GrowSelecteStudents extends RefreshableGridActivity {
	private GrowStudentAddAdapter adapter;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView all = (TextView) findViewById(R.id.submit);
		all.setText("全选");
		all.setVisibility(View.VISIBLE);
		all.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				adapter.selecteAll();
			}
		});
		
		TextView submit = (TextView) findViewById(R.id.confirm);
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty selection shows a toast and keeps the screen open.
				if (adapter.getSelectedList().size()==0) {
					showToast("请选择要发送的学生");
				}else{
					// List.toString gives "[12, 15]", and stripping the brackets and spaces leaves
					// "12,15"; spaces inside names are removed as well. Both lists iterate the
					// same unchanged set, so ids and names stay in matching order.
					String ids =adapter.getSelectedList().toString().replace("[", "").replace("]", "").replace(" ", "");
					String names = adapter.getSelectedNames().toString().replace("[", "").replace("]", "").replace(" ", "");
					int nums = adapter.getSelectedList().size();
					Intent intent = new Intent();
					intent.putExtra("ids", ids);
					intent.putExtra("names", names);
					intent.putExtra("selectedNums", nums);
					setResult(0,intent);
					finish();				
				}			
			}
		});
	}
	@Override
	protected String getTitleText() {
		return "选择要发送的孩子";
	}
	@Override
	protected int getLayoutId() {
		return R.layout.grow_teacher_fragment;
	}
	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			adapter = new GrowStudentAddAdapter(this);
		}
		return adapter;
	}
	@Override
	protected int getGridId() {
		return R.id.student_grid;
	}
	@Override
	protected String url() {
		return URLUtils.url("/student", "classesId", Session.getInstance().getClassesId(),"isOn","true");
	}
	@Override
	protected long row() {
		return 100;
	}


}
