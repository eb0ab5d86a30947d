/*
 * Recruitment screen that fetches exam news for the current education code and shows it grouped by
 * type in one list. ok parses the returned array, bundles runs of consecutive items that share a
 * type into NewsRecruitType groups, then hands the sparse group array to the adapter that onCreate
 * attached to the list.
 */
package cn.com.minovio.child.module.education.news.recruit;

import android.os.Bundle;
import android.widget.ListView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class NewsRecruitActivity extends RefreshableActivity {

	private static final int TYPE_BEGIN = 20;
	private NewsRecruitAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new NewsRecruitAdapter(this);

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
	}

	@Override
	protected void ok(byte[] data, boolean more) {
		List<JSONullableObject> jsonObjects = JSONUtils.nullableList(data);
		// Indexed by the position where each group starts; unused slots stay null, and if parsing
		// yields a null list every slot stays null.
		NewsRecruitType[] types = new NewsRecruitType[TYPE_BEGIN];

		if (jsonObjects != null) {
			int prePosition = 0;
			for (int i = 0; i < jsonObjects.size(); i++) {
				JSONullableObject js = jsonObjects.get(i);
				String type = js.getString("type");
				String typeName = js.getString("typeName");

				NewsRecruitType t;
				if (i == 0) {
					prePosition = i;
					t = types[0];
					if (t == null) {
						t = new NewsRecruitType(type, typeName);
						types[0] = t;
					}
				} else {
					String preType = jsonObjects.get(prePosition).getString(
							"type");
					// Only the current group's first item is compared, so an equal type that
					// reappears after a different one starts a new group. Example: types a, a, b,
					// a give groups in slots 0 (two items), 2 and 3, with slot 1 left null.
					if (type.equals(preType)) {
						t = types[prePosition];
					} else {
						prePosition = i;
						t = types[i];
						if (t == null) {
							t = new NewsRecruitType(type, typeName);
							types[i] = t;
						}
					}
				}
				t.getList().add(js);
			}
		}

		adapter.setTypes(types);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "edc_6");
	}

	@Override
	public int getTitleId() {
		return R.string.education_teacher;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_recruit;
	}

	@Override
	protected String getUrl() {
		return URLUtils.url(ChildApplication.education.getEducationRestUrl()
				+ "/news/exam", "educationId",
				ChildApplication.education.getCode(), "page", "0", "rows", "3");

	}
}
