/*
 * A GET request that writes the whole response body into a given file and delivers that file to a
 * VolleyListener. parseNetworkResponse removes any existing file, writes the bytes in one call and
 * closes the stream. Any failure to open, write or close becomes a VolleyError, so the error
 * listener is called instead of deliverResponse. Both outcomes end with listener.after().
 */
package com.veldaro.sdk.core.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileDownloadRequest extends Request<File> {
    private File targetFile;
    private VolleyListener<File> listener;

    /**
     * The error listener passes the error text, or "unknown reason" for a null error, and then
     * calls after().
     */
    private FileDownloadRequest(String url, File targetFile, final VolleyListener<File> listener) {
        super(Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    String errorMsg = error != null ? error.toString() : "unknown reason";
                    listener.error(errorMsg);
                    listener.after();
                }
                LogUtils.i("ContentValues", "[response]>> error:" + error.getMessage());
            }
        });
        this.targetFile = targetFile;
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(File response) {
        LogUtils.i("ContentValues", "[response]: " + response);
        if (this.listener != null) {
            this.listener.success(response);
            this.listener.after();
        }
    }

    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        // Deleting first means an old file never survives a download; after a write failure a
        // partly written file may remain.
        if (this.targetFile.exists()) {
            this.targetFile.delete();
        }
        BufferedOutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(this.targetFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
        VolleyError writeError = null;
        try {
            outputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            writeError = new VolleyError(e);
        }
        // A close failure replaces any earlier write error, so only the later error is reported.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                writeError = new VolleyError(e);
            }
        }
        if (writeError != null) {
            return Response.error(writeError);
        }
        // Delivers the same File object the request was built with.
        return Response.success(this.targetFile, HttpHeaderParser.parseCacheHeaders(response));
    }
}
