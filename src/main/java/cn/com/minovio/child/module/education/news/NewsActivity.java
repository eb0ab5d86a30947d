/*
 * Builds the news list request URL for list screens. A subclass gives the news type and an
 * education type that picks the base REST address.
 */
package cn.com.minovio.child.module.education.news;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.util.URLUtils;

public abstract class NewsActivity extends RefreshableListActivity  {

    protected abstract int getEducationType();
    protected abstract int getType();

	public String url() {
        // Education type 1 uses getRestUrl() and any other value uses getEducationRestUrl(). Both
        // append "/news" with educationId set to the education code and type set to getType().
        if(getEducationType()==1)
            return URLUtils.url(ChildApplication.education.getRestUrl()+"/news", "educationId", ChildApplication.education.getCode(),"type",Integer.toString(getType()));
        else
            return URLUtils.url(ChildApplication.education.getEducationRestUrl()+"/news", "educationId", ChildApplication.education.getCode(),"type",Integer.toString(getType()));

	}
}
