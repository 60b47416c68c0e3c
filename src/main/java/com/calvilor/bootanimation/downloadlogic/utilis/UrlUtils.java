package com.calvilor.bootanimation.downloadlogic.utilis;

import org.json.JSONArray;
import org.json.JSONException;

public final class UrlUtils {

	/**
	 * Whether a fetched list body may replace the cached copy: it must be the JSON array that
	 * DownloadUtil2.readJsonArray reads back, a leading byte-order mark allowed.
	 */
	public static boolean isValid(String content) {
		if (content == null) {
			return false;
		}
		if (content.startsWith("\uFEFF")) {
			content = content.substring(1);
		}
		try {
			new JSONArray(content);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
