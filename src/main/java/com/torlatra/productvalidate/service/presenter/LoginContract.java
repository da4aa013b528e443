/*
 * Defines the contract between the login panel and its presenter. The view shows the login dialog,
 * the user profile, the state of the login button and page navigation. The presenter handles login
 * and logout, opens the trace-record and settings pages, and receives the login result Intent.
 */
package com.torlatra.productvalidate.service.presenter;

import android.content.Intent;

import com.torlatra.productvalidate.entity.UserInfo;
import com.torlatra.productvalidate.service.presenter.base.BasePresenter;
import com.torlatra.productvalidate.service.presenter.base.BaseView;

public interface LoginContract {
    interface View extends BaseView<Presenter> {

        boolean isActive();
        void intentPage(Class desActivity, Intent intent, boolean isFinish, int requestCode);
        void showToast(String content, int length);
        void LoginBtnStatus(boolean logined);  //登录按钮状态
        void showLoginDialog();
        void showUserInfo(UserInfo userInfo);
        void clearLoginView();
        /**
         * Called once on the first start with the cached login flag, avatar URL and nickname.
         */
        void showStartView(boolean isLogin, String headurl, String nickName);
    }

    interface Presenter extends BasePresenter {
        void login();  //点击登录按钮
        void loginSuccess(Intent intent);
        void intentTraceReRecord();  //跳到追溯记录
        void intentSettingPage();  //跳到设置
        void logOut();
    }
}
