/*
 * Builds and sends the app's HTTP requests. Each method fills a RequestParams, creates a fresh
 * AsyncHttpClient and fires a POST or GET. The result arrives later through the caller's
 * AsyncHttpResponseHandler, not as a return value. No state is kept between calls, so the methods
 * can be called in any order and from separate screens. Two methods hit the same Config.activeUrl
 * and differ only in filtering by city code ("address") or by language ("lang"). The last queries
 * the Google geocoding endpoint.
 */
package com.torlatra.productvalidate.service.webapi;

import com.torlatra.productvalidate.common.config.Config;
import com.torlatra.productvalidate.common.http.AsyncHttpClient;
import com.torlatra.productvalidate.common.http.AsyncHttpResponseHandler;
import com.torlatra.productvalidate.common.http.RequestParams;
import com.torlatra.productvalidate.entity.UserInfo;

public class Webapi {

    // 上传第三方授权用户信息
    public void submitUserInfo(final UserInfo userInfo,
                               final AsyncHttpResponseHandler responseHandler) {
        // Each UserInfo field is sent as a request parameter of a POST under the server's own key
        // names, for example getHeadUrl as "headimgurl". "privilege" is always sent as an empty
        // string.
        String URL = Config.thirdLoginPost;
        RequestParams params = new RequestParams();
        params.put("openid", userInfo.getOpenId());
        params.put("nickname", userInfo.getNickname());
        params.put("gender", userInfo.getGender());
        params.put("country", userInfo.getCountry());
        params.put("province", userInfo.getProvince());
        params.put("city", userInfo.getCity());
        params.put("headimgurl", userInfo.getHeadUrl());
        params.put("privilege", "");
        params.put("unionid", userInfo.getUnionid());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(URL, params, responseHandler);
    }

    // 根据城市代码请求活动数据
    public void requestActiveData(final  int cityCode, AsyncHttpResponseHandler responseHandler){
    	String URL = Config.activeUrl;
    	AsyncHttpClient client = new AsyncHttpClient();
    	RequestParams params = new RequestParams();
    	// The int city code is sent as its decimal string, so 110000 becomes address=110000.
    	params.put("address", String.valueOf(cityCode));
    	client.get(URL, params, responseHandler);
    }
    
    // 根据语言请求活动数据
    public void requestActiveByLanguage(final String language, AsyncHttpResponseHandler responseHandler){
    	String URL = Config.activeUrl;
    	AsyncHttpClient client = new AsyncHttpClient();
    	RequestParams params = new RequestParams();
    	params.put("lang", language);
    	client.get(URL, params, responseHandler);
    }
    
    // Google请求地址
    public void requestAddressByCoords(final String language, final String lat_lng, AsyncHttpResponseHandler responseHandler){
    	// The caller must already format lat_lng as "latitude,longitude", for example
    	// "39.9,116.4", because it is passed unchanged as "latlng".
    	String URL = "http://maps.google.cn/maps/api/geocode/json";
    	AsyncHttpClient client = new AsyncHttpClient();
    	RequestParams params = new RequestParams();
    	params.put("language", language);
    	params.put("latlng", lat_lng);
    	client.get(URL, params, responseHandler);
    }
}
