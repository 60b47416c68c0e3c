package com.calvilor.bootanimation.video;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what ffmpeg writes to its error stream and drops it, so that a full pipe never stops
 * ffmpeg while its task waits for it.
 */
final class FfmpegLogDrainer extends Thread {
	private final InputStream log;

	FfmpegLogDrainer(InputStream log) {
		this.log = log;
	}

	@Override
	public final void run() {
		byte[] buffer = new byte[1024];
		try {
			while (log.read(buffer) != -1) {
			}
		} catch (IOException e) {
			// the process was destroyed: nothing is left to read
		}
	}
}
