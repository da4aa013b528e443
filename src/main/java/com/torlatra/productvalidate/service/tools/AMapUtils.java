/*
 * Builds a multi-line text report from an AMap location and formats timestamps with one shared
 * SimpleDateFormat. Both methods are synchronized on the class because formatUTC mutates the
 * shared formatter through applyPattern.
 */
package com.torlatra.productvalidate.service.tools;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AMapUtils {
	/**
	 * Created on the first formatUTC call with that call's pattern, then re-patterned on each
	 * later call.
	 */
	private static SimpleDateFormat sdf = null;

	public static synchronized String getLocationStr(AMapLocation location) {
		if (null == location) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		// errCode等于0代表定位成功，其他的为定位失败
		if (location.getErrorCode() == 0) {
			sb.append("定位成功" + "\n");
			sb.append("定位类型: " + location.getLocationType() + "\n");
			sb.append("经    度    : " + location.getLongitude() + "\n");
			sb.append("纬    度    : " + location.getLatitude() + "\n");
			sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
			sb.append("提供者    : " + location.getProvider() + "\n");
			
			if (location.getProvider().equalsIgnoreCase("gps")) {
				// 以下信息只有提供者是GPS时才会有
				sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
				sb.append("角    度    : " + location.getBearing() + "\n");
				// 获取当前提供定位服务的卫星个数
				sb.append("星    数    : "+ location.getSatellites() + "\n");
			} else {
				// 提供者是GPS时是没有以下信息的
				sb.append("国    家    : " + location.getCountry() + "\n");
				sb.append("省            : " + location.getProvince() + "\n");
				sb.append("市            : " + location.getCity() + "\n");
				sb.append("城市编码 : " + location.getCityCode() + "\n");
				sb.append("区            : " + location.getDistrict() + "\n");
				sb.append("区域 码   : " + location.getAdCode() + "\n");
				sb.append("地    址    : " + location.getAddress() + "\n");
				sb.append("兴趣点    : " + location.getPoiName() + "\n");
				sb.append("定位时间: " + formatUTC(location.getTime(), "yyyy-MM-dd HH:mm:ss:SSS") + "\n");
			}
		} else {
			//定位失败
			sb.append("定位失败" + "\n");
			sb.append("错误码:" + location.getErrorCode() + "\n");
			sb.append("错误信息:" + location.getErrorInfo() + "\n");
			sb.append("错误描述:" + location.getLocationDetail() + "\n");
		}
		// The callback time is appended on both the success and the failure path, using the
		// current clock.
		sb.append("回调时间: " + formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss:SSS") + "\n");
		return sb.toString();
		
	}
	
	/**
	 * 按格式显示时间，时间不大于0时使用当前时间
	 * 
	 * @param l
	 *            long 时间毫秒
	 * @param strPattern
	 *            String 时间格式
	 * @return String 返回按格式显示的时间
	 */
	public static synchronized String formatUTC(long l, String strPattern) {
		// An empty pattern falls back to year-month-day hour:minute:second without milliseconds.
		if (TextUtils.isEmpty(strPattern)) {
			strPattern = "yyyy-MM-dd HH:mm:ss";
		}
		if (sdf == null) {
			try {
				sdf = new SimpleDateFormat(strPattern, Locale.CHINA);
			} catch (Throwable e) {
			}
		} else {
			sdf.applyPattern(strPattern);
		}
		// A zero or negative time is replaced by the current time. For example, a location with
		// time 0 prints the time of this call.
		if(l<=0){
			l = System.currentTimeMillis();
		}
		// If building the formatter threw, sdf stays null and every call returns the literal
		// "NULL".
		return sdf == null ? "NULL" : sdf.format(l);
	}

}
