/*
 * Hosts the app's four main tabs as fragments in a view pager and lets the user switch tabs only
 * when login and class membership allow it. On start it logs in again from saved credentials,
 * routes push extras to detail screens, shows a server notice once per user, and checks for a
 * newer app build. A forced update is downloaded on a worker thread and then installed. The order
 * in onCreate matters: setDefault loads the preferences that login and UpdateApk read, and
 * initView and addFragments must run before the tab listener makes its first selection.
 * currentFragment, fragmentArray and proD are shared across these paths, and onNewIntent repeats
 * most of the startup work.
 */
package cn.com.minovio.child;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.easemob.chatui.DemoHelper;
import cn.com.easemob.chatui.db.InviteMessgeDao;
import cn.com.minovio.child.adapter.MyPagerAdapter;
import cn.com.minovio.child.callback.LoginCallback;
import cn.com.minovio.child.fragment.classes.NewClassFragment;
import cn.com.minovio.child.fragment.education.EducationFragment;
import cn.com.minovio.child.fragment.school.SchoolFragment;
import cn.com.minovio.child.fragment.user.UserFragment;
import cn.com.minovio.child.model.MarqueeObject;
import cn.com.minovio.child.module.classes.broadcast.NewestBroadcastActivity;
import cn.com.minovio.child.module.classes.homework.HomeworkActivity;
import cn.com.minovio.child.module.education.homepage.MaskActivity;
import cn.com.minovio.child.module.education.news.NewsDetailActivity;
import cn.com.minovio.child.module.education.news.NewsListLActivity;
import cn.com.minovio.child.module.education.notice.EducationNoticeDetailActivity;
import cn.com.minovio.child.module.education.question.QuestionDetailActivity;
import cn.com.minovio.child.module.school.news.NewsSummaryDetailActivity;
import cn.com.minovio.child.module.school.weibo.WeiboDetailActivity;
import cn.com.minovio.child.module.user.CopyrightActivity;
import cn.com.minovio.child.module.user.addchilds.StudentActivity;
import cn.com.minovio.child.module.user.classes.ClassesAuditActivity;
import cn.com.minovio.child.service.SoftwareService;
import cn.com.minovio.child.util.MainWorker;
import cn.com.minovio.child.util.MyContext;
import cn.com.minovio.child.util.ProgressDialogUtils;
import cn.com.minovio.child.widget.MyViewPaper;
import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.util.EMLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends BaseActivity
{
	public final static int REFRESH = 0;// 刷新
	public final static int LOGIN = 1;
	public final static String ACTION_LOGINED = "cn.com.weixunyun.child.action.LOGINED";
	public final static String ACTION_QUIT = "cn.com.weixunyun.child.action.QUIT";
	public static final int REQUEST_CODE_LOGIN = 1;
	protected static final String TAG = "MainActivity";
	/**
	 * Static cache filled by getVersionCode; it stays 0 until the update check actually reaches
	 * the version comparison.
	 */
	public static int version_code = 0;
	private MyViewPaper contentViewpager;
	private FragmentManager fragmentManager;
	private RadioGroup radioGroup;
	private Button titleBtn;
	private View view;
	/**
	 * Reused across calls to showConflictDialog and cleared by its OK button; onDestroy also
	 * checks it.
	 */
	private  AlertDialog.Builder conflictBuilder;
	private AlertDialog.Builder accountRemovedBuilder;
	/**
	 * Both flags are only ever set to true, so each dialog can be triggered by onNewIntent at most
	 * once per activity instance.
	 */
	private boolean isConflictDialogShow;
	private boolean isAccountRemovedDialogShow;
	private InviteMessgeDao inviteMessgeDao;
	public static String[] FEEDBACKS =
	{ "泄露隐私", "营销中奖", "虚假淫秽", "敏感骚扰" };

	/**
	 * 下载apk
	 */
	private String VersonName = "education.apk";
	/**
	 * Assigned in setDefault; login and UpdateApk read them, so setDefault has to run first.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor spEditor;
	/**
	 * Fragment of the currently checked tab; the initial check in setFragmentChangeListener sets
	 * it to the education fragment.
	 */
	RefreshableFragment currentFragment = null;
	/**
	 * Created in addFragments and passed to every fragment there.
	 */
	Handler handler = null;
	public boolean isConflict = false;
	private String[] PERMISSIONS = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registers with EventBus, loads preferences and registers both receivers; the later steps
		// depend on these.
		setDefault();
		initView();// 初始化view
		// Any subscriber on this tag is told to close now that the main layout is in place.
		EventBus.getDefault().post(true, "SplashActivity.destroy");
		addFragments();// 添加Fragments
		// The listener's initial check reads fragmentArray and the pager, so fragments must be
		// added before this call.
		setFragmentChangeListener();
		login();
		// Only returns from initEMchat; if the restored state forces a re-login the activity is
		// finished, but the rest of onCreate still runs.
		initEMchat(savedInstanceState);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		// Three seconds later, posts on the guide-screen tag so its subscriber can close.
		MainWorker.postDelay(3000, new Runnable()
		{
			@Override
			public void run()
			{
				EventBus.getDefault().post(true, "GuidenceActivity.destroy");

			}
		});
		// Fetches the current server notice. A response without description shows nothing, and
		// failures are ignored.
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/halt/get");
		task.get(new HttpAsyncTask.Callback()
		{
			@Override
			public void success(int statusCode, byte[] object)
			{
				JSONullableObject res = new JSONullableObject(object);
				if (null != res.getString("description"))
				{
					String str = res.getString("description");
					int id = res.getInt("id");

					SharedPreferences spf = Helper.getSharedPreferences(MainActivity.this);
					SharedPreferences.Editor editor = spf.edit();
					// Key is notice id plus the authed user id, e.g. id 7 and user 42 give "7_42".
					// It is stored before the dialog opens, so each user sees a given notice once.
					if (!spf.contains(id + "_" + Session.getInstance().getAuthedId()))
					{
						editor.putInt(id + "_" + Session.getInstance().getAuthedId(), id);
						editor.commit();
						// Kept in alertDialog so onDestroy can dismiss it if it is still open.
						alertDialog = new AlertDialog.Builder(MainActivity.this).setTitle("系统提示").setMessage(str).setPositiveButton("确定", null).show();
					} else
					{

					}

				}

			}

			@Override
			public void failure(int statusCode, byte[] object)
			{

			}
		});
		setJPush();
		setJpushListeners();
		UpdateApk();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * Routes a push launch to a screen based on the module and id extras. A null or unknown module
	 * does nothing. Branches that parse id need a decimal string, because Long.parseLong throws
	 * NumberFormatException on null or non-numeric text.
	 */
	private void setJpushListeners()
	{
		// An ordinary launch without extras stops here.
		if (null == getIntent())
		{
			return;
		}
		if (null == getIntent().getExtras())
		{
			return;
		}

		String module = getIntent().getStringExtra("module");
		String id = getIntent().getStringExtra("id");
		if (null != module)
		{
			if ("news".equals(module))
			{
				Intent i = new Intent(this, NewsSummaryDetailActivity.class);
				i.putExtra("id", Long.parseLong(id));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} else if ("news_education".equals(module))
			{
				Intent i = new Intent(this, NewsDetailActivity.class);
				i.putExtra("id", Long.parseLong(id));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);

			} else if ("broadcast".equals(module))
			{
				// broadcast and notice open the same screen and are told apart by type 1 versus
				// type 0.
				Intent i = new Intent(this, NewestBroadcastActivity.class);
				i.putExtra("id", Long.parseLong(id));
				i.putExtra("type", 1);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} else if ("weibo".equals(module))
			{
				Intent i = new Intent(this, WeiboDetailActivity.class);
				i.putExtra("id", Long.parseLong(id));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} else if ("notice".equals(module))
			{
				Intent i = new Intent(this, NewestBroadcastActivity.class);
				i.putExtra("id", Long.parseLong(id));
				i.putExtra("type", 0);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} else if ("notice_education".equals(module))
			{
				Intent i = new Intent(this, EducationNoticeDetailActivity.class);
				i.putExtra("id", Long.parseLong(id));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} else if ("homework".equals(module))
			{
				// homework and student_parents ignore id and open their list screens directly.
				Intent i = new Intent(this, HomeworkActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} else if ("student_parents".equals(module))
			{
				Intent i = new Intent(this, ClassesAuditActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} else if ("question".equals(module))
			{
				Intent i = new Intent(this, QuestionDetailActivity.class);
				i.putExtra("id", Long.parseLong(id));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} else if ("activity".equals(module))
			{
				// Builds a type-2 MarqueeObject from the summary, title and link extras and passes
				// it as "bean". This branch alone checks id for null before parsing it.
				MarqueeObject object = new MarqueeObject();
				object.setType(2);
				object.setId(id);
				object.setContent(getIntent().getStringExtra("summary"));
				object.setTitle(getIntent().getStringExtra("title"));
				object.setLink(getIntent().getStringExtra("link"));
				if (null != id)
				{
					Intent i = new Intent(this, ActiveDetialActivity.class);
					i.putExtra("id", Long.parseLong(id));
					i.putExtra("bean", object);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			} else if ("custom_tip".equals(module))
			{
				// Opens the generic web page screen with a fixed title, only when a url extra is
				// present.
				String url = getIntent().getStringExtra("url");
				if (null != url)
				{
					Intent i = new Intent();
					i.setClass(this, CopyrightActivity.class);
					i.putExtra("title", "详情");
					i.putExtra("url", url);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
		}
	}

	/**
	 * 设置默认参数
	 */
	private void setDefault()
	{
		// Undone by unregister in onDestroy.
		EventBus.getDefault().register(this);

		fragmentManager = this.getSupportFragmentManager();
		spEditor = Helper.getSharedPreferences(this).edit();
		sp = Helper.getSharedPreferences(this);
		// Launch counter, increased on every creation; for example, a stored 3 becomes 4.
		int count = sp.getInt("count", 0);
		spEditor.putInt("count", count + 1);
		spEditor.commit();

		// Paired with the unregisterReceiver calls in onDestroy.
		registerReceiver(loginedBroadcastReceiver, new IntentFilter(ACTION_LOGINED));
		registerReceiver(quitBroadcastReceiver, new IntentFilter(ACTION_QUIT));
		// Makes the app's /child/ directory on external storage when it is absent.
		File rootFile = new File(Environment.getExternalStorageDirectory() + "/child/");

		if (!rootFile.exists())
		{
			rootFile.mkdirs();
		}
	}

	/**
	 * 初始化View
	 */
	private void initView()
	{
		// The inflated root is kept in view; ScaleWindow later uses its context.
		view = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
		setContentView(view);
		contentViewpager = (MyViewPaper) findViewById(R.id.content_viewpager);
		radioGroup = (RadioGroup) findViewById(R.id.tab);
	}

	/**
	 * 添加Fragments
	 */
	private void addFragments()
	{

		// Keys are the RadioButton ids, so the id passed to the RadioGroup listener looks up the
		// tab's fragment directly.
		fragmentArray.put(R.id.fragment_education, new EducationFragment());

		fragmentArray.put(R.id.fragment_school, new SchoolFragment());

		fragmentArray.put(R.id.fragment_classes, new NewClassFragment());

		fragmentArray.put(R.id.fragment_user, new UserFragment());

		// A limit of 4 keeps all four pages alive while the user switches tabs.
		contentViewpager.setOffscreenPageLimit(4);
		contentViewpager.setAdapter(new MyPagerAdapter(fragmentArray, fragmentManager));
		handler = new MainActivityHandler(this);
		// Every fragment gets the same MainActivityHandler so it can message this activity.
		for(int i = 0;i < fragmentArray.size();i++){
			if(fragmentArray.valueAt(i) != null)
				fragmentArray.valueAt(i).setHandler(handler);
		}
	}

	/**
	 * 点击按钮切换fragment Listener
	 */
	private void setFragmentChangeListener()
	{
		// Gates tab changes. A rejected change re-checks another tab, which runs this listener
		// again with that tab's id.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Education and user tabs are open to everyone.
				if (checkedId == R.id.fragment_user || checkedId == R.id.fragment_education)
				{

				} else if (!Session.getInstance().isLogined())
				{
					radioGroup.check(R.id.fragment_education);
					showToast("请先登录");
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(intent);

					return;
				} else if (checkedId == R.id.fragment_classes && Session.getInstance().getClassesId() == null)
				{
					if (Session.getInstance().isTeacher())
					{
						showToast("找不到您的任教科目，请联系学校管理员重新设置。");
					} else
					{
						showDialog();
					}

					radioGroup.check(fragmentArray.keyAt(fragmentArray.indexOfValue(currentFragment)));
					return;
				} else if (checkedId == R.id.fragment_school && Session.getInstance().getClassesId() == null && !Session.getInstance().isTeacher())
				{
					showDialog();
					radioGroup.check(fragmentArray.keyAt(fragmentArray.indexOfValue(currentFragment)));
					return;
				}

				// Tells any popup subscribed to hidePop to close before the page changes.
				if (Session.getInstance().isShowPop())
				{
					EventBus.getDefault().post(true, "hidePop");
				}

				fragmentManager.beginTransaction();

				// Maps the fragment type to a fixed page (education 0, school 1, classes 2, user
				// 3) and logs tab_N. A refresh happens only when the page actually changed: moving
				// from page 0 to school gives 0 != 1 and refreshes, while re-checking the same tab
				// does not.
				currentFragment = fragmentArray.get(checkedId);
				int page = contentViewpager.getCurrentItem();
				int pageBefore = contentViewpager.getCurrentItem();
				if (currentFragment != null)
				{

					if (currentFragment instanceof EducationFragment)
					{
						page = 0;
						contentViewpager.setCurrentItem(0, false);
						MobclickAgent.onEvent(MainActivity.this, "tab_0");
					} else if (currentFragment instanceof SchoolFragment)
					{
						page = 1;
						contentViewpager.setCurrentItem(1, false);
						MobclickAgent.onEvent(MainActivity.this, "tab_1");
					} else if (currentFragment instanceof NewClassFragment)
					{
						page = 2;
						contentViewpager.setCurrentItem(2, false);
						MobclickAgent.onEvent(MainActivity.this, "tab_2");
					} else if (currentFragment instanceof UserFragment)
					{
						page = 3;
						contentViewpager.setCurrentItem(3, false);
						MobclickAgent.onEvent(MainActivity.this, "tab_3");
					}
					if (currentFragment.isAdded() && pageBefore != page)
					{
						currentFragment.refresh();
					}
				}
			}
		});
		// This first check runs the listener and sets currentFragment to the education fragment.
		radioGroup.check(R.id.fragment_education);
	}

	protected void showDialog()
	{
		// The positive button opens StudentActivity for a result with request code 0; the negative
		// button only closes the dialog.
		new AlertDialog.Builder(this).setTitle("您还没有添加子女，无法访问学校和班级模块，现在就去添加?").setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent i = new Intent();
				i.setClass(MainActivity.this, StudentActivity.class);
				startActivityForResult(i, 0);

			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * 自动登录
	 */
	private void login()
	{
		// Auto-login runs only when both a username and a password were saved.
		String username = sp.getString("username", null);
		String password = sp.getString("password", null);
		if (username != null && password != null)
		{
			// Login happens in two steps: the credential login, and after it succeeds, the second
			// overload. Only when the second step succeeds does it switch to the classes tab (if
			// the user has a class) and send ACTION_LOGINED, which loginedBroadcastReceiver
			// answers by refreshing the current fragment. A failed step does nothing.
			LoginHelper.login(this, username, password, new LoginCallback()
			{
				@Override
				public void logined()
				{
					LoginHelper.login(MainActivity.this, new LoginCallback()
					{
						@Override
						public void unlogin()
						{

						}

						@Override
						public void logined()
						{
							if (Session.getInstance().getClassesId() != null)
							{
								selectFragment(R.id.fragment_classes);
							}
							Intent intent = new Intent();
							intent.setAction(ACTION_LOGINED);
							sendBroadcast(intent);
						}
					});

				}

				@Override
				public void unlogin()
				{

				}
			});

		}
	}

	/**
	 * 选择Fragment
	 */
	public void selectFragment(int id)
	{
		// Goes through the RadioGroup, so the same login and class gating applies.
		radioGroup.check(id);
	}

	/**
	 * 教育资讯列表页面
	 */
	public void infoBtnPressed()
	{
		Intent intent = new Intent(this, NewsListLActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// JPush and analytics pause and resume calls are kept in pairs across onPause and
		// onResume.
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy()
	{
		if (alertDialog != null)
		{
			alertDialog.dismiss();
		}
		if (conflictBuilder != null)
		{
			conflictBuilder.create().dismiss();
			conflictBuilder = null;
		}
		// Both receivers were registered in setDefault, which onCreate always runs.
		unregisterReceiver(loginedBroadcastReceiver);
		unregisterReceiver(quitBroadcastReceiver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Answers ACTION_QUIT, which onKeyUp sends on a double back press. It clears the session and
	 * the cached home page items, then finishes the activity.
	 */
	private BroadcastReceiver quitBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Session.getInstance().destroy();
			ChildApplication.education.setHomePageItems(null);
			finish();
		}
	};

	private BroadcastReceiver loginedBroadcastReceiver = new LoginedBroadcastReceiver();

	class LoginedBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (null != currentFragment && currentFragment.isAdded())
			{
				currentFragment.refresh();
			}

		}
	}

	private SparseArray<RefreshableFragment> fragmentArray = new SparseArray<RefreshableFragment>();
	private AlertDialog alertDialog;

	/**
	 * Does nothing when the fragment is already current; otherwise it swaps content_frame,
	 * allowing state loss.
	 */
	public void selectItem(RefreshableFragment fragment)
	{
		if (fragment == currentFragment)
		{
			return;
		}
		currentFragment = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment).commitAllowingStateLoss();
	}

	/**
	 * Time of the last back press that showed the exit hint.
	 */
	long backTime = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		// Key code 4 is the back key.
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == 4)
		{
			// 此处写双击按钮执行的事件。
			long time = System.currentTimeMillis();// 获取当前时间
			// Two presses within 1000 ms quit. A first press at 5000 stores 5000. A second press
			// at 5600 (600 ms later) quits, while one at 6200 (1200 ms later) shows the hint again
			// and resets backTime.
			if (time - backTime > 1000)
			{
				showToast("再按一次退出");
				backTime = time;
			} else
			{
				cancelToast();
				Intent intent = new Intent();
				intent.setAction(ACTION_QUIT);
				sendBroadcast(intent);
				ChildApplication.getUploadMapInstance().clear();    //清空数据
			}
			// Returning true consumes the back key, so the default handling never finishes the
			// activity.
			flag = true;
		} else
		{
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	private void UpdateApk()
	{
		try
		{
			// Saves the installed versionName under VersionName; a failure is only printed and the
			// check goes on.
			spEditor.putString("VersionName", this.getVersionName());
			spEditor.commit();
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		HttpAsyncTask task = new HttpAsyncTask(this);
		// Asks the education REST service for the newest version for this code id.
		task.setUrl(ChildApplication.education.getEducationRestUrl() + "/version/" + ChildApplication.education.getAbsoluteCodeId() + "/platform");
		task.get(new HttpAsyncTask.Callback()
		{
			@Override
			public void success(int statusCode, byte[] object)
			{
				JSONullableObject resultObject = new JSONullableObject(object);
				if (null != resultObject.getString("version"))
				{
					String version = resultObject.getString("version");
					// The server version is compared by its digits, so "1.2.3" becomes 123 and
					// "1.10" becomes 110. This only works when those digits follow the same
					// numbering as versionCode.
					int mVersion = Integer.parseInt(version.replace(".", ""));
					boolean isForce = false;
					// The download URL is stored in the static MyContext.getAPKPath, which
					// showUpdateDialogs and downFile read later.
					MyContext.getAPKPath = resultObject.getString("url");
					// An update is forced whenever the server does not mark it optional.
					isForce = resultObject.getBoolean("optional") ? false : true;
					String description = resultObject.getString("description");
					// The dialog appears only when the named package holds READ_PHONE_STATE and
					// the installed versionCode is lower. Any exception skips the dialog without
					// notice.
					boolean isphone_app = getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", "com.minovio.edcxj") == PackageManager.PERMISSION_GRANTED;
					try
					{
						if (isphone_app)
						{
							if (getVersionCode() < mVersion)
							{
								showUpdateDialogs(isForce, description, version, false);
							}
						}
					} catch (Exception e)
					{

					}

				}
			}

			@Override
			public void failure(int statusCode, byte[] object)
			{
			}
		});
	}

	/**
	 * Builds the update dialog. A forced update cannot be dismissed with back or an outside touch;
	 * both modes show the same title and text.
	 */
	public void showUpdateDialogs(final boolean isforce, String description, String version, final boolean isWeb)
	{
		View view = LayoutInflater.from(this).inflate(R.layout.diaog_main_sign, null);
		final Dialog dialogs = new Dialog(this, R.style.MyDialog);
		TextView textView = (TextView) view.findViewById(R.id.conten_tv);
		TextView texttile = (TextView) view.findViewById(R.id.tv_title);
		if (isforce)
		{
			dialogs.setCanceledOnTouchOutside(false);
			dialogs.setCancelable(false);
			textView.setText(description);
			texttile.setText("发现新版本：" + version);
		} else
		{
			dialogs.setCanceledOnTouchOutside(true);
			dialogs.setCancelable(true);
			textView.setText(description);
			texttile.setText("发现新版本：" + version);
		}
		dialogs.setContentView(view);
		TextView btn_no = (TextView) view.findViewById(R.id.button_ok);
		btn_no.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// An optional update closes the dialog when confirmed, while a forced one leaves
				// it open under the progress dialog.
				if (!isforce)
				{
					dialogs.cancel();
				}
				// In web mode the APK URL opens in a viewer app instead of being downloaded.
				if (isWeb)
				{
					Uri uri = Uri.parse(MyContext.getAPKPath);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else
				{

					if (isforce)
					{
						// A forced update downloads inside this activity behind a progress dialog
						// that is not cancelable. The key listener returns true, which swallows
						// every key, back included.
						proD = ProgressDialogUtils.getProgressDialog(MainActivity.this);
						proD.setTitle("温馨提示");
						proD.setMessage("正在升级,请稍候...");
						proD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式
						proD.setCancelable(false); // 设置是否可以通过点击Back键取消
						proD.setOnKeyListener(new DialogInterface.OnKeyListener()
						{

							public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2)
							{
								return true;
							}
						});// 设置取消的事件监听
						proD.setProgress(0);
						proD.incrementProgressBy(1);// 设置进度条的初始值
						// A download starts only for an http or https URL when external storage is
						// mounted; otherwise a toast is shown.
						if (URLUtil.isNetworkUrl(MyContext.getAPKPath))
						{
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
							{
								downFile(MyContext.getAPKPath);
							} else
							{
								showToast("SDCard不存在,无法下载文件!");
							}
						} else
						{
							showToast("无法读取文件!");
						}
					} else
					{
						// An optional update is handed to SoftwareService with the URL, and the
						// user can keep using the app.
						Intent updateIntent = new Intent();
						updateIntent.setClass(MainActivity.this, SoftwareService.class);
						updateIntent.putExtra("url", MyContext.getAPKPath);
						startService(updateIntent);
					}
				}
			}
		});
		TextView but_on = (TextView) view.findViewById(R.id.bt_s_no);
		// cancel() closes the dialog in both modes, because setCancelable only governs back
		// presses and outside touches.
		but_on.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialogs.cancel();
			}
		});
		dialogs.show();
	}

	/**
	 * 进度条
	 */
	ProgressDialog proD;

	/**
	 * Shows the progress dialog, then streams the URL on a new thread into /XinJinApp/ in 1 KB
	 * chunks and reports percentages through down().
	 */
	public void downFile(final String urlStr)
	{
		proD.show();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					URL url = new URL(urlStr);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					// Asks for an unencoded body so that getContentLength matches the bytes
					// actually read.
					con.setRequestProperty("Accept-Encoding", "identity");
					InputStream is = con.getInputStream();
					proD.setMax(100);
					FileOutputStream fileOutputStream = null;
					if (is != null)
					{
						File fileDir = new File(Environment.getExternalStorageDirectory() + "/XinJinApp/");
						if (!fileDir.exists())
						{
							fileDir.mkdirs();
						}
						File file = new File(Environment.getExternalStorageDirectory() + "/XinJinApp/", VersonName);
						if (!file.exists())
						{
							file.createNewFile();
						}
						fileOutputStream = new FileOutputStream(file);
						byte[] b = new byte[1024];
						int charb = -1;
						long count = 0;
						while ((charb = is.read(b)) != -1)
						{
							fileOutputStream.write(b, 0, charb);
							// 更新进度
							count += charb;
							// Percent is 100 * bytes read / length; for example, 2,621,440 of
							// 5,242,880 bytes gives 50. The chunk that completes a known length
							// yields 100, which starts the install.
							if (con.getContentLength() > 0)
							{
								down((int) (100 * count / con.getContentLength()));
							}
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null)
					{
						fileOutputStream.close();
					}
					// When the server gives no length, progress is never reported, and down(100)
					// is sent only after the file is closed.
					if (con.getContentLength() <= 0)
					{
						down(100);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					// Any exception on the worker thread returns to the UI thread to close the
					// progress dialog and tell the user.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							proD.cancel();
							showToast("下载失败,请重试");
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Each call sends the percent in arg1 to downloadhandler from a short-lived thread.
	 */
	public void down(final int jindu)
	{
		new Thread()
		{
			public void run()
			{
				Message msg = downloadhandler.obtainMessage();
				msg.arg1 = jindu;
				downloadhandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Built while the activity is constructed on the main thread, so it handles messages there. A
	 * value of 100 means done: the progress dialog closes and the installer starts; any other
	 * value updates the bar.
	 */
	Handler downloadhandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.arg1 != 100)
			{
				proD.setProgress(msg.arg1);
			} else
			{
				proD.cancel();
				update();
			}
		};
	};

	/**
	 * 安装应用的Activity
	 */
	public void update()
	{
		// From API 24 on, the file has to be shared through the FileProvider authority with a
		// temporary read grant; older versions use a plain file URI. Both paths finish this
		// activity after starting the installer.
		if(Build.VERSION.SDK_INT  >= 24){
			File file = new File(Environment.getExternalStorageDirectory() + "/XinJinApp/", VersonName);
			Uri apkUri = FileProvider.getUriForFile(this, "cn.com.minovio.fileprovider", file);//在AndroidManifest中的android:authorities值
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
			install.setDataAndType(apkUri, "application/vnd.android.package-archive");
			startActivity(install);
			finish();
		}else{
			Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/XinJinApp/", VersonName));
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(uri, "application/vnd.android.package-archive");
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
			finish();
		}
	}

	/**
	 * 获取当前应用的版本号
	 * 
	 * @return
	 * @throws Exception
	 */
	private int getVersionCode() throws Exception
	{
		PackageManager packageManager = this.getPackageManager();
		// Each call also overwrites the static version_code.
		PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 1);
		version_code = packInfo.versionCode;
		return version_code;
	}

	private String getVersionName() throws Exception
	{
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 1);
		String version_name = packInfo.versionName;
		return version_name;
	}

	/**
	 * Opens MaskActivity for a result with the given name, using a fade transition.
	 */
	public void ScaleWindow(String title)
	{
		Intent i = new Intent();
		i.setClass(view.getContext(), MaskActivity.class);
		i.putExtra("name", title);
		startActivityForResult(i, 0);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * An EventBus post on this tag refreshes the current fragment, if there is one.
	 */
	@Subscriber(tag = "cn.com.minovio.child.module.education.homepage_mask_update")
	public void refresh(boolean b)
	{
		if (currentFragment != null)
		{
			currentFragment.refresh();
		}
	}

	// 初始化极光推送
	public void setJPush()
	{
		// Three cases. Never set up: push_status becomes true and push is initialised. Set up and
		// on: true is written back. Set up and off: push is stopped and false is written back.
		SharedPreferences sp = Helper.getSharedPreferences(this);
		SharedPreferences.Editor spEditor = Helper.getSharedPreferences(this).edit();
		boolean isSetPush = sp.getBoolean("is_set_push", false);
		boolean status = sp.getBoolean("push_status", false);
		if (isSetPush && status)
		{
			spEditor.putBoolean("push_status", status);
			spEditor.commit();
		} else if (isSetPush && !status)
		{
			JPushInterface.stopPush(getApplicationContext());
			spEditor.putBoolean("push_status", status);
			spEditor.commit();
		} else
		{
			spEditor.putBoolean("push_status", true);
			spEditor.commit();
			PushHelper.initPush(this);
		}
	}

	/**
	 * 显示帐号在别处登录dialog
	 */
	private void showConflictDialog()
	{
		// The flag is set and the chat session logged out before the dialog, even when the
		// activity is finishing and no dialog appears.
		isConflictDialogShow = true;
		DemoHelper.getInstance().logout(false, null);
		String st = getResources().getString(R.string.Logoff_notification);
		if (!MainActivity.this.isFinishing())
		{
			try
			{
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(MainActivity.this);
				conflictBuilder.setTitle(st);
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Opens LoginActivity without finishing this activity and clears the
						// builder so the next conflict creates a new one.
						dialog.dismiss();
						conflictBuilder = null;
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					}
				});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				// Set only after the dialog was shown; a failure is logged and leaves isConflict
				// false.
				isConflict = true;
			} catch (Exception e)
			{
				EMLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
			}

		}

	}

	/**
	 * 帐号被移除的dialog
	 */
	private void showAccountRemovedDialog()
	{
		// Same shape as the conflict dialog, but logout(true) is used and OK finishes this
		// activity before opening LoginActivity.
		isAccountRemovedDialogShow = true;
		DemoHelper.getInstance().logout(true, null);
		String st5 = getResources().getString(R.string.Remove_the_notification);
		if (!MainActivity.this.isFinishing())
		{
			try
			{
				if (accountRemovedBuilder == null)
					accountRemovedBuilder = new AlertDialog.Builder(MainActivity.this);
				accountRemovedBuilder.setTitle(st5);
				accountRemovedBuilder.setMessage("此用户已被移除");
				accountRemovedBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						accountRemovedBuilder = null;
						finish();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					}
				});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
			} catch (Exception e)
			{
				EMLog.e(TAG, "---------color userRemovedBuilder error" + e.getMessage());
			}

		}

	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so setJpushListeners reads the new extras.
		setIntent(intent);
		// A user with a class goes to the classes tab, which runs the usual gating; otherwise the
		// current fragment is only refreshed.
		if (Session.getInstance().getClassesId() != null)
		{
			selectFragment(R.id.fragment_classes);
		} else
		{
			if (null != currentFragment && currentFragment.isAdded())
			{
				currentFragment.refresh();
			}
		}

		// The conflict check comes first, so an intent carrying both flags shows only the conflict
		// dialog.
		if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow)
		{
			showConflictDialog();
		} else if (intent.getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow)
		{
			showAccountRemovedDialog();
		}

		// Repeats the startup work of onCreate, so each new intent can bring back the notice
		// check, push setup and update dialog.
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		MainWorker.postDelay(3000, new Runnable()
		{
			@Override
			public void run()
			{
				EventBus.getDefault().post(true, "GuidenceActivity.destroy");

			}
		});
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/halt/get");
		task.get(new HttpAsyncTask.Callback()
		{
			@Override
			public void success(int statusCode, byte[] object)
			{
				JSONullableObject res = new JSONullableObject(object);
				if (null != res.getString("description"))
				{
					String str = res.getString("description");
					int id = res.getInt("id");

					SharedPreferences spf = Helper.getSharedPreferences(MainActivity.this);
					SharedPreferences.Editor editor = spf.edit();
					if (!spf.contains(id + "_" + Session.getInstance().getAuthedId()))
					{
						editor.putInt(id + "_" + Session.getInstance().getAuthedId(), id);
						editor.commit();
						alertDialog = new AlertDialog.Builder(MainActivity.this).setTitle("系统提示").setMessage(str).setPositiveButton("确定", null).show();
					} else
					{

					}

				}

			}

			@Override
			public void failure(int statusCode, byte[] object)
			{

			}
		});
		setJPush();
		setJpushListeners();
		UpdateApk();
	}

	private void initEMchat(Bundle savedInstanceState)
	{

		// A restored state flagged account_removed logs out of chat before going to login; one
		// flagged isConflict only goes to login. Either way this activity finishes.
		if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false))
		{
			DemoHelper.getInstance().logout(true, null);
			finish();
			startActivity(new Intent(this, LoginActivity.class));
			return;
		} else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
		{
			finish();
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
	}

	/**
	 * 获取未读申请与通知消息
	 * 
	 * @return
	 */
	public int getUnreadAddressCountTotal()
	{
		// Delegates to inviteMessgeDao.
		return inviteMessgeDao.getUnreadMessagesCount();
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal()
	{
		// Leaves chat-room messages out of the total; for example, 12 unread with 5 in chat rooms
		// gives 7.
		int unreadMsgCountTotal = 0;
		int chatroomUnreadMsgCount = 0;
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values())
			if (conversation.getType() == EMConversation.EMConversationType.ChatRoom)
				chatroomUnreadMsgCount = chatroomUnreadMsgCount + conversation.getUnreadMsgCount();

		return unreadMsgCountTotal - chatroomUnreadMsgCount;
	}

	/**
	 * 新消息
	 */
	@Subscriber(tag = "cn.com.minovio.child_main_activity_refresh_unread")
	public void refreshUIWithMessage(boolean refresh)
	{
		// The event may arrive on another thread, so the label and conversation updates run on the
		// UI thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// 刷新bottom bar消息未读数
				updateUnreadLabel();
				// 当前页面如果为会话列表，刷新会话列表
				EventBus.getDefault().post(true, "cn.com.easemob.chatui.ui_conversation_refresh");
			}
		});
	}

	/**
	 * The casts depend on addFragments storing NewClassFragment and UserFragment under these ids.
	 */
	public void updateUnreadLabel()
	{
		int count = getUnreadMsgCountTotal();
		((NewClassFragment) fragmentArray.get(R.id.fragment_classes)).refreshUnreadLabel(count);
		((UserFragment) fragmentArray.get(R.id.fragment_user)).refreshUnreadLabel(count);
	}
}
