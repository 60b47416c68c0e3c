/*
 * Serializes one metric record into a growable byte array in the device's native byte order,
 * tagged with a metric id. The convenience constructors first call the one-argument constructor,
 * which fixes the byte order and allocates the first block, then chain append calls. Each append
 * reserves space through prepareBuffer, writes at the buffer's position and advances
 * mContentLength. Strings and raw byte arrays are written as a 4-byte length followed by their
 * bytes, with length 0 for null or empty. buffer() returns a copy trimmed to the written length,
 * which UBCStatistic.submit sends along with getMetricId().
 */
package com.baidu.yi.sdk.ubc;

import com.baidu.yi.sdk.ubc.util.BytesUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MetricBuilder {

    private long mMetricId;
    /**
     * The native order is fixed at construction and applied to every buffer allocated later, so
     * the same values produce different bytes on little-endian and big-endian devices.
     */
    private ByteOrder mByteOrder;

    private ByteBuffer mMetricBuffer;
    /**
     * Counts the bytes written so far and matches the buffer's position, because every append adds
     * exactly the size it put; mBufferLength holds the current capacity.
     */
    private int mContentLength;
    private int mBufferLength;

    /** datatype size. */
    public static final int SIZE_CHAR = 1;
    public static final int SIZE_UCHAR = 1;
    public static final int SIZE_SHORT = 2;
    public static final int SIZE_USHORT = 2;
    public static final int SIZE_INT = 4;
    public static final int SIZE_UINT = 4;
    public static final int SIZE_FLOAT = 4;
    public static final int SIZE_DOUBLE = 8;

    /**
     * Serves as both the initial capacity and the growth step used by prepareBuffer.
     */
    private final int BUFFER_BLOCK_SIZE = 16;

    public MetricBuilder(long metricId) {
        mMetricId = metricId;
        mByteOrder = ByteOrder.nativeOrder();
        reset();
    }

    public MetricBuilder(long metricId, int buildnnum, String field1str, String field2str, short count) {
        this(metricId);
        // Layout example: buildnnum 7, "12", "3" and count 2 give 4 + (4+2) + (4+1) + 2 = 17
        // bytes, so the first 16-byte block grows to 32.
        appendINT(buildnnum).appendStringZ(field1str).appendStringZ(field2str).appendSHORT(count);
    }

    public MetricBuilder(long metricId, int buildnnum, byte field1, byte field2, short count) {
        this(metricId);
        appendINT(buildnnum).appendCHAR(field1).appendCHAR(field2).appendSHORT(count);
    }

    public MetricBuilder(long metricId, int buildnnum, byte field1, short count) {
        this(metricId);
        appendINT(buildnnum).appendCHAR(field1).appendSHORT(count);
    }

    private MetricBuilder appendByteArray(byte[] bytearray) {
        // because length of a raw byte array is unkown,
        // so need to insert a length filed.
        if (bytearray == null || bytearray.length == 0) {
            // Null and empty arrays both produce only a length of 0, so a reader cannot tell them
            // apart.
            appendINT(0);
        } else {
            appendINT(bytearray.length);
            prepareBuffer(bytearray.length);

            mMetricBuffer.put(bytearray);

            mContentLength += bytearray.length;
        }
        return this;
    }

    private MetricBuilder appendCHAR(byte value) {
        prepareBuffer(MetricBuilder.SIZE_CHAR);
        mMetricBuffer.put(value);
        mContentLength += MetricBuilder.SIZE_CHAR;
        return this;
    }

    private MetricBuilder appendDOUBLE(double value) {
        prepareBuffer(MetricBuilder.SIZE_DOUBLE);
        mMetricBuffer.putDouble(value);
        mContentLength += MetricBuilder.SIZE_DOUBLE;
        return this;
    }

    private MetricBuilder appendFLOAT(float value) {
        prepareBuffer(MetricBuilder.SIZE_FLOAT);
        mMetricBuffer.putFloat(value);
        mContentLength += MetricBuilder.SIZE_FLOAT;
        return this;
    }

    private MetricBuilder appendSHORT(short value) {
        prepareBuffer(MetricBuilder.SIZE_SHORT);
        mMetricBuffer.putShort(value);
        mContentLength += MetricBuilder.SIZE_SHORT;
        return this;
    }

    /**
     * The char goes into a 2-byte scratch buffer in native order, and only its low byte is copied:
     * index 0 under little-endian, index 1 under big-endian. The high byte is dropped, so 0x0141
     * is written as 0x41.
     */
    private MetricBuilder appendUCHAR(char value) {
        prepareBuffer(MetricBuilder.SIZE_UCHAR);
        ByteBuffer bytebuff = ByteBuffer.allocate(2);

        bytebuff.order(mByteOrder);
        bytebuff.putChar(value);

        if (mByteOrder == ByteOrder.LITTLE_ENDIAN) {
            mMetricBuffer.put(bytebuff.array(), 0, MetricBuilder.SIZE_UCHAR);
        } else {
            mMetricBuffer.put(bytebuff.array(), 1, MetricBuilder.SIZE_UCHAR);
        }
        mContentLength += MetricBuilder.SIZE_UCHAR;
        return this;
    }

    /**
     * The long is written into an 8-byte scratch buffer and only 4 bytes are kept. Little-endian
     * takes bytes 0 to 3 directly, while big-endian passes the array with offset 4 and length 4 to
     * BytesUtil.reverse.
     */
    private MetricBuilder appendUINT(long value) {
        prepareBuffer(MetricBuilder.SIZE_INT);
        ByteBuffer bytebuff = ByteBuffer.allocate(8);

        bytebuff.order(mByteOrder);
        bytebuff.putLong(value);

        if (mByteOrder == ByteOrder.LITTLE_ENDIAN) {
            mMetricBuffer.put(bytebuff.array(), 0, MetricBuilder.SIZE_UINT);
        } else {
            byte[] bytes = bytebuff.array();
            mMetricBuffer.put(BytesUtil.reverse(bytes, 4, MetricBuilder.SIZE_UINT));
        }
        mContentLength += MetricBuilder.SIZE_UINT;
        return this;
    }

    /**
     * Follows the same pattern as appendUINT for a 16-bit value held in an int, keeping 2 of the 4
     * scratch bytes.
     */
    private MetricBuilder appendUSHORT(int value) {
        prepareBuffer(MetricBuilder.SIZE_SHORT);
        ByteBuffer bytebuff = ByteBuffer.allocate(4);
        bytebuff.order(mByteOrder);
        bytebuff.putInt(value);
        if (mByteOrder == ByteOrder.LITTLE_ENDIAN) {
            mMetricBuffer.put(bytebuff.array(), 0, MetricBuilder.SIZE_USHORT);
        } else {
            byte[] bytes = bytebuff.array();
            mMetricBuffer.put(BytesUtil.reverse(bytes, 2, MetricBuilder.SIZE_USHORT));
        }
        mContentLength += MetricBuilder.SIZE_USHORT;
        return this;
    }

    /**
     * Grows in 16-byte steps until the new content fits and copies the written prefix across. For
     * example, with capacity 16, content 14 and size 8, 22 bytes are needed, so i goes from 16 to
     * 32. After the copy the new buffer's position equals mContentLength, so later puts continue
     * where they left off.
     */
    private void prepareBuffer(int size) {
        if (mContentLength + size > mBufferLength) {
            int i = mBufferLength;
            while (i < mContentLength + size) {
                i += BUFFER_BLOCK_SIZE;
            }
            ByteBuffer newBuffer = ByteBuffer.allocate(i);
            newBuffer.order(mByteOrder);
            newBuffer.put(mMetricBuffer.array(), 0, mContentLength);
            mMetricBuffer = newBuffer;
            mBufferLength = i;
        }
    }

    /**
     * Called only from the constructor, it starts an empty 16-byte buffer in the chosen order.
     */
    private void reset() {
        mMetricBuffer = ByteBuffer.allocate(BUFFER_BLOCK_SIZE);
        mMetricBuffer.order(mByteOrder);
        mBufferLength = BUFFER_BLOCK_SIZE;
        mContentLength = 0;
    }

    public MetricBuilder appendINT(int value) {
        prepareBuffer(MetricBuilder.SIZE_INT);
        mMetricBuffer.putInt(value);
        mContentLength += MetricBuilder.SIZE_INT;
        return this;
    }

    // writes a length field followed by the UTF-8 bytes of the string
    public MetricBuilder appendStringZ(String strvalue) {
        if (strvalue != null && !strvalue.isEmpty()) {
            try {
                byte[] bytes = strvalue.getBytes("UTF-8");// do not need padding
                appendINT(bytes.length);
                prepareBuffer(bytes.length);
                mMetricBuffer.put(bytes);
                mContentLength += bytes.length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            appendINT(0);
        }
        return this;

    }

    public byte[] buffer() {
        // Copies the first mContentLength bytes into an exact-size array, so unused capacity is
        // not sent and later appends don't change the returned bytes.
        return ByteBuffer.allocate(mContentLength).put(mMetricBuffer.array(), 0, mContentLength).array();
    }

    public long getMetricId() {
        return mMetricId;
    }

    public int length() {
        return mContentLength;
    }
}
