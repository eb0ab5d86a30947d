/*
 * Contact list for the current class: teachers first, then students grouped under the first pinyin
 * letter of their name. The teacher rows from getPath's query arrive in ok(), which labels them
 * and then requests the class's students. It labels each student, rebuilds the sidebar letters,
 * sorts and appends the students, and installs a new adapter. Typing in the search box swaps in a
 * name-filtered list, and touching the sidebar jumps to the first row with that label. The static
 * isClickable flag is shared with the adapter's click handlers.
 */
package cn.com.minovio.child.module.classes.message.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;
import cn.com.minovio.child.widget.contacts.utils.CharacterParser;
import cn.com.minovio.child.widget.contacts.wight.SideBar;
import cn.com.minovio.child.widget.listview.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageContactFragment extends RefreshableFragment {

	private List<JSONullableObject> list, searchList;
	private EditText searchEdit;

	private TextView classesTxt;
	private StickyListHeadersListView classmateList;
	/**
	 * The adapter clears this when a student row is tapped and sets it again on popup dismiss or
	 * failure, and it is set again here on resume. While it is false, further parent lookups are
	 * ignored.
	 */
	public static boolean isClickable = true;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	private SideBar sideBar;
	private TextView mDialog,schoolTextView;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */

	private MyComparator myComparator;
	private View view;
	private MessageContactFragmentAdapter adapter;
	
	
	/**
	 * Section labels collected from teachers and students. The set collapses duplicates, so each
	 * label appears once in the sidebar.
	 */
	private Set<String> letters=new HashSet<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(getLayoutId(), container, false);
		characterParser = CharacterParser.getInstance();
		myComparator = new MyComparator();
		classmateList = (StickyListHeadersListView) view
				.findViewById(R.id.classmate_list);
		searchEdit = (EditText) view.findViewById(R.id.search_edit_txt);

		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		mDialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(mDialog);
		// The header carries the class name and the school directory link, and it scrolls with the
		// list.
		View headerView = inflater.inflate(
				R.layout.layout_head_message_contact_person, null);
		classesTxt = (TextView) headerView.findViewById(R.id.class_name);
		classesTxt.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
			}
		});

		schoolTextView = (TextView) headerView.findViewById(R.id.school_contact);
		schoolTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageContactFragment.this.startActivity(new Intent(getActivity(),SchoolDirectoryActivity.class));
				
			}
		});
		
		// Only non-parent users see the school directory link.
		if(Session.getInstance().isParents())
		{
			schoolTextView.setVisibility(View.GONE);
		}else{
			schoolTextView.setVisibility(View.VISIBLE);
		}
		
		
		classesTxt.setText(Session.getInstance().getClassesName());

		classmateList.addHeaderView(headerView);
		searchList = new ArrayList<JSONullableObject>();

		return view;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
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

				try {
					// Matching is a substring test on the trimmed query. An empty query matches
					// every row, because contains("") is true, so clearing the box restores the
					// full list. If text changes before data or the adapter exist, the exception
					// is caught and printed.
					temp = searchEdit.getText().toString();
					searchList.clear();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getString("name").contains(temp.trim()))
							searchList.add(list.get(i));
					}
					// The adapter now shows searchList itself, which is cleared and refilled on
					// the next edit.
					adapter.setList(searchList);
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		/**
		 * 设置右侧触摸监听
		 */
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter == null) {
					return;
				}
				// Only the first character of the touched label is used. For the teacher label
				// this is '教', which matches the first character of each teacher row's letter. A
				// result of -1, meaning no row has that label, leaves the list where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					classmateList.setSelection(position);
				}
			}
		});
		sideBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_message_contact;
	}

	@Override
	protected String getPath() {
		// Requests the first page of up to 100 teachers for the session's class.
		return URLUtils.url(
				"/teacher",
				"page", "0",
				"rows", "100",
				"classesId", Session.getInstance().getClassesId());
	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		list = JSONUtils.nullableList(bs);
		for (int i = 0; i < list.size(); i++) {
			// Every teacher gets the same label, so they share a single sticky header.
			list.get(i).putString("letter","教师");
			
			letters.add("教师");
		}
		HttpAsyncTask task = new HttpAsyncTask(context);
		task.setPath("/student");
		task.addParameter("page", "0");
		task.addParameter("rows", "100");
		task.addParameter("isOn", "true");
		task.addParameter("classesId", Session.getInstance().getClassesId());
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] bs) {
				Log.v("bs", new String(bs));
				List<JSONullableObject> listStudent = JSONUtils.nullableList(bs);
				for (int j = 0; j < listStudent.size(); j++) {
					// The name's pinyin spelling is reduced to its first character in upper case.
					// For example, a spelling starting "zhang" gives "Z".
					String s = characterParser.getSelling(listStudent.get(j)
							.getString("name")).substring(0, 1).toUpperCase();
					// Initials outside A–Z, such as digits or symbols, are filed under the teacher
					// label instead.
					if (s.matches("[A-Z]")) {
						listStudent.get(j).putString("letter", s);
						letters.add(s);
					} else{
						listStudent.get(j).putString("letter", "教师");
						letters.add("教师");
					}

				}
				
				List<String> listLetter =new ArrayList<String>(letters);
				
				// Puts "教师" first and "@" last, with other labels in string order. For example,
				// {"Z","教师","A"} sorts to ["教师","A","Z"].
				Collections.sort(listLetter, new Comparator<String>() {

					@Override
					public int compare(String lhs, String rhs) {
						if(lhs.equals("@")||rhs.equals("教师"))
						{
							return 1;
						}else if(lhs.equals("教师")||rhs.equals("@"))
						{
							return -1;
						}else
						   return lhs.compareTo(rhs);
					}
				});
				
				String[] ss=(String[]) listLetter.toArray(new String[listLetter.size()]);
				sideBar.setLetter(ss);
				 // The redraw is posted to the looper of the thread that created the Handler, so
				 // the sidebar repaints after its new letters are set.
				 new Handler().post(new Runnable() {

					@Override
					public void run() {
						
						sideBar.invalidate();
					}
				});
				
				// Collections.sort is stable, so students with the same letter keep the order the
				// server returned.
				Collections.sort(listStudent, myComparator);
				// Teachers are already in list, so they stay ahead of all students.
				list.addAll(listStudent);
				// If the fragment has been detached before the response arrives, no adapter is
				// created.
				if (getActivity() != null) {
					adapter = new MessageContactFragmentAdapter(getActivity());
					adapter.setList(list);
					classmateList.setAdapter(adapter);
				}
			}
			@Override
			public void failure(int statusCode, byte[] bs) {

			}
		});

	}

	@Override
	protected int getTitleId() {
		return R.string.classmate;
	}
	@Override
	public void onResume() {
		super.onResume();
		isClickable = true;
	}
}
