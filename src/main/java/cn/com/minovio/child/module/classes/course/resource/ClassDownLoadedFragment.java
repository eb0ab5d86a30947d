/*
 * Lists the downloaded resources for one category tab. onCreateView reads the downloaded-resource
 * keys from DownLoadList and loads each key's stored JSON from the app's shared preferences. When
 * the "tags" argument is set, it drops entries whose attachment content type is not in it, then
 * hands the list to the adapter. The fragment relies on its arguments carrying "tags", which
 * ClassDownLoadedActivity sets.
 */
package cn.com.minovio.child.module.classes.course.resource;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.module.classes.course.resource.adapter.ClassesDownLoadedAdapter;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 已完成
 */
@SuppressLint("ValidFragment")
public class ClassDownLoadedFragment extends RefreshableFragment{
	private ListView list;
	private List<JSONullableObject> listObj;
    private AbstractAdapter adapter;
	private RefreshableActivity activity;
    
    /**
     * Used when the framework recreates the fragment; activity then stays null.
     */
    public ClassDownLoadedFragment() {
	}

    public ClassDownLoadedFragment(RefreshableActivity activity) {
		this.activity = activity;
	}
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_downloaded;
    }

    @Override
    public void refresh() {
    	super.refresh();
    }



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v= super.onCreateView(inflater, container, savedInstanceState);
		list = (ListView) v.findViewById(R.id.list);
		listObj = new ArrayList<>();
        adapter=new ClassesDownLoadedAdapter(getContext());
        list.setAdapter(adapter);
        
        Helper.getSharedPreferences(getContext()).edit();
        SharedPreferences sp = Helper.getSharedPreferences(getContext());
        // comma-separated keys of the downloaded resources stored in the preferences
        String downloadRes = DownLoadList.getInstance().getDownloadRes();
        if (downloadRes!= null) {
		// A value without a comma is treated as a single key.
		if (downloadRes.contains(",")) {
			String[] keys = downloadRes.split(",");
			for (int i = 0; i < keys.length; i++) {
				// Each key names a shared-preferences entry whose value is the resource's JSON
				// text; a missing key yields null.
				String objectStr = sp.getString(keys[i], null);
				JSONullableObject	obj	=	new JSONullableObject(objectStr);
				listObj.add(obj);
			}
		} else {
			String objectStr = sp.getString(downloadRes, null);
			JSONullableObject	obj	=	new JSONullableObject(objectStr);
			listObj.add(obj);
			}
		
		// keep only resources whose content type matches this tab
		if (getArguments().getString("tags") != null) {
			String tags = getArguments().getString("tags");
			Iterator<JSONullableObject> it = listObj.iterator();
			while (it.hasNext()) {
				JSONullableObject object =  it.next();
				if (object.toString() != null) {
					String tag = object.getObject("attachment").getString("attachmentContentType");
					if (!tags.contains(tag)) {
						it.remove();
					}
				}
				}
			}
		// The adapter only receives a list when downloads are recorded; otherwise it keeps its
		// initial state.
		adapter.setList(listObj);
		}
		return v;
    }
}
