/*
 * Manages login state for the user panel. On the first start it restores the cached login flag,
 * avatar and nickname. It opens the login dialog only when the user is not logged in. After a
 * successful login it caches the profile, submits it to the server and shows it. Login state lives
 * both in hasLogin and in the "userInfo" cache group, and saveUserInfo updates the two together.
 * Server replies reach mHandler and are only logged.
 */
package com.torlatra.productvalidate.service.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.config.Config;
import com.torlatra.productvalidate.common.util.CacheGet;
import com.torlatra.productvalidate.common.util.CachePut;
import com.torlatra.productvalidate.common.util.LogUtil;
import com.torlatra.productvalidate.common.util.StringUtils;
import com.torlatra.productvalidate.entity.UserInfo;
import com.torlatra.productvalidate.service.presenter.LoginContract;
import com.torlatra.productvalidate.service.webapi.Webapi;
import com.torlatra.productvalidate.service.webapi.impl.SubmitUserInfoRespondHandler;
import com.torlatra.productvalidate.ui.activity.SettingActivity;
import com.torlatra.productvalidate.ui.activity.WebViewPostActivity;

public class LoginPresenter implements LoginContract.Presenter {
    private final LoginContract.View loginView;

    /**
     * In-memory copy of the cached "hasLogin" flag, loaded in start and changed by saveUserInfo
     * and logOut.
     */
    private boolean hasLogin = false;

    private Context context;
    private CachePut cacheP;
    private CacheGet cacheG;
    private Webapi webapi;
    /**
     * Makes start restore the cached state only once.
     */
    private boolean isFirst = true;

    public LoginPresenter(Context context, LoginContract.View loginView) {

        this.loginView = loginView;
        loginView.setPresenter(this);
        this.context = context;
        cacheP = new CachePut();
        cacheG = new CacheGet();
        webapi = new Webapi();

    }

    @Override
    public void login() {
        // Does nothing when the user is already logged in.
        if (!this.hasLogin && checkIsActive()) {
            loginView.showLoginDialog();
        }
    }

    private boolean checkIsActive() {
        return loginView != null && loginView.isActive();
    }


    @Override
    public void loginSuccess(Intent intent) {
        if (intent != null) {
            boolean isLoginSuccess = intent.getBooleanExtra("isLoginSuccess", false);
            if (isLoginSuccess) {
                if (!checkIsActive()) return;
                UserInfo userInfo = (UserInfo) intent.getSerializableExtra("userInfo");
                if (userInfo != null) {
                    // The profile is cached before it is submitted, so the cache holds it whatever
                    // the server reply is.
                    saveUserInfo(userInfo, true);  //保存用户信息
                    webapi.submitUserInfo(userInfo, new SubmitUserInfoRespondHandler(mHandler));  //提交用户信息
                    loginView.showUserInfo(userInfo);
                }
            }
        }
    }

    public void saveUserInfo(UserInfo userInfo, boolean loginStatus) {
        if (userInfo != null && checkIsActive()) {
            this.hasLogin = loginStatus;
            // Keys are written under the "userInfo" group, and start and intentTraceReRecord read
            // them back by the same names.
            cacheP.putCacheBooleanG(this.context, "userInfo", "hasLogin", loginStatus);
            cacheP.putCacheStringG(this.context, "userInfo", "openId", userInfo.getOpenId());
            cacheP.putCacheStringG(this.context, "userInfo", "nickname", userInfo.getNickname());
            cacheP.putCacheStringG(this.context, "userInfo", "headUrl", userInfo.getHeadUrl());
            cacheP.putCacheStringG(this.context, "userInfo", "city", userInfo.getCity());
            cacheP.putCacheStringG(this.context, "userInfo", "gender", userInfo.getGender());
            loginView.LoginBtnStatus(loginStatus);
        }
    }

    @Override
    public void intentTraceReRecord() {
        // When the user is not logged in this falls through to login(), which shows the dialog; if
        // the view is inactive, login() does nothing as well.
        if (this.hasLogin && checkIsActive()) {
            String openId = cacheG.getCacheStringG(this.context, "userInfo", "openId");
            if (!StringUtils.isEmpty(openId)) {
                Intent intent = new Intent();
                intent.putExtra("pageTitle", this.context.getResources().getString(R.string.zs_record));
                // The POST body is "userid=" followed by the openId as stored, converted to bytes
                // with String.getBytes(), which uses the platform default charset.
                intent.putExtra("postParmas", String.format("userid=%s", openId).getBytes());  //encode
                intent.putExtra("webUrl", Config.zsRecordUrl);
                loginView.intentPage(WebViewPostActivity.class, intent, false, 0);
            } else {
                loginView.showToast(context.getResources().getString(R.string.tip_trace_fail), Toast.LENGTH_SHORT);
            }
        } else {
            login();
        }
    }

    @Override
    public void intentSettingPage() {
        if (checkIsActive()) {
            Intent intent = new Intent();
            loginView.intentPage(SettingActivity.class, intent, false, 0);
        }
    }

    @Override
    public void logOut() {
        if (checkIsActive()) {
            // Saving an empty UserInfo writes its field values over the cached profile and stores
            // the login flag as false.
            saveUserInfo(new UserInfo(), false);
            loginView.clearLoginView();
            this.hasLogin = false;
        }
    }

    @Override
    public void start() {
        if (this.isFirst && checkIsActive()) {
            this.isFirst = false;
            // The flag defaults to false when nothing has been cached yet.
            this.hasLogin = this.cacheG.getCacheBooleanG(this.context, "userInfo", "hasLogin", false);
            String headUrl = this.cacheG.getCacheStringG(this.context, "userInfo", "headUrl");
            String nickName = this.cacheG.getCacheStringG(this.context, "userInfo", "nickname");
            loginView.showStartView(this.hasLogin, headUrl, nickName);
        }
    }

    /**
     * Message 99 reports a successful profile submit and 100 a failed one; both are only logged.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99: // 提交用户信息回调
                    LogUtil.i("echoShareLogin", "提交数据成功:" + msg.obj);
                    break;
                case 100:
                    LogUtil.e("echoShareLogin", "请求失败");
                    break;
            }
        }
    };
}
