/*
 * A mutable record for one class resource upload, with a getter and setter for each field and no
 * logic. type and state are plain ints whose codes are listed in the class comment, so callers
 * must compare against those numbers. time is kept as a String, not a number.
 */
package cn.com.minovio.child.model.classes.classmate.upload;

/**
 * 班级课程资源上传记录（FinalDb 表）：type 0 图片、1 视频；state 0 完成、1 失败/暂停、2 上传中
 */
public class UploadBean {

	private int id;
	private String fileName;
	private String localUrl;
	private int type;
	private String uuid;
	private String time;
	private int state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
