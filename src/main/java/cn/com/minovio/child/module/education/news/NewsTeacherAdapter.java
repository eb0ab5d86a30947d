/*
 * A NewsGridAdapter with its module fixed to "news_education" and nothing else changed.
 */
package cn.com.minovio.child.module.education.news;

import android.content.Context;

/**
 * 名师风采宫格（教育资讯type=3）
 */
public class NewsTeacherAdapter extends NewsGridAdapter {

	public NewsTeacherAdapter(Context context) {
		super(context, "news_education");
	}
}
