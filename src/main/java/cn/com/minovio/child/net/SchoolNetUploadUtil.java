/*
 * Uploads a local file to the server's attachment endpoint and registers the returned attachment
 * as a school resource. uploadVideo and uploadFile store the SchoolUploadBean as sending, post a
 * multipart request with the session cookie, and put the xUtils handler in the application's
 * upload map under uuid_school. Progress events go out on EventBus under the school percent tag. A
 * parsed success response hands the first attachment id to notificationUploaded, whose reply fixes
 * the stored state. Rows are always located by the uuid_school column, and both uploads write to
 * the shared httpHandler field.
 */
package cn.com.minovio.child.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.model.classes.classmate.upload.SchoolUploadBean;
import cn.com.minovio.child.model.file.Attachment;
import cn.com.minovio.child.model.response.JsonArrayResponse;
import cn.com.minovio.child.module.classes.course.resource.upload.UploadThreadHandler;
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
import java.util.Locale;

import org.simple.eventbus.EventBus;

@SuppressLint("SimpleDateFormat")
public class SchoolNetUploadUtil {
	
	   /**
	    * Overwritten by every upload call; progress events carry whatever handler it holds when
	    * the callback runs.
	    */
	   private HttpHandler<String> httpHandler;
	   /**
	    * Gives the upload day without a time part, saved on the bean before the request starts.
	    */
	   private SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Returns as soon as the request is queued; state changes and events come later from the
	 * callbacks. Transport failure here shows no toast, unlike uploadFile.
	 */
	public void uploadVideo(final SchoolUploadBean uploadBean,Context context){
		
		// Stored state 2 marks the row as in progress before any bytes are sent.
		uploadBean.setState(2);
		
		Date date = new Date(System.currentTimeMillis());
		String time = sdformat.format(date);
		
		uploadBean.setTime(time);
		
		ChildApplication.DB.update(uploadBean);
		final Context mContext = context;
		
		final RequestParams params = new RequestParams();
		// The file travels in the "pic" part, typed by the retriever's reading of the path string.
		params.addBodyParameter("pic", new File(uploadBean.getLocalUrl()),getMimeType(uploadBean.getLocalUrl()));
		params.addHeader("Cookie", HttpUtils.getCookie(Session.getInstance().getId()));
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
		httpHandler = http.send(HttpRequest.HttpMethod.POST,
				ChildApplication.education.getRestUrl() + "/attachment",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						if (isUploading) {

							UploadThreadHandler uthandler = new UploadThreadHandler();
							uthandler.setHandler(httpHandler);
							uthandler.setUuid(uploadBean.getUuid_school());
							// Truncated percent: 750 bytes of 1000 gives 750 / 1000.0 * 100 =
							// 75.0, posted as 75.
							uthandler.setPercent((int)(current / (total * 1.0) * 100));

							 // When all bytes have been sent, the row gets state 0 before the
							 // server has replied or the registration has run.
							 if(total == current){
								 
								 // Looks the row up by uuid_school and updates just the first
								 // match; an empty result writes nothing.
								 List<SchoolUploadBean> list = ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, "uuid_school ='"+uploadBean.getUuid_school()+"'");
									
									if(list.size() > 0){
										list.get(0).setState(0);
										ChildApplication.DB.update(list.get(0));
									}
							 }
							// Tagged with the school percent topic, which differs from the class
							// upload's tag, so the two progress streams reach separate
							// subscribers.
							EventBus.getDefault().post(
									uthandler,
									"cn.com.minovio.child.module.classes.course.school_resource_percent");

						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// TypeToken keeps the generic Attachment argument so Gson can deserialize
						// the typed data list.
						Type type = new TypeToken<JsonArrayResponse<Attachment>>() {
						}.getType();

						JsonArrayResponse<Attachment> response = JsonArrayResponse
								.fromJson(responseInfo.result, type);
				
						// Only the first element of the data list is read; its attachment id is
						// passed on for registration.
						String attachmentId = response.getData().get(0).getAttachmentId();
						
						notificationUploaded(attachmentId,mContext,uploadBean);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
						// A transport failure stores state 1 and leaves the upload map entry in
						// place.
						List<SchoolUploadBean> list = ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, " uuid_school = '"+uploadBean.getUuid_school()+"'");
						
						if(list.size() > 0){
							list.get(0).setState(1);
							ChildApplication.DB.update(list.get(0));
						}
					}
				});

		// Called after send returns, so the map holds the handler for the whole request; only
		// successful registration removes it.
		ChildApplication.getUploadMapInstance().put(uploadBean.getUuid_school(), httpHandler);
		
		
		
	}
	
	/**
	 * Posts to the school resource path with just the open flag and the attachment id; no class or
	 * course id is sent.
	 */
	public void notificationUploaded(String attachmentId,final Context context,final SchoolUploadBean upbean){
		final HttpAsyncTask task = new HttpAsyncTask(context);
		task.setPath("/resourceAttachment/school");
		task.addParameter("open", 1);
		task.addParameter("attachmentId", attachmentId);
		task.post(new HttpAsyncTask.Callback() {
			
			@Override
			public void success(int statusCode, byte[] content) {
				
				// Shows a short toast, then stores state 0 for the row.
				Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
				
				List<SchoolUploadBean> list = ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, "uuid_school ='"+upbean.getUuid_school()+"'");
				
				if(list.size() > 0){
					list.get(0).setState(0);
					
					ChildApplication.DB.update(list.get(0));
				}
				
				// Removing the map entry ends tracking for this upload; the failure branch leaves
				// it.
				ChildApplication.getUploadMapInstance().remove(upbean.getUuid_school());

				// Posts true under the school success tag so subscribers can reload their list.
				EventBus.getDefault().post(
						true,
						"cn.com.minovio.child.module.school.course.school_resource_upLoad_succeed");
				
				
			}
			
			@Override
			public void failure(int statusCode, byte[] content) {
				
				// State 1 here matches the transport failure callback, so storage does not tell
				// the two failures apart.
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				
				List<SchoolUploadBean> list = ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, " uuid_school = '"+upbean.getUuid_school()+"'");
				
				if(list.size() > 0){
					list.get(0).setState(1);
					ChildApplication.DB.update(list.get(0));
				}
			}
		});
	}
	
	/**
	 * Gives the lower-cased part after the final dot. It gives null for a null, missing or
	 * directory file, an empty name or a trailing dot. For example "Lesson.PDF" gives "pdf", and
	 * "readme" gives null.
	 */
	private static String  getSuffix(File file) {  
	    if (file == null || !file.exists() || file.isDirectory()) {  
	        return null;  
	    }  
	    String fileName = file.getName();  
	    if (fileName.equals("") || fileName.endsWith(".")) {  
	        return null;  
	    }  
	    int index = fileName.lastIndexOf(".");  
	    if (index != -1) {  
	        return fileName.substring(index + 1).toLowerCase(Locale.US);  
	    } else {  
	        return null;  
	    }  
	} 
	
	/**
	 * Follows uploadVideo step for step, but a transport failure also shows a toast on the given
	 * context.
	 */
	public void uploadFile(final SchoolUploadBean uploadBean,Context context){
		
		uploadBean.setState(2);
		uploadBean.setTime(sdformat.format(new Date(System.currentTimeMillis())));
		ChildApplication.DB.update(uploadBean);
		final Context mContext = context;
		
		final RequestParams params = new RequestParams();
		params.addBodyParameter("pic", new File(uploadBean.getLocalUrl()),getMimeType(uploadBean.getLocalUrl()));
		params.addHeader("Cookie", HttpUtils.getCookie(Session.getInstance().getId()));
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
		httpHandler = http.send(HttpRequest.HttpMethod.POST,
				ChildApplication.education.getRestUrl() + "/attachment",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						if (isUploading) {
							
							UploadThreadHandler uthandler = new UploadThreadHandler();
							uthandler.setHandler(httpHandler);
							uthandler.setUuid(uploadBean.getUuid_school());
							uthandler.setPercent((int)(current / (total * 1.0) * 100));

							 if(total == current){
								 
								 List<SchoolUploadBean> list = ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, "uuid_school ='"+uploadBean.getUuid_school()+"'");
									
									if(list.size() > 0){
										list.get(0).setState(0);
										ChildApplication.DB.update(list.get(0));
									}
							 }
							EventBus.getDefault().post(
									uthandler,
									"cn.com.minovio.child.module.classes.course.school_resource_percent");
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Type type = new TypeToken<JsonArrayResponse<Attachment>>() {
						}.getType();

						JsonArrayResponse<Attachment> response = JsonArrayResponse
								.fromJson(responseInfo.result, type);

						String attachmentId = response.getData().get(0).getAttachmentId();
						
						notificationUploaded(attachmentId,mContext,uploadBean);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
						Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
						
						List<SchoolUploadBean> list = ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, " uuid_school = '"+uploadBean.getUuid_school()+"'");
						
						if(list.size() > 0){
							list.get(0).setState(1);
							ChildApplication.DB.update(list.get(0));
						}
					}
				});

		ChildApplication.getUploadMapInstance().put(uploadBean.getUuid_school(), httpHandler);
		
	}
	
	public static String getMimeType(File file) {

		String suffix = getSuffix(file);

		if(suffix == null){
			return "file/*";
					
		}

		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);

		if (type == null) {
			return "file/*";
		}
		
		if(type.isEmpty()){
			return "file/*";
		}
		
		return type;
	}
	
	/**
	 * Asks MediaMetadataRetriever for the type stored in the file at the path. It stays
	 * "text/plain" when the path is null or the retriever throws.
	 */
	public static String getMimeType(String localURL) {

		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		String mime = "text/plain";

		if (localURL != null) {
			try {
				// The exceptions caught below are ignored, so an unreadable path changes only the
				// returned type.
				mmr.setDataSource(localURL);

				mime = mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
			}

			catch (IllegalStateException e) {

			} catch (IllegalArgumentException e) {

			} catch (RuntimeException e) {

			}

		}

		return mime;
	}

}
