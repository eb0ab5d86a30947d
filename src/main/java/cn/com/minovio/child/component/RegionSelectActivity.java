/*
 * Three-column region picker (province, city, county) whose lists come from the education REST
 * service's /region endpoint, given a level and a parent code. Picking a county returns its code
 * and name with result code SELECTED and closes the screen. Each response is filtered so that
 * levels up to the configured education region's depth keep only codes sharing its prefix.
 * Provinces load through refresh(). City and county lists are requested once in onCreate for a
 * fixed parent code and are not reloaded when another province or city is chosen.
 */
package cn.com.minovio.child.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.JSONUtils;

import java.util.Iterator;
import java.util.List;

public class RegionSelectActivity extends RefreshableActivity {
    private RegionSelectAdapter provinceAdapter;
    private RegionSelectAdapter cityAdapter;
    private RegionSelectAdapter countyAdapter;

    public static final int SELECTED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        provinceAdapter = new RegionSelectAdapter(this);
        cityAdapter = new RegionSelectAdapter(this);
        countyAdapter = new RegionSelectAdapter(this);
        ListView provinceListView = (ListView) findViewById(R.id.province);
        ListView cityListView = (ListView) findViewById(R.id.city);
        ListView countyListView = (ListView) findViewById(R.id.county);
        provinceListView.setAdapter(provinceAdapter);
        provinceAdapter.setSelectedPosition(0);
        // Cleared before its request; the county response further down fills it when it arrives.
        countyAdapter.setList(null);
        // Both the city and county requests use the same fixed code and run asynchronously;
        // adapters are attached before data arrives and update through notifyDataSetChanged.
        refreshList(2, "510100", cityAdapter);
        cityListView.setAdapter(cityAdapter);
        cityAdapter.setSelectedPosition(0);

        refreshList(3, "510100", countyAdapter);
        countyListView.setAdapter(countyAdapter);
        countyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only county taps return a result; the province and city lists have no item
                // listener.
                countyAdapter.setSelectedPosition(arg2);
                JSONullableObject object = (JSONullableObject) countyAdapter.getItem(arg2);
                Intent intent = new Intent();
                intent.putExtra("region", object.getString("code"));
                intent.putExtra("name", object.getString("name"));
                setResult(SELECTED, intent);
                RegionSelectActivity.this.finish();
            }
        });
    }

    @Override
    public void refresh() {
        // The top level is requested with an empty parent code.
        refreshList(1, "", provinceAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.region_select;
    }

    @Override
    protected int getTitleId() {
        return R.string.region_select;
    }

    private void refreshList(final int level, String regionCode, final RegionSelectAdapter adapter) {
        HttpAsyncTask task = new HttpAsyncTask(this);

        // Level and parent code are added as request parameters for the /region endpoint.
        task.setUrl(ChildApplication.education.getEducationRestUrl() + "/region");
        task.addParameter("level", Integer.toString(level));
        task.addParameter("code", regionCode);

        task.get(new HttpAsyncTask.Callback() {
            @Override
            public void success(int statusCode, byte[] bs) {
                // Depth comes from trailing zeros, two digits per level: ending in 000000 is level
                // 0, in 0000 level 1, in 00 level 2, otherwise 3. For example 510100 ends in 00
                // but not 0000, so it is level 2.
                String educationRegion = ChildApplication.education.getRegionCode();
                int educationRegionLevel;
                if (educationRegion.endsWith("000000")) {
                    educationRegionLevel = 0;
                } else if (educationRegion.endsWith("0000")) {
                    educationRegionLevel = 1;
                } else if (educationRegion.endsWith("00")) {
                    educationRegionLevel = 2;
                } else {
                    educationRegionLevel = 3;
                }

                List<JSONullableObject> list = JSONUtils.nullableList(bs);

                // Lists at or above the education depth keep only codes whose first level*2 digits
                // match. With 510100, a level 1 list keeps codes starting 51 and level 2 keeps
                // 5101; level 3 is left as is.
                if (level <= educationRegionLevel) {
                    String educationRegionBegin = educationRegion.substring(0, level * 2);
                    // Iterator.remove drops entries during the scan without
                    // ConcurrentModificationException and needs the list from JSONUtils to be
                    // mutable.
                    Iterator<JSONullableObject> it = list.iterator();
                    while (it.hasNext()) {
                        String code = it.next().getString("code");

                        if (!code.substring(0, level * 2).equals(educationRegionBegin)) {
                            it.remove();
                        }
                    }
                }

                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(int statusCode, byte[] bs) {

            }
        });
    }
}
