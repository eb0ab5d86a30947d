/*
 * Sends one HTTP request on a shared pool of four threads and hands the status code and raw body
 * back on the main thread. Callers set the target with setPath, which prefixes the Education REST
 * URL, or with setUrl, then add parameters and call get, post, put or delete. GET and DELETE put
 * the parameters in the query string. POST and PUT send them as a form-encoded body, or as a
 * multipart body once any file has been added. A stored session id is sent as a cookie, and a
 * progress dialog can be shown while the request runs.
 */
package cn.com.minovio.child;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.com.minovio.child.util.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台发送HTTP请求，在主线程回调结果，请求带上会话
 */
public class HttpAsyncTask<T> {

	public interface Callback {
		void success(int statusCode, byte[] body);

		void failure(int statusCode, byte[] body);
	}

	/**
	 * Static, so all instances share it: at most four requests run at once and the rest wait in
	 * the queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
	/**
	 * The same string goes into the Content-Type header and between the parts of the body.
	 */
	private static final String BOUNDARY = "----ChildFormBoundary";

	private Context context;
	private String url;
	/**
	 * When non-null, this is the text of a progress dialog shown during the request.
	 */
	private String message;
	/**
	 * When true, a connection failure (status 0) also shows a network-error toast before failure
	 * is called.
	 */
	private boolean falureEnable = true;
	/**
	 * When false, names and values go into the query string without percent-encoding.
	 */
	private boolean urlEncode = true;
	/**
	 * Each entry is {name, value}, where value is a String or a File, kept in insertion order. A
	 * name added twice is sent as two fields.
	 */
	private List<Object[]> parameters = new ArrayList<Object[]>();
	/**
	 * Set by the first File parameter and never cleared afterwards, which switches POST and PUT to
	 * a multipart body.
	 */
	private boolean multipart;

	public HttpAsyncTask(Context context) {
		this.context = context;
	}

	public void setPath(String path) {
		setUrl(ChildApplication.education.getRestUrl() + path);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setFalureEnable(boolean falureEnable) {
		this.falureEnable = falureEnable;
	}

	public void setUrlEncode(boolean urlEncode) {
		this.urlEncode = urlEncode;
	}

	public void addParameter(String name, String value) {
		parameters.add(new Object[] { name, value });
	}

	public void addParameter(String name, int value) {
		addParameter(name, String.valueOf(value));
	}

	public void addParameter(String name, long value) {
		addParameter(name, String.valueOf(value));
	}

	public void addParameter(String name, File file) {
		parameters.add(new Object[] { name, file });
		multipart = true;
	}

	public void addParameter(String name, List<File> files) {
		for (File file : files) {
			addParameter(name, file);
		}
	}

	public void get(Callback callback) {
		execute("GET", callback);
	}

	public void post(Callback callback) {
		execute("POST", callback);
	}

	public void put(Callback callback) {
		execute("PUT", callback);
	}

	public void delete(Callback callback) {
		execute("DELETE", callback);
	}

	private String encode(String value) throws Exception {
		return urlEncode ? URLEncoder.encode(value, "UTF-8") : value;
	}

	/**
	 * Only String values are joined and files are skipped. For example, a=1 then b="x y" with
	 * encoding gives a=1&b=x+y.
	 */
	private String query() throws Exception {
		StringBuilder builder = new StringBuilder();
		for (Object[] parameter : parameters) {
			if (parameter[1] instanceof String) {
				builder.append(builder.length() == 0 ? "" : "&").append(encode((String) parameter[0])).append('=')
						.append(encode((String) parameter[1]));
			}
		}
		return builder.toString();
	}

	/**
	 * Each parameter becomes one part: files are streamed as application/octet-stream, and other
	 * values as UTF-8 text. The final boundary ends with two dashes.
	 */
	private void writeMultipart(OutputStream out) throws Exception {
		for (Object[] parameter : parameters) {
			out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
			if (parameter[1] instanceof File) {
				File file = (File) parameter[1];
				out.write(("Content-Disposition: form-data; name=\"" + parameter[0] + "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				copy(in, out);
				in.close();
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + parameter[0] + "\"\r\n\r\n").getBytes("UTF-8"));
				out.write(String.valueOf(parameter[1]).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * The dialog is made on the calling thread before the work is queued. It is skipped when there
	 * is no message, when the context is not an Activity, or when that activity is finishing.
	 */
	private void execute(final String method, final Callback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final ProgressDialog dialog = message != null && context instanceof Activity && !((Activity) context).isFinishing()
				? ProgressDialog.show(context, null, message, true, true) : null;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				byte[] body = null;
				try {
					// Only POST and PUT carry a body; for other methods the parameters go into the
					// URL.
					boolean withBody = method.equals("POST") || method.equals("PUT");
					String query = query();
					String target = url;
					if (!withBody && query.length() > 0) {
						// Appends with & when the URL already has a query, so /list?x=1 plus
						// page=2 becomes /list?x=1&page=2.
						target = url + (url.indexOf('?') == -1 ? "?" : "&") + query;
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
					connection.setRequestMethod(method);
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(30000);
					String sessionId = Session.getInstance().getId();
					if (sessionId != null) {
						// Sends the current session so the server treats the request as the
						// logged-in user.
						connection.setRequestProperty("Cookie", HttpUtils.getCookie(sessionId));
					}
					if (withBody) {
						connection.setDoOutput(true);
						OutputStream out;
						if (multipart) {
							connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
							out = connection.getOutputStream();
							writeMultipart(out);
						} else {
							connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
							out = connection.getOutputStream();
							out.write(query.getBytes("UTF-8"));
						}
						out.close();
					}
					code = connection.getResponseCode();
					// Status 400 and above reads the error stream, which can be null. In that case
					// the body stays an empty array.
					InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					if (in != null) {
						copy(in, bytes);
						in.close();
					}
					body = bytes.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int statusCode = code;
				final byte[] data = body;
				// Posted to the main looper so that the dialog and the callbacks can touch views.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Only 2xx counts as success. Redirects, errors and status 0 all go to
						// failure.
						if (statusCode >= 200 && statusCode < 300) {
							callback.success(statusCode, data);
						} else {
							if (statusCode == 0 && falureEnable && context != null) {
								Toast.makeText(context, "连接错误，请检查网络连接状态", Toast.LENGTH_SHORT).show();
							}
							callback.failure(statusCode, data);
						}
					}
				});
			}
		});
	}
}
