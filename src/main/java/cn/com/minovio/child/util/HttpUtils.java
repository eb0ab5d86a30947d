/*
 * Builds the Cookie header value that carries a session id, as rsessionid=<id>.
 */
package cn.com.minovio.child.util;

public class HttpUtils {

	/**
	 * 会话的Cookie请求头
	 */
	public static String getCookie(String sessionId) {
		return "rsessionid=" + sessionId;
	}
}
