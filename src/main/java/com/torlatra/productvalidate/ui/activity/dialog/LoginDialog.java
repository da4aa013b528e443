/*
 * A bottom sheet that offers WeChat or QQ login through ShareSDK. A click dismisses the sheet and
 * calls login, which clears any stored account for the chosen platform and requests the user's own
 * profile. On success the listener converts the platform response into a UserInfo with
 * parseUserInfo and broadcasts it locally. Errors and cancels are only logged.
 */
package com.torlatra.productvalidate.ui.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.LogUtil;
import com.torlatra.productvalidate.common.util.ScreenManager;
import com.torlatra.productvalidate.common.util.StringUtils;
import com.torlatra.productvalidate.entity.UserInfo;

import java.util.HashMap;

public class LoginDialog extends Dialog implements View.OnClickListener {
	private Context context;

	private View btn_third_login_cancle;
	private View lin_login_icon_wechat;
	private View lin_login_icon_qq;

	private ScreenManager sm;

	public LoginDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
		this.context = context;
		// ShareSDK is initialized each time a dialog is constructed, so it is ready before login
		// calls getPlatform.
		ShareSDK.initSDK(context, "SHARESDK_APP_KEY");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_third_login);
		sm = new ScreenManager(context);
		initDialogStyle();
		initView();
		setListener();
		screenMatch();
	}

	private void setListener() {
		btn_third_login_cancle.setOnClickListener(this);
		lin_login_icon_wechat.setOnClickListener(this);
		lin_login_icon_qq.setOnClickListener(this);
	}

	private void initView() {
		btn_third_login_cancle = findViewById(R.id.btn_third_login_cancle);
		lin_login_icon_wechat = findViewById(R.id.lin_login_icon_wechat);
		lin_login_icon_qq = findViewById(R.id.lin_login_icon_qq);
	}

	private void screenMatch() {
		View image_login_icon_wechat = findViewById(R.id.image_login_icon_wechat);
		sm.LinearLayoutParams(image_login_icon_wechat, 30f, 30f, 0f, 0f, 0f,
				0f);
		View image_login_icon_qq = findViewById(R.id.image_login_icon_qq);
		sm.LinearLayoutParams(image_login_icon_qq, 30f, 30f, 0f, 0f, 0f, 0f);
	}

	private void initDialogStyle() {
		Window win = getWindow();
		win.setBackgroundDrawableResource(R.drawable.anim_dialog);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Height wraps content, so the panel covers only the bottom of the screen.
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setWindowAnimations(R.style.DlgBottomTopAnim);
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	@Override
	public void dismiss() {
		try {
			if (this != null && this.isShowing()) {
				super.dismiss();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		// Each choice dismisses the sheet first, so it is closed before the platform's
		// authorization starts.
		switch (v.getId()) {
		case R.id.btn_third_login_cancle:
			dismiss();
			break;
		case R.id.lin_login_icon_wechat:
			dismiss();
			login(Wechat.NAME);
			break;
		case R.id.lin_login_icon_qq:
			dismiss();
			login(QQ.NAME);
			break;
		default:
			break;
		}
	}

	private void login(String  platformName) {
		
		LogUtil.d("echoShareLogin", "platformName:  " + platformName);
		 Platform plat =ShareSDK.getPlatform(context, platformName);
		 // When getPlatform returns null for the name, login returns without doing anything.
		 if (null == plat) {
			 return;
		 }
		 
		 
		PlatformDb db= plat.getDb();
		LogUtil.d("echoShareLogin", "userIcon："+db.getUserIcon()+"----username："+db.getUserName()+"   userId:"+db.getUserId());

		 
		 // The stored account is removed, and the authorization too while it is still valid. Each
		 // login therefore starts a fresh authorization instead of reusing an earlier session.
		 if (plat.isValid()) { 
			 plat.removeAccount();
		 } 

		 if (plat.isAuthValid()) {
			 plat.removeAccount(true);
		 }
		 
		 
		 LogUtil.d(
		 "echoShareLogin","platformName:  " + plat +
		 "  isAuthValid：" +
		 plat.isAuthValid() + "   isValid：" +
		 plat.isValid() + "  isSSODisable:"+plat.isSSODisable());
		 
		 if (plat.isValid()) {
			 LogUtil.w( "echoShareLogin"," userId:"+
		 plat.getDb().getUserIcon() + "  icon-->"+
		 plat.getDb().getUserIcon());
		 }
		 
		 plat.SSOSetting(false);
		 
		 // The listener is set before showUser so it receives the result; only ACTION_USER_INFOR
		 // outcomes are acted on.
		 plat.setPlatformActionListener(new PlatformActionListener() {
		
		 @Override
		 public void onError(Platform plat, int action, Throwable t) { 
			 if (action == Platform.ACTION_USER_INFOR) {
				 LogUtil.e("echoShareLogin", "授权错误：" + t);
			 }
			 // The stack trace is printed for every action, while the log line above covers only
			 // user-info errors.
			 t.printStackTrace();
		 }
		
		 @Override
		 public void onComplete(Platform plat, int action, HashMap<String,
		 Object> res) {
		
		 if (action == Platform.ACTION_USER_INFOR) {
			 PlatformDb platDB = plat.getDb(); // 获取数平台数据DB
			
			 platDB.getToken();
			 platDB.getUserId();
			 LogUtil.i( "echoShareLogin","platDB:  id-->"+ platDB.getUserId()+
			 "  userName:"+
			 platDB.getUserName());
			 LogUtil.d("echoShareLogin", "完成授权：" + res);
			
			 // The id and token come from PlatformDb; the profile fields come from the response
			 // map res.
			 UserInfo info=parseUserInfo(plat.getName(),
			 res,platDB.getUserId(),platDB.getToken());
			
			
			 // LocalBroadcastManager keeps delivery inside this process. Receivers must match this
			 // action and read the "isLoginSuccess" and "userInfo" extras.
			 Intent intent=new Intent();
			 intent.putExtra("isLoginSuccess",true);
			 intent.putExtra("userInfo",info);
			 intent.setAction("com.echo.login.receiver.information");
			 intent.setPackage(context.getPackageName());
			 LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			
			 }
		 }
		
		 @Override
		 public void onCancel(Platform plat, int action) {
		
		 if (action == Platform.ACTION_USER_INFOR) {
			 LogUtil.d("echoShareLogin", "取消授权"); 
		 }
		
		 }
		 });
		
		
		 // showUser(null) starts the request for the current user's own profile, and the result
		 // comes back through the listener above.
		 plat.showUser(null);
		
	}
	
	/**
	 * Builds a UserInfo from a platform's user-info map. The token is always set, while the other
	 * fields depend on the platform name; for a name that is neither QQ nor WeChat, only the token
	 * is filled. Every key read here must be present in res, because toString is called on the
	 * value directly.
	 */
	private UserInfo parseUserInfo(String name, HashMap<String, Object> res,String userId,String token) {
		UserInfo info=new UserInfo();
		
		info.setToken(token);
		if (QQ.NAME.equals(name)) {
			// For QQ the openId comes from the PlatformDb userId, not from res.
			info.setOpenId(userId);
			
			info.setNickname( res.get("nickname").toString());
			info.setProvince(res.get("province").toString());
			info.setCity(res.get("city").toString());
			
			String headUrl = null;
			// The avatar is the first non-empty field in this order. For example, if
			// figureurl_qq_2 is empty and figureurl_2 holds a URL, that URL is used. If all five
			// fields are empty, headUrl stays null.
			if (!StringUtils.isEmpty(res.get("figureurl_qq_2").toString())) {
				headUrl = res.get("figureurl_qq_2").toString();
			} else if (!StringUtils.isEmpty(res.get("figureurl_2").toString())) {
				headUrl = res.get("figureurl_2").toString();
			} else if(!StringUtils.isEmpty(res.get("figureurl_1").toString())) {
				headUrl = res.get("figureurl_1").toString();
			} else if (!StringUtils.isEmpty(res.get("figureurl_qq_1").toString())) {
				headUrl = res.get("figureurl_qq_1").toString();
			} else if (!StringUtils.isEmpty(res.get("figureurl").toString())) {
				headUrl =  res.get("figureurl").toString();
			}
			
			info.setHeadUrl( headUrl);
			info.setGender( res.get("gender").toString());
			
		} else if (Wechat.NAME.equals(name)) {
			info.setOpenId(res.get("openid").toString());
			info.setUnionid(res.get("unionid").toString());
			info.setNickname( res.get("nickname").toString());
			
			info.setHeadUrl( res.get("headimgurl").toString());
			// A sex value of "0" maps to 女 and any other integer, such as 1 or 2, maps to 男; a
			// non-numeric value throws NumberFormatException.
			info.setGender(Integer.parseInt(res.get("sex").toString())==0?"女":"男");
			info.setProvince(res.get("province").toString());
			info.setCity(res.get("city").toString());
			info.setCountry(res.get("country").toString());
			info.setLanguage(res.get("language").toString());
		}
		
		return info;
	}
}
