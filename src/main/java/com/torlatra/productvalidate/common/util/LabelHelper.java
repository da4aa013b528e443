/*
 * Extracts a label id from scanned text. Known URL forms yield the part after their marker;
 * otherwise a trailing run of 22 or 16 digits is taken.
 */
package com.torlatra.productvalidate.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LabelHelper {
	/**
	 * 解析二维码标签值
	 * 
	 * @param scanContent
	 */
	public static String getLabelSplits(String scanContent) {
		String new_lable_id;
		// Null input yields an empty string.
		if (scanContent == null) {
			new_lable_id = "";
		} else {
			new_lable_id = scanContent.trim();
			String queryLabelUrl = "http://d.vendor.example/?id=";
			String pathLabelUrl = "http://y.vendor.example/";
			if (new_lable_id.contains("lableId=")) {
				// With limit -1, ids[1] is the text after the first marker, up to any second
				// marker.
				String[] ids = new_lable_id.split("lableId=", -1);
				new_lable_id = ids[1];
			} else if (new_lable_id.contains(queryLabelUrl)) {
				new_lable_id = new_lable_id.split("d.vendor.example\\/\\?id=", -1)[1];
			} else if (new_lable_id.contains(pathLabelUrl)) {
				new_lable_id = new_lable_id.split("y.vendor.example/", -1)[1];
			} else if (new_lable_id.length() > 22) {
				String sub22Str = new_lable_id.substring(new_lable_id.length() - 22, new_lable_id.length());
				if (isNumber(sub22Str)) {
					new_lable_id = sub22Str;
				} else {
					String sub16Str = new_lable_id.substring(new_lable_id.length() - 16, new_lable_id.length());
					if (isNumber(sub16Str)) {
						new_lable_id = sub16Str;
					}
				}
			} else if (new_lable_id.length() > 16 && new_lable_id.length() < 22) {
				String sub16Str = new_lable_id.substring(new_lable_id.length() - 16, new_lable_id.length());
				if (isNumber(sub16Str)) {
					new_lable_id = sub16Str;
				}
			} else {

				new_lable_id = new_lable_id.trim();
			}
			LogUtil.e("echoScanner", "new_lable_id:" + new_lable_id);
		}
		return new_lable_id;
	}

	public static boolean isNumber(String str) {
		// The pattern allows zero digits, so an empty string counts as a number.
		Pattern pattern = Pattern.compile("^\\d*$");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

}
