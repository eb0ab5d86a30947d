/*
 * Shows one course's resource list for a class, with grade and type filter panels, and uploads
 * photos, files and videos to that course. The course id and filter selection live in the
 * ResSearchWords singleton: url() fills in the course id from the intent, and the download button
 * and notificationUploaded read it back. Each upload is saved as an UploadBean row, posted to the
 * attachment endpoint with the session cookie, and reported as progress on an EventBus tag. It is
 * then linked to the class and course by a second request, whose success posts an event that makes
 * this screen refresh. EventBus registration in onCreate is undone in onDestroy, which also clears
 * stored download records.
 */
package cn.com.minovio.child.module.classes.course.resource;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.chat.domain.VideoEntity;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.model.classes.classmate.upload.UploadBean;
import cn.com.minovio.child.model.file.Attachment;
import cn.com.minovio.child.model.response.JsonArrayResponse;
import cn.com.minovio.child.module.classes.course.resource.adapter.ClassResTagsAdapter;
import cn.com.minovio.child.module.classes.course.resource.adapter.ResGradSelectAdapter;
import cn.com.minovio.child.module.classes.course.resource.adapter.SchoolResDetailAdapter;
import cn.com.minovio.child.module.classes.course.resource.upload.UploadDailogActivity;
import cn.com.minovio.child.module.classes.course.resource.upload.UploadThreadHandler;
import cn.com.minovio.child.module.school.source.utils.ResTagModule;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;
import cn.com.minovio.child.module.school.source.utils.GradeModule;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;
import cn.com.minovio.child.module.school.source.utils.ResUrlUtils;
import cn.com.minovio.child.net.NetUploadUtil;
import cn.com.minovio.child.util.HttpUtils;
import cn.com.minovio.child.util.JSONUtils;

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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ClassCourseResDetailActivity extends RefreshableListActivity {
	private SchoolResDetailAdapter adapter;
	/**
	 * Holds the handler of the most recently started upload. Each upload overwrites it just before
	 * storing it in the shared upload map under that upload's uuid.
	 */
	private HttpHandler httpHandler;
	/**
	 * 标签模块
	 */
	private LinearLayout mLin_Grade, mLin_Type, searchFields, mTypeSearch;
	private TextView mTv_grade, mTv_type;
	private ImageView resourseDownloadImg, resourseUploadImg;
	private ListView listSearch, tagsList;
	private ResGradSelectAdapter gradeAdapter;
	private List<GradeModule> listGrades;
	private List<ResTagModule> listTags;
	private List<View> listTagesView;
	private Set<Integer> selectedSet;
	private View mask;
	private ClassResTagsAdapter tagsAdapter;
	/**
	 * One flag covers both filter panels and is true while either is open. Tapping either header
	 * while a panel is open therefore closes it through setDefaultView instead of opening the
	 * other panel.
	 */
	private boolean isShow = false;

	@Override
	public void refresh() {
		super.refresh();
	}

	/**
	 * 返回原始状态
	 */
	public void setDefaultView() {
		// Both header labels are restored from the current ResSearchWords selection on every call.
		// The panels are hidden and both arrows reset to down only when a panel was open.
		mTv_grade.setText(ResSearchWords.getInstance().getGradeName());
		mTv_type.setText(ResSearchWords.getInstance().getTagsName());
		if (isShow) {
			searchFields.setVisibility(View.GONE);
			mTypeSearch.setVisibility(View.GONE);
			isShow = false;
			Resources res = getResources();
			Drawable img = res.getDrawable(R.drawable.ic_arrow_down);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			mTv_type.setCompoundDrawables(null, null, img, null);

			Drawable img1 = res.getDrawable(R.drawable.ic_arrow_down);
			img1.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			mTv_grade.setCompoundDrawables(null, null, img1, null);
		}
	}

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("courseName");
	}

	@Override
	public boolean ifRefreshMore() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here so the @Subscriber methods below receive upload and refresh events;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
		gradeAdapter = new ResGradSelectAdapter(getContext(), this);
		// If reading the grade list fails, listGrades stays null and the adapter gets no list. The
		// check below also skips an empty list.
		try {
			listGrades = Helper.getGradeList();
		} catch (Exception e) {

		}
		if (listGrades != null && listGrades.size() != 0)
			gradeAdapter.setList(listGrades);
		tagsAdapter = new ClassResTagsAdapter(getContext(), this);
		selectedSet = new HashSet<Integer>();
		resourseDownloadImg = (ImageView) findViewById(R.id.resourse_download_img);
		resourseUploadImg = (ImageView) findViewById(R.id.resourse_upload_img);
		resourseUploadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ClassCourseResDetailActivity.this, UploadDailogActivity.class));
			}
		});

		resourseDownloadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("type", "course");
				// Reads the course id that url() stored in ResSearchWords.
				i.putExtra("courseId", ResSearchWords.getInstance().getCourseId());
				i.setClass(v.getContext(), ClassDownLoadedActivity.class);
				startActivity(i);
			}
		});
		/**
		 * 标签模块
		 */
		mLin_Grade = (LinearLayout) findViewById(R.id.lin_grade);
		mTv_grade = (TextView) findViewById(R.id.tv_grade);

		mLin_Type = (LinearLayout) findViewById(R.id.lin_type);
		mTv_type = (TextView) findViewById(R.id.tv_type);

		searchFields = (LinearLayout) findViewById(R.id.lin_search);
		listSearch = (ListView) findViewById(R.id.lv_search);
		listSearch.setAdapter(gradeAdapter);

		mTypeSearch = (LinearLayout) findViewById(R.id.lin_typesearch);
		tagsList = (ListView) findViewById(R.id.tags_list);
		mask = findViewById(R.id.mask);
		tagsList.setAdapter(tagsAdapter);

		// Parents get no upload button; every other session sees it.
		if (Session.getInstance().isParents()) {

			resourseUploadImg.setVisibility(View.GONE);
		} else {
			resourseUploadImg.setVisibility(View.VISIBLE);
		}
		getTagsList();
		setListeners();
	}

	/**
	 * 获得标签列表
	 */
	private void getTagsList() {
		// Replaces listTags with a new empty list, then fetches the resource tag values and hands
		// them to the type panel adapter when the response arrives. A failed request leaves the
		// adapter as it was.
		listTags = new ArrayList<ResTagModule>();
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/value/list?schoolId=0&keyword=resource_attachment,tag");
		task.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] bs) {

				List<JSONullableObject> list = JSONUtils.nullableList(bs);
				// The loop runs one extra time so that index 0 can be a synthetic entry with code
				// "-1" and name "全部". Index i maps to server row i-1, so three returned rows give
				// four entries.
				for (int i = 0; i < list.size() + 1; i++) {
					ResTagModule module = new ResTagModule();
					if (i == 0) {
						module.setTagCode("-1");
						module.setTagName("全部");
					} else {
						JSONullableObject object = list.get(i - 1);
						module.setTagCode(object.getString("code"));
						module.setTagName(object.getString("name"));
					}
					listTags.add(module);
				}
				initTagsListView(listTags);

			}

			@Override
			public void failure(int statusCode, byte[] bs) {

			}
		});

	}

	/**
	 * 初始化标签数据
	 * 
	 * @param tagList2
	 */
	private void initTagsListView(List<ResTagModule> tagList2) {
		tagsAdapter.setList(tagList2);
	}

	/**
	 * The grade and type headers each open their own panel and swap their arrow to up. The panel
	 * background and the mask only close the panels.
	 */
	private void setListeners() {
		/**
		 * 年级
		 */
		mLin_Grade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isShow) {
					setDefaultView();
				} else {
					Resources res = getResources();
					Drawable img = res.getDrawable(R.drawable.ic_arrow_up);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					mTv_grade.setCompoundDrawables(null, null, img, null);
					searchFields.setVisibility(View.VISIBLE);
					isShow = !isShow ? true : false;
				}

			}
		});
		/**
		 * 类型
		 */
		mLin_Type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isShow) {
					setDefaultView();
				} else {
					Resources res = getResources();
					Drawable img = res.getDrawable(R.drawable.ic_arrow_up);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					mTv_type.setCompoundDrawables(null, null, img, null);
					mTypeSearch.setVisibility(View.VISIBLE);
					isShow = !isShow ? true : false;
				}
			}
		});

		searchFields.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setDefaultView();
			}
		});

		mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setDefaultView();
				// Only the mask follows the close with refresh(); tapping the grade panel
				// background closes without reloading.
				refresh();
			}
		});
	}

	/**
	 * Receives a recorded video on the chat video tag and uploads it as a type 1 UploadBean. It
	 * follows the same request and callback steps as uploadFile(RequestParams, UploadBean), but
	 * builds the file part from the video path.
	 */
	@Subscriber(tag = "cn.com.minovio.child.chat_video")
	public void uploadVideo(VideoEntity vEntty) {
		final UploadBean uploadBean = new UploadBean();
		uploadBean.setFileName(vEntty.title);
		uploadBean.setLocalUrl(vEntty.filePath);
		uploadBean.setUuid(UUID.randomUUID().toString());
		uploadBean.setType(1);
		// Every new record starts in state 2. The callbacks below move it to 0 when all bytes are
		// sent or the link succeeds, and to 1 on a failure.
		uploadBean.setState(2);
		Date date = new Date(System.currentTimeMillis());
		String time = sdformat.format(date);
		uploadBean.setTime(time);
		// Saved before sending, so the row already exists when the progress and failure callbacks
		// look it up by uuid.
		ChildApplication.DB.save(uploadBean);
		RequestParams params = new RequestParams();
		File file = new File(vEntty.filePath);
		params.addBodyParameter("pic", file, NetUploadUtil.getMimeType(vEntty.filePath));
		params.addHeader("Cookie", HttpUtils.getCookie(Session.getInstance().getId()));
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
		String s = ChildApplication.education.getRestUrl() + "/attachment";
		// A one-element array lets the anonymous callback read the handler that send() returns.
		// The callback object is created before send() hands that handler back, so a plain local
		// could not be used.
		final HttpHandler[] sentHandler = new HttpHandler[1];
		httpHandler = sentHandler[0] = http.send(HttpRequest.HttpMethod.POST, ChildApplication.education.getRestUrl() + "/attachment", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						if (isUploading) {
							UploadThreadHandler uthandler = new UploadThreadHandler();
							uthandler.setHandler(sentHandler[0]);
							uthandler.setUuid(uploadBean.getUuid());

							// The percent is computed in double. For example, 512 of 2048 bytes
							// gives 25; with total and current both 0 the division yields NaN,
							// which casts to 0.
							uthandler.setPercent((int) ((current / ((double) total)) * 100));
							// Once the last byte is sent, the stored row is set to state 0 before
							// the server answers. onFailure or a failed link later sets it to 1.
							if (total == current) {
								List<UploadBean> list = ChildApplication.DB
										.findAllByWhere(UploadBean.class, "uuid ='" + uploadBean.getUuid() + "'");
								if (list.size() > 0) {
									list.get(0).setState(0);
									ChildApplication.DB.update(list.get(0));
								}
							}
							EventBus.getDefault().post(uthandler,
									"cn.com.minovio.child.module.classes.course.resource_percent");

						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Type type = new TypeToken<JsonArrayResponse<Attachment>>() {
						}.getType();
						JsonArrayResponse<Attachment> response = JsonArrayResponse.fromJson(responseInfo.result, type);
						// Takes the id of the first attachment in the response and passes it on to
						// link the file to the class and course.
						String attachmentId = response.getData().get(0).getAttachmentId();
						notificationUploaded(attachmentId, uploadBean);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						List<UploadBean> list = ChildApplication.DB.findAllByWhere(UploadBean.class,
								" uuid = '" + uploadBean.getUuid() + "'");
						if (list.size() > 0) {
							list.get(0).setState(1);
							ChildApplication.DB.update(list.get(0));
						}
					}
				});
		// Stores the handler under the upload's uuid in the application-wide map.
		// notificationUploaded removes the entry only when the link succeeds.
		ChildApplication.getUploadMapInstance().put(uploadBean.getUuid(), httpHandler);
	}

	/**
	 * Receives files from the capture screen. All files in one event share the same date string,
	 * and each gets its own uuid, its own type 0 record and its own upload request.
	 */
	@Subscriber(tag = "cn.com.minovio.child.component.CaptureImageActivity_upload")
	public void uploadFile(List<File> fileList) {
		Date date = new Date(System.currentTimeMillis());
		String time = sdformat.format(date);
		for (File f : fileList) {
			final UploadBean uploadBean = new UploadBean();
			uploadBean.setFileName(f.getName());// 文件名
			uploadBean.setLocalUrl(f.getPath());// 文件路径
			uploadBean.setType(0);// 类型
			uploadBean.setUuid(UUID.randomUUID().toString());
			uploadBean.setTime(time);
			uploadBean.setState(2);
			ChildApplication.DB.save(uploadBean);
			RequestParams params = new RequestParams();
			params.addBodyParameter("pic", f, NetUploadUtil.getMimeType(f));
			// 上传
			uploadFile(params, uploadBean);
		}

	}

	/**
	 * Formats the day only, as year-month-day, for the time stored on UploadBean records.
	 */
	private SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Adds the session cookie and posts params to the attachment endpoint, so callers must already
	 * have added the file part. Progress events on the resource_percent tag carry the request
	 * handler and the uuid, letting a listener match them to the stored record.
	 */
	public void uploadFile(final RequestParams params, final UploadBean uploadBean) {
		params.addHeader("Cookie", HttpUtils.getCookie(Session.getInstance().getId()));
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
		final HttpHandler[] sentHandler = new HttpHandler[1];
		httpHandler = sentHandler[0] = http.send(HttpRequest.HttpMethod.POST, ChildApplication.education.getRestUrl() + "/attachment",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						if (isUploading) {
							UploadThreadHandler uthandler = new UploadThreadHandler();
							uthandler.setHandler(sentHandler[0]);
							uthandler.setUuid(uploadBean.getUuid());

							uthandler.setPercent((int) ((current / ((double) total)) * 100));
							if (total == current) {
								List<UploadBean> list = ChildApplication.DB
										.findAllByWhere(UploadBean.class, " uuid = '" + uploadBean.getUuid() + "'");
								if (list.size() > 0) {
									list.get(0).setState(0);
									ChildApplication.DB.update(list.get(0));
								}
							}
							EventBus.getDefault().post(uthandler,
									"cn.com.minovio.child.module.classes.course.resource_percent");

						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Type type = new TypeToken<JsonArrayResponse<Attachment>>() {
						}.getType();
						JsonArrayResponse<Attachment> response = JsonArrayResponse.fromJson(responseInfo.result, type);
						String attachmentId = response.getData().get(0).getAttachmentId();
						notificationUploaded(attachmentId, uploadBean);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						List<UploadBean> list = ChildApplication.DB.findAllByWhere(UploadBean.class,
								" uuid = '" + uploadBean.getUuid() + "'");
						if (list.size() > 0) {
							list.get(0).setState(1);
							ChildApplication.DB.update(list.get(0));
						}
					}
				});
		ChildApplication.getUploadMapInstance().put(uploadBean.getUuid(), httpHandler);
	}

	// 通知
	public void notificationUploaded(final String attachmentId, final UploadBean upLoadBean) {
		// This is the second step of an upload: it links the attachment to the session's class and
		// the ResSearchWords course id, with open set to 1. On success the record goes to state 0,
		// the handler leaves the upload map, and a succeeded event is posted that refreshList
		// receives. On failure the record goes to state 1 and the handler stays in the map.
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/resourceAttachment/classes");
		task.addParameter("open", 1);
		task.addParameter("classesId", Session.getInstance().getClassesId());
		task.addParameter("courseId", ResSearchWords.getInstance().getCourseId());
		task.addParameter("attachmentId", attachmentId);
		task.post(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] bs) {
				List<UploadBean> list = ChildApplication.DB.findAllByWhere(UploadBean.class,
						"uuid ='" + upLoadBean.getUuid() + "'");
				if (list.size() > 0) {
					list.get(0).setState(0);
					ChildApplication.DB.update(list.get(0));
				}
				ChildApplication.getUploadMapInstance().remove(upLoadBean.getUuid());
				Toast.makeText(ClassCourseResDetailActivity.this, "上传成功", 0).show();
				EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.course.resource_upLoad_succeed");

			}

			@Override
			public void failure(int statusCode, byte[] bs) {
				List<UploadBean> list = ChildApplication.DB.findAllByWhere(UploadBean.class,
						" uuid = '" + upLoadBean.getUuid() + "'");
				if (list.size() > 0) {
					list.get(0).setState(1);
					ChildApplication.DB.update(list.get(0));
				}
				Toast.makeText(ClassCourseResDetailActivity.this, "上传失败", 0).show();
			}
		});
	}

	/**
	 * Reached through the upload-succeeded tag posted by notificationUploaded; the boolean payload
	 * is ignored and the list is simply refreshed.
	 */
	@Subscriber(tag = "cn.com.minovio.child.module.classes.course.resource_upLoad_succeed")
	public void refreshList(boolean succeed) {
		refresh();
	}

	@Override
	protected SchoolResDetailAdapter getAdapter() {
		// Created on the first call and returned unchanged afterwards.
		if (adapter == null) {
			adapter = new SchoolResDetailAdapter(this, this);

			adapter.notifyDataSetChanged();
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected String url() {
		// As a side effect, stores the intent's courseId as text in ResSearchWords. For example,
		// 42 becomes "42", and a missing extra becomes "0".
		ResSearchWords.getInstance().setCourseId(getIntent().getLongExtra("courseId", 0) + "");
		return ResUrlUtils.getUrls("classes");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_classes_course_detail;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Clears the shared search state held in the singleton.
		ResSearchWords.getInstance().destroy();
		SharedPreferences.Editor spEditor = Helper.getSharedPreferences(this).edit();
		SharedPreferences sp = Helper.getSharedPreferences(this);
		// 退出页面时，去掉不再使用的下载记录
		if (DownLoadList.getInstance().getDownloadRes() != null) {
			// The download list holds resource ids joined by commas, and each id is also a
			// SharedPreferences key. For "12,34" both keys are removed when present; a single id
			// "12" is removed without that check.
			String resId = DownLoadList.getInstance().getDownloadRes();
			if (resId.contains(",")) {
				String[] resIdArray = resId.split(",");
				for (int i = 0; i < resIdArray.length; i++) {
					if (sp.getString(resIdArray[i], null) != null) {
						spEditor.remove(resIdArray[i]);
						spEditor.commit();
					}
				}
			} else {
				spEditor.remove(resId);
				spEditor.commit();
			}
		}
		// Cleared only after its ids have been used to drop the preference keys above.
		DownLoadList.getInstance().destroy();
	}

	@Override
	protected long row() {
		return 100L;
	}

	/*
	 * 打开第三方应用
	 */
	public void openApp(String name) throws PackageManager.NameNotFoundException {

		// Throws NameNotFoundException when the package is not installed. Otherwise the first
		// launcher activity found in that package is started, and nothing happens if the package
		// has none.
		PackageInfo pi = getPackageManager().getPackageInfo(name, 0);

		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);

		PackageManager pm = getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
		Iterator<ResolveInfo> iterator = apps.iterator();

		ResolveInfo resolveInfo = iterator.hasNext() ? iterator.next() : null;

		if (resolveInfo != null) {
			String packageName = resolveInfo.activityInfo.packageName;
			String className = resolveInfo.activityInfo.name;

			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName componentName = new ComponentName(packageName, className);
			launchIntent.setComponent(componentName);
			startActivity(launchIntent);
		}
	}

}
