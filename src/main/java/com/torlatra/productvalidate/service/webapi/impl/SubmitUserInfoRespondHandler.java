/*
 * Relays the result of a user-info upload to an Android Handler. Success posts message 99 with the
 * response body as obj, and failure posts 100 with no payload. ActiveRespondHandler also posts 100
 * on failure, so a Handler serving both cannot tell from the code alone which request failed.
 */
package com.torlatra.productvalidate.service.webapi.impl;

import android.os.Handler;
import android.os.Message;

import com.torlatra.productvalidate.common.http.AsyncHttpResponseHandler;

/**
 * 上传用户信息 返回
 *
 */
public class SubmitUserInfoRespondHandler extends AsyncHttpResponseHandler {

    private Handler mHandler;

    public SubmitUserInfoRespondHandler(Handler handler){
        this.mHandler = handler;
    }

    @Override
    public void onSuccess(String content) {
        super.onSuccess(content);
        if(mHandler != null){
            Message msg = mHandler.obtainMessage();
            msg.what = 99;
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
