/*
 * Holds one static Volley RequestQueue that is created on first use and shared by the request
 * helpers. addToQueue, the public entry used by ApiHandler, creates the queue with
 * Volley.newRequestQueue and adds the request. The private enqueue helpers also call
 * listener.before() and then add a RawBodyRequest. createQueue builds a separate queue with a disk
 * cache and six network threads, and the lazy path does not use it.
 */
package com.veldaro.sdk.core.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.Map;

public final class VolleyQueue {
    private static final int THREAD_POOL_SIZE = 6;
    private static final String TAG = "VolleyHandler";
    private static final String CACHE_DIR = "volley";
    private static RequestQueue requestQueue;
    /**
     * Default charset for enqueueWithMap and enqueueSimple; setCharset changes it for later calls.
     */
    private static String charset = "utf-8";

    private static void initQueue(Context context) {
        // Created once and then kept; the context passed on the first call is the one the queue is
        // built from.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, null);
        }
    }

    private static RequestQueue createQueue(Context context) {
        // Caches to a "volley" folder under the app cache directory, sends through HurlStack on
        // THREAD_POOL_SIZE dispatcher threads, and starts the queue before returning it.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), CACHE_DIR)), new BasicNetwork(new HurlStack()), THREAD_POOL_SIZE);
        queue.start();
        return queue;
    }

    /**
     * Cancels every queued request that carries this tag, creating the queue first if needed.
     */
    private static void cancelRequests(Context context, Object tag) {
        initQueue(context.getApplicationContext());
        requestQueue.cancelAll(tag);
    }

    private static void setCharset(String charsetName) {
        charset = charsetName;
    }

    /**
     * before() runs on the caller's thread before the request is queued.
     */
    private static void enqueue(Context context, int method, String url, String body, String charsetName, Map<String, String> headers, VolleyListener<String> listener) {
        initQueue(context);
        if (listener != null) {
            listener.before();
        }
        requestQueue.add(new RawBodyRequest(method, url, body, charsetName, headers, listener));
    }

    private static void enqueueWithMap(Context context, int method, String url, String body, Map<String, String> headers, VolleyListener<String> listener) {
        enqueue(context, method, url, body, charset, headers, listener);
    }

    private static void enqueueSimple(Context context, int method, String url, String body, VolleyListener<String> listener) {
        enqueue(context, method, url, body, charset, null, listener);
    }

    /**
     * Unlike enqueue, this path does not call before() on any listener.
     */
    public static <T> void addToQueue(Context context, Request<T> req) {
        initQueue(context);
        requestQueue.add(req);
    }

}
