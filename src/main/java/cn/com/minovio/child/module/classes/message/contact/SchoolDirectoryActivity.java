/*
 * Loads the whole school contact directory in one request, tags each entry with an uppercase
 * pinyin initial or the "教师" group, sorts it with MyComparator and shows it through
 * SchoolDirectoryAdapter in a sticky-header list. Typing in the search box filters the loaded
 * entries by name into searchList and hands that list to the adapter. Touching a letter on the
 * SideBar scrolls to the first entry with that initial. Both listeners depend on list and adapter,
 * which only ok() sets, so each returns early before the first load.
 */
package cn.com.minovio.child.module.classes.message.contact;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;
import cn.com.minovio.child.widget.contacts.utils.CharacterParser;
import cn.com.minovio.child.widget.contacts.wight.SideBar;
import cn.com.minovio.child.widget.listview.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchoolDirectoryActivity extends RefreshableActivity {
	private StickyListHeadersListView classmate_list;
	private CharacterParser characterParser;
	private List<JSONullableObject> list;
	/**
	 * Reused across searches: it is cleared and refilled on every text change, so the adapter
	 * keeps the same list instance.
	 */
	private List<JSONullableObject> searchList; //搜索到的列表

	private SideBar sideBar;
	private TextView mDialog;

	private MyComparator myComparator;
	
	private SchoolDirectoryAdapter adapter;
	
	private EditText searchEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleTxt("全校通讯录");
		myComparator = new MyComparator();
		characterParser = CharacterParser.getInstance();
		
		searchList = new ArrayList<JSONullableObject>();
		
		classmate_list = (StickyListHeadersListView) findViewById(R.id.classmate_list);
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		mDialog = (TextView) findViewById(R.id.dialog);
		// The SideBar shows the currently touched letter in this TextView.
		sideBar.setTextView(mDialog);
		searchEdit=(EditText) findViewById(R.id.search_edit_txt);
		searchEdit.addTextChangedListener(new TextWatcher() {
			private String temp;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// The raw text is kept here and trimmed only at comparison, so a query of " li "
				// matches any name containing "li".
				temp = searchEdit.getText().toString();
				
				// 数据尚未加载
				if (list == null) {
					return;
				}
				
				searchList.clear();
				for(int i=0; i< list.size(); i++)
				{
					// A case-sensitive substring test; an empty or blank query matches every
					// entry, since contains("") is true, which restores the full list in sorted
					// order.
					if(list.get(i).getString("name").contains(temp.trim()) )
					{
						searchList.add(list.get(i));
					}
				}
				
				adapter.setList(searchList);
				adapter.notifyDataSetChanged();
			}
		});
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@SuppressLint("NewApi")
			public void onTouchingLetterChanged(String s) {
				if (adapter == null) {
					return;
				}
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				
				if (position != -1) {
					classmate_list.setSelection(position);
				}
			}
		});

		sideBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected String getPath() {
		
		
		// Asks for page 0 with 1000 rows, so up to 1000 entries arrive in a single response with
		// no paging.
		String path = URLUtils.url("/address", "page", "0","rows", "1000");
		return path;
	}

	@Override
	protected void ok(byte[] bytes, boolean isLoadMore) {
		super.ok(bytes, isLoadMore);
		List<JSONullableObject> listBean = JSONUtils.nullableList(bytes);
		for (int j = 0; j < listBean.size(); j++) {
			
			String pinyin = characterParser.getSelling(listBean.get(j).getString("name"));
			// The pinyin's first character becomes the group key, for example "zhang" gives "Z";
			// anything other than A to Z falls into the "教师" group.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				listBean.get(j).putString("letter", sortString);
			} else {
				listBean.get(j).putString("letter", "教师");
			}
		}
		// The first load takes the parsed list as is; later loads append to the entries already
		// held.
		if (list == null) {
			list = listBean;
		} else {
			list.addAll(listBean);
		}
		Collections.sort(list, myComparator);
		// A new adapter is built and bound on each load, so the search box and side bar always
		// reach the latest one through the field.
		adapter = new SchoolDirectoryAdapter(this);
		adapter.setList(list);
		classmate_list.setAdapter(adapter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_contact_directory;
	}
}
