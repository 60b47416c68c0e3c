package com.calvilor.bootanimation.network;

import android.os.SystemProperties;

/**
 * Creates the bare request of each type: its method and its address under the GameCenter server.
 */
public final class RequestFactory {

	static final int TYPE_FEEDBACK = 1;
	static final int TYPE_ANIMATION_INFO = 2;
	static final int TYPE_FILE_UPLOAD = 3;
	static final int TYPE_SCORE = 4;
	static final int TYPE_DOWNLOAD_TIMES = 5;

	private RequestFactory() {
	}

	/**
	 * The GameCenter server's base address, ending in '/'. The key is kept within the 31
	 * characters older systems allow for a property name.
	 */
	static String getBaseUrl() {
		return SystemProperties.get("bootanim_gamecenter_url",
				"https://manage.rommarket.example/bootanimation/");
	}

	public static Request create(int type) {
		String base = getBaseUrl();
		switch (type) {
		case TYPE_FEEDBACK:
			return new Request(type, "POST", base + "feedback");
		case TYPE_ANIMATION_INFO:
			return new Request(type, "POST", base + "upload_info");
		case TYPE_FILE_UPLOAD:
			// the file goes up as multipart through commons-httpclient
			return new Request(type, "POST_METHOD", base + "upload_file");
		case TYPE_SCORE:
			return new Request(type, "POST", base + "score");
		case TYPE_DOWNLOAD_TIMES:
			return new Request(type, "POST", base + "download_times");
		default:
			throw new IllegalArgumentException("unknown request type " + type);
		}
	}

}
