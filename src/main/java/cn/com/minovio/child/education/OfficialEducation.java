package cn.com.minovio.child.education;

import cn.com.minovio.child.HttpAsyncTask;

/**
 * 官方教育部门
 */
public abstract class OfficialEducation implements Education {

    /**
     * The derived fields below are concatenated during static initialization, so reassigning URL
     * later does not change them.
     */
    public static String URL = System.getProperty("child.server", "http://service.example");

    /**
     * Static fields initialize in textual order, so anything built from URL must stay declared
     * below it.
     */
    private static String URL_ROOT = URL + "/child_spring";
    private static String URL_EDUCATION_ROOT = URL + "/child_spring_education";

    public static String CHILD_SPRING_IMGURL=System.getProperty("child.images", "http://images.example");

    public static String CHILD_SPRING_EDUCATION_IMGURL=System.getProperty("child.education.images", "http://education-images.example");

    /**
     * The file and rest image bases hang off the images property, not off URL.
     */
    public static String CHILD_SPRING_FILE_IMGURL=CHILD_SPRING_IMGURL+"/file";

    public static String CHILD_SPRING_EDUCATION_FILE_IMGURL=CHILD_SPRING_EDUCATION_IMGURL+"/file";

    public static String CHILD_SPRING_REST_IMGURL=CHILD_SPRING_IMGURL+"/rest";

    public static String CHILD_SPRING_EDUCATION_REST_IMGURL=CHILD_SPRING_EDUCATION_IMGURL+"/rest";

    /**
     * Built from URL_ROOT and URL_EDUCATION_ROOT at class load; getRestUrl and getFileUrl return
     * these exact values.
     */
    public static String URL_REST = URL_ROOT + "/rest";
    public static String URL_FILE = URL_ROOT + "/file";
    public static String URL_EDUCATION_REST = URL_EDUCATION_ROOT + "/rest";
    public static String URL_EDUCATION_FILE = URL_EDUCATION_ROOT + "/file";
    /**
     * Returned by getUcloud; it is built on the images base, not the service base.
     */
    private static String URL_UCLOUD = CHILD_SPRING_IMGURL+"/file/47";
    public static String URL_UCLOUD_SUFFIX = "?x-oss-process=image/resize,w_200";

    public static String URL_VOLUNTARY = URL + "/newchild/college";
    /**
     * Holds the same four values that addVoluntaryCommonParameters adds one by one, so a change to
     * one must be made in the other.
     */
    public static String URL_VOLUNTARY_COMMON_PARAMS = "?_appid=gaokao&_platform=Android&_vcode=270&_vinterface=1";
    public static String URL_VOLUNTARY_GET_SCH_INTRO = URL_VOLUNTARY + "/schools/getSchIntro";
    public static String URL_VOLUNTARY_COLLECTIONS = URL_VOLUNTARY+"/collections";
    public static String URL_VOLUNTARY_GET_ENROLL_LIST = URL_VOLUNTARY+ "/schools/getEnrollList";
    public static String URL_VOLUNTARY_GET_SCH_MAJOR_LIST = URL_VOLUNTARY + "/schools/getSchMajorList";
    public static String URL_VOLUNTARY_GET_MAJOR_LIST = URL_VOLUNTARY + "/major/getList";
    public static String URL_VOLUNTARY_GET_SCH_PICS = URL_VOLUNTARY + "/schools/getSchPics";
    public static String URL_VOLUNTARY_NEWS = URL_VOLUNTARY+"/news";
    public static String URL_VOLUNTARY_GET_MAJOR_INFO = URL_VOLUNTARY+"/major/getMajorInfo";
    public static String URL_VOLUNTARY_GET_MAJOR_SCH_LIST = URL_VOLUNTARY+"/major/getMajorSchList";
    /**
     * Both of these resolve to the same collections address as URL_VOLUNTARY_COLLECTIONS.
     */
    public static String URL_VOLUNTARY_GET_SCH_COLLECTIONS = URL_VOLUNTARY+"/collections";
    public static String URL_VOLUNTARY_GET_MAJOR_COLLECTIONS = URL_VOLUNTARY+"/collections";


    /**
     * The score bases and URL_SIGN_DETAIL end with a slash, unlike the other addresses here, so
     * anything appended must not start with one.
     */
    public static String URL_SCORE_STUDENT = URL + "/courseScore/api/score/student/";

    public static String URL_SCORE_TEACHER = URL + "/courseScore/api/score/teacher/";

    public static String URL_SIGN_CARD = URL + "/clock/stats";

    public static String URL_SIGN_DETAIL = URL+"/clock/student/";

    @Override
    public String getRootUrl() {
        return URL_ROOT;
    }

    @Override
    public String getRestUrl() {
        return URL_REST;
    }

    @Override
    public String getFileUrl() {
        return URL_FILE;
    }

    @Override
    public String getEducationRootUrl() {
        return URL_EDUCATION_ROOT;
    }

    @Override
    public String getEducationRestUrl() {
        return URL_EDUCATION_REST;
    }

    @Override
    public String getEducationFileUrl() {
        return URL_EDUCATION_FILE;
    }

    @Override
    public String getCopyrightUrl() {
        return getEducationRootUrl() + "/education/" + getCode() + "/copyright.html";
    }

    @Override
    public String getAgreementUrl() {
        return getEducationRootUrl() + "/education/" + getCode() + "/agreement.html";
    }

    @Override
    public String getInstallQrcodeUrl() {
        return getEducationRootUrl() + "/education/" + getCode() + "/install_qrcode.png";
    }

    @Override
    public String getInstallUrl() {
        return getEducationRootUrl() + "/education/" + getCode() + "/install.html";
    }

    @Override
    public String getServiceUrl() {
        // Returns the bare service base, without the /child_spring path.
        return URL;
    }

    @Override
    public String getUcloud() {
        return URL_UCLOUD;
    }


    /**
     * Adds to the given task, as separate parameters, the same values carried in the
     * URL_VOLUNTARY_COMMON_PARAMS query string.
     */
    public static void addVoluntaryCommonParameters(HttpAsyncTask task){
        task.addParameter("_appid","gaokao");
        task.addParameter("_platform","Android");
        task.addParameter("_vcode","270");
        task.addParameter("_vinterface","1");
    }
}
