/*
 * Runs one AMap location request and turns the result into cached values, messages to the caller
 * and the text of two optional TextViews. startLocation builds a client through initLocation,
 * starts it and then blanks the cached location keys. The listener passes each non-null result to
 * saveLbsLocation. A fix with province, city and district caches them, looks up an area code and
 * posts message 1 to the inner LBSHandler, which stops and destroys the client and shows the
 * derived name. Any other result posts -1 to that handler and hands off to AndroidLbsUtil.
 */
package com.torlatra.productvalidate.service.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.torlatra.productvalidate.common.util.CachePut;
import com.torlatra.productvalidate.common.util.LogUtil;
import com.torlatra.productvalidate.common.util.StringUtils;
import com.torlatra.productvalidate.entity.City;

public class AMapLBS {

    /**
     * Created by initLocation and set back to null by stopLocation, so it can be null between
     * runs.
     */
    private AMapLocationClient locationClient;
    private Context context;
    /**
     * Built with the no-argument Handler constructor at field initialisation, so it binds to the
     * Looper of the thread that constructs AMapLBS.
     */
    private LBSHandler lbs = new LBSHandler();
    /**
     * Written by saveLbsLocation just before it posts message 1, and read by LBSHandler when it
     * handles that message.
     */
    private String mCityName;
    private TextView posSp, posDetail;
    /**
     * Receives 101 and 104 on failure, 102 carrying a City on success and 103 carrying the
     * coordinates. Unlike the two views, it is used without a null check in saveLbsLocation and
     * sendLatlngMsg.
     */
    private Handler mHandler;
    private CachePut cacheP;


    /**
     * posSp and posDetail may be null; each write to them in this class is guarded.
     */
    public AMapLBS(Context context, TextView posSp, TextView posDetail, Handler mHandler) {
        this.context = context;
        this.posSp = posSp;
        this.posDetail = posDetail;
        this.mHandler = mHandler;
        cacheP = new CachePut();
    }

    /**
     * 启动定位
     */
    public void startLocation() {
        // 初始化定位
        initLocation();
        // 设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 启动定位
        locationClient.startLocation();
        // 销毁本地缓存数据
        clearLocationData();
    }


    /**
     * 清空本地缓存的定位数据
     */
    private void clearLocationData() {
        // Overwrites with "" or 0 every key that saveLbsLocation and AndroidLbsUtil write under
        // "config". It runs right after startLocation is called, not after a result arrives.
        cacheP.putCacheStringG(context, "config", "country", "");
        cacheP.putCacheStringG(context, "config", "cityProvince", "");
        cacheP.putCacheStringG(context, "config", "cityCity", "");
        cacheP.putCacheStringG(context, "config", "cityArea", "");
        cacheP.putCacheStringG(context, "config", "address", "");
        cacheP.putCacheInterG(context, "config", "cityAreaCode", 0);
        cacheP.putCacheStringG(context, "config", "Latitude", "");
        cacheP.putCacheStringG(context, "config", "Longitude", "");
    }

    /**
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A null result is only logged here: no fallback starts and no handler message is
            // sent.
            if (null != loc) {
                //解析定位结果
                String result = AMapUtils.getLocationStr(loc);
                LogUtil.d("echoLbs", "result:" + result);
                saveLbsLocation(loc);
            } else {
                LogUtil.d("echoLbs", "amap 定位失败，loc is null");
            }
        }
    };

    /**
     * 初始化定位参数
     */
    public void initLocation() {
        LogUtil.d("echoLbs","高德定位：start");
        //初始化client
        locationClient = new AMapLocationClient(context);
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // A new option object is built on each call; startLocation ends up applying one twice,
        // once inside initLocation and once itself.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置不优先使用gps
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(2000);//设置定位间隔为2秒
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        mOption.setOnceLocation(true);//设置单次定位
        mOption.setOnceLocationLatest(true);//设置等待wifi刷新
        mOption.setLocationCacheEnable(true); //设置使用缓存定位
        mOption.setWifiActiveScan(true);
        return mOption;
    }



    /**
     * 保存定位结果
     */
    private void saveLbsLocation(AMapLocation location) {
        // Filled only in the non-GPS success branch; in the other paths it is not sent, because
        // the fallback check returns first.
        City mCity = new City();
        // These stay null in the GPS branch and the error branch, which leaves the province, city
        // and district parts empty for the check below.
        String country = null,province = null, city = null, district = null, address = null;
        StringBuffer sb = new StringBuffer(256);
        if (location == null) {
            //如果定位失败，采用android原生LBS定位
            startAndroidLbs();
            return;
        }

        // Error code 0 means success. For any successful fix, GPS or not, the coordinates are
        // cached and message 103 is sent before the address parts are checked.
        if (location.getErrorCode() == 0) {
            sb.append("定位成功" + "\n");
            sb.append("定位类型: " + location.getLocationType() + "\n");
            sb.append("经    度    : " + location.getLongitude() + "\n");
            sb.append("纬    度    : " + location.getLatitude() + "\n");
            sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
            sb.append("提供者    : " + location.getProvider() + "\n");
            cacheP.putCacheStringG(context, "config", "Latitude", String.valueOf(location.getLatitude()));
            cacheP.putCacheStringG(context, "config", "Longitude", String.valueOf(location.getLongitude()));
            sendLatlngMsg(location.getLatitude(), location.getLongitude());

            // A GPS result carries no address fields, so this branch fills nothing that the check
            // below needs.
            if (location.getProvider().equalsIgnoreCase("gps")) {
                // 以下信息只有提供者是GPS时才会有
                sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
                sb.append("角    度    : " + location.getBearing() + "\n");
                // 获取当前提供定位服务的卫星个数
                sb.append("星    数    : "+ location.getSatellites() + "\n");
            } else {
                country = location.getCountry();
                sb.append("\n国家:");
                sb.append(country);

                // 获取省信息
                sb.append("\n省：");
                province = location.getProvince();
                mCity.setProvinceName(province);
                sb.append(province);

                // 获取城市信息
                sb.append("\n市：");
                city = location.getCity();
                mCity.setCityName(city);
                sb.append(city);

                // 获取县城信息
                sb.append("\n区/县：");
                district = location.getDistrict();
                mCity.setAreasName(district);
                // An empty city code is stored as 0. Any other code goes through Integer.parseInt,
                // so it must be a valid decimal int.
                mCity.setCityCode(StringUtils.isEmpty(location.getCityCode()) ? 0 : Integer.parseInt(location.getCityCode()));
                sb.append(district);

                // 获取街道信息
                sb.append("\n街道 : ");
                address = location.getAddress();
                sb.append(address);

                // 获取地址详细信息
                sb.append("\naddr : ");
                sb.append(location.getAddress());

                // 获取当前位置信息
                sb.append("\noperationers : ");
                sb.append(location.getPoiName());

                // 获取定位详细描述
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");

                // Address parts are cached only when the provider is not GPS.
                cacheP.putCacheStringG(context, "config", "country", country);
                cacheP.putCacheStringG(context, "config", "cityProvince", province);
                cacheP.putCacheStringG(context, "config", "cityCity", city);
                cacheP.putCacheStringG(context, "config", "cityArea", district);
                cacheP.putCacheStringG(context, "config", "address", address);
            }
        } else {
            sb.append("amap 定位失败" + "\n");
            sb.append("错误码:" + location.getErrorCode() + "\n");
            sb.append("错误信息:" + location.getErrorInfo() + "\n");
            sb.append("错误描述:" + location.getLocationDetail() + "\n");
        }

        //如果省、市、区 中任何一个为空，就执行原生定位
        if (StringUtils.isEmpty(province) || StringUtils.isEmpty(district) || StringUtils.isEmpty(city) || "".equals(sb.toString())) {
            LogUtil.d("echoLbs", "amap 定位失败");
            // -1 stops and destroys the AMap client, 101 and 104 go to the caller, and the
            // platform fallback is then started.
            lbs.sendEmptyMessage(-1);
            mHandler.sendEmptyMessage(101);
            mHandler.sendEmptyMessage(104);
            startAndroidLbs();
            if (posDetail != null) {
                // Both views show the same string resource while the fallback runs.
                posDetail.setText(context.getResources().getString(2131099688));
            }
            if (posSp != null) {
                posSp.setText(context.getResources().getString(2131099688));
            }

            return;
        }

        // The looked-up code replaces the 0 that clearLocationData stored under cityAreaCode.
        int mCityNum = AddressUtil.searchCityCodeByName(province, city ,district, address);
        cacheP.putCacheInterG(context, "config", "cityAreaCode", mCityNum);
        LogUtil.d("echoLbs", "mCityNum：" + mCityNum);
        // For a municipality the name is city·district, otherwise province·city. For example,
        // province P, city C and district D give P·C.
        if(AddressUtil.isMunicipalities(province)){
            mCityName = city+"·"+district;
        }else{
            mCityName = province+"·"+city;
        }
        // 发送完成定位消息
        lbs.sendEmptyMessage(1);
        // Message 102 carries the City, with province, city and district names and the parsed city
        // code.
        Message msg = mHandler.obtainMessage();
        msg.what = 102;
        msg.obj = mCity;
        mHandler.sendMessage(msg);
    }





    /**
     * 定位异常时，采用android原生lbs
     */
    private void startAndroidLbs() {
        // A missing context or handler skips the fallback silently.
        if (context == null || mHandler == null) {
            return;
        }
        LogUtil.i("echoLbs", "高德定位失败，启动android原生定位");
        // Each fallback creates a new AndroidLbsUtil, which registers its own platform listener.
        AndroidLbsUtil androidLbsUtil = new AndroidLbsUtil(context, posSp, posDetail, mHandler);
        androidLbsUtil.getLocalInformation();
    }


    /**
     * 发送经纬度数据
     * @param latitude
     * @param longitude
     */
    private void sendLatlngMsg(double latitude, double longitude) {
        Message msg = mHandler.obtainMessage();
        msg.what = 103;
        // The payload is "latitude,longitude"; latitude 31.2 and longitude 121.5 give
        // "31.2,121.5".
        msg.obj = String.valueOf(latitude) + "," + String.valueOf(longitude);
        mHandler.sendMessage(msg);
    }



    /**
     * Null-safe because LBSHandler may handle a message before initLocation has created the
     * client, or after an earlier message has already destroyed it.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * lbs 定位接口异步处理类
     */
    private class LBSHandler extends Handler {

        public LBSHandler(){

        };

        public void  handleMessage(Message msg){
            // Every message code stops and destroys the client. Code 1 also writes the name to the
            // views.
            switch (msg.what) {
                case -1:
                    stopLocation();
                    break;
                case 1 :
                    stopLocation();
                    if (posDetail != null) {
                        posDetail.setText(mCityName);
                    }
                    if (posSp != null) {
                        LogUtil.d("echoLbs", "mCityName:" + mCityName);
                        // With mCityName P·C, posDetail shows P·C and posSp shows P, the text
                        // before the first middle dot.
                        if (mCityName.contains("·")) {
                            posSp.setText(mCityName.substring(0, mCityName.indexOf("·")));
                        } else {
                            posSp.setText(mCityName);
                        }
                    }
                    break;
                default :
                    stopLocation();
            }
        }
    };


}
