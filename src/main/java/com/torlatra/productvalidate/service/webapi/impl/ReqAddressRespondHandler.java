/*
 * Relays the result of a geocoding request to an Android Handler. Success posts message 97
 * carrying the response body as obj, and failure posts message 96 with no payload. A null Handler
 * turns both callbacks into superclass calls only.
 */
package com.torlatra.productvalidate.service.webapi.impl;

import android.os.Handler;
import android.os.Message;

import com.torlatra.productvalidate.common.http.AsyncHttpResponseHandler;

/**
 * Google地图请求地址返回
 *
 */
public class ReqAddressRespondHandler extends AsyncHttpResponseHandler {

    private Handler mHandler;

    public ReqAddressRespondHandler(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void onSuccess(String content) {
        super.onSuccess(content);
        if(mHandler != null){
            Message msg = mHandler.obtainMessage();
            msg.what = 97;
            msg.obj = content;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        super.onFailure(error);
        if(mHandler != null){
            Message msg = mHandler.obtainMessage();
            msg.what = 96;
            mHandler.sendMessage(msg);
        }
    }
}
