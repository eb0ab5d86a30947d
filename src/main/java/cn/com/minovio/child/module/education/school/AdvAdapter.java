/*
 * Passes a list of already built views straight to BannerAdapter for the carousel and adds no
 * behaviour of its own.
 */
package cn.com.minovio.child.module.education.school;

import android.view.View;

import cn.com.minovio.child.fragment.BannerAdapter;

import java.util.List;

/**
 * 轮播图片（已准备好的View）
 */
public class AdvAdapter extends BannerAdapter {

	public AdvAdapter(List<View> views) {
		super(views);
	}
}
