/*
 * Process-wide singleton that holds one download resource string; destroy swaps in a fresh empty
 * instance, so any reference fetched earlier keeps the old value.
 */
package cn.com.minovio.child.module.school.source.utils;

public class DownLoadList {

	private static DownLoadList downlist = new DownLoadList();
	private String downloadRes = null;
	private DownLoadList() {

	}

	public static DownLoadList getInstance() {
		return downlist;

	}
	public void destroy(){
		downlist=null;
		downlist=new DownLoadList();
	}

	public String getDownloadRes() {
		return downloadRes;
	}

	public void setDownloadRes(String downloadRes) {
		this.downloadRes = downloadRes;
	}

	



}
