/*
 * Builds the query URL for the resourceAttachment REST endpoint. The base address comes from the
 * application's education config. Filters are read from the shared ResSearchWords singleton, so
 * they must be set before calling getUrls. The assembled parameter map is handed to URLUtils.url.
 */
package cn.com.minovio.child.module.school.source.utils;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

public class ResUrlUtils {

	/**
	 * type must not be null, because equals is called on it directly.
	 */
	public static String getUrls(String type) {
		String restUrl = ChildApplication.education.getRestUrl() + "/resourceAttachment";
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("type", type);
		// For "classes", the session's class id and the selected course id are both sent. For
		// "course", only the course id is sent. Any other type sends neither.
		if (type.equals("classes")) {
			paramMap.put("classesId", Session.getInstance().getClassesId());
			paramMap.put("courseId", ResSearchWords.getInstance().getCourseId());
		}
		if (type.equals("course")) {
			paramMap.put("courseId", ResSearchWords.getInstance().getCourseId());
		}
		// Each optional filter is added only when non-null, so an unset filter is left out of the
		// query instead of being sent empty.
		if (ResSearchWords.getInstance().getGrade() != null) {
			paramMap.put("grade", ResSearchWords.getInstance().getGrade());
		}
		if (ResSearchWords.getInstance().getContentType() != null) {
			paramMap.put("contentType", ResSearchWords.getInstance().getContentType());
		}
		if (ResSearchWords.getInstance().getTags() != null) {
			paramMap.put("tags", ResSearchWords.getInstance().getTags());
		}
		if (ResSearchWords.getInstance().getState() != null) {
			paramMap.put("state", ResSearchWords.getInstance().getState());
		}
		if (ResSearchWords.getInstance().getFrom() != null) {
			paramMap.put("from", ResSearchWords.getInstance().getFrom());
		}

		return URLUtils.url(restUrl, paramMap);

	}
}
