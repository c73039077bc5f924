/*
 * Parses the server time from a time-sync response and, in after(), stores how far the local clock
 * runs ahead of it in TrackAPApplicationInvoker.serverTimeDiff. It then shifts
 * TrackAPApplicationInvoker.sessionStartTime back by that difference. after() uses whatever
 * serverTime success or error last left.
 */
package com.veldaro.sdk.core.track;

import com.veldaro.sdk.core.utils.LogUtils;
import com.veldaro.sdk.core.utils.VolleyListener;

import org.json.JSONObject;

//请求服务器时间
final class TimeSyncListener implements VolleyListener<String> {
    /**
     * Zero means no usable server time, and after() then sets the offset to 0.
     */
    long serverTime = 0;

    @Override
    public void before() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void after() {
        if (this.serverTime > 0L) {
            // Example: a local 10,800 and a server 10,000 give a diff of 800.
            TrackAPApplicationInvoker.serverTimeDiff = System.currentTimeMillis() - this.serverTime;
        } else {
            TrackAPApplicationInvoker.serverTimeDiff = 0L;
        }
        //修正sessionstart时间
        TrackAPApplicationInvoker.sessionStartTime = TrackAPApplicationInvoker.sessionStartTime - TrackAPApplicationInvoker.serverTimeDiff;
        LogUtils.i("TrackAPApplicationInvoker", "sync server time finish, diff: " + TrackAPApplicationInvoker.serverTimeDiff);
    }

    @Override
    public void error(String s) {
        this.serverTime = 0L;
    }

    @Override
    public void success(String s) {
        this.parseServerTime(s);
    }

    private void parseServerTime(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing or non-numeric "time" field throws and is caught below, leaving serverTime
            // at 0.
            this.serverTime = jsonObject.getLong("time");
        } catch (Exception e) {
            e.printStackTrace();
            this.serverTime = 0L;
        }

    }
}
