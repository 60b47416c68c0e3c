/*
 * Shared constants for the SDK: version string, debug flag, request type codes, tab count, an
 * intent action, bundle keys and result codes, plus a helper that turns request codes into log
 * labels.
 */
package com.calvilor.appdeliversdk.web.internal.util;

public final class Constants {
	public static final String APP_DELIVERY_SDK_VERSION = "1.0.0";

	public static final boolean DEBUG = true;

	public static final int REQ_APP_LIST = 1; 
	public static final int REQ_POP_ADS = 2;
	public static final int REQ_TAB_INFO = 3;

	public static final int TAB_COUNT = 4;

	public static final String ACTION_DOWNLOAD_START = "com.calvilor.app_delivery.download_start";

	public static final String EXTRA_INSTALL_TASK = "task_id";
	public static final String FRAGMENT_ARGUMENT_TABINFO = "tab_info";

	public static final int result_success = 0;
	public static final int result_failed = 10000;
	public static final int result_json_parse_error = 10001;

	public static String getRequestTypeString(int requestType) {
		
		// Labels differ from the constant names, e.g. REQ_APP_LIST (1) gives "REQ_RECOM_LIST"; any
		// other code gives "Unknown".
		String type = "Unknown";
		switch (requestType) {
		case REQ_APP_LIST:
			type = "REQ_RECOM_LIST";
			break;
		case REQ_POP_ADS:
			type = "REQ_ADS";
			break;
		case REQ_TAB_INFO:
			type = "REQ_BOARD";
			break;
		}
		return type;
	}

}
