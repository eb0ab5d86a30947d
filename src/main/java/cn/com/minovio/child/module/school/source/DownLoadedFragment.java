/*
 * One page of the downloaded-resources list, filtered by file type. Its source is a
 * comma-separated list of keys held by DownLoadList. Each key looks up a JSON string in the app's
 * SharedPreferences and is wrapped as a JSONullableObject. When the "tags" argument is non-null,
 * entries whose attachment content type is not contained in that string are removed. The result is
 * handed to a SchoolDownLoadedAdapter. All of this runs once, in onCreateView.
 */
package cn.com.minovio.child.module.school.source;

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
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.module.school.source.adapter.SchoolDownLoadedAdapter;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownLoadedFragment extends RefreshableFragment {

    private AbstractAdapter adapter;
    private ListView list;
    private List<JSONullableObject> listObj;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_downloaded;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass inflates the view from getLayoutId, and the list view is looked up inside
        // it.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        list = (ListView) v.findViewById(R.id.list);
        listObj = new ArrayList<JSONullableObject>();

        adapter = new SchoolDownLoadedAdapter(getContext());
        list.setAdapter(adapter);
        SharedPreferences sp = Helper.getSharedPreferences(getContext());
        String downloadRes = DownLoadList.getInstance().getDownloadRes();
        // With no recorded downloads, the adapter is left empty and notifyDataSetChanged is not
        // called.
        if (downloadRes != null) {
            if (downloadRes.contains(",")) {
                // For example, "a,b" yields the keys "a" and "b", each of which becomes one list
                // entry.
                String[] keys = downloadRes.split(",");
                for (int i = 0; i < keys.length; i++) {
                    String objectStr = sp.getString(keys[i], null);
                    JSONullableObject obj = new JSONullableObject(objectStr);
                    listObj.add(obj);

                }
            } else {
                String objectStr = sp.getString(downloadRes, null);
                JSONullableObject obj = new JSONullableObject(objectStr);
                listObj.add(obj);
            }
            // A null "tags" value comes from the "全部" tab and keeps every entry.
            if (getArguments().getString("tags") != null) {
                String tags = getArguments().getString("tags");
                Iterator<JSONullableObject> it = listObj.iterator();
                while (it.hasNext()) {
                    JSONullableObject object = it.next();
                    if (object.toString() != null) {
                        String tag = object.getObject("attachment").getString("attachmentContentType");
                        // This is a substring test: with tags "pdf,xls,doc", an item whose type is
                        // "xls" is kept, while one whose type is "video" is removed.
                        if (!tags.contains(tag)) {
                            it.remove();
                        }
                    }
                }
            }
            adapter.setList(listObj);
            adapter.notifyDataSetChanged();// 通知数据改变
        }
        return v;
    }


}
