package cn.com.minovio.child.module.school.source.upload;

import cn.com.minovio.child.module.classes.course.resource.upload.ImageGridActivity;

/**
 * 选择本地视频上传（校级资源）
 * 列出媒体库中的视频，点击后在 EventBus 上以 tag "cn.com.minovio.child.upload_video_school" 发出 VideoEntity 并关闭
 */
public class SchoolImageGridActivity extends ImageGridActivity {
	public static final String TAG_VIDEO = "cn.com.minovio.child.upload_video_school";

	@Override
	protected String getVideoTag() {
		return TAG_VIDEO;
	}
}
