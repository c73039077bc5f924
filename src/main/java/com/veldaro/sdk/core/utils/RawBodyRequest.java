/*
 * Implements a Volley request that sends a caller-given string body and headers. The body is
 * encoded in the given charset, and the response is decoded with the charset from the response
 * headers, falling back to that charset. Success and error both go to the VolleyListener, and each
 * is followed by after.
 */
package com.veldaro.sdk.core.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 以指定编码发送原始body的请求，应答以字符串交给listener
 */
public final class RawBodyRequest extends Request<String> {
    /**
     * The same tag labels the response log lines.
     */
    private static final String TAG = "VolleyHandler";

    private String body;
    private String charset;
    private Map<String, String> headers;
    private VolleyListener<String> listener;

    public RawBodyRequest(int method, String url, String body, String charset, Map<String, String> headers, final VolleyListener<String> listener) {
        // The error listener must be built inside the super call, so it captures the constructor
        // parameter rather than the field.
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    // A null error is reported as "unknown reason", so error always receives a
                    // non-null message.
                    listener.error(error != null ? error.toString() : "unknown reason");
                    listener.after();
                }
            }
        });
        this.body = body;
        this.charset = charset;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Gives an empty map when no headers were passed, so Volley never receives null.
        return headers == null ? new HashMap<String, String>() : headers;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body sends no body; an unsupported charset throws, is printed, and also sends
            // no body.
            return body == null ? null : body.getBytes(charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset takes the charset from the Content-Type header when present:
            // "text/plain; charset=GBK" wins over a field value of "utf-8".
            return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers, charset)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // A decoding failure is turned into a VolleyError, so the error listener and then
            // after run instead of success.
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        // The whole response body is logged whenever LogUtils is enabled.
        LogUtils.i(TAG, "[response]: " + response);
        if (listener != null) {
            listener.success(response);
            listener.after();
        }
    }
}
