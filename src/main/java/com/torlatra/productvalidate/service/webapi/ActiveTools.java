/*
 * Turns a JSON response string into a HomeActiveInfo. parseHomeActive reads the top-level object
 * and passes its "list" array to parseActiveInfo, which builds one ActiveInfo per object entry. It
 * then copies four URL fields. All reads use org.json opt* getters, so missing keys give empty
 * strings or a null array rather than exceptions. Only an unparseable top-level string throws, and
 * that is caught.
 */
package com.torlatra.productvalidate.service.webapi;

import com.torlatra.productvalidate.entity.ActiveInfo;
import com.torlatra.productvalidate.entity.HomeActiveInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动信息 解析方法
 *
 */
public class ActiveTools {

    /**
     * The result is never null. If the string is not a JSON object, the stack trace is printed and
     * an empty HomeActiveInfo with no fields set is returned.
     */
    public static HomeActiveInfo parseHomeActive(String jsonStr){
        HomeActiveInfo homeActive = new HomeActiveInfo();
        try {
            JSONObject object = new JSONObject(jsonStr);
            //解析活动信息
            List<ActiveInfo> activeInfoList = parseActiveInfo(object.optJSONArray("list"));
            homeActive.setActiveInfos(activeInfoList);

            homeActive.setHeadUrl(object.optString("headUrl"));
            homeActive.setHeadActiveUrl(object.optString("headActiveUrl"));
            homeActive.setHotUrl(object.optString("hotUrl"));
            homeActive.setHotActiveUrl(object.optString("hotActiveUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return homeActive;
    }

    /**
     * 解析活动信息
     */
    private static List<ActiveInfo> parseActiveInfo(JSONArray jsonArray){
        List<ActiveInfo> activeInfoList = new ArrayList<>();
        // A missing or non-array "list" yields an empty list rather than null, so callers can
        // iterate without a check.
        if (jsonArray == null) {
            return activeInfoList;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            // Array entries that are not JSON objects, such as a number or null, are skipped. The
            // returned list can therefore be shorter than the array.
            if(obj != null){
                ActiveInfo activeInfo = new ActiveInfo();
                activeInfo.setId(obj.optString("id"));
                activeInfo.setCompanyId(obj.optString("companyId"));
                activeInfo.setProductId(obj.optString("productId"));
                activeInfo.setArea(obj.optString("area"));
                activeInfo.setActivityName(obj.optString("activityName"));
                activeInfo.setImgUrl(obj.optString("imgUrl"));
                activeInfo.setDescription(obj.optString("description"));
                activeInfo.setStartTime(obj.optString("startTime"));
                activeInfo.setEndTime(obj.optString("endTime"));
                activeInfo.setActivityUrl(obj.optString("activityUrl"));
                activeInfo.setActivityFullName(obj.optString("activityFullName"));

                activeInfoList.add(activeInfo);
            }
        }
        return activeInfoList;
    }

}
