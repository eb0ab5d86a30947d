/*
 * Loads the user's favorites from /favorite and splits them into three lists, news, notices and
 * weibo, each shown by its own adapter in its own ListView. ok receives the whole reply, filters
 * it by moduleName and replaces all three adapters on every load.
 */
package cn.com.minovio.child.module.user.favorite;

import android.widget.ListView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：新闻、通知、微博
 */
public class FavoriteActivity extends RefreshableActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_favorite;
	}

	@Override
	protected int getTitleId() {
		return R.string.favorite;
	}

	@Override
	protected String getPath() {
		return "/favorite";
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		refresh(); // back from an item's page, where it may have been taken back
	}

	@Override
	protected void ok(byte[] data, boolean more) {
		String[] modules = { "news", "notice", "weibo" };
		int[] ids = { R.id.news_list, R.id.notice_list, R.id.weibo_list };
		// Fresh adapters are made on every load, so nothing from a previous result carries over.
		AbstractAdapter[] adapters = { new NewsAdapter(this, 0, this), new NoticeAdapter(this, 0), new WeiboAdapter(this, 0) };
		List<JSONullableObject> all = JSONUtils.nullableList(data);
		for (int i = 0; i < modules.length; i++) {
			List<JSONullableObject> list = new ArrayList<JSONullableObject>();
			for (JSONullableObject object : all) {
				// A record goes to each list whose key appears anywhere in its moduleName, so one
				// record can land in more than one list, and a record that matches none is not
				// shown.
				if (object.getString("moduleName").contains(modules[i])) {
					list.add(object);
				}
			}
			adapters[i].setList(list);
			((ListView) findViewById(ids[i])).setAdapter(adapters[i]);
		}
	}
}
