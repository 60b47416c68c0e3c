/*
 * Provides two separate encodings. The first is RSA with PKCS#1 v1.5 padding, using keys from
 * AppConfig decoded from Base64. The second is a reversible text scrambling that Base64-encodes a
 * string and then writes each character as two hex digits in swapped order. encrypt and decrypt
 * work in fixed-size blocks and concatenate the results, so decrypt expects the block stream that
 * encrypt produces. getDecText undoes getEncText when both run under the same default charset.
 */
package com.calvilor.appdeliversdk.web.internal.ubc.util;

import android.text.TextUtils;
import android.util.Base64;

import com.calvilor.appdeliversdk.web.internal.ubc.bean.AppConfig;
import com.calvilor.appdeliversdk.web.internal.util.Logger;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptHelper {
    private static final String TAG = CryptHelper.class.getSimpleName();

    /**
     * These are native methods, so their bodies come from a JNI library that must be loaded before
     * either is called.
     */
    public static native byte[] nativeDec(byte[] content);

    public static native byte[] nativeEnc(byte[] content);

    public static byte[] decrypt(byte[] encData) {
        if (encData == null) {
            Logger.e(TAG, "encData is null");
            return null;
        }
        try {
            // The key is parsed and the cipher built anew on every call; nothing is cached between
            // calls. Any failure is logged and returns null.
            byte[] keyBytes = Base64.decode(AppConfig.PRIVATE_KEY, Base64.DEFAULT);
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            int inputLen = encData.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // Ciphertext is consumed in 128-byte blocks, with any shorter tail passed as a final
            // block. offSet is recomputed as i * 128, so block i starts at byte 128·i.
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > 128) {
                    cache = cipher.doFinal(encData, offSet, 128);
                } else {
                    cache = cipher.doFinal(encData, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * 128;
            }
            out.close();
            byte[] decryptedData = out.toByteArray();
            return decryptedData;
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
        return null;
    }

    public static byte[] encrypt(byte[] plainText) {
        if (plainText == null) {
            Logger.e(TAG, "plainText is null");
            return null;
        }
        try {
            byte[] keyBytes = Base64.decode(AppConfig.PUBLIC_KEY, Base64.DEFAULT);
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            int inputLen = plainText.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            while (inputLen - offSet > 0) {
                // 117 is 128 minus the 11 bytes that PKCS#1 v1.5 padding needs, so each plaintext
                // chunk fits one 128-byte block as decrypt expects. For example, 250 bytes are
                // split into 117, 117 and 16.
                if (inputLen - offSet > 117) {
                    cache = cipher.doFinal(plainText, offSet, 117);
                } else {
                    cache = cipher.doFinal(plainText, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * 117;
            }
            out.close();
            byte[] encryptedData = out.toByteArray();
            return encryptedData;
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
        return null;
    }

    public static String getDecId(String content) {
        StringBuffer sb = new StringBuffer();
        // Reads the input in pairs and swaps each pair back: "14" becomes "41", which is 'A'. The
        // length must be even and every pair must be valid hex, otherwise charAt or parseInt
        // throws.
        for (int i = 0; i < content.length(); i = i + 2) {
            char a = content.charAt(i + 1);
            char b = content.charAt(i);
            String t = "" + a + b;
            sb.append((char) Integer.parseInt(t, 16));
        }
        return sb.toString();
    }

    public static String getDecText(String raw) {
        if (TextUtils.isEmpty(raw)) {
            // Null or empty input returns null before any decoding.
            return null;
        }
        String rawText = getDecId(raw);
        // new String uses the platform default charset, as getBytes does in getEncText.
        byte[] decodeBytes = Base64.decode(rawText, Base64.DEFAULT);
        return new String(decodeBytes);
    }

    public static String getEncId(String content) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < content.length(); i++) {
            // %02X gives two uppercase digits for chars below 0x100. Swapping them turns 'A'
            // (0x41) into "14".
            String hexString = String.format("%02X", (int) content.charAt(i));
            char a = hexString.charAt(1);
            char b = hexString.charAt(0);
            sb.append(a).append(b);
        }
        return sb.toString();
    }

    public static String getEncText(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        // Base64.DEFAULT adds line breaks to the output, and those newline characters are
        // scrambled along with the rest.
        String encodedText = Base64.encodeToString(raw.getBytes(), Base64.DEFAULT);
        return getEncId(encodedText);
    }
}
