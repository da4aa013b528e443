/*
 * Downloads an update description over HTTP, with five-second connect and read timeouts, and
 * pull-parses it into an UpdateInfoEntity.
 */
package com.torlatra.productvalidate.service.apkupdate;

import android.util.Xml;

import com.torlatra.productvalidate.common.util.LogUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateInfoService {

	/**
	 * Fetches and reads &lt;info&gt;&lt;version/&gt;&lt;iMust/&gt;&lt;description/&gt;&lt;url/&gt;&lt;/info&gt;.
	 * Null when it can't be fetched or read. Runs on the caller's thread.
	 */
	public UpdateInfoEntity getUpdateInfo(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			UpdateInfoEntity info = new UpdateInfoEntity();
			// Tags are matched by name wherever they sit in the tree. Other tags are skipped, and
			// a repeated tag overwrites the earlier value.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if ("version".equals(name)) {
					info.setVersion(parser.nextText().trim());
				} else if ("iMust".equals(name)) {
					// A non-numeric value throws here, and the catch below turns that into null.
					info.setiMust(Integer.parseInt(parser.nextText().trim()));
				} else if ("description".equals(name)) {
					info.setDescription(parser.nextText().trim());
				} else if ("url".equals(name)) {
					info.setUrl(parser.nextText().trim());
				}
			}
			in.close();
			// Only a missing version tag rejects the answer; an empty version tag still passes as
			// an empty string.
			return info.getVersion() == null ? null : info;
		} catch (Exception e) {
			// Any failure, from connecting through parsing, is logged and ends in null, so callers
			// need only a null check.
			LogUtil.e("echoUpdate", "update info: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
