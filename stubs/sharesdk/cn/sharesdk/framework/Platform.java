/*
 * Holds a platform's sign-in state; showUser answers from the account given to
 * ShareSDK.setSignInAccount instead of the network, calling onComplete or onCancel, or nothing
 * without a listener.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform (see ShareSDK).
 */
public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private boolean ssoDisable;

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getToken() != null;
	}

	public boolean isAuthValid() {
		return isValid();
	}

	public void removeAccount() {
		db.clear();
	}

	public void removeAccount(boolean removeCookie) {
		db.clear();
	}

	public boolean isSSODisable() {
		return ssoDisable;
	}

	public void SSOSetting(boolean disable) {
		ssoDisable = disable;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Signs in the account handed to ShareSDK for this platform, or cancels when there is none.
	 */
	public void showUser(String account) {
		Account signIn = ShareSDK.getSignInAccount(getName());
		if (listener == null) {
			return;
		}
		if (signIn == null) {
			listener.onCancel(this, ACTION_USER_INFOR);
			return;
		}
		db.set(signIn.userId, signIn.token, signIn.userName, signIn.userIcon);
		listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(signIn.userInfo));
	}

	static class Account {
		final String userId;
		final String token;
		final String userName;
		final String userIcon;
		final HashMap<String, Object> userInfo;

		Account(String userId, String token, String userName, String userIcon, HashMap<String, Object> userInfo) {
			this.userId = userId;
			this.token = token;
			this.userName = userName;
			this.userIcon = userIcon;
			this.userInfo = userInfo == null ? new HashMap<String, Object>() : userInfo;
		}
	}
}
