/*
 * Exposes id, gender and update_time through getters only; nothing in this class writes them.
 */
package cn.com.minovio.child.model.user;

/**
 * 聊天对象的资料（GET /user/{id} 的 id、gender、update_time），缓存在本地数据库
 */
public class ChatUserInfo {

	private long id;
	private String gender;
	private String update_time;

	public long getId() {
		return id;
	}

	public String getGender() {
		return gender;
	}

	public String getUpdate_time() {
		return update_time;
	}
}
