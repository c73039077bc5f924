/*
 * Tracking module that buffers event records in local storage and uploads them in a timed loop.
 * saveTrackData appends a record in the background after checking a size cap and an allowed-code
 * list from TrackingConfig. Once the module config is fetched and tracking is enabled, a delayed
 * MSG_REPORT reaches ReportHandler, which runs reportTracks: it takes all stored records, clears
 * storage, posts them, writes them back on failure, and schedules the next report. The static
 * instance, handler and lastInitMillis are shared across init calls.
 */
package com.veldaro.sdk.core.track;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.veldaro.sdk.core.APCore;
import com.veldaro.sdk.core.APFuncModule;
import com.veldaro.sdk.core.track.data.SpHelper;
import com.veldaro.sdk.core.track.data.TrackRecord;
import com.veldaro.sdk.core.track.data.TrackStorage;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.core.utils.JSONUtils;
import com.veldaro.sdk.core.utils.LogUtils;
import com.veldaro.sdk.core.utils.MapUtils;
import com.veldaro.sdk.core.utils.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要功能: track
 */

public class APTrack extends APFuncModule {

    private static final String TAG = "APTrack";

    private static APTrack instance;

    /**
     * Time of the last accepted init, used to drop repeated init calls.
     */
    private static long lastInitMillis;

    private APTrack(Context appContext, String appID, String channelID) {
        super(appContext, appID, channelID, false);
    }

    /**
     * Message code for the delayed report trigger.
     */
    private static final int MSG_REPORT = 0x65;
    private static final int MIN_INIT_INTERVAL_MS = 1000;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that first initializes this class; every report cycle is posted through it.
     */
    static ReportHandler handler = new ReportHandler();

    public static void init(Context appContext, String appID, String channelID) {
        long currentTimeMillis = System.currentTimeMillis();
        // Calls within 1000 ms inclusive of the last accepted one are dropped: if a call was
        // accepted at 5000, a call at 6000 is ignored and one at 6001 proceeds. A clock that went
        // back skips the check.
        if (currentTimeMillis >= lastInitMillis) {
            if (currentTimeMillis - lastInitMillis <= MIN_INIT_INTERVAL_MS) {
                LogUtils.v(TAG, "APTrack module init frequently in a very short period, ignore ...");
                return;
            }
        }
        lastInitMillis = currentTimeMillis;

        if (instance != null) {
            // destroy old instance if exist whenever a new one is created
            instance.destroy();
            // Removing the pending report stops the old loop; the new instance restarts it once
            // its config is fetched.
            handler.removeMessages(MSG_REPORT); // make sure handler is not worked
            instance = null;
        }

        // Records an init event whose payload holds the app ID, channel ID and token as read from
        // APCore, not from the arguments.
        instance = new APTrack(appContext, appID, channelID);
        // track sdk init data
        saveTrackData(appContext, "KASDK_STATUS_DOMAIN_TRACKING", 56003, CoreUtils.buildJson(new
                String[]{"appid", "channel", "token"}, new Object[]{APCore.getAppID(), APCore.getChannelID(), APCore.getToken()}),
                System.currentTimeMillis());
    }

    @Override
    public String getModuleConfigType() {
        return TrackingConfig.CONFIG_NAME;
    }

    @Override
    public void stuffInConstructor() {
        // do non-config stuff here like initialize something
    }

    @Override
    public void stuffAfterConfigFetched() {
        // do config stuff here like fetch config for usage by this module
        final TrackingConfig config = TrackingConfig.load(APCore.getContext());
        if (config.isNotEmpty()) {
            // The flag counts as on only when its value is 1; it is only logged here.
            final boolean tdOpen = (JSONUtils.getInt(config.getConfigObject(), "tracking_td") == 1);
            String tdID = JSONUtils.getString(config.getConfigObject(), "tracking_td_id");

            if (tdOpen) {
                LogUtils.i(TAG, "td id is:" + tdID);
                LogUtils.i(TAG, "td config is open, init td.(td's init method should be placed in `application` class, so cp should integrate td by themselves)");
            } else {
                LogUtils.i(TAG, "td config is close, not init td.");
            }

            // init complete, then start track report logic if status is open
            if (config.isTrackingEnabled()) {
                // The interval is in seconds; for example, 60 delays the first report by 60000 ms.
                handler.sendEmptyMessageDelayed(MSG_REPORT, config.getReportInterval() * 1000);
            }
        }
    }

    @Override
    public void activityOnResume(Activity activity) {

    }

    @Override
    public void activityOnPause(Activity activity) {

    }

    /**
     * A null context records nothing. The config and its size cap are read on the caller's thread;
     * the list check and write run in an AsyncTask.
     */
    public static void saveTrackData(final Context context, final String domain, final int code, final String payload, final long timeStamp) {
        if (context == null) {
            return;
        }

        LogUtils.i(TAG, "track data:" + domain + "," + code + "," + payload + "," + timeStamp);
        // store all history data even the tracking is disabled
        final TrackingConfig trackConfig = TrackingConfig.load(context);
        // check data size first to prevent data save when rejected
        final int maxSize = trackConfig.getReportStatusSize();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                List<TrackRecord> list = null;
                try {
                    // A load failure leaves list null, which counts as size 0.
                    list = TrackStorage.load(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int size = 0;
                if (list != null) {
                    size = list.size();
                }

                // The cap is on the stored count: with a cap of 100 and 100 records saved, the new
                // one is dropped.
                if (size >= maxSize) {
                    LogUtils.i(TAG, "saved track data size exceeds the limited size, ignore it.");
                } else {
                    // check code
                    List<Integer> codes = trackConfig.getStatusCodes();

                    // An empty code list allows every code; otherwise the code must be listed, so
                    // a list of [10, 20] rejects 30.
                    boolean isAllowed = (codes.size() == 0 || codes.contains(code));

                    if (isAllowed) {
                        TrackRecord record = new TrackRecord();
                        record.ts = String.valueOf(timeStamp);
                        record.domain = domain;
                        record.code = String.valueOf(code);
                        record.payload = payload;
                        if (context != null) {
                            // Storage is reloaded here rather than reusing list, then the record
                            // is appended and the whole list is saved back.
                            List<TrackRecord> savedRecords = TrackStorage.load(context);
                            savedRecords.add(record);
                            TrackStorage.save(context, savedRecords);
                        }
                        LogUtils.i(TAG, "track data save complete.");
                    } else {
                        LogUtils.i(TAG, "this track data was rejected to be reported, ignore it.");
                    }
                }

                return null;
            }
        }.execute();
    }

    private static void reportTracks() {
        LogUtils.i(TAG, "reporting...");
        final TrackingConfig config = TrackingConfig.load(APCore.getContext());
        // Falls back to "api_6001" when the config has no report API entry.
        String api = JSONUtils.getString(config.getConfigObject(), "tracking_report_api");
        if (api == null) {
            // default tracking report api
            api = "api_6001";
        }

        // final api
        final String finalApi = api;

        new AsyncTask<Void, Void, List<TrackRecord>>() {

            @Override
            protected List<TrackRecord> doInBackground(Void... params) {
                List<TrackRecord> records = TrackStorage.load(APCore.getContext());
                // 上面一句话和下面一句话是有顺序要求的，不能乱
                Context context = APCore.getContext();
                LogUtils.i("TrackSPManager", "clear all data...");
                if (context != null) {
                    // Writes an empty JSON array under "appic_track"; the records loaded above
                    // stay only in memory until fail writes them back after a failed upload.
                    SpHelper.putString(context, "appic_track", "[]");
                }

                return records;
            }

            @Override
            protected void onPostExecute(final List<TrackRecord> records) {
                super.onPostExecute(records);
                // Runs on the main thread; the config is reloaded so the next delay uses the
                // current interval.
                final TrackingConfig config = TrackingConfig.load(APCore.getContext());

                // With nothing to send, the next report is still scheduled so the loop keeps
                // running.
                if (records == null || records.size() == 0) {
                    LogUtils.i(TAG, "no data need to be reported,finish");
                    // 继续发送
                    handler.sendEmptyMessageDelayed(MSG_REPORT, config.getReportInterval() * 1000);
                    // 打印下间隔
                    LogUtils.i(TAG, "track interval：" + config.getReportInterval());

                    return;
                }

                LogUtils.i(TAG, "waiting to be reported data size: " + records.size());
                List<Map<String, Object>> trackings = new
                        ArrayList<>();
                for (TrackRecord record : records) {
                    // Each record becomes type, code and ts strings plus a payload map whose info
                    // is the record's payload parsed as JSON.
                    Map<String, Object> item = new HashMap<>();
                    item.put("type", record.domain);
                    item.put("code", record.code);
                    item.put("ts", record.ts);

                    try {
                        item.put("payload", MapUtils.buildMap(new String[]{"tag", "msg", "info"}, new Object[]{"", "", new JSONObject(record.payload)}));
                    } catch (JSONException e) {
                        // An unparsable payload leaves the item without a payload key; the item is
                        // still sent.
                        e.printStackTrace();
                    }

                    trackings.add(item);
                }

                Map<String, Object> map = new HashMap<>();
                // The request body is a single "trackings" list.
                map.put("trackings", trackings);

                CoreUtils.requestAPI(APCore.getContext(), finalApi, true, map, new VolleyListener<String>() {
                    @Override
                    public void before() {

                    }

                    @Override
                    public void success(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = JSONUtils.getInt(object, "code");

                            // Only a JSON body with code 200 counts as success; any other code or
                            // a non-JSON body goes to fail.
                            if (code == 200) {
                                LogUtils.i(TAG, "report success.");
                            } else {
                                // server code not equal 200
                                fail("server response code not equal 200");
                            }
                        } catch (JSONException e) {
                            // server response data not json format
                            fail("server response msg not json format");
                        }
                    }


                    // Appends the in-memory records to whatever was stored since the clear, in a
                    // background task, so they are retried in a later cycle.
                    private void fail(final String reason) {
                        LogUtils.i(TAG, "track report failed:" + reason);
                        // if fail, then save this track data back
                        new AsyncTask<Void, Void, Integer>() {

                            @Override
                            @SuppressLint("WrongThread")
                            protected Integer doInBackground(Void... params) {
                                LogUtils.i(TAG, "resave report failed track data: " + records.size());
                                Context context = APCore.getContext();
                                if (context != null) {
                                    List<TrackRecord> list = TrackStorage.load(context);
                                    list.addAll(records);
                                    TrackStorage.save(context, list);
                                }
                                LogUtils.i(TAG, "data need to be reported after resave: " + TrackStorage.load(APCore.getContext()).size());
                                return 1;
                            }

                            @Override
                            protected void onPostExecute(Integer integer) {
                                super.onPostExecute(integer);
                            }
                        }.execute();
                    }

                    @Override
                    public void error(String msg) {
                        // Request errors are handled the same as a rejected response.
                        fail(msg);
                    }

                    // Reschedules using the interval from the config loaded in onPostExecute.
                    @Override
                    public void after() {
                        // schedule the next report after the interval given by config
                        handler.sendEmptyMessageDelayed(MSG_REPORT, config.getReportInterval() * 1000);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        }.execute();
    }

    static final class ReportHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only MSG_REPORT is acted on; other messages are ignored.
            if (msg.what == MSG_REPORT) {
                LogUtils.v(TAG, "receive report msg, start report now.");
                reportTracks();
            }

        }
    }
}
