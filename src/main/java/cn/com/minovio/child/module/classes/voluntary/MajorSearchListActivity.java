/*
 * Lists majors as a three-level tree of category, second-level category with its major count, and
 * major names, for either the "bk" or "zk" diploma. onCreate loads diploma 1 ("bk"); each tab
 * recolors both tabs through isBenkeSelected and reloads with 1 or 2. Each successful response
 * refills majorCateList and builds a fresh SuperTreeViewAdapter from it. The child click listener
 * maps tree positions back into majorCateList to find the chosen major and opens
 * MajorDetailActivity with its majorId, while the search icon opens SearchCollegeActivity.
 */
package cn.com.minovio.child.module.classes.voluntary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.BaseActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.voluntary.adapter.SuperTreeViewAdapter;
import cn.com.minovio.child.module.classes.voluntary.adapter.TreeViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class MajorSearchListActivity extends BaseActivity {
	private ImageView back, right;
	private TextView title;
	private TextView benkeTv, zhuankeTv;
	private ExpandableListView expandableListView;
	private SuperTreeViewAdapter superAdapter;
	/**
	 * Keeps the raw response items so the click listener can look up ids; the tree nodes hold only
	 * display strings.
	 */
	private List<JSONullableObject> majorCateList = new ArrayList<JSONullableObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_major_search);
		initView();
		initListener();
		// 获取专业列表数据
		getMajorCategoryList(1);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title= (TextView) findViewById(R.id.head_title);
		title.setText("专业查询");
        right = (ImageView) findViewById(R.id.add_image);
        right.setVisibility(View.VISIBLE);
        right.setImageResource(R.drawable.ic_voluntary_search);
		benkeTv = (TextView) findViewById(R.id.tv_major_search_benke);
		zhuankeTv = (TextView) findViewById(R.id.tv_major_search_zhuanke);
		expandableListView = (ExpandableListView) findViewById(R.id.expandablelistview);
	}
	
	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}
		});
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), SearchCollegeActivity.class);
                i.putExtra("type", 1);
                v.getContext().startActivity(i);
            }
        });
		/**
		 * 本科
		 */
		benkeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isBenkeSelected(true);
				getMajorCategoryList(1);
			}
		});
		/**
		 * 专科
		 */
		zhuankeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isBenkeSelected(false);
				getMajorCategoryList(2);
			}
		});
	}
	
	/**
	 * Only recolors the two tabs; no selection is stored, and the caller loads the matching list.
	 */
	private void isBenkeSelected(boolean isBenkeSelected){
		if(isBenkeSelected){
			benkeTv.setBackgroundColor(getResources().getColor(R.color.blue_text_title));
			benkeTv.setTextColor(getResources().getColor(R.color.white));
			zhuankeTv.setBackgroundColor(getResources().getColor(R.color.white));
			zhuankeTv.setTextColor(getResources().getColor(R.color.text_dark));
		}else {
			zhuankeTv.setBackgroundColor(getResources().getColor(R.color.blue_text_title));
			zhuankeTv.setTextColor(getResources().getColor(R.color.white));
			benkeTv.setBackgroundColor(getResources().getColor(R.color.white));
			benkeTv.setTextColor(getResources().getColor(R.color.text_dark));
		}
	}

	/**
	 * 获取专业分类列表
	 */
	private void getMajorCategoryList(int diploma) {
		HttpAsyncTask asyncTask = new HttpAsyncTask(this);
		asyncTask.setUrl(OfficialEducation.URL_VOLUNTARY_GET_MAJOR_LIST);
		OfficialEducation.addVoluntaryCommonParameters(asyncTask);
		/**
		 * 学位： 所有为“”； 本科为“bk“； 专科为“zk”；
		 */
		switch (diploma) {
		// Maps 0 to "" (all), 1 to "bk" and 2 to "zk"; any other value adds no diploma parameter,
		// e.g. getMajorCategoryList(2) sends diploma=zk.
		case 0:
			asyncTask.addParameter("diploma", "");
			break;
		case 1:
			asyncTask.addParameter("diploma", "bk");
			break;
		case 2:
			asyncTask.addParameter("diploma", "zk");
			break;
		default:
			break;
		}
		asyncTask.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] responseBody) {
				JSONullableObject o = new JSONullableObject(responseBody);
				if (o != null) {
					// A new adapter per response makes the tree replace the old one rather than
					// add to it.
					superAdapter = new SuperTreeViewAdapter(MajorSearchListActivity.this, stvClickEvent);
					List<JSONullableObject> data = o.getList("data");
					// Clearing before adding keeps the same list object; when "data" is missing
					// the list stays empty and the view keeps its previous adapter.
					majorCateList.clear();
					if (data != null) {
						majorCateList.addAll(data);
					}
					if (majorCateList != null && majorCateList.size() > 0) {
						// Nodes are appended to the fresh adapter's list and written back with
						// UpdateTreeNode before the adapter is attached.
						List<SuperTreeViewAdapter.SuperTreeNode> superNodeTree = superAdapter.GetTreeNode();
						for (int i = 0; i < majorCateList.size(); i++) {
							SuperTreeViewAdapter.SuperTreeNode superNode = new SuperTreeViewAdapter.SuperTreeNode();
							String majorCate = majorCateList.get(i).getString("majorCate");
							if (!TextUtils.isEmpty(majorCate)) {
								superNode.parent = majorCate;
							} else {
								// An empty title is still added as a node so tree positions keep
								// matching majorCateList indexes.
								superNode.parent = "";
							}
							List<JSONullableObject> majorSecondCateList = majorCateList.get(i).getList("childs");
							if (majorSecondCateList != null && majorSecondCateList.size() > 0) {
								for (int j = 0; j < majorSecondCateList.size(); j++) {
									TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
									String majorSecondCate = majorSecondCateList.get(j).getString("majorSecondCate");
									List<JSONullableObject> majorList = majorSecondCateList.get(j).getList("childs");
									// Reads the count from each item's "childs" list; a
									// second-level item "X" with 12 majors is shown as "X（12）".
									int majorCount = majorList.size();
									if (!TextUtils.isEmpty(majorSecondCate)) {
										node.parent = majorSecondCate + "（" + majorCount + "）";
									} else {
										node.parent = "";
									}
									for (int k = 0; k < majorList.size(); k++) {
										String majorName = majorList.get(k).getString("majorName");
										if (!TextUtils.isEmpty(majorName)) {
											node.childs.add(majorName);
										} else {
											// Empty names are kept as "" so child positions stay
											// aligned with the "childs" indexes the click listener
											// reads.
											node.childs.add("");
										}
									}
									superNode.childs.add(node);
								}
							}
							superNodeTree.add(superNode);
						}
						superAdapter.UpdateTreeNode(superNodeTree);
						expandableListView.setAdapter(superAdapter);
					}
				}
			}

			// Failures are ignored, so the tabs may show the new selection while the tree still
			// shows the previous diploma's list.
			@Override
			public void failure(int statusCode, byte[] responseBody) {

			}
		});
	}

	/**
	 * 专业二级标题——点击监听
	 */
	ExpandableListView.OnChildClickListener stvClickEvent = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// The inner list's tag is read as "first,second" indexes, e.g. "2,5" selects the sixth
			// second-level item of the third category, and childPosition picks the major within
			// it.
			String Tag = parent.getTag().toString();
			String[] TagArray = Tag.split(",");
			int firstLevelPosition = Integer.valueOf(TagArray[0]);
			int secondLevelPosition = Integer.valueOf(TagArray[1]);
			int thirdLevelPostion = childPosition;
			// Indexing the raw data works because the tree was built item by item in the same
			// order, with one node per item.
			String majorName = majorCateList.get(firstLevelPosition).getList("childs").get(secondLevelPosition).getList("childs").get(thirdLevelPostion).getString("majorName");
			String majorCode = majorCateList.get(firstLevelPosition).getList("childs").get(secondLevelPosition).getList("childs").get(thirdLevelPostion).getString("majorCode");
			String major_id = majorCateList.get(firstLevelPosition).getList("childs").get(secondLevelPosition).getList("childs").get(thirdLevelPostion).getString("majorId");
			Intent intent = new Intent(MajorSearchListActivity.this, MajorDetailActivity.class);
			intent.putExtra("majorId", major_id);
			intent.putExtra("moduleName", "major");
			intent.putExtra("userId", Session.getInstance().getAuthedId());
			startActivity(intent);
			// Returning false reports the click as not consumed.
			return false;
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
