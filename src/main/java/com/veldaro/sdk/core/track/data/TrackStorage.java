/*
 * Persists a list of TrackRecord as a single JSON array string through SpHelper under one key.
 * load rebuilds the whole list from that string, and save replaces it completely. Callers change
 * the stored list by loading it, editing the list, then saving the full list back.
 */
package com.veldaro.sdk.core.track.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 埋点记录以JSON数组保存在"appic_track"下，load从不返回null
 */
public final class TrackStorage {

    private static final String KEY_TRACK = "appic_track";

    public static List<TrackRecord> load(Context context) {
        List<TrackRecord> records = new ArrayList<>();
        try {
            // The "[]" default means a key that was never written gives an empty list rather than
            // an exception.
            JSONArray array = new JSONArray(SpHelper.getString(context, KEY_TRACK, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                TrackRecord record = new TrackRecord();
                // optString yields "" for a missing key, so every field of a loaded record is
                // non-null.
                record.ts = item.optString("ts");
                record.domain = item.optString("domain");
                record.code = item.optString("code");
                record.payload = item.optString("payload");
                records.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    public static void save(Context context, List<TrackRecord> records) {
        JSONArray array = new JSONArray();
        try {
            for (TrackRecord record : records) {
                JSONObject item = new JSONObject();
                // org.json's put with a null value leaves the key out, so a null field is stored
                // as absent and comes back from load as "".
                item.put("ts", record.ts);
                item.put("domain", record.domain);
                item.put("code", record.code);
                item.put("payload", record.payload);
                array.put(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always runs, so a failure inside the loop still overwrites storage with the items built
        // before it.
        SpHelper.putString(context, KEY_TRACK, array.toString());
    }
}
