/*
 * Drives the home activity screen. On the first start it creates the web client and Gson, gives
 * the view the shared mHandler for location updates, and requests activity data. Web responses and
 * location reports arrive as numbered messages on mHandler, which parses them and pushes the
 * results to the view. A coordinates message followed by a prompt message triggers a reverse
 * geocoding request, and its JSON comes back as message 97. Apart from setPresenter in the
 * constructor, view calls are preceded by checkIsActive, so an inactive view receives no updates.
 */
package com.torlatra.productvalidate.service.presenter.impl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.LogUtil;
import com.torlatra.productvalidate.common.util.StringUtils;
import com.torlatra.productvalidate.entity.ActiveInfo;
import com.torlatra.productvalidate.entity.City;
import com.torlatra.productvalidate.entity.HomeActiveInfo;
import com.torlatra.productvalidate.entity.UserInfo;
import com.torlatra.productvalidate.entity.googleMap.GoogleMapRes;
import com.torlatra.productvalidate.service.presenter.ActiveConstract;
import com.torlatra.productvalidate.service.webapi.ActiveTools;
import com.torlatra.productvalidate.service.webapi.Webapi;
import com.torlatra.productvalidate.service.webapi.impl.ActiveRespondHandler;
import com.torlatra.productvalidate.service.webapi.impl.ReqAddressRespondHandler;
import com.torlatra.productvalidate.service.webapi.impl.SubmitUserInfoRespondHandler;
import com.torlatra.productvalidate.ui.activity.CityActivity;
import com.torlatra.productvalidate.ui.activity.WebViewActivity;
import com.google.gson.Gson;

public class ActivePresenter implements ActiveConstract.Presenter {
    private Webapi webApi;
    /**
     * Set only by message 98; it stays null until the first successful response, and the click
     * handlers do nothing while it is null.
     */
    private HomeActiveInfo homeInfo;
    private final ActiveConstract.View activeView;
    /**
     * Becomes true once a city is picked, and from then on message 101 no longer shows the tips
     * dialog.
     */
    private boolean hasLocation = false;
    private Gson gson;
    /**
     * Makes start one-shot, so calling it again does not rebuild the clients or request data a
     * second time.
     */
    private boolean isFirst = true;
    private City city;  //用户所选的城市

    /**
     * City code sent when data is requested by city and the user has not yet chosen one.
     */
    private int defaultCityCode = 10000;

    /**
     * Gates both the city picker and the location tips dialog.
     */
    private boolean canChoiceAddress = false;

    private boolean needAddress = false;  //是否按城市请求活动数据
    private boolean addressVisibility = true;

    public ActivePresenter(ActiveConstract.View activeView) {
        activeView.setPresenter(this);
        this.activeView = activeView;
    }

    @Override
    public void start() {
        // webApi and gson exist only after this block runs, so requestData and parseGoogleMapData
        // depend on start having run first.
        if (isFirst) {
            isFirst = false;
            webApi = new Webapi();
            gson = new Gson();
            // The view receives mHandler before the first request, so location messages and
            // response messages share the same handler.
            initLBS();
            requestData();
        }
    }

    public void setCity(City city) {
        if (!checkIsActive()) return;
        this.city = city;
        activeView.showAddress(city);
    }

    private boolean checkIsActive() {
        return activeView != null && activeView.isActive();
    }

    @Override
    public void requestData() {
        if (!checkIsActive()) return;
        // Both branches make the same choice: when needAddress is true the request goes by city
        // code (the chosen city's code, or 10000 when none is chosen); otherwise it goes by the
        // app language and ignores the city.
        if (city != null) {
            if (needAddress) {
                webApi.requestActiveData(city.getCityCode(), new ActiveRespondHandler(mHandler));
            } else {
                webApi.requestActiveByLanguage(activeView.getAppLanguage(), new ActiveRespondHandler(mHandler));
            }
            activeView.showLoading();
        } else {
            if (needAddress) {
                webApi.requestActiveData(defaultCityCode, new ActiveRespondHandler(mHandler));
            } else {
                webApi.requestActiveByLanguage(activeView.getAppLanguage(), new ActiveRespondHandler(mHandler));
            }
            activeView.showLoading();
        }
    }

    @Override
    public void loginSuccess(Intent intent) {
        // Nothing happens unless the flag is true; the user info is then saved through the view
        // and submitted, with the result reported to mHandler as message 99 or 100.
        boolean isLoginSuccess = intent.getBooleanExtra("isLoginSuccess", false);
        if (isLoginSuccess) {
            if (!checkIsActive()) return;
            UserInfo userInfo = (UserInfo) intent.getSerializableExtra("userInfo");
            activeView.saveUserInfo(userInfo);
            webApi.submitUserInfo(userInfo, new SubmitUserInfoRespondHandler(mHandler));  //提交用户信息
        }
    }

    @Override
    public void choiceCityComplete(int resultCode, Intent data) {
        // Result code 1 marks a completed pick, and hasLocation is set even if the Intent carries
        // no city.
        if (resultCode == 1) {
            if (!checkIsActive()) return;
            hasLocation = true;
            City cityItem = (City) data.getSerializableExtra("ChoicedCity");
            if (cityItem != null) {
                setCity(cityItem);
                requestData();
            }
        }
    }

    @Override
    public void checkIn() {
        if (checkIsActive()) {
            activeView.checkIn();
        }
    }

    @Override
    public void tryYourLuck() {
        if (checkIsActive()) {
            activeView.tryYourLuck();
        }
    }

    @Override
    public void seeDetail() {
        if (checkIsActive()) {
            activeView.seeDetail();
        }
    }

    @Override
    public void onGvItemClick(int position) {
        if (checkIsActive()) {
            // position is expected to be a valid index into activeInfos; the checks cover null
            // values only, not the index range.
            if (this.homeInfo != null
                    && this.homeInfo.getActiveInfos() != null
                    && this.homeInfo.getActiveInfos().get(position) != null) {
                ActiveInfo activeInfo = this.homeInfo.getActiveInfos().get(position);
                intentWebView(activeInfo.getActivityUrl(), true, activeInfo.getActivityName());
            }
        }
    }

    @Override
    public void adClick(String activeName) {
        // The hot advert opens only when its jump URL is non-empty, and the caller supplies the
        // page title.
        if (this.homeInfo != null && !StringUtils.isEmpty(homeInfo.getHotActiveUrl()) && checkIsActive()) {
            intentWebView(homeInfo.getHotActiveUrl(), true, activeName);
        }
    }

    @Override
    public void bannerClick(String activeName) {
        if (this.homeInfo != null && !StringUtils.isEmpty(homeInfo.getHeadActiveUrl()) && checkIsActive()) {
            intentWebView(homeInfo.getHeadActiveUrl(), true, activeName);
        }
    }

    @Override
    public void choiceCityClick() {
        if (checkIsActive() && canChoiceAddress) {
            Intent intent = new Intent();
            // The page is opened with request code 10010 and isFinish set to true.
            activeView.intentPage(CityActivity.class, intent, true, 10010);
        }
    }

    /**
     * Message codes: 98 is activity JSON, 100 is a failed activity request, 101 prompts a location
     * lookup, 103 carries coordinates, 104 is a general request failure, and 97 is geocoding JSON.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 98:
                    // msg.obj must be non-null here; if parsing returns null, the loading
                    // indicator stays on.
                    if (!StringUtils.isEmpty(msg.obj.toString())) {
                        homeInfo = ActiveTools.parseHomeActive(msg.obj.toString());
                        if (homeInfo != null && checkIsActive()) {
                            activeView.refreshResUI(homeInfo);
                            activeView.dismissLoading();
                        }
                    }
                    break;
                case 100:  // 活动请求失败
                    if (checkIsActive()) {
                        activeView.dismissLoading();
                        activeView.showRequestFailView();
                    }
                    break;
                case 101:  // 提示去google map找地址
                    // The tips dialog appears only when no city has been picked yet, but the
                    // geocoding request below is sent either way.
                    if (!hasLocation) {
                        if (checkIsActive() && canChoiceAddress) {
                            activeView.showTipsDialog();
                        }
                    }
                    // Uses the coordinates stored by an earlier 103 message; if none has arrived,
                    // latlng is null and requestGoogleAddress does nothing.
                    requestGoogleAddress(latlng);
                    break;
                case 103:  // 获取经纬度
                    latlng = msg.obj.toString();
                    break;
                case 104:    //提示请求失败
                    if (checkIsActive()) {
                        activeView.showToast(R.string.request_fail, Toast.LENGTH_LONG);
                    }
                    break;
                case 97:   //解析google的地址
                    String addrInfo = msg.obj.toString();
                    parseGoogleMapData(addrInfo);
                    break;
            }
        }
    };

    /**
     * Shared between message 103, which writes it, and message 101, which reads it.
     */
    private String latlng;

    // 初始化地址定位信息，用户所处城市
    public void initLBS() {
        if (checkIsActive()) {
            activeView.initLBSView(mHandler);
        }
    }

    @Override
    public void showInitView() {
        if (checkIsActive()) {
            activeView.showInitView(addressVisibility);
        }
    }

    // 获取google返回的地址
    public void requestGoogleAddress(String latlng) {
        // A coordinate string must be longer than one character, otherwise no request is made.
        if (checkIsActive() && mHandler != null && !StringUtils.isEmpty(latlng) && latlng.length() > 1) {
            LogUtil.e("echoLbs", "请求地址的经纬度信息latlng：" + latlng);
            webApi.requestAddressByCoords(activeView.getAppLanguage(), latlng, new ReqAddressRespondHandler(mHandler));
        }
    }

    // 根据googlemap的返回信息获得地址
    public void parseGoogleMapData(String json) {
        if (gson != null && !StringUtils.isEmpty(json)) {
            GoogleMapRes googleMapRes = gson.fromJson(json, GoogleMapRes.class);
            // A missing status is ignored without any feedback, and any status other than "OK"
            // shows a toast and stops there.
            if (googleMapRes.getStatus() != null) {
                if (!"OK".equals(googleMapRes.getStatus())) {
                    if (checkIsActive()) {
                        // A short toast here, while the 104 message shows a long one.
                        activeView.showToast(R.string.request_fail, Toast.LENGTH_SHORT);
                    }
                    return;
                }
                if (checkIsActive()) {
                    activeView.parseGoogleMapAddress(googleMapRes);
                }
            }
        }
    }

    //跳转到网页
    public void intentWebView(String url, boolean isNeedTitle, String title) {
        if (checkIsActive()) {
            Intent intent = new Intent();
            // The title extra is added only when isNeedTitle is true, while needWebTitle is always
            // set so the page knows whether to expect one.
            intent.putExtra("webUrl", url);
            if (isNeedTitle) {
                intent.putExtra("webTitle", title);
            }
            intent.putExtra("needWebTitle", isNeedTitle);
            activeView.intentPage(WebViewActivity.class, intent, false, 0);
        }
    }

}
