/*
 * Downloads an installer package from the url extra in the background, saves it under a fixed
 * folder of external storage and then opens the system install screen. The downloading flag lets
 * onStartCommand run only one worker thread at a time. The thread posts its result back to the
 * main thread through the handler, which clears the flag, runs install on success and stops the
 * service.
 */
package cn.com.minovio.child.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本安装包（非强制更新）：下载 extra "url" 到 /XinJinApp/education.apk，完成后打开安装界面，然后停止自己
 */
public class SoftwareService extends Service {
	private static final String APK_DIR = "/XinJinApp/";
	private static final String APK_NAME = "education.apk";

	/**
	 * Bound to the main looper so the finishing step runs on the main thread, the same thread that
	 * reads downloading in onStartCommand.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent == null ? null : intent.getStringExtra("url");
		// A missing url stops this start request; a request that arrives during a download is
		// ignored and leaves the running download to stop the service when it is done.
		if (url == null || downloading) {
			if (!downloading) {
				stopSelf(startId);
			}
			return START_NOT_STICKY;
		}
		downloading = true;
		new Thread() {
			@Override
			public void run() {
				final boolean ok = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						downloading = false;
						if (ok) {
							install();
						}
						// stopSelf with no id stops the service even if later start requests were
						// ignored in the meantime.
						stopSelf();
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	private boolean download(String urlStr) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(urlStr).openConnection();
			// Asking for the identity encoding keeps the bytes uncompressed, so the file receives
			// the package exactly as sent.
			con.setRequestProperty("Accept-Encoding", "identity");
			InputStream is = con.getInputStream();
			File fileDir = new File(Environment.getExternalStorageDirectory() + APK_DIR);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			FileOutputStream fileOutputStream = new FileOutputStream(new File(fileDir, APK_NAME));
			try {
				byte[] b = new byte[8192];
				int len;
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				while ((len = is.read(b)) != -1) {
					fileOutputStream.write(b, 0, len);
				}
				fileOutputStream.flush();
			} finally {
				// The streams and the connection are closed whether or not the copy finished; any
				// exception, including a failed connect, makes download return false so no install
				// is attempted.
				fileOutputStream.close();
				is.close();
				con.disconnect();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 打开安装界面（同 MainActivity.update()）
	 */
	private void install() {
		File file = new File(Environment.getExternalStorageDirectory() + APK_DIR, APK_NAME);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From API 24 a file Uri cannot be handed to another app, so a content Uri from
		// FileProvider with read permission is used; older versions take the file Uri directly.
		if (Build.VERSION.SDK_INT >= 24) {
			Uri apkUri = FileProvider.getUriForFile(this, "cn.com.minovio.fileprovider", file);
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			install.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		startActivity(install);
	}
}
