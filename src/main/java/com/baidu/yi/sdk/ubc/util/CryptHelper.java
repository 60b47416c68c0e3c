/*
 * Encrypts and decrypts byte payloads with RSA and PKCS#1 v1.5 padding, splitting them into blocks
 * because a single RSA operation accepts only bounded input. encrypt uses the Base64 public key
 * from AppConfig and decrypt the Base64 private key from it. Both return null on null input or on
 * any failure. A separate pair of string helpers Base64-encodes text and then writes each
 * character as two hex digits in swapped order; the reverse pair undoes both steps.
 */
package com.baidu.yi.sdk.ubc.util;

import android.text.TextUtils;
import android.util.Base64;

import com.baidu.yi.sdk.ubc.bean.AppConfig;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptHelper {

	private final static String TAG = CryptHelper.class.getSimpleName();
	// 每次加密的最大长度117B
	private static final int ENC_MAX_LEN = 117;
	// 每次解密的最大长度128B
	private static final int DEC_MAX_LEN = 128;
	
	/**
	 * 公钥加密
	 * 
	 * @param srcData
	 *            源数据
	 * @return
	 */
	public static byte[] encrypt(byte[] srcData) {
		byte[] encryptedData = null;
		if (srcData == null) {
			Logger.e(TAG, "plainText is null");
		} else {
			try {
				byte[] keyBytes = Base64.decode(AppConfig.PUBLIC_KEY,Base64.DEFAULT);
				X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				PublicKey publicKey = keyFactory.generatePublic(keySpec);
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

				// 加密时超过117字节就报错。为此采用分段加密的办法来加密
				byte[] enBytes = null;
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);

				int offSet = 0;
				byte[] cache;
				// 源数据剩余长度
				int remain = srcData.length;
				// 偏移量
				offSet = 0;
				// 输出到ByteArrayOutputStream中
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				// Each pass encrypts at most 117 bytes, which for a 128-byte modulus is the PKCS#1
				// v1.5 limit of modulus length minus 11. For example, 250 bytes go as 117, 117 and
				// 16, giving three ciphertext blocks appended in order.
				while (remain > 0) {
					// 对数据分段加密
					if (remain > ENC_MAX_LEN) {
						cache = cipher.doFinal(srcData, offSet, ENC_MAX_LEN);
					} else {
						cache = cipher.doFinal(srcData, offSet, remain);
					}
					outStream.write(cache);

					// offSet advances by the full block size even after the short last block, so
					// remain drops to zero or below and the loop ends.
					offSet += ENC_MAX_LEN;
					remain = srcData.length - offSet;
				}
				outStream.close();
				enBytes = outStream.toByteArray();

				encryptedData = enBytes;
			} catch (Exception e) {
				// Errors are only logged, so a bad key or a cipher failure yields null.
				Logger.e(TAG, e.getMessage());
			}
		}
		return encryptedData;
	}

	public static native byte[] nativeEnc(byte[] irBuf);

	/**
	 * 私钥解密
	 * 
	 * @param encryptedData
	 *            已加密数据
	 * @return
	 */
	public static byte[] decrypt(byte[] encryptedData) {
		byte[] result = null;
		if (encryptedData == null) {
			Logger.e(TAG, "encData is null");
		} else {
			try {
				byte[] keyBytes = Base64.decode(AppConfig.PRIVATE_KEY,Base64.DEFAULT);
				PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, privateKey);

				// 分段解密，每段最多128字节
				int keyLen = DEC_MAX_LEN;
				byte[] decryptedData = null;
				int remain = encryptedData.length;
				int offSet = 0;
				byte[] cache = null;
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				// Every ciphertext block is taken to be exactly 128 bytes, which matches encrypt's
				// output only when the key modulus is 1024 bits.
				while (remain > 0) {
					if (remain > keyLen) {
						cache = cipher.doFinal(encryptedData, offSet, keyLen);
					} else {
						cache = cipher.doFinal(encryptedData, offSet, remain);
					}

					outStream.write(cache);

					offSet += keyLen;
					remain = encryptedData.length - offSet;
				}
				decryptedData = outStream.toByteArray();
				outStream.close();
				result = decryptedData;
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage());
			}
		}
		return result;
	}

	public static native byte[] nativeDec(byte[] encBuf);
	
	public static String getEncText(String text) {
		// Empty or null text gives null. Otherwise the text's bytes in the default charset are
		// Base64-encoded with flag 0 (DEFAULT, which inserts line breaks), and that ASCII result
		// goes through getEncId.
		return TextUtils.isEmpty(text)?null:getEncId(Base64.encodeToString(text.getBytes(), 0));
	}
	
	public static String getDecText(String decode) {
		if (TextUtils.isEmpty(decode)) {
			return null;
		}
		String content = getDecId(decode);
		// Undoes getEncText: it unswaps the hex pairs, then Base64-decodes and builds a string in
		// the default charset.
		return new String(Base64.decode(content, 0));
	}

	public static String getEncId(String id) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < id.length(); i++) {
			// Each character becomes two uppercase hex digits written low digit first: 'A' is
			// 0x41, formatted as "41" and emitted as "14".
			String s16 = String.format("%02X", (Integer)(int)id.charAt(i));
			sb.append(s16.charAt(1)).append(s16.charAt(0));
		}
		return sb.toString();
	}

	public static String getDecId(String id) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < id.length(); i += 2) {
			// Swaps each pair back before parsing it in base 16, so "14" yields 0x41. The input
			// needs an even length, or charAt(i+1) throws.
			int c = Integer.parseInt(id.charAt(i+1) + "" + id.charAt(i), 16);
			sb.append((char)c);
		}
		return sb.toString();
	}
}
