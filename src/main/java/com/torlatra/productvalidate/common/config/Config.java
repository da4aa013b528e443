/*
 * Central endpoint addresses, each built from one of two base hosts. The final constants are
 * concatenated once when the class is initialized, so reassigning baseUrl or scannerBaseUrl later
 * does not change them.
 */
package com.torlatra.productvalidate.common.config;

public class Config {

	public static String baseUrl = "http://news.vendor.example";
	public static String scannerBaseUrl = "http://m.vendor.example";

	public static final String activeUrl = baseUrl + "/getActivityInfo.jspx";
	public static final String scannerUrl = scannerBaseUrl + "/app/lchk";
	public static final String discoverUrl = baseUrl + "/node/52.jspx";
	public static final String topUrl = baseUrl;
	public static final String thirdLoginPost = scannerBaseUrl + "/m/thirdLogin";
	public static final String zsRecordUrl = scannerBaseUrl + "/appRecord/getTrackRecords";
	public static final String activeSignIn = baseUrl + "/cmscp/core/info/sign.do";
	public static final String activeGameFortune = baseUrl + "/cmscp/core/info/init";
}
