/*
 * Static byte helpers that pack integers into little-endian or native-order bytes, build an 8-byte
 * upload header from an ID and a value, gzip and gunzip payloads, reverse byte ranges, and render
 * bytes as hex or as an MD5 hex digest. The methods share no state: toMD5 builds on toHexString,
 * and getUploadMetaInfo builds on getUploadId. gzip, gunzip, toHexString and toMD5 log an error
 * and return null when handed null.
 */
package com.baidu.yi.sdk.ubc.util;

import com.baidu.yi.sdk.ubc.bean.AppConfig;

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
	 * The arithmetic shift copies the sign bit in, but only the low eight bits of each shifted
	 * value survive the byte cast, so 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
	 */
	public static byte[] getIntLE(int value) {

		byte[] bytes = new byte[4];
		bytes[0] = (byte) (value & 0xFF);
		bytes[1] = (byte) (value >> 8 & 0xFF);
		bytes[2] = (byte) (value >> 16 & 0xFF);
		bytes[3] = (byte) (value >> 24 & 0xFF);
		return bytes;
	}
	
	/**
	 * 返回uploadId：(0x40000000 | appId) | id
	 * appId为4096时直接返回id，不需要处理
     * 
	 * @param appId
	 * @param id
	 * @return
	 */
	public static int getUploadId(int appId, int id){
		// The bits of appId and id are merged by OR, not added: appId 5 and id 3 give 0x40000000 |
		// 5 | 3 = 0x40000007.
		int result = id;
		if (appId != 4096){
			int val = 0x40000000 | (appId);
			result = val | id;
		}
		return result;
	}

	/**
	 * 组装8个字节的上传协议信息：
	 * [4 byte uploadId ]
	   [4 byte value ］
	 * @param mUploadId
	 * @param value
	 * @return
	 */
	public static byte[] getUploadMetaInfo(long mUploadId, int value) {

		ByteBuffer bb = ByteBuffer.allocate(8);
		// Both ints follow the running platform's byte order rather than ByteBuffer's default
		// big-endian layout.
		bb.order(ByteOrder.nativeOrder());
		// The long ID is narrowed to int, so only its low 32 bits reach getUploadId.
		byte[] uploadId = bb.putInt(getUploadId(AppConfig.APP_ID, (int)mUploadId)).array();
		// the backing array also receives the value written below
		bb.putInt(value);

		return uploadId;
	}
	
	/**
	 * gunzip stream
	 * 
	 * @param inputStream
	 * @return
	 */
	public static byte[] gunzip(InputStream inputStream) {
		if (inputStream == null) {
			Logger.e(TAG, "parameter is null");
			return null;
		}
		byte[] result = null;
		GZIPInputStream gzipInputStream = null;
		try {
			// If the constructor fails on a bad gzip header, gzipInputStream stays null and the
			// finally block closes the raw stream instead.
			gzipInputStream = new GZIPInputStream(inputStream);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int length = 0;
			byte[] buf = new byte[1024];
			while ((length = gzipInputStream.read(buf)) != -1) {
				out.write(buf, 0, length);
			}
			result = out.toByteArray();

			out.close();
		} catch (IOException e) {
			// Any read failure leaves result null, so callers get null rather than partial data.
			Logger.d(TAG, "IOException:" + e.getMessage());
		} finally {
			try {
				// Closing the gzip wrapper also closes the stream it wraps, so the input is closed
				// on both paths.
				if (gzipInputStream != null) {
					gzipInputStream.close();
				} else {
					inputStream.close();
				}
			} catch (IOException e) {
				Logger.d(TAG, "IOException:" + e.getMessage());
			}
		}

		return result;
	}

	/**
	 * gzip specified content
	 * 
	 * @param content
	 * @return
	 */
	public static byte[] gzip(byte[] content) {
		if (content == null) {
			Logger.e(TAG, "parameter is null");
			return null;
		}
		byte[] result = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			GZIPOutputStream gzipOutputStream = new GZIPOutputStream(
					byteArrayOutputStream);
			gzipOutputStream.write(content);
			// finish writes the gzip trailer, and toByteArray must come after it so the output is
			// complete.
			gzipOutputStream.finish();
			gzipOutputStream.close();
			result = byteArrayOutputStream.toByteArray();

			byteArrayOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * reverse bytes
	 * @param array
	 * @param start
	 * @param len
	 * @return
	 */
	public static byte[] reverse(byte[] array, int start, int len) {
		// Copies start..start+len-1 backwards: for {1, 2, 3, 4, 5} with start 1 and len 3, max is
		// 3 and the result is {4, 3, 2}. Indexes outside array throw.
		byte[] result = new byte[len];
		int max = start + len - 1;
		for (int i = 0; i < len; i++) {
			result[i] = array[max - i];
		}
		return result;
	}

	/**
	 * return the bytes as Hex String, each byte followed by the separator.
	 * 
	 * @param in
	 * @param separator
	 * @return
	 */
	public static String toHexString(byte[] in, String separator) {
		if (in != null) {
			final StringBuilder buf = new StringBuilder();
			for (byte b : in) {
				// Gives lowercase digits, with the separator after every byte including the last:
				// {0x0a, 0xff} with ":" gives "0a:ff:", and an empty array gives "".
				buf.append(String.format("%02x", b)).append(separator);
			}
			return buf.toString();

		} else {
			Logger.e(TAG, "parameter is null");
		}
		return null;
	}

	/**
	 * 获取byte数组的MD5值
	 * 
	 * @param data
	 *            byte数据
	 * @return MD5值，用32个长度的十六进制字符串表示
	 */
	public static String toMD5(byte[] data) {
		if (data == null) {
			Logger.e(TAG, "parameter is null");
			return null;
		}

		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.reset();
			mdTemp.update(data);
			// An empty separator turns the 16-byte digest into a 32-character string.
			String md5 = toHexString(mdTemp.digest(), "");
			return md5;
		} catch (NoSuchAlgorithmException e) {
			Logger.w(TAG, "toMD5(): " + e);
			throw new RuntimeException(e);
		}
	}

}
