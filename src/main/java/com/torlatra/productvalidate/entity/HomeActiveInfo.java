/*
 * Serializable holder for the home-screen activity data: a list of activities plus two image and
 * link pairs, one for the banner at the top and one for the hot advert. ActivePresenter fills it
 * from the response parser and reads the link URLs when the user taps an item.
 */
package com.torlatra.productvalidate.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 首页活动信息bean
 */
public class HomeActiveInfo implements Serializable{
    /**
     * ActivePresenter reads this list by grid position, so its order must match the order of the
     * displayed items.
     */
    private List<ActiveInfo> activeInfos;
    private String headUrl;   //获取图片链接
    private String headActiveUrl;   //广告图片跳转链接
    private String hotUrl;   //获取图片链接
    private String hotActiveUrl;   //广告图片跳转链接

    public List<ActiveInfo> getActiveInfos() {
        return activeInfos;
    }

    public void setActiveInfos(List<ActiveInfo> activeInfos) {
        this.activeInfos = activeInfos;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getHeadActiveUrl() {
        return headActiveUrl;
    }

    public void setHeadActiveUrl(String headActiveUrl) {
        this.headActiveUrl = headActiveUrl;
    }

    public String getHotUrl() {
        return hotUrl;
    }

    public void setHotUrl(String hotUrl) {
        this.hotUrl = hotUrl;
    }

    public String getHotActiveUrl() {
        return hotActiveUrl;
    }

    public void setHotActiveUrl(String hotActiveUrl) {
        this.hotActiveUrl = hotActiveUrl;
    }
}
