package cn.com.minovio.child.model.file;

/**
 * 上传附件（POST /attachment 返回的 data 项）
 */
public class Attachment {

	private String attachmentId;

	public String getAttachmentId() {
		return attachmentId;
	}
}
