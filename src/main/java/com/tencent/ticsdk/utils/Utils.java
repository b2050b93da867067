/*
 * GZIP compression and decompression, either between byte arrays or between streams. The array
 * forms wrap their data in in-memory streams and hand them to the stream forms, which copy in
 * chunks of BUFFER bytes.
 */
package com.tencent.ticsdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utils {
    public static final int BUFFER = 1024;

    public static byte[] compress(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 压缩
        compress(bais, baos);
        // Reading the bytes after compress has closed baos still works, because closing a
        // ByteArrayOutputStream keeps its buffer.
        byte[] output = baos.toByteArray();
        baos.flush();
        baos.close();
        bais.close();
        return output;
    }

    public static void compress(InputStream is, OutputStream os) throws Exception {
        GZIPOutputStream gos = new GZIPOutputStream(os);
        int count;
        byte data[] = new byte[BUFFER];
        // Copies until read returns -1. Empty input still yields a valid GZIP stream holding an
        // empty payload.
        while ((count = is.read(data, 0, BUFFER)) != -1) {
            gos.write(data, 0, count);
        }
        // finish writes the GZIP trailer; without it the output could not be fully decompressed.
        gos.finish();
        gos.flush();
        // Closing gos also closes the caller's os, so nothing more can be written to it
        // afterwards.
        gos.close();
    }


    public static byte[] decompress(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 解压缩
        decompress(bais, baos);
        data = baos.toByteArray();

        baos.flush();
        baos.close();
        bais.close();
        return data;
    }


    /**
     * 解压缩
     */

    public static void decompress(InputStream is, OutputStream os) throws Exception {
        // The constructor reads the GZIP header at once, so input that is empty or not GZIP fails
        // here with an exception.
        GZIPInputStream gis = new GZIPInputStream(is);
        int count;
        byte data[] = new byte[BUFFER];
        while ((count = gis.read(data, 0, BUFFER)) != -1) {
            os.write(data, 0, count);
        }
        // Closes the caller's input stream too, but leaves os open for the caller.
        gis.close();
    }

}
