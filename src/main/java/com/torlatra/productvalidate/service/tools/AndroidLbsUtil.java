/*
 * A platform fallback for finding the device's location. It asks LocationManager's network
 * provider for updates every 5000 ms with no minimum distance. The first non-null fix is processed
 * once: it sends the coordinates as message 103, caches them, reverse-geocodes them to fill the
 * cached address keys and the two optional TextViews, and then removes the listener. A null fix
 * sends 104, and a geocode with no usable result sends 101. getLocalInformation is the only entry
 * point.
 */
package com.torlatra.productvalidate.service.tools;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.torlatra.productvalidate.common.util.CachePut;
import com.torlatra.productvalidate.common.util.LogUtil;
import com.torlatra.productvalidate.common.util.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AndroidLbsUtil {

    private Context context;
    private LocationManager locationManager;
    private CachePut cacheP;
    private String latitude, longitude;
    private long thisTime; //定位时间
    /**
     * Passed to requestLocationUpdates as the minimum update interval in milliseconds; the minimum
     * distance below is in metres.
     */
    private long locationRefreshMinTime = 5000;
    private long locationRefreshMinDistance = 0;
    /**
     * Latched to true by the first handled fix, so any update delivered before removal is ignored.
     */
    private boolean hasLocation = false;
    private TextView posSp, posDetail;
    private Handler mHandler;

    public AndroidLbsUtil(Context context, TextView posSp, TextView posDetail, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
        this.posSp = posSp;
        this.posDetail = posDetail;
        cacheP = new CachePut();
    }

    public void getLocalInformation(){
        // The manager is fetched on each call and kept so the listener can unregister itself
        // later.
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        LogUtil.d("echoLbs", "android 原生 开始获取定位信息");
        try {
            //服务提供者、更新频率、最小距离、监听位置变化
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationRefreshMinTime, locationRefreshMinDistance, locationListener);
        } catch (SecurityException e) {
            e.printStackTrace();
            LogUtil.e("echoLbs", "SecurityException:" + e.getLocalizedMessage());
        }
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LogUtil.d("echoLbs", "onLocationChanged："+location);
            if(location!=null){
                latitude = "" + location.getLatitude();
                longitude = "" + location.getLongitude();
                LogUtil.e("echoLbs", "经度:" + latitude + "\n纬度:"  + longitude);
                thisTime = location.getTime();
                LogUtil.e("echoLbs", "thisTime = " + thisTime);
                if(!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude) && !hasLocation){
                    // The flag is set before the geocode and cache writes so that this block runs
                    // at most once. The listener then unregisters itself after the first fix.
                    hasLocation = true;
                    sendLatlngMsg(location.getLatitude(), location.getLongitude());
                    geocoderAddress(location.getLatitude(), location.getLongitude());
                    cacheP.putCacheStringG(context, "config", "Latitude", String.valueOf(location.getLatitude()));
                    cacheP.putCacheStringG(context, "config", "Longitude", String.valueOf(location.getLongitude()));
                    // 获取到第一次的位置经纬度后就不再接收位置变化监听
                    locationManager.removeUpdates(locationListener);
                }
            }else{
                // A null location reports 104 and leaves the listener registered.
                mHandler.sendEmptyMessage(104);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.d("echoLbs", "onStatusChanged："+provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtil.d("echoLbs", "onProviderEnabled："+provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtil.d("echoLbs", "onProviderDisabled："+provider);
        }

    };
    /**
     * 发送经纬度数据
     * @param latitude
     * @param longitude
     */
    private void sendLatlngMsg(double latitude, double longitude) {
        // Message 103 carries "latitude,longitude", the same format AMapLBS sends.
        Message msg = mHandler.obtainMessage();
        msg.what = 103;
        msg.obj = String.valueOf(latitude) + "," + String.valueOf(longitude);
        mHandler.sendMessage(msg);
    }

    /**
     * 通过经纬度获取地址信息
     * @param latitude
     * @param longitude
     */
    private void geocoderAddress(double latitude, double longitude) {
        String countryname;
        String localityname;
        String subLocalityname;
        String addresss;
        //获取地理位置信息
        Geocoder gc = new Geocoder(context, Locale.getDefault());
        // Stays null if getFromLocation throws IOException, which leads to message 101.
        List<Address> locationList = null;
        try {
            //通过经纬度获取地址信息
            locationList = gc.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the first of at most one result is used.
        if (locationList != null && locationList.size() > 0) {

            Address address = locationList.get(0);//得到Address实例

                /*国家名称*/
            countryname = address.getCountryName();
            cacheP.putCacheStringG(context, "config", "country", countryname);

                /*省级名称*/
            cacheP.putCacheStringG(context, "config", "cityProvince", address.getAdminArea());

                /*市级名称*/
            localityname = address.getLocality();
            cacheP.putCacheStringG(context, "config", "cityCity", localityname);

            // posSp changes only when a locality exists, so otherwise it keeps its earlier text.
            if(posSp != null && !StringUtils.isEmpty(localityname))
                posSp.setText(localityname);
            Log.i("echoLbs", "locality = " + localityname);

                /*区级名称*/
            subLocalityname = address.getSubLocality();
            LogUtil.i("echoLbs", "subLocality: " + subLocalityname);
            cacheP.putCacheStringG(context, "config", "cityArea", subLocalityname);
            // The detail text prefers locality·sub-locality, then either part alone. For example,
            // L and S give L·S, and S alone gives S.
            if(posDetail != null){
                if(!StringUtils.isEmpty(subLocalityname) && !StringUtils.isEmpty(localityname)){
                    posDetail.setText(localityname +"·"+ subLocalityname);
                } else if(!StringUtils.isEmpty(subLocalityname)){
                    posDetail.setText(subLocalityname);
                } else if(!StringUtils.isEmpty(localityname)){
                    posDetail.setText(localityname);
                }
            }

                /*具体位置的信息*/
            StringBuilder sb = new StringBuilder();
            // getAddressLine returns null past the last line, which ends the loop. Lines are
            // joined with no separator.
            for (int j = 0; address.getAddressLine(j) != null; j++) {
                addresss = address.getAddressLine(j);
                sb.append(addresss);
                Log.i("echoLbs", "addressLine = " + addresss);
            }
            // Address lines are shown only when both locality and sub-locality are empty.
            if(StringUtils.isEmpty(localityname) && StringUtils.isEmpty(subLocalityname) && posDetail != null && sb.toString().length() > 0){
                posDetail.setText(sb.toString());
            }
            // Precedence for the cached address: joined lines, then locality plus sub-locality
            // joined directly, then locality, then country. If none exist, 101 is sent and the
            // address key is not written here.
            if (sb.toString().length() > 0) {
                cacheP.putCacheStringG(context, "config", "address", sb.toString());
            } else {
                if (!StringUtils.isEmpty(localityname)) {
                    if (!StringUtils.isEmpty(subLocalityname)) {
                        cacheP.putCacheStringG(context, "config", "address", localityname + subLocalityname);
                    } else {
                        cacheP.putCacheStringG(context, "config", "address", localityname);
                    }
                } else {
                    if(!StringUtils.isEmpty(countryname)){
                        cacheP.putCacheStringG(context, "config", "address", countryname);
                    }else{
                        mHandler.sendEmptyMessage(101);
                    }
                }
            }

        }else{
            mHandler.sendEmptyMessage(101);
        }
    }

}
