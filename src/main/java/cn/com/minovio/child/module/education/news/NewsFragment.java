/*
 * Base for news list fragments. url() targets the education REST "/news" endpoint, filtered by
 * education code and the subclass's type.
 */
package cn.com.minovio.child.module.education.news;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.util.URLUtils;

public abstract class NewsFragment extends RefreshableListFragment {

	public String url() {
		return URLUtils.url(ChildApplication.education.getEducationRestUrl()+"/news", "educationId", ChildApplication.education.getCode(),"type",Integer.toString(getType()));
	}
	protected abstract int getType();
}
