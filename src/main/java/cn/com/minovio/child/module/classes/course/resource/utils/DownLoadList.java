/*
 * Keeps one process-wide holder for a single download resource string, reached through
 * getInstance.
 */
package cn.com.minovio.child.module.classes.course.resource.utils;

public class DownLoadList  {
    private static DownLoadList downlist=new DownLoadList();
    private String downloadRes=null;
    public static DownLoadList getInstance(){
        return downlist;
    }
    private DownLoadList(){}
    /**
     * Replaces the shared instance with an empty one; references fetched before this call keep the
     * old object and its value.
     */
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
