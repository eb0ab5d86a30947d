/*
 * Lists the students who have viewed (type 0) or submitted (type 1) one homework. The fragment
 * runs its own request to "/newhomeworkStats/<id>" when its view is created. newInstance packs
 * type and id into the arguments, onCreateView reads them back before requesting, and the success
 * callback filters the records into listData and shows them through ExerciseReferSituationAdapter.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ReferedFragment extends Fragment {
	private ExerciseReferSituationAdapter referedAdapter;
	private ListView referedListView;
	private int type = 0; //0代表查阅情况   1代表完成情况
	private ArrayList<JSONullableObject> listData = new ArrayList<JSONullableObject>();
	private String newhomeworkId = "";
	
	/**
	 * The arguments bundle is the only way these values reach the instance, so it must be created
	 * through this method rather than the constructor.
	 */
	public static ReferedFragment newInstance(int type, String newhomeworkId, ArrayList<String> studentIdList){
		ReferedFragment f = new ReferedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("newhomeworkId", newhomeworkId);
        bundle.putStringArrayList("studentIdList", studentIdList);
        f.setArguments(bundle);
        return f;
    }


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_refered, container, false);
		initView(view);
		// initData must run before refresh, or the request path would use the empty default id and
		// the filter would use type 0.
		initData();
		refresh();
		return view;
	}
	
	private void initView(View view) {
		referedListView = (ListView) view.findViewById(R.id.refered_list);
	}
	
	private void initData() {
		type = getArguments().getInt("type");
		newhomeworkId = getArguments().getString("newhomeworkId");
	}
	
	private void refresh() {
		HttpAsyncTask task = new HttpAsyncTask(getActivity());
		task.setPath("/newhomeworkStats/"+newhomeworkId);
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] data) {
				List<JSONullableObject> list = JSONUtils.nullableList(data);
				// A null or empty response leaves listData and the list view as they were, and a
				// failure is ignored the same way.
				if (list != null && list.size() > 0) {
					listData.clear();
					for (JSONullableObject jsonObject : list) {
						// Keeps only records flagged 1 for the current type; for a type other than
						// 0 or 1 nothing is kept.
						if (type == 0) {
							if (jsonObject.getInt("hadCheck") == 1) {
								listData.add(jsonObject);
							}
						} else if (type == 1) {
							if (jsonObject.getInt("hadSubmit") == 1) {
								listData.add(jsonObject);
							}
						}
					}
					// The adapter is built once and then reused. Each time, the same flags and
					// list are set again, and the ListView height is recomputed through UIUtils
					// after the change.
					if (referedAdapter == null) {
						referedAdapter = new ExerciseReferSituationAdapter(getActivity());
						referedAdapter.setRefered(true);
						referedAdapter.setList(listData);
						referedAdapter.setType(type);
						referedAdapter.setFinished(true);
						referedListView.setAdapter(referedAdapter);
						UIUtils.setListViewHeightBasedOnChildren(referedListView);
					} else {
						referedAdapter.setRefered(true);
						referedAdapter.setList(listData);
						referedAdapter.setType(type);
						referedAdapter.setFinished(true);
						referedAdapter.notifyDataSetChanged();
						UIUtils.setListViewHeightBasedOnChildren(referedListView);
					}
					
				}
			}
			
			@Override
			public void failure(int statusCode, byte[] content) {
			}
		});
	}
}
