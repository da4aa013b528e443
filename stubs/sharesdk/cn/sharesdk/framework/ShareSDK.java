/*
 * Caches one platform per name and keeps the preset sign-in accounts that Platform.showUser reads.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ShareSDK sign-in service, which is not available here. It signs nobody in by
 * itself: a platform answers showUser with onCancel unless the account of the person signing in
 * was handed to it first with {@link #setSignInAccount}.
 */
public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
	private static final Map<String, Platform.Account> accounts = new HashMap<String, Platform.Account>();

	/**
	 * Does nothing in this stub, unlike ShareSDK, which sets the SDK up with the app key.
	 */
	public static void initSDK(Context context, String appKey) {
	}

	/**
	 * A Platform for QQ.NAME and Wechat.NAME; null for any other name.
	 */
	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (QQ.NAME.equals(name)) {
				platform = new QQ();
			} else if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else {
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}

	public static synchronized void stopSDK() {
		platforms.clear();
	}

	/**
	 * The account that the next sign-in on that platform answers with; a null userId removes it.
	 */
	public static synchronized void setSignInAccount(String platformName, String userId, String token,
			String userName, String userIcon, HashMap<String, Object> userInfo) {
		if (userId == null) {
			accounts.remove(platformName);
		} else {
			accounts.put(platformName, new Platform.Account(userId, token, userName, userIcon, userInfo));
		}
	}

	static synchronized Platform.Account getSignInAccount(String platformName) {
		return accounts.get(platformName);
	}
}
