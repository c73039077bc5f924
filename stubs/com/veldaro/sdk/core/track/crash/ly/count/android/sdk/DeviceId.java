// Stand-in for the crash reporter copy's DeviceId (see Countly). TrackAPApplicationInvoker only
// uses Type.OPEN_UDID.
package com.veldaro.sdk.core.track.crash.ly.count.android.sdk;

public class DeviceId {

    public enum Type {
        OPEN_UDID
    }
}
