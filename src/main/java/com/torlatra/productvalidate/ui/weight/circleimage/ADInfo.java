/*
 * Holds four string fields that start empty, with getters only for url and content.
 */
package com.torlatra.productvalidate.ui.weight.circleimage;

public class ADInfo {
	String id = "";
	String url = "";
	String content = "";
    String type = "";

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
