/*
 * Lists the school resources in one folder level and uploads files into that folder. The list URL
 * comes from the "URL" extra, or the default school URL when that extra is absent. The upload
 * button opens SchoolUploadDailogActivity, and the picked files come back as EventBus events
 * handled by uploadFile(List) or uploadVideo. Each upload is saved as a SchoolUploadBean row,
 * POSTed as multipart to /attachment, and reported on a progress tag. notificationUploaded then
 * registers the new attachment id with /resourceAttachment/school and, on success, posts an event
 * that makes refreshList reload the list. The activity registers on EventBus in onCreate and
 * unregisters in onDestroy.
 */
package cn.com.minovio.child.module.school.source;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.chat.domain.VideoEntity;
import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.model.classes.classmate.upload.SchoolUploadBean;
import cn.com.minovio.child.model.file.Attachment;
import cn.com.minovio.child.model.response.JsonArrayResponse;
import cn.com.minovio.child.module.classes.course.resource.upload.UploadThreadHandler;
import cn.com.minovio.child.module.school.source.adapter.SchoolResDetailAdapter;
import cn.com.minovio.child.module.school.source.upload.SchoolUploadDailogActivity;
import cn.com.minovio.child.module.school.source.utils.ResUrlUtils;
import cn.com.minovio.child.net.NetUploadUtil;
import cn.com.minovio.child.util.HttpUtils;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SchoolResDetailActivity extends RefreshableListActivity {

    private TextView right;
    private ImageView resourseDownloadImg, resourseUploadImg;
    private AbstractAdapter adapter;
    private SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds the handler of the most recently started upload. Each upload's own handler is also
     * kept in the application's upload map under its uuid.
     */
    private HttpHandler httpHandler;
    /**
     * The folder this screen shows. It is an empty string at the top level, so the equals checks
     * in the subscribers always have a non-null receiver.
     */
    private String attachmentId;
    /**
     * Static, so it is shared by every instance of this screen that is open at the same time.
     */
    private static String uploadTo; // 点了上传的那一层（文件夹），只有它接收选好的文件
    @Override
    protected String getTitleText() {
        return getIntent().getStringExtra("title");
    }
    @Override
    protected AbstractAdapter getAdapter() {
        if (adapter == null)
            adapter = new SchoolResDetailAdapter(getContext(),this);
        return adapter;
    }


    @Override
    protected int getListId() {
        return R.id.list;
    }

    @Override
    protected String url() {
        String Url = getIntent().getStringExtra("URL");
        if(Url==null){
            Url = ResUrlUtils.getUrls("school");
        }
        return Url;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_school_res_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any upload event can arrive, and it is matched by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        if(getIntent().getStringExtra("attachmentId")!=null){
            attachmentId = getIntent().getStringExtra("attachmentId");
        }else{
            attachmentId ="";
        }
        resourseDownloadImg = (ImageView) findViewById(R.id.resourse_download_img);
        resourseUploadImg = (ImageView) findViewById(R.id.resourse_upload_img);
        resourseUploadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this folder as the target before the picker opens, so only this instance
                // accepts the files that come back.
                uploadTo = attachmentId;
                Intent i = new Intent(v.getContext(), SchoolUploadDailogActivity.class);
                i.putExtra("type", 1);
                startActivity(i);

            }
        });
        resourseDownloadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // DownLoadedActivity forwards this "type" value to every page it creates.
                i.putExtra("type", "school");
                i.setClass(v.getContext(),DownLoadedActivity.class);
                startActivity(i);

            }
        });

    }
    /**
     * 上传图片
     *
     * @param fileList
     */
    @Subscriber(tag = "cn.com.minovio.child.component.CaptureImageActivity_upload_school")
    public void uploadFile(List<File> fileList) {
        // Each stacked instance for a different folder gets this event too, and all except the one
        // whose folder started the upload return here.
        if (!attachmentId.equals(uploadTo)) return;

        Date date = new Date(System.currentTimeMillis());
        // One timestamp of the form yyyy-MM-dd is shared by every file in the batch.
        final String time = sdformat.format(date);

        for (File f : fileList) {
            final SchoolUploadBean UploadBean = new SchoolUploadBean();
            UploadBean.setFileName(f.getName());
            UploadBean.setLocalUrl(f.getPath());
            UploadBean.setType(0);
            UploadBean.setUuid_school(UUID.randomUUID().toString());
            UploadBean.setTime(time);
            // The row is stored with state 2 before sending. The callbacks later set it to 0 on
            // completion or success, or to 1 on failure.
            UploadBean.setState(2);
            ChildApplication.DB.save(UploadBean);

            RequestParams params = new RequestParams();
            // Each file goes in the multipart body under the field name "pic", with a MIME type
            // worked out from the file.
            params.addBodyParameter("pic", f, NetUploadUtil.getMimeType(f));

            uploadFile(params, UploadBean);

        }
    }
    /**
     * 上传视频
     *
     * @param vEntty
     */
    @Subscriber(tag= "cn.com.minovio.child.upload_video_school")
    public void uploadVideo(VideoEntity vEntty){
        if (!attachmentId.equals(uploadTo)) return;

        final SchoolUploadBean UploadBean = new SchoolUploadBean();
        UploadBean.setFileName(vEntty.title);
        UploadBean.setLocalUrl(vEntty.filePath);
        UploadBean.setUuid_school(UUID.randomUUID().toString());
        UploadBean.setType(1);
        UploadBean.setState(2);
        Date date = new Date(System.currentTimeMillis());
        String time = sdformat.format(date);
        UploadBean.setTime(time);
        ChildApplication.DB.save(UploadBean);

        RequestParams params = new RequestParams();
        File file = new File(vEntty.filePath);
        params.addBodyParameter("pic", file, NetUploadUtil.getMimeType(vEntty.filePath));
        // The session cookie goes on the request as a header.
        params.addHeader("Cookie", HttpUtils.getCookie(Session.getInstance().getId()));
        com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
        String url = ChildApplication.education.getRestUrl() + "/attachment?parentAttachmentId="+getIntent().getStringExtra("attachmentId");
        // Without an "attachmentId" extra, the upload goes to the top-level /attachment endpoint
        // instead of under a parent folder.
        if (getIntent().getStringExtra("attachmentId")==null){
            url = ChildApplication.education.getRestUrl() + "/attachment?";
        }
        // The callback needs the handler, but send returns it only after the callback object
        // exists, so a one-element array lets the anonymous class read it later.
        final HttpHandler[] sentHandler = new HttpHandler[1];
        httpHandler = sentHandler[0] = http.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (isUploading){
                    UploadThreadHandler uthandler = new UploadThreadHandler();
                    uthandler.setHandler(sentHandler[0]);
                    uthandler.setUuid(UploadBean.getUuid_school());
                    // The percent is truncated: 512 of 1024 bytes gives 50, and 1023 of 1024 gives
                    // 99.
                    uthandler.setPercent((int)(current/(double)(total*1.0) * 100));
                    // When all bytes are sent, the stored row is looked up by uuid and marked 0
                    // before the server has replied.
                    if (total==current) {
                        List<SchoolUploadBean> list = ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, " uuid_school = '" + UploadBean.getUuid_school() + "'");
                        if (list.size() > 0) {
                            list.get(0).setState(0);
                            ChildApplication.DB.update(list.get(0));
                        }
                    }
                    EventBus.getDefault().post(uthandler,"cn.com.minovio.child.module.classes.course.school_resource_percent");
                }

            }


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Type type = new TypeToken<JsonArrayResponse<Attachment>>() {
                }.getType();
                JsonArrayResponse<Attachment> response = JsonArrayResponse
                        .fromJson(responseInfo.result, type);
                // The first attachment in the response is taken as the one just created, and its
                // id is what gets registered with the school resource list.
                String attachmentId = response.getData().get(0).getAttachmentId();
                notificationUploaded(attachmentId,UploadBean);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed transfer marks the row 1 and leaves its handler in the upload map.
                List<SchoolUploadBean> list = ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, " uuid_school = '" + UploadBean.getUuid_school() + "'");
                if (list.size() > 0) {
                    list.get(0).setState(1);
                    ChildApplication.DB.update(list.get(0));
                }
            }
        });
        // The handler is stored under the upload's uuid, and notificationUploaded removes that
        // entry on success.
        ChildApplication.getUploadMapInstance().put(UploadBean.getUuid_school(),httpHandler);
    }
    /**
     * Sends the multipart upload for one image file already saved as a SchoolUploadBean. It
     * follows the same progress, completion and failure handling as uploadVideo.
     */
    public void uploadFile(RequestParams params, final SchoolUploadBean UploadBean) {
        params.addHeader("Cookie",
                HttpUtils.getCookie(Session.getInstance().getId()));
        com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
        String url = ChildApplication.education.getRestUrl() + "/attachment?parentAttachmentId="+attachmentId;
        // An empty attachmentId means the top-level folder, so the request carries no parent id.
        if (TextUtils.isEmpty(attachmentId)) {
            url = ChildApplication.education.getRestUrl() + "/attachment";
        }
        final HttpHandler[] sentHandler = new HttpHandler[1];
        httpHandler = sentHandler[0] = http.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {

            @Override
            public void onStart() {


            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (isUploading) {
                    UploadThreadHandler uthandler = new UploadThreadHandler();
                    uthandler.setHandler(sentHandler[0]);
                    uthandler.setUuid(UploadBean.getUuid_school());
                    uthandler.setPercent((int) (current / (double) (total * 1.0) * 100));
                    if(total==current) {
                        List<SchoolUploadBean> list = ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, " uuid_school ='" + UploadBean.getUuid_school() + "'");
                        if (list.size() > 0) {
                            list.get(0).setState(0);
                            ChildApplication.DB.update(list.get(0));
                        }
                    }
                    EventBus.getDefault().post(uthandler, "cn.com.minovio.child.module.classes.course.school_resource_percent");
                }

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Type type = new TypeToken<JsonArrayResponse<Attachment>>() {
                }.getType();
                JsonArrayResponse<Attachment> response = JsonArrayResponse
                        .fromJson(responseInfo.result, type);
                final String attachmentId = response.getData().get(0).getAttachmentId();
                notificationUploaded(attachmentId,UploadBean);


            }

            @Override
            public void onFailure(HttpException error, String msg) {
                List<SchoolUploadBean> list = ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, " uuid_school = '" + UploadBean.getUuid_school() + "'");
                if (list.size() > 0) {
                    list.get(0).setState(1);
                    ChildApplication.DB.update(list.get(0));
                }
            }
        });
        ChildApplication.getUploadMapInstance().put(UploadBean.getUuid_school(),httpHandler);
    }
    /**
     * Second step of every upload: registers the new attachment id under
     * /resourceAttachment/school. On success it marks the row 0, drops the handler from the upload
     * map, shows a toast and posts the event that refreshList listens for. On failure it marks the
     * row 1 and shows a failure toast.
     */
    public void notificationUploaded(String attachmentId,final SchoolUploadBean UploadBean){
        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setPath("/resourceAttachment/school");
        task.addParameter("attachmentId", attachmentId);
        task.post(new HttpAsyncTask.Callback() {

            @Override
            public void success(int statusCode, byte[] bs) {
                List<SchoolUploadBean> list = ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, " uuid_school = '" + UploadBean.getUuid_school() + "'");
                if (list.size()>0){
                    list.get(0).setState(0);
                    ChildApplication.DB.update(list.get(0));
                }
                ChildApplication.getUploadMapInstance().remove(UploadBean.getUuid_school());
                Toast.makeText(SchoolResDetailActivity.this,"上传成功",Toast.LENGTH_SHORT).show();
                // Every registered instance of this screen receives this event, so each one
                // reloads its list.
                EventBus.getDefault().post(true,"cn.com.minovio.child.module.school.course.school_resource_upLoad_succeed");
            }

            @Override
            public void failure(int statusCode, byte[] bs) {
                List<SchoolUploadBean> list = ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, " uuid_school = '" + UploadBean.getUuid_school() + "'");
                if (list.size()>0){
                    list.get(0).setState(1);
                    ChildApplication.DB.update(list.get(0));
                }
                Toast.makeText(SchoolResDetailActivity.this,"上传失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the destroyed activity would stay registered and keep receiving upload and
        // refresh events.
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = "cn.com.minovio.child.module.school.course.school_resource_upLoad_succeed")
    public void refreshList(boolean succeed){
        // Reloads the list from url() so the new upload appears.
        refresh();
    }
}
