// Stand-in for the crash reporter copy bundled under com.veldaro.sdk.core.track.crash (its server
// can't be had here). Written from TrackAPApplicationInvoker: it keeps the init arguments, the
// switched-on options and the count of started activities, and sends nothing.
package com.veldaro.sdk.core.track.crash.ly.count.android.sdk;

import android.app.Activity;
import android.content.Context;

public class Countly {
    private static final Countly INSTANCE = new Countly();

    private Context context;
    private String serverUrl;
    private String appKey;
    private String deviceId;
    private DeviceId.Type idType;
    private boolean initialised;
    private int startedActivityCount;
    private boolean optionD;
    private boolean optionE;
    private boolean optionL;
    private boolean optionM;

    private Countly() {
    }

    /**
     * The shared instance.
     */
    public static Countly a() {
        return INSTANCE;
    }

    /**
     * Init: keeps the arguments; nothing is sent.
     */
    public synchronized void a(Context context, String serverUrl, String appKey, String deviceId, DeviceId.Type idType) {
        this.context = context;
        this.serverUrl = serverUrl;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.idType = idType;
        this.initialised = true;
    }

    /**
     * Whether init has run.
     */
    public synchronized boolean b() {
        return initialised;
    }

    /**
     * An activity started.
     */
    public synchronized void a(Activity activity) {
        startedActivityCount++;
    }

    /**
     * An activity stopped.
     */
    public synchronized void c() {
        if (startedActivityCount > 0) {
            startedActivityCount--;
        }
    }

    public synchronized void d() {
        optionD = true;
    }

    public synchronized void e() {
        optionE = true;
    }

    public synchronized void l() {
        optionL = true;
    }

    public synchronized void m() {
        optionM = true;
    }
}
