/*
 * Gson fills this class by field name, as there are no setters; ActivePresenter goes on to use the
 * results only when status equals "OK".
 */
package com.torlatra.productvalidate.entity.googleMap;

import java.util.List;

/**
 * google地图地址解析返回bean
 */
public class GoogleMapRes {

    /**
     * status : OK
     */

    private List<GoogleMapResInfoBrief> results;
    private String status;

    public List<GoogleMapResInfoBrief> getResults() {
        return results;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "GoogleMapRes{" +
                "results=" + results +
                ", status='" + status + '\'' +
                '}';
    }
}
