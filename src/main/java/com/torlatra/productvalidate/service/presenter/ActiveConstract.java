/*
 * Defines the contract between the home activity screen and its presenter. The presenter asks the
 * view to show data, dialogs, loading state and navigation. The view forwards user actions and
 * activity results to the presenter. The view hands location updates to the presenter through the
 * Handler passed to initLBSView.
 */
package com.torlatra.productvalidate.service.presenter;

import android.content.Intent;
import android.os.Handler;

import com.torlatra.productvalidate.entity.City;
import com.torlatra.productvalidate.entity.HomeActiveInfo;
import com.torlatra.productvalidate.entity.UserInfo;
import com.torlatra.productvalidate.entity.googleMap.GoogleMapRes;
import com.torlatra.productvalidate.service.presenter.base.BasePresenter;
import com.torlatra.productvalidate.service.presenter.base.BaseView;

public interface ActiveConstract {
    /**
     * isActive is checked by the presenter before every call that updates the screen.
     */
    interface View extends BaseView<Presenter> {
        boolean isActive();
        void initLBSView(Handler handler);
        void showAddress(City city); //外部调用，设置城市
        void showTipsDialog();
        void parseGoogleMapAddress(GoogleMapRes mapRes);
        void refreshResUI(HomeActiveInfo homeActiveInfo);
        void showInitView(boolean addressVisibility);
        void showLoading();
        void dismissLoading();
        void showRequestFailView();
        String getAppLanguage();
        void saveUserInfo(UserInfo userInfo);
        <T> void intentPage(Class<T> desActivity, Intent intent, boolean isFinish, int requestCode);
        void showToast(int rid, int length);
        void checkIn();
        void tryYourLuck();
        void seeDetail();
    }

    /**
     * choiceCityComplete receives the picker's result code and Intent, where a result code of 1
     * carries a City under "ChoicedCity".
     */
    interface Presenter extends BasePresenter {
        void requestData();
        void loginSuccess(Intent intent);
        void choiceCityComplete(int resultCode, Intent data);
        void checkIn();
        void tryYourLuck();
        void seeDetail();
        void onGvItemClick(int position);
        void adClick(String title);  //点击广告
        void bannerClick(String title);  //点击广告
        void choiceCityClick();  //点击图标，选择城市空间
        void showInitView();
    }
}
