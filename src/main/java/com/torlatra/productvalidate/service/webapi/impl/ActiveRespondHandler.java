/*
 * Relays the result of an activity request to an Android Handler. Success posts message 98 with
 * the response body as obj, and failure posts message 100 with no payload. The receiving Handler
 * must switch on these codes.
 */
package com.torlatra.productvalidate.service.webapi.impl;

import android.os.Handler;
import android.os.Message;

import com.torlatra.productvalidate.common.http.AsyncHttpResponseHandler;

/**
 *活动接口返回
 */
public class ActiveRespondHandler extends AsyncHttpResponseHandler {

    private Handler mHandler;

    public ActiveRespondHandler(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void onSuccess(String content) {
        super.onSuccess(content);
        // With a null Handler, both callbacks do nothing beyond the superclass call.
        if(mHandler != null){
            Message msg = mHandler.obtainMessage();
            msg.what = 98;
            msg.obj = content;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        super.onFailure(error);
        if(mHandler != null){
            Message msg = mHandler.obtainMessage();
            msg.what = 100;
            mHandler.sendMessage(msg);
        }
    }
}
