/*
 * Builds the resource attachment query URL from the REST base URL, a resource type, and whichever
 * filters are currently set in the shared search-word holder and the session.
 */
package cn.com.minovio.child.module.classes.course.resource.utils;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;
import cn.com.minovio.child.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

public class ResUrlUtils {
    // Builds the resource attachment URL from the type and the current search words
    public static String getUrls(String type){
        String baseUrl = ChildApplication.education.getRestUrl() + "/resourceAttachment";
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("type", type);
        // type must not be null, since equals is called on it; only classes and course add an id
        // parameter.
        if(type.equals("classes")){
            paramMap.put("classesId", Session.getInstance().getClassesId());
        }
        if(type.equals("course")){
            paramMap.put("courseId",ResSearchWords.getInstance().getCourseId());
        }
        // Each filter is added only when non-null, so an unset filter is left out of the query
        // rather than sent empty.
        if (ResSearchWords.getInstance().getGrade()!=null){
            paramMap.put("grade", ResSearchWords.getInstance().getGrade());
        }
        if (ResSearchWords.getInstance().getContentType()!=null){
            paramMap.put("contentType", ResSearchWords.getInstance().getContentType());
        }
        if (ResSearchWords.getInstance().getTags()!=null){
            paramMap.put("tags", ResSearchWords.getInstance().getTags());
        }
        if (ResSearchWords.getInstance().getState()!=null){
            paramMap.put("state", ResSearchWords.getInstance().getState());
        }
        if (ResSearchWords.getInstance().getFrom()!=null){
            paramMap.put("from", ResSearchWords.getInstance().getFrom());
        }

        // For example, type course with only a grade set yields the parameters type, courseId and
        // grade; the map is a HashMap, so it keeps no insertion order.
        String url = URLUtils.url(baseUrl, paramMap);
        return url;
    }

}
