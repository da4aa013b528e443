/*
 * Holds the result types and formatted address of one geocoding result. Having no setters, it gets
 * its field values only by reflection.
 */
package com.torlatra.productvalidate.entity.googleMap;

import java.util.List;

/**
 * One result of the geocoder's answer, read by Gson.
 */
public class GoogleMapResInfoBrief {

    private List<String> types;
    /**
     * The field name must match the JSON key, because Gson maps by field name here.
     */
    private String formatted_address;

    public List<String> getTypes() {
        return types;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    @Override
    public String toString() {
        return "GoogleMapResInfoBrief{" +
                "types=" + types +
                ", formatted_address='" + formatted_address + '\'' +
                '}';
    }
}
