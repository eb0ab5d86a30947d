/*
 * Abstract base for the news adapters. It only passes construction and getLayoutInflater through
 * to AbstractAdapter.
 */
package cn.com.minovio.child.module.education.news;

import android.content.Context;
import android.view.LayoutInflater;

import cn.com.minovio.child.AbstractAdapter;

public abstract class NewsAdapter extends AbstractAdapter {

	public NewsAdapter(Context context) {
		super(context);
	}
	
	@Override
	protected LayoutInflater getLayoutInflater() {
		return super.getLayoutInflater();
	}

}
