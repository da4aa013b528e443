/*
 * Holds the account that Platform.showUser stores, in memory only.
 */
package cn.sharesdk.framework;

/**
 * Stand-in: the signed-in account's data (see ShareSDK).
 */
public class PlatformDb {
	private String userId;
	private String token;
	private String userName;
	private String userIcon;

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	void set(String userId, String token, String userName, String userIcon) {
		this.userId = userId;
		this.token = token;
		this.userName = userName;
		this.userIcon = userIcon;
	}

	void clear() {
		set(null, null, null, null);
	}
}
