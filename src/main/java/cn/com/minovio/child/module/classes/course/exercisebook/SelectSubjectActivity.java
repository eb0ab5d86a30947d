/*
 * Lets the user pick one subject from the courses the server returns for the session's current
 * class and hands it back to the caller. Tapping a row marks only that row selected and prepares a
 * result Intent with courseName and courseId. Confirming returns that Intent with result code 110
 * when a row is selected; back and confirm both close the screen.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.JSONUtils;

import java.util.List;

public class SelectSubjectActivity extends Activity {
	private List<JSONullableObject> list;
	private PopuwindowAdapter popAdapter;
	private ListView listView;
	private TextView okTv;
	private ImageView back;
	private Intent data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popuwindowlist);
		((TextView)findViewById(R.id.head_title)).setText("选择科目");
		back = (ImageView) findViewById(R.id.back);
		okTv = (TextView) findViewById(R.id.add);
		okTv.setText("确认");
		okTv.setVisibility(View.VISIBLE);
		
		
		getData();
		popAdapter= new PopuwindowAdapter(this);
		listView= (ListView) findViewById(R.id.lv_popuwindow);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clears every flag before setting the tapped one, so at most one row is selected
				// through this handler.
				for(int i =0;i<list.size();i++){
					list.get(i).setSelected(false);
				}
				list.get(position).setSelected(true);
				popAdapter.notifyDataSetChanged();
				// A new Intent replaces the previous one on every tap, so the last tapped subject
				// is what gets returned.
				data = new Intent();
				data.putExtra("subject", list.get(position).getString("courseName").toString());
				data.putExtra("courseId", list.get(position).getString("courseId").toString());
				
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectSubjectActivity.this.finish();
			}
		});
		okTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// list is still null when loading failed
				if (list != null) {
					// With only one row selected, setResult runs at most once. With none selected,
					// the screen closes without setting a result.
					for(JSONullableObject asd:list){
						if(asd.isSelected()){
							// The caller has to check for result code 110, not RESULT_OK, to read
							// "subject" and "courseId".
							SelectSubjectActivity.this.setResult(110, data);
						}
					}
				}
				
				SelectSubjectActivity.this.finish();
			}
		});
	}
	
	private void getData() {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/classesTeacher/teacher");
		// Asks for the first page with up to 100 rows for the class held in Session.
		task.addParameter("classesId", Session.getInstance().getClassesId());
		task.addParameter("page", "0");
		task.addParameter("rows", "100");
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] data) {
				// The adapter is attached only once data arrives, so the list is empty until then
				// and also if the request fails.
				list = JSONUtils.nullableList(data);
				popAdapter.setList(list);
				listView.setAdapter(popAdapter);
			}
			
			@Override
			public void failure(int statusCode, byte[] content) {
				Toast.makeText(SelectSubjectActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
			}
		});
	}
	
}
