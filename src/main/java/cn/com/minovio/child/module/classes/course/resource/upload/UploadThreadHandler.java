/*
 * Carries one upload progress event: the running xUtils HTTP task, the uuid of the upload record
 * it belongs to, and the percentage reached.
 */
package cn.com.minovio.child.module.classes.course.resource.upload;

import com.lidroid.xutils.http.HttpHandler;

/**
 * 上传进度事件：上传任务、上传记录的 uuid、进度百分比
 */
public class UploadThreadHandler {

	private HttpHandler<String> handler;
	private String uuid;
	private int percent;

	public HttpHandler<String> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<String> handler) {
		this.handler = handler;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
}
