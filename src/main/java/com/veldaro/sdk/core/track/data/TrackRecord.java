/*
 * A plain holder whose four public string fields match the JSON keys that TrackStorage uses.
 */
package com.veldaro.sdk.core.track.data;

/**
 * 一条埋点记录
 */
public class TrackRecord {
    public String ts;
    public String domain;
    public String code;
    public String payload;
}
