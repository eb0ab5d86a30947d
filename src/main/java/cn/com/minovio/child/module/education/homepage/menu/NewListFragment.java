/*
 * Shows a list screen headed by a title, a module label and a description, all given as strings to
 * the constructor. The three strings are written to the saved state bundle and read back in
 * onCreate, so a recreated fragment keeps them. Once the parent class builds the view, the strings
 * are copied into three text views.
 */
package cn.com.minovio.child.module.education.homepage.menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;

@SuppressLint("ValidFragment")
public class NewListFragment extends RefreshableListFragment {
	private   AbstractAdapter adapter;
	private String description;
	private String title;
	private TextView tv_description,tv_module,text;
	private String module;

	public NewListFragment() {
	}

	public NewListFragment(String title,String description,String module) {
		super();
		this.title=title;
		this.description=description;
		this.module=module;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is null on first creation, so the constructor's values stay in place.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			description = savedInstanceState.getString("description");
			module = savedInstanceState.getString("module");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate, or the restored fields come back null.
		outState.putString("title", title);
		outState.putString("description", description);
		outState.putString("module", module);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v= super.onCreateView(inflater, container, savedInstanceState);
		// If the view from the parent lacks any of these ids, the lookup yields null and the
		// following setText throws.
		tv_description=(TextView) v.findViewById(R.id.tv_text);
		text=(TextView) v.findViewById(R.id.title);
		tv_module=(TextView) v.findViewById(R.id.module);
		text.setText(title);
		tv_module.setText(module);
		tv_description.setText(description);
		return v;
	}

	@Override
	protected AbstractAdapter getAdapter() {
		if(adapter==null){
		}
		return adapter;
	}
	@Override
	protected int getListId() {
		return R.id.ptv_list;
	}
	@Override
	protected String url() {
		return null;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_new_list;
	}
}
