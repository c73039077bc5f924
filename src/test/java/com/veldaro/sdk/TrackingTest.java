package com.veldaro.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.veldaro.sdk.core.track.TrackingConfig;
import com.veldaro.sdk.core.track.data.TrackRecord;
import com.veldaro.sdk.core.track.data.TrackStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * J6 Tracking: lifecycle records (56003-56007) stored, filtered, capped, reported to the track API
 * and put back after a failed report; the session start shifted by the time sync.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends GameHarness {

    @Test
    public void lifecycleRecordsAreReportedAndAFailedReportPutsThemBack() throws Exception {
        initCore();
        await("the TrackingConfig", () -> TrackingConfig.load(app).isNotEmpty());
        toBackground();
        assertTrue(codes().toString(), codes().containsAll(asList("56003", "56005", "56007")));
        assertTrue("nothing is reported before tracking_report_interval", server.trackings().isEmpty());

        idleFor(25000); // 30 s in the background: 56006
        gameController.resume(); // back on screen: 56004
        await("all records reported and the storage cleared", () -> {
            idleFor(1000);
            return reportedCodes().containsAll(asList("56003", "56004", "56005", "56006", "56007"))
                    && codes().isEmpty();
        });
        for (JSONObject tracking : server.trackings()) {
            if (tracking.getString("code").equals("56007")) {
                JSONObject session = tracking.getJSONObject("payload").getJSONObject("info");
                assertTrue(tracking.toString(), session.getLong("session_begin") <= session.getLong("session_end"));
            }
        }

        server.stop();
        toBackground(); // 56005 + 56007 while the server is down
        idleFor(10000); // the report comes due
        drainTrackTasks();
        assertTrue("the report took the records", codes().isEmpty());
        await("the failed report to put them back", () -> codes().containsAll(asList("56005", "56007")));
    }

    @Test
    public void recordsAreFilteredByCodeAndCappedBySize() throws Exception {
        editServerConfig("TrackingConfig", config -> config
                .put("tracking", 0) // no report empties the storage meanwhile
                .put("tracking_report_status_size", 2)
                .put("tracking_status_code", new JSONArray(asList(56004, 56006, 56007))));
        initCore();
        await("the TrackingConfig", () -> TrackingConfig.load(app).getReportStatusSize() == 2);
        clearStorage();

        toBackground(); // 56005 (not listed) and 56007
        idleFor(25000); // 56006: the cap is reached
        gameController.resume(); // 56004: over the cap
        drainTrackTasks();

        assertFalse("56005 is not in tracking_status_code", codes().contains("56005"));
        assertEquals("at most tracking_report_status_size records", asList("56007", "56006"), codes());
    }

    @Test
    public void timeSyncShiftsTheSessionStartByTheServerOffset() throws Exception {
        // the SDK's System.currentTimeMillis is the real clock here (not the looper's), like the server's
        toBackground();
        long before = System.currentTimeMillis();
        gameController.resume(); // the session starts; its time sync request goes out
        long after = System.currentTimeMillis();
        // the server stamps its answer with its clock now; the SDK handles the answer 1.5 s later
        Thread.sleep(1500);
        idle();
        toBackground();

        TrackRecord record = null;
        for (TrackRecord r : TrackStorage.load(app)) {
            record = r.code.equals("56007") ? r : record;
        }
        JSONObject session = new JSONObject(record.payload);
        // session_end is the local time of the record moved by the same offset
        long offset = Long.parseLong(record.ts) - session.getLong("session_end");
        assertTrue("offset from the server's clock " + offset, offset >= 1000);
        long localStart = session.getLong("session_begin") + offset;
        assertTrue("session start " + localStart + " not in [" + before + ", " + after + "]",
                localStart >= before && localStart <= after + 50);
    }

    /** Pauses every resumed activity and waits the 5 s after which the app counts as in background. */
    private void toBackground() throws Exception {
        final int sessions = count("56007");
        gameController.pause();
        idleFor(5000);
        await("a new 56007", () -> count("56007") > sessions);
    }

    private List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (TrackRecord record : TrackStorage.load(app)) {
            codes.add(record.code);
        }
        return codes;
    }

    private int count(String code) {
        int n = 0;
        for (String c : codes()) {
            n += c.equals(code) ? 1 : 0;
        }
        return n;
    }

    private List<String> reportedCodes() throws Exception {
        List<String> codes = new ArrayList<>();
        for (JSONObject tracking : server.trackings()) {
            codes.add(tracking.getString("code"));
        }
        return codes;
    }

    /** Records are saved on AsyncTask's serial executor: once a later task runs, they have landed. */
    private static void drainTrackTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Empties the stored records, after the ones the boot is still saving have landed. */
    private void clearStorage() throws Exception {
        drainTrackTasks();
        TrackStorage.save(app, new ArrayList<TrackRecord>());
    }
}
