/*
 * Keeps key-value pairs in insertion order and joins them as k=v&k=v, with both parts URL-encoded.
 * The same string is used for query strings and form bodies.
 */
package com.torlatra.productvalidate.common.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, sent URL-encoded in UTF-8. A null value is left out.
 */
public class RequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// A null key or value is ignored. Putting a key again replaces its value but keeps its
		// first position.
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	String toEncodedString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
