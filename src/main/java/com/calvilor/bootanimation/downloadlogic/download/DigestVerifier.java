/*
 * Runs on its own thread to hash a file with a named MessageDigest algorithm and compare the hex
 * result with an expected digest. run() calls computeDigest(), which reads the file in 1 MiB
 * chunks, checks the cancel flag before each update and can broadcast whole-percent progress.
 * run() then sends handler message 4 with arg1 set to 1 on a match or 0 otherwise. cancel() and
 * the final send share this object's monitor, so a cancel that lands before the send suppresses
 * the message.
 */
package com.calvilor.bootanimation.downloadlogic.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestVerifier extends Thread {

	private static final String TAG = DigestVerifier.class.getSimpleName();
	private Context context;
	private String filePath;
	private String algorithm;
	private String expectedDigest;
	private int messageWhat;
	private Handler handler;
	private boolean showProgress = false;
	// synchronize to prevent display updates after cancellation
	private boolean cancelled = false;
	private int lastPercent = 0;

	/**
	 * One buffer per verifier, reused for every read.
	 */
	private final byte[] buffer = new byte[1 << 20];

	public DigestVerifier(Context context, Handler handler, String filePath, String algorithm, String expectedDigest, boolean showProgress) {
		this.context = context;
		this.handler = handler;
		this.filePath = filePath;
		this.algorithm = algorithm;
		this.expectedDigest = expectedDigest;
		messageWhat = 4;
		this.showProgress = showProgress;
	}

	// returns an empty string when the file cannot be digested or verification was cancelled
	private String computeDigest(String filePath, String algorithm,
			boolean showProgress) {
		String digest = "";
		File file = new File(filePath);
		if (file.exists()) {
			long length = file.length();
			// attempt file input
			long readCount = 0;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				MessageDigest md = MessageDigest.getInstance(algorithm);
				// A read returning 0 also ends the loop; cancellation is noticed only between
				// chunks.
				for (int byteCount; (byteCount = fis.read(buffer)) > 0;) {
					synchronized (this) {
						if (cancelled) {
							return "";
						}
					}
					readCount += byteCount;
					md.update(buffer, 0, byteCount);
					if (showProgress) {
						// Example: 157,286,400 of 314,572,800 bytes gives 50. lastPercent starts
						// at 0, so the first broadcast comes at 1%, and each later one only when
						// the whole percent changes.
						int percent = (int) ((readCount * 100) / length);
						if (lastPercent != percent) {
							lastPercent = percent;
							Intent intent = new Intent("com.baidu.rom.flash.digest.verify.progress");
							intent.putExtra("com.baidu.rom.flash.intent.progress", lastPercent);
							context.sendBroadcast(intent);
						}
					}
				}
				byte[] hash = md.digest();
				digest = DownloadUtils.toHexString(hash);
			} catch (FileNotFoundException e) {
			} catch (NoSuchAlgorithmException e) {
			} catch (IOException e) {
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return digest;
	}

	public final synchronized void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(messageWhat);
		String digest = computeDigest(filePath, algorithm, showProgress);
		synchronized (this) {
			if(!cancelled) {
				// String.equals requires the expected value to match toHexString's output exactly,
				// letter case included.
				msg.arg1 = digest.equals(expectedDigest) ? 1 : 0;
				handler.sendMessage(msg);
			}
		}
	}

}
