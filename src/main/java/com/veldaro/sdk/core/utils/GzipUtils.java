/*
 * Gzip helpers for byte arrays; gzipDecompress is the step EncryptedRequest uses to unpack
 * decrypted responses.
 */
package com.veldaro.sdk.core.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtils {

    /**
     * Errors are printed and not thrown, so the result holds whatever bytes were written, possibly
     * partial or empty.
     */
    private static byte[] gzipCompress(byte[] data) {
        GZIPOutputStream gzip;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.finish();
            gzip.flush();
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * Reads in 1024-byte chunks until read returns -1; 2500 output bytes take reads of 1024, 1024
     * and 452. An IOException is held until the streams are closed and is then rethrown, so
     * callers see the read failure rather than a close failure.
     */
    public static byte[] gzipDecompress(byte[] compressed) throws IOException {
        GZIPInputStream gzip = null;
        IOException error = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
        try {
            gzip = new GZIPInputStream(bais);
            byte[] buf = new byte[1024];
            while (true) {
                int len = gzip.read(buf);
                if (len < 0) {
                    break;
                }
                bos.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = e;
        }
        try {
            bos.close();
            bais.close();
            gzip.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (error != null) {
            throw error;
        }
        return bos.toByteArray();
    }
}
