package cn.com.minovio.child.module.classes.voluntary.utils;

import android.content.Context;
import android.util.SparseArray;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Static source of default filter options for a school search, each given as a JSONullableObject
 * with one property. Fixed region, school type and search-condition arrays are turned into fresh
 * lists on each call. The two search conditions, batch and school level, get their own option
 * lists through getDefaultSearchTwoList. Undergraduate ("bk") and junior-college ("zk") major
 * categories are fetched asynchronously and cached in static fields. Their getters return null
 * until a fetch has succeeded.
 */
public class DefaultSearchList {

    /*地区*/
    private static String[] locations = new String[]{
            "不限", "安徽", "北京", "重庆", "福建", "甘肃", "广东", "广西", "贵州", "海南", "河北", "河南",
            "黑龙江", "湖北", "湖南", "吉林", "江苏", "江西", "辽宁", "内蒙古", "宁夏", "青海", "山东",
            "山西", "陕西", "上海", "四川", "天津", "西藏", "新疆", "云南", "浙江"
    };
    /*类型*/
    private static String[] types = new String[]{
            "不限", "工科", "语言", "综合", "医药", "体育", "财经", "艺术", "民族", "师范", "林业", "农业",
            "政法", "军事", "党政"
    };
    /*搜索*/
    private static String[] search = new String[]{
            "批次", "学校级别"
    };
    /*搜索一*/
    private static String[] search_one = new String[]{
            "不限", "本科第一批", "本科第二批", "专科第一批", "专科第二批"
    };
    /*搜索二*/
    private static String[] search_two = new String[]{
            "不限", "985", "211", "普通院校"
    };
    /*批次与学校级别的选项集合*/
    private static SparseArray<String[]> listStr = new SparseArray<>();

    static {
        // The keys match positions in the search array: 0 is the batch ("批次") options and 1 is the
        // school-level ("学校级别") options.
        listStr.put(1, search_two);
        listStr.put(0, search_one);
    }

    /*获取搜索条件*/
    public static String[] getSearch() {
        return search;
    }

    /*获取默认地区列表*/
    public static List<JSONullableObject> getDefaultLocationList() {
        // A new list is built on each call; each region becomes a Gson object re-parsed as
        // JSONullableObject, so the first entry is {"loc_name":"不限"}.
        List<JSONullableObject> list = new ArrayList<>();
        for (int i = 0; i < locations.length; i++) {
            JsonObject obj = new JsonObject();
            obj.addProperty("loc_name", locations[i]);
            JSONullableObject json = new JSONullableObject(obj.toString());
            list.add(json);
        }
        return list;
    }

    /*获取默认院校类型列表*/
    public static List<JSONullableObject> getDefaultTypesList() {
        List<JSONullableObject> list = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            JsonObject obj = new JsonObject();
            // The same shape as the region list, with the key "type_name".
            obj.addProperty("type_name", types[i]);
            JSONullableObject json = new JSONullableObject(obj.toString());
            list.add(json);
        }
        return list;
    }

    /*获取批次或学校级别列表*/
    public static List<JSONullableObject> getDefaultSearchList() {
        List<JSONullableObject> list = new ArrayList<>();
        for (int i = 0; i < search.length; i++) {
            JsonObject obj = new JsonObject();
            // Gives two entries keyed "search_name", in the same order as the keys in listStr.
            obj.addProperty("search_name", search[i]);
            JSONullableObject json = new JSONullableObject(obj.toString());
            list.add(json);
        }
        return list;
    }

    public static List<JSONullableObject> getDefaultSearchTwoList(int index) {
        List<JSONullableObject> list = new ArrayList<>();
        // Only index 0 or 1 is mapped; any other index gets null from the SparseArray, and the
        // length read then throws NullPointerException.
        String[] temp = listStr.get(index);
        for (int i = 0; i < listStr.get(index).length; i++) {
            JsonObject obj = new JsonObject();
            obj.addProperty("search_name", temp[i]);
            JSONullableObject json = new JSONullableObject(obj.toString());
            list.add(json);

        }
        return list;
    }

    /*静态本科集合*/
    private static List<JSONullableObject> bkMajorList;
    /*静态专科集合*/
    private static List<JSONullableObject> zkMajorList;

    /*本科专业类别列表*/
    public static void setDefaultBkMajorList(Context ctx) {
        // The request runs asynchronously, so this method returns before bkMajorList is filled,
        // and getDefaultBkMajorList can still return null just after.
        HttpAsyncTask task = new HttpAsyncTask(ctx);
        task.setUrl(VoluntaryUrlUtils.getMajor_List());
        task.addParameter("diploma", "bk");
        task.get(new HttpAsyncTask.Callback() {

            @Override
            public void success(int status_code, byte[] response) {

                JSONullableObject data = new JSONullableObject(response);
                // A response whose string form is "null" leaves the earlier cache untouched.
                if (!"null".equals("" + data.toString())) {
                    // Each successful response builds a new list that replaces the cache. Its
                    // first entry is a "不限" category whose childs field holds the string "[]",
                    // followed by the entries of "data".
                    bkMajorList = new ArrayList<>();
                    JSONullableObject json = new JSONullableObject("{\"majorCate\":\"不限\",\"childs\":\"[]\"}");
                    bkMajorList.add(json);
                    List<JSONullableObject> list = data.getList("data");
                    bkMajorList.addAll(list);
                }
            }

            // Failures are ignored, so the cache keeps its previous value, or null if no fetch has
            // succeeded.
            @Override
            public void failure(int status_code, byte[] response) {

            }
        });

    }

    /*专科专业类别列表*/
    public static void setDefaultZkMajorList(Context ctx) {
        HttpAsyncTask task = new HttpAsyncTask(ctx);
        task.setUrl(VoluntaryUrlUtils.getMajor_List());
        // Same request and caching as the undergraduate list, but asks for diploma "zk" and fills
        // zkMajorList.
        task.addParameter("diploma", "zk");
        task.get(new HttpAsyncTask.Callback() {

            @Override
            public void success(int status_code, byte[] response) {

                JSONullableObject data = new JSONullableObject(response);
                if (!"null".equals("" + data.toString())) {
                    zkMajorList = new ArrayList<>();
                    JSONullableObject json = new JSONullableObject("{\"majorCate\":\"不限\",\"childs\":\"[]\"}");
                    zkMajorList.add(json);
                    List<JSONullableObject> list = data.getList("data");
                    zkMajorList.addAll(list);
                }
            }

            @Override
            public void failure(int status_code, byte[] response) {

            }
        });
    }

    /**
     * Returns the shared cached list itself rather than a copy, or null before the first
     * successful fetch.
     */
    public static List<JSONullableObject> getDefaultBkMajorList() {
        if (bkMajorList != null) {
            return bkMajorList;
        }
        return null;
    }

    /**
     * Returns the shared cached list, or null before a successful "zk" fetch.
     */
    public static List<JSONullableObject> getDefaultZkMajorList() {
        if (zkMajorList != null) {
            return zkMajorList;
        }
        return null;
    }


}
