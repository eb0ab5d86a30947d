/*
 * Lists the signed-in user's saved schools or saved majors, chosen by two radio buttons. It builds
 * on RefreshableListActivity, which supplies listView, and overrides its adapter, url, row,
 * refreshMore and ok hooks. url, row and refreshMore all read majorbtn, so the checked button
 * decides what is requested. Changing a check calls refresh. For majors, a pull-up loads nothing
 * and only closes the indicator. ok merges each response into the adapter's list: the first
 * response becomes the list, further pages are appended, and a refresh replaces it.
 */
package cn.com.minovio.child.module.classes.voluntary;

import android.os.Bundle;
import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.voluntary.adapter.MyFavoriteListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class VolFavoursActivity extends RefreshableListActivity {
	ImageView back;
	TextView head_title;
	PullToRefreshListView list;
	String majorId;
	String schoolId;
	private RadioButton schoolbtn,majorbtn;
	private MyFavoriteListAdapter adapter;
	private long num =0;
	private int type=0;
	@Override
	protected AbstractAdapter getAdapter() {
		// Built on first call and then reused, so every caller works on the same adapter and its
		// list.
		if (adapter == null) {
			adapter = new MyFavoriteListAdapter(this);
		}
		return adapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.title_voluntary_collections;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected String url() {
		// The user id comes from the current Session; endpoint and moduleName follow the checked
		// button.
		if (majorbtn.isChecked()) {
			return OfficialEducation.URL_VOLUNTARY_GET_MAJOR_COLLECTIONS 
					+ "?moduleName=major" + "&userId="
					+ Session.getInstance().getAuthedId();
		}else{
			return OfficialEducation.URL_VOLUNTARY_GET_SCH_COLLECTIONS
					+ "?moduleName=school" + "&userId="
					+ Session.getInstance().getAuthedId();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_voluntary_favorite;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		schoolbtn = (RadioButton) findViewById(R.id.schoolbtn);
		majorbtn = (RadioButton) findViewById(R.id.majorbtn);
		majorbtn.setOnCheckedChangeListener(new PagerChangeListener());
		schoolbtn.setOnCheckedChangeListener(new PagerChangeListener());
		// Ensures one tab is checked; checking schoolbtn fires PagerChangeListener and therefore
		// the first refresh.
		if (!majorbtn.isChecked()&&!schoolbtn.isChecked()) {
			schoolbtn.setChecked(true);
		}
	}

	@Override
	public void refreshMore() {
		if (majorbtn.isChecked()) {
			// For majors the pull-up only has to stop; posting to this thread's looper runs the
			// close after the current pull callback has returned.
			Handler fatherHandler = new Handler();
			fatherHandler.post(new Runnable() {
	
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			});
		}else {
			super.refreshMore();
		}
	}

	@Override
	protected long row() {
		if (majorbtn.isChecked()) {
			// Majors report 100, schools 10.
			return 100;
		}else{
			return 10;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void ok(byte[] data, boolean more) {
		if (listView != null) {
			listView.onRefreshComplete();
		}
		JSONullableObject obj = new JSONullableObject(data);
		List<JSONullableObject> listMore;
		try {
			listMore = (List<JSONullableObject>) obj.getList("data");
			List<JSONullableObject> listBefore = getAdapter().getList();

			if (listBefore == null) {
				if (listMore.size() == 0) {
					showToast("没有数据");
				}

				getAdapter().setList(listMore);
			} else if (more) {
				// An empty further page leaves the list as it is and only tells the user there is
				// nothing more.
				if (listMore.size() == 0) {
					showToast("没有更多了~");
				} else {

					listBefore.addAll(listMore);
					// The same list, now extended, is handed back to the adapter.
					getAdapter().setList(listBefore);
				}
			} else {
				getAdapter().setList(listMore);
			}

			getAdapter().notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	class PagerChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checked tab gets white text on the title colour, the other grey text on white.
			if (isChecked) {
				buttonView.setTextColor(getResources().getColor(R.color.white));
				buttonView.setBackgroundColor(getResources().getColor(R.color.blue_text_title) );
			}else{
				buttonView.setTextColor(getResources().getColor(R.color.gray_text));
				buttonView.setBackgroundColor(getResources().getColor(R.color.white) );
			}
			refresh();
		}
	}

}
