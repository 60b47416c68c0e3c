/*
 * Static byte helpers for the upload path. getUploadId and getUploadMetaInfo build an 8-byte
 * header of upload id and variety. gzip and gunzip compress and expand whole payloads in memory,
 * and toHexString and toMD5 turn bytes and digests into text. No state is shared between methods,
 * and every method taking an array or stream, except reverse, logs a null input and returns null.
 */
package com.calvilor.appdeliversdk.web.internal.ubc.util;

import com.calvilor.appdeliversdk.web.internal.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class BytesUtil {
    private static final String TAG = BytesUtil.class.getSimpleName();

    /**
     * Writes the int with the least significant byte first, whatever the platform order, so
     * 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] getIntLE(int value) {
        byte[] intLEArray = new byte[4];
        intLEArray[0] = (byte) (value & 0xFF);
        intLEArray[1] = (byte) ((value >> 8) & 0xFF);
        intLEArray[2] = (byte) ((value >> 16) & 0xFF);
        intLEArray[3] = (byte) ((value >> 24) & 0xFF);
        return intLEArray;
    }

    public static int getUploadId(int ubcId, int type) {
        // For id 4096 only the type is kept; other ids are joined with a marker bit
        int ubcUploadId = 0;
        // Example: getUploadId(5, 2) gives 5 | 0x40000000 | 2 = 0x40000007, while
        // getUploadId(4096, 2) gives just 2. Any bits of type that overlap ubcId are merged by the
        // OR.
        if (ubcId != 4096) {
            ubcUploadId = ubcId | 0x40000000;
        }
        ubcUploadId |= type;
        return ubcUploadId;
    }

    public static byte[] getUploadMetaInfo(long stored, int variety) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        // Unlike getIntLE, this uses native byte order, so the header layout follows the device
        // CPU. Bytes 0-3 hold the upload id and bytes 4-7 hold variety.
        buffer.order(ByteOrder.nativeOrder());
        // The long is narrowed to int, which drops its upper 32 bits, before it is ORed in as the
        // type.
        buffer.putInt(BytesUtil.getUploadId(53248, (int) stored));
        buffer.putInt(variety);
        return buffer.array();
    }

    public static byte[] gunzip(InputStream in) {
        if (in == null) {
            Logger.e(TAG, "parameter is null");
            return null;
        }
        GZIPInputStream gzIn = null;
        try {
            // Closing gzIn also closes the caller's stream, both on success and on error. Data is
            // copied in 1024-byte chunks until read returns -1.
            gzIn = new GZIPInputStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (true) {
                int bs = gzIn.read(buf);
                if (bs == -1) {
                    break;
                }
                out.write(buf, 0, bs);
            }
            byte[] byteArray = out.toByteArray();
            gzIn.close();
            out.close();
            return byteArray;
        } catch (IOException ex) {
            Logger.d(TAG, "IOException:" + ex.getMessage());
            if (gzIn != null) {
                try {
                    gzIn.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached only after an IOException, such as input that is not a valid gzip stream. Any
        // partial output is discarded.
        return null;
    }

    public static byte[] gzip(byte[] content) {
        if (content == null) {
            Logger.e(TAG, "parameter is null");
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(content);
            // finish writes the gzip trailer, so the bytes taken from bos form a complete stream.
            // Any exception prints its stack trace and yields null.
            gos.finish();
            gos.close();
            byte[] gzipContent = bos.toByteArray();
            bos.close();
            return gzipContent;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static byte[] reverse(byte[] original, int offset, int len) {
        byte[] reverse = new byte[len];
        // Copies len bytes ending at index offset + len - 1, in reverse order. For original
        // {1,2,3,4,5}, offset 1 and len 3, the result is {4,3,2}. The range must lie inside
        // original or indexing throws.
        int pos = offset + len - 1;
        for (int i = 0; i < len; i++) {
            reverse[i] = original[pos - i];
        }
        return reverse;
    }

    public static String toHexString(byte[] content, String separator) {
        if (content != null) {
            StringBuilder hexBuilder = new StringBuilder();
            for (byte item : content) {
                // On a Byte, %02x prints negative values in unsigned form, so -1 becomes "ff". The
                // separator follows every byte, including the last: {0x0a, 0xff} with ":" gives
                // "0a:ff:".
                hexBuilder.append(String.format("%02x", item)).append(separator);
            }
            return hexBuilder.toString();
        }
        Logger.e(TAG, "parameter is null");
        return null;
    }

    public static String toMD5(byte[] content) {
        if (content == null) {
            Logger.e(TAG, "parameter is null");
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(content);
            byte[] byteArray = messageDigest.digest();
            // With an empty separator the 16-byte digest becomes 32 lowercase hex characters. A
            // missing MD5 provider is rethrown unchecked instead of returning null.
            return toHexString(byteArray, "");
        } catch (NoSuchAlgorithmException ex) {
            Logger.w(TAG, "toMD5(): " + ex);
            throw new RuntimeException(ex);
        }
    }
}
