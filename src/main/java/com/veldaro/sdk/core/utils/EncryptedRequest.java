/*
 * A Volley request that encrypts a string body on send and decrypts the reply, reporting the
 * outcome to a VolleyListener. getBody encrypts the UTF-8 body with CryptoUtils using the
 * request's key and iv. parseNetworkResponse reverses the server's encoding by Base64-decoding,
 * decrypting with the same key and iv, and gunzipping the result to text. Success, error and
 * cancel each call their own listener method followed by after(). The public constructor always
 * uses the class's default key and iv.
 */
package com.veldaro.sdk.core.utils;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class EncryptedRequest extends Request<String> {
    private static final String TAG = "VolleyHandler";

    static final String DEFAULT_KEY = "KEY_PLACEHOLDER_";

    static final String DEFAULT_IV = "IV_PLACEHOLDER__";
    /**
     * Plaintext body, usually JSON; null means the request sends no body.
     */
    private String body;
    private VolleyListener<String> listener;

    private String key;
    private String iv;

    private EncryptedRequest(int method, String url, VolleyListener<String> listener) {
        this(method, url, DEFAULT_KEY, DEFAULT_IV, listener);
    }

    /**
     * The chained constructor has already logged once with a null body; this call logs again now
     * that the body is set.
     */
    public EncryptedRequest(int method, String url, String body, boolean useProxy, VolleyListener<String> listener) {
        this(method, url, listener);
        this.body = body;
        logRequest();
    }

    private EncryptedRequest(int method, String url, String key, String iv, VolleyListener<String> listener) {
        // Passes the error text, or "unknown reason" for a null error, to the listener, then calls
        // after().
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    String errorMsg = error != null ? error.toString() : "unknown reason";
                    listener.error(errorMsg);
                    listener.after();
                }
                LogUtils.i(TAG, "[response]>> error:" + error.getMessage());
            }
        });
        this.body = null;
        this.listener = listener;
        this.key = key;
        this.iv = iv;
        logRequest();
    }

    /**
     * Decrypts the output of getBody so the log shows the plaintext; an exception at either step
     * is printed and leaves the logged value null.
     */
    private void logRequest() {
        Map<String, String> headers = null;
        try {
            headers = getHeaders();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String logBody = null;
        try {
            if (getBody() != null) {
                logBody = new String(CryptoUtils.decrypt(getBody(), this.key, this.iv), "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i(TAG, "[request]>> url:" + getUrl() + "\n[request]>> headers: " + headers + "\n[request]>> body:" + logBody);
    }

    @Override
    protected void deliverResponse(String response) {
        LogUtils.i(TAG, "[response]: " + response);
        if (this.listener != null) {
            this.listener.success(response);
            this.listener.after();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (this.listener != null) {
            this.listener.cancel();
            this.listener.after();
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("twd", "got");
        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            if (this.body == null) {
                return null;
            }
            return CryptoUtils.encrypt(this.body.getBytes("utf-8"), this.key, this.iv);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String respStr;
        try {
            // Body arrives Base64-encoded, encrypted and gzipped
            byte[] respDecodedEncryptedBody = Base64.decode(new String(response.data, "utf-8"), Base64.DEFAULT);
            byte[] respDecryptedBody = CryptoUtils.decrypt(respDecodedEncryptedBody, this.key, this.iv);
            byte[] respDecompressedBody = GzipUtils.gzipDecompress(respDecryptedBody);
            respStr = new String(respDecompressedBody, "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error(new VolleyError(ex));
        }
        return Response.success(respStr, HttpHeaderParser.parseCacheHeaders(response));
    }
}
