/*
 * Sends statistics payloads to a server as HTTP POST requests and turns each reply into a
 * RawResponse holding a status code and the unzipped body. A single shared Transport is created
 * through getInstance. Each of its two public post methods appends device and app query parameters
 * to the caller's URL and passes the bytes to doPost. doPost builds a new HttpClient for each
 * request, with https bound to an embedded keystore, and shuts that client down once the reply has
 * been read. Network failures, non-200 replies and bodies that are not gzip all come back as
 * numeric status codes rather than exceptions.
 */
package com.baidu.yi.sdk.ubc.client;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.android.bba.common.util.CommonParam;
import com.baidu.yi.sdk.ubc.UBCStatistic;
import com.baidu.yi.sdk.ubc.bean.AppConfig;
import com.baidu.yi.sdk.ubc.bean.RawResponse;
import com.baidu.yi.sdk.ubc.util.BytesUtil;
import com.baidu.yi.sdk.ubc.util.Configuration;
import com.baidu.yi.sdk.ubc.util.ConnectionPolicyHelper;
import com.baidu.yi.sdk.ubc.util.CryptHelper;
import com.baidu.yi.sdk.ubc.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Process-wide singleton. It keeps the Context given on first creation and reads it again on every
 * request to fetch the device id, CUID and connection policy.
 */
public class Transport {

	private static final String TAG = Transport.class.getSimpleName();

	/**
	 * Passed by postData_sync and postRequest_sync to doPost. setPostHeaderEntity compares the
	 * mode against the literal 1, so these values must stay as they are.
	 */
	private static final int MODE_BINARY = 1;
	private static final int MODE_TEXT = 2;

	/**
	 * Guarded by the synchronized getInstance; it stays null until a call supplies a non-null
	 * Context.
	 */
	private static Transport _INSTANCE = null;
	private Configuration mConfig = null;
	private Context mContext;

	private static final String SERVER_KEYSTORE_TYPE = "BKS";
	private static final String SERVER_KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";
	
	/**
	 * Base64 text of a BKS keystore, decoded and loaded by getHttpClient with
	 * SERVER_KEYSTORE_PASSWORD. The same keystore is used both as the client key store and as the
	 * trust store.
	 */
	private static final String STR = "AAAAAQAAABRwZ0mtfVWyWYbccv+RTnoaG+ClOwAAB3YBAAtodHRwc3NlcnZlcgAAATRadagdAAAAAAAFWC41MDkAAAOuMIIDqjCCAxOgAwIBAgIBAjANBgkqhkiG9w0BAQQFADCBkjELMAkGA1UEBhMCQ04xEDAOBgNVBAgTB2NodW5sZWkxEDAOBgNVBAcTB2NodW5sZWkxEjAQBgNVBAoTCWJhaWR1IEluYzETMBEGA1UECxMKQ0hVTkxFSSBDQTEXMBUGA1UEAxMOYzJkbS5iYWlkdS5jb20xHTAbBgkqhkiG9w0BCQEWDmMyZG1AYmFpZHUuY29tMB4XDTExMTIyMDA2MjMxOVoXDTIxMTIxNzA2MjMxOVowgYAxCzAJBgNVBAYTAkNOMRAwDgYDVQQIEwdjaHVubGVpMRIwEAYDVQQKEwliYWlkdSBJbmMxEzARBgNVBAsTCkNIVU5MRUkgQ0ExFzAVBgNVBAMTDmMyZG0uYmFpZHUuY29tMR0wGwYJKoZIhvcNAQkBFg5jMmRtQGJhaWR1LmNvbTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA2NQEplYLYvjeD4bPCGOeKAX6rIND20sdT/h0XycNmkkmzroqEJa9DQFQ55f+7MvCRB9vAj8VA4I2BbjqOuu+Ot7phl4fNVsvebAX32x1Wyt991929QdCda1M/YrrlPmJ4IsdNFPfDfpQeCsZ5bUAH3rebJSNkrsNwhD/n0TfcdkCAwEAAaOCAR4wggEaMAkGA1UdEwQCMAAwLAYJYIZIAYb4QgENBB8WHU9wZW5TU0wgR2VuZXJhdGVkIENlcnRpZmljYXRlMB0GA1UdDgQWBBSAa4TUDh171lE8K2EnAMB5ERhe3zCBvwYDVR0jBIG3MIG0gBSweFqcaqwFKjyJAQhJqW7kzXFoZ6GBmKSBlTCBkjELMAkGA1UEBhMCQ04xEDAOBgNVBAgTB2NodW5sZWkxEDAOBgNVBAcTB2NodW5sZWkxEjAQBgNVBAoTCWJhaWR1IEluYzETMBEGA1UECxMKQ0hVTkxFSSBDQTEXMBUGA1UEAxMOYzJkbS5iYWlkdS5jb20xHTAbBgkqhkiG9w0BCQEWDmMyZG1AYmFpZHUuY29tggEAMA0GCSqGSIb3DQEBBAUAA4GBAEjJqrpvGbvIJFQ5cW9ttgDGCfs62DQ4FSZ1VDZPvD1ip9LkTgK7E+xQb7KXLumQ8RSD7ipt57CmqQlNhM9sgkI65YgrRyA8VLmw3ZyT7BD2P5OgCPWI7zww16zvMVEdwvzTN3eX00WVBChrxa7xPiFsaIe0UH4G//IQZXRM27y+AQAIY2FzZXJ2ZXIAAAE0WnU4jwAAAAAABVguNTA5AAADkzCCA48wggL4oAMCAQICAQAwDQYJKoZIhvcNAQEEBQAwgZIxCzAJBgNVBAYTAkNOMRAwDgYDVQQIEwdjaHVubGVpMRAwDgYDVQQHEwdjaHVubGVpMRIwEAYDVQQKEwliYWlkdSBJbmMxEzARBgNVBAsTCkNIVU5MRUkgQ0ExFzAVBgNVBAMTDmMyZG0uYmFpZHUuY29tMR0wGwYJKoZIhvcNAQkBFg5jMmRtQGJhaWR1LmNvbTAeFw0xMTEyMjAwNjEwNTZaFw0yMTEyMTcwNjEwNTZaMIGSMQswCQYDVQQGEwJDTjEQMA4GA1UECBMHY2h1bmxlaTEQMA4GA1UEBxMHY2h1bmxlaTESMBAGA1UEChMJYmFpZHUgSW5jMRMwEQYDVQQLEwpDSFVOTEVJIENBMRcwFQYDVQQDEw5jMmRtLmJhaWR1LmNvbTEdMBsGCSqGSIb3DQEJARYOYzJkbUBiYWlkdS5jb20wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAMGt0CR8bRVLwV467adx1iH98JQzvxBKiyg/g3m3P0Jmb5qt6Zm0Ti2KoVaL+o3FFEJrcOXj7p4Pc9u0SS+YXYe29sZCTWQL/n7Ruu2GzA7EnP/CAPNsbkzroBxSOAA9q5f34ECxaCtr/nWKSC3sHsFtt5/Pdhn2dmtCa1FVWMp9AgMBAAGjgfIwge8wHQYDVR0OBBYEFLB4WpxqrAUqPIkBCEmpbuTNcWhnMIG/BgNVHSMEgbcwgbSAFLB4WpxqrAUqPIkBCEmpbuTNcWhnoYGYpIGVMIGSMQswCQYDVQQGEwJDTjEQMA4GA1UECBMHY2h1bmxlaTEQMA4GA1UEBxMHY2h1bmxlaTESMBAGA1UEChMJYmFpZHUgSW5jMRMwEQYDVQQLEwpDSFVOTEVJIENBMRcwFQYDVQQDEw5jMmRtLmJhaWR1LmNvbTEdMBsGCSqGSIb3DQEJARYOYzJkbUBiYWlkdS5jb22CAQAwDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0BAQQFAAOBgQBR6KHxuL5yl+5iXGF75oq/DEtRz7V4RxLwXCHvpQq9wyXKh5yLDARpvLzxhHCPPy6iXNfuAnl433cLQvj2iekOkiNib1+RX87VhqEmog+ncaWIjJjyGE9a0jfe5T1uZ2FpDUCyqIEghJuVbFOsVaWD/LNabq8mL+nHqbkXncwLRQEACWJhaWR1YzJkbQAAATRadm9zAAAAAAAFWC41MDkAAANNMIIDSTCCArKgAwIBAgIBATANBgkqhkiG9w0BAQQFADCBkjELMAkGA1UEBhMCQ04xEDAOBgNVBAgTB2NodW5sZWkxEDAOBgNVBAcTB2NodW5sZWkxEjAQBgNVBAoTCWJhaWR1IEluYzETMBEGA1UECxMKQ0hVTkxFSSBDQTEXMBUGA1UEAxMOYzJkbS5iYWlkdS5jb20xHTAbBgkqhkiG9w0BCQEWDmMyZG1AYmFpZHUuY29tMB4XDTExMTIyMDA2MTIyOVoXDTIxMTIxNzA2MTIyOVowZDELMAkGA1UEBhMCQ04xEDAOBgNVBAgTB2NodW5sZWkxEjAQBgNVBAoTCWJhaWR1IEluYzETMBEGA1UECxMKQ0hVTkxFSSBDQTEaMBgGA1UEAxMRYzJkbS5jbGllbnQuYmFpZHUwXDANBgkqhkiG9w0BAQEFAANLADBIAkEAvy6/XVh6hRVkdeiY6vG5iKrF6IYquwMVSETOnQoEApjbXpsI0CxbreNQwgE1RShE0TSClk9Mr3cEBJ07Vp+RGwIDAQABo4IBHjCCARowCQYDVR0TBAIwADAsBglghkgBhvhCAQ0EHxYdT3BlblNTTCBHZW5lcmF0ZWQgQ2VydGlmaWNhdGUwHQYDVR0OBBYEFITusi0YSe/msYHGUlOMr65cDjfLMIG/BgNVHSMEgbcwgbSAFLB4WpxqrAUqPIkBCEmpbuTNcWhnoYGYpIGVMIGSMQswCQYDVQQGEwJDTjEQMA4GA1UECBMHY2h1bmxlaTEQMA4GA1UEBxMHY2h1bmxlaTESMBAGA1UEChMJYmFpZHUgSW5jMRMwEQYDVQQLEwpDSFVOTEVJIENBMRcwFQYDVQQDEw5jMmRtLmJhaWR1LmNvbTEdMBsGCSqGSIb3DQEJARYOYzJkbUBiYWlkdS5jb22CAQAwDQYJKoZIhvcNAQEEBQADgYEAV73JrRMofE/F6KbV8WVdo2ph/h9agm5UScRZ3JfQsh95JTh4vUOyyAlp/RbWE695tEwweVP/tP/IQA+gMYn+yGBVi4BDBRCcvbsN2cYErHWK1iPvpXEtg4N1d0+nFQQ6w47VZatWiQ7WSkr0c6tDnMxtPIKqJ+QdaAp9SUNCBcYEAAxiZGMyZG1jbGllbnQAAAE0WmRB6wAAAAIABVguNTA5AAADTTCCA0kwggKyoAMCAQICAQEwDQYJKoZIhvcNAQEEBQAwgZIxCzAJBgNVBAYTAkNOMRAwDgYDVQQIEwdjaHVubGVpMRAwDgYDVQQHEwdjaHVubGVpMRIwEAYDVQQKEwliYWlkdSBJbmMxEzARBgNVBAsTCkNIVU5MRUkgQ0ExFzAVBgNVBAMTDmMyZG0uYmFpZHUuY29tMR0wGwYJKoZIhvcNAQkBFg5jMmRtQGJhaWR1LmNvbTAeFw0xMTEyMjAwNjEzNTNaFw0yMTEyMTcwNjEzNTNaMGQxCzAJBgNVBAYTAkNOMRAwDgYDVQQIEwdjaHVubGVpMRIwEAYDVQQKEwliYWlkdSBJbmMxEzARBgNVBAsTCkNIVU5MRUkgQ0ExGjAYBgNVBAMTEWMyZG0uY2xpZW50LmJhaWR1MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIRRIdwWpFSrjPqRzEoDlMCKCX2lqSriY9vGqn30t1BC4/o72UbhTTpRK7482uAqQDY7e2H3qXA9akLDuaAvy98CAwEAAaOCAR4wggEaMAkGA1UdEwQCMAAwLAYJYIZIAYb4QgENBB8WHU9wZW5TU0wgR2VuZXJhdGVkIENlcnRpZmljYXRlMB0GA1UdDgQWBBSKGumS3lxyx7dJxfSIS5hFchXZ3zCBvwYDVR0jBIG3MIG0gBSweFqcaqwFKjyJAQhJqW7kzXFoZ6GBmKSBlTCBkjELMAkGA1UEBhMCQ04xEDAOBgNVBAgTB2NodW5sZWkxEDAOBgNVBAcTB2NodW5sZWkxEjAQBgNVBAoTCWJhaWR1IEluYzETMBEGA1UECxMKQ0hVTkxFSSBDQTEXMBUGA1UEAxMOYzJkbS5iYWlkdS5jb20xHTAbBgkqhkiG9w0BCQEWDmMyZG1AYmFpZHUuY29tggEAMA0GCSqGSIb3DQEBBAUAA4GBAIePlCQnvFs7cv+DZAcDjyQDdEt3ByOSAY9kdqw7db1zJk7W+8g/GA0+i4GCat+Hah5O+VhgT3q0UbNEKi+gYprYkiC0vph2UOa/gtihizbXr+j/kgYdqZulpR/RO0XZ3kesQzNDaxPpTnPWVBmBN1RqteunR0eKFZFuvKVYKv9vAAVYLjUwOQAAA5MwggOPMIIC+KADAgECAgEAMA0GCSqGSIb3DQEBBAUAMIGSMQswCQYDVQQGEwJDTjEQMA4GA1UECBMHY2h1bmxlaTEQMA4GA1UEBxMHY2h1bmxlaTESMBAGA1UEChMJYmFpZHUgSW5jMRMwEQYDVQQLEwpDSFVOTEVJIENBMRcwFQYDVQQDEw5jMmRtLmJhaWR1LmNvbTEdMBsGCSqGSIb3DQEJARYOYzJkbUBiYWlkdS5jb20wHhcNMTExMjIwMDYxMDU2WhcNMjExMjE3MDYxMDU2WjCBkjELMAkGA1UEBhMCQ04xEDAOBgNVBAgTB2NodW5sZWkxEDAOBgNVBAcTB2NodW5sZWkxEjAQBgNVBAoTCWJhaWR1IEluYzETMBEGA1UECxMKQ0hVTkxFSSBDQTEXMBUGA1UEAxMOYzJkbS5iYWlkdS5jb20xHTAbBgkqhkiG9w0BCQEWDmMyZG1AYmFpZHUuY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBrdAkfG0VS8FeOu2ncdYh/fCUM78QSosoP4N5tz9CZm+aremZtE4tiqFWi/qNxRRCa3Dl4+6eD3PbtEkvmF2HtvbGQk1kC/5+0brthswOxJz/wgDzbG5M66AcUjgAPauX9+BAsWgra/51ikgt7B7Bbbefz3YZ9nZrQmtRVVjKfQIDAQABo4HyMIHvMB0GA1UdDgQWBBSweFqcaqwFKjyJAQhJqW7kzXFoZzCBvwYDVR0jBIG3MIG0gBSweFqcaqwFKjyJAQhJqW7kzXFoZ6GBmKSBlTCBkjELMAkGA1UEBhMCQ04xEDAOBgNVBAgTB2NodW5sZWkxEDAOBgNVBAcTB2NodW5sZWkxEjAQBgNVBAoTCWJhaWR1IEluYzETMBEGA1UECxMKQ0hVTkxFSSBDQTEXMBUGA1UEAxMOYzJkbS5iYWlkdS5jb20xHTAbBgkqhkiG9w0BCQEWDmMyZG1AYmFpZHUuY29tggEAMAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEEBQADgYEAUeih8bi+cpfuYlxhe+aKvwxLUc+1eEcS8Fwh76UKvcMlyoeciwwEaby88YRwjz8uolzX7gJ5eN93C0L49onpDpIjYm9fkV/O1YahJqIPp3GliIyY8hhPWtI33uU9bmdhaQ1AsqiBIISblWxTrFWlg/yzWm6vJi/px6m5F53MC0UAAAGMAAAAFHRORHnsBqosd3B0EcO8MdRgOcxOAAAEjFsfolIvZqWwnqryDga9VGvzFdQ4mG9sSv89nwPtTjIfl4KcRz5FEW/6VI6XQOoLcWZDjrmDqXXkDMjtoOScZnRJiuRts5NMnUnuEPJ+qRxBi+pzKOFd/hfRrgEOxS+5YBkcBn8qNU48/EoEFTmi7UlTDdEuWHRMTujVFJE7WL0HrRTK/Tq5mQJQeip4s5sWeBKQuOAZjkrdnqBlFOJiXiVKnbwm7cGYCIv/9PvJ3dyznuj4KNfvJIg3vq++02bCTZmjsGzZ+5dM0HblrzNJQA6WZRb1LvkZ91g7cdn/GDSEZ6pn2BaEcPX6HzXOekcisZhV3/4nsxlm4cIcD+Ff2ifA8BV8W0uZU977/m+P2gBB7CbAXBQBHEc9ADWwu4ObF472L1ZlZBCIm/CO4xlMxTtU4mGNHApHXKpbtfvaPNIgthJ1wghlf6qSo0syL5LhzRcMKACHX4j8Rg2MQsd8z6+77iaqIq2KJgJ/M77C8fxAABvNyEUtXSJBtztDj+3SR2/UtNmO";

	private Transport(Context ctx) {
		Logger.d(TAG, "Transport instance created");
		mContext = ctx;
		mConfig = Configuration.getInstance(ctx);
	}

	/**
	 * Returns a RawResponse on every path, never throwing. A ClientProtocolException maps to
	 * status 259 and any other IOException to 260. Other outcomes come from parsePostResponse.
	 */
	private RawResponse doPost(String url, byte[] content, int mode) {
		HttpResponse response = null;
		HttpPost httpPost = new HttpPost(url);
		setPostHeaderEntity(httpPost, content, mode);
		Logger.d(TAG, "HTTP POST request sent, waiting for response...");
		RawResponse result = null;
		// A new client is built for each request because the finally block shuts its connection
		// manager down. A pooled or shared client would be closed under other callers.
		HttpClient client = getHttpClient();
		try {
			response = client.execute(httpPost);
			// The body is read fully inside parsePostResponse, before finally shuts the connection
			// down. Reading it after the shutdown would fail.
			result = parsePostResponse(response);
		} catch (ClientProtocolException e) {
			Logger.e(TAG, "ClientProtocolException occurred, retry");
			result = new RawResponse(259);
		} catch (IOException e) {
			Logger.e(TAG, "IOException occurred, retry");
			result = new RawResponse(260);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Generate URL query parameters
	 */
	private String getBaiduUrl() {
		// refine parameters
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A non-empty UID takes priority, and the device id is the fallback. The device id is
		// still read because the "i" parameter below needs it.
		String uid = UBCStatistic.getUID();
		String imei = tm.getDeviceId();// imei
		if (TextUtils.isEmpty(uid)) {
			uid = imei;
		}
		StringBuilder sb = new StringBuilder();
		// The query always starts with "?" and the caller's base URL is expected to carry none.
		// When both uid and device id are empty, the string reads "?&osver=...".
		sb.append("?");
		if (!TextUtils.isEmpty(uid)) {
			// The id is sent reversed with a "bd_" prefix. For example, uid "12345" becomes
			// "uid=bd_54321", URL-encoded after the reversal.
			StringBuilder contentBuilder = new StringBuilder(uid);
			contentBuilder.reverse();
			sb.append("uid=bd_");
			sb.append(getEncodedURL(contentBuilder.toString()));
		}
		sb.append("&osver=");
		sb.append(getEncodedURL(Build.VERSION.INCREMENTAL));
		sb.append("&model=");
		sb.append(getEncodedURL(Build.MODEL));
		sb.append("&appid=");
		sb.append(AppConfig.APP_ID);
		sb.append("&enc=0");
		// The "i" parameter appears only when a device id exists. "ci" is appended every time,
		// using the CUID from CommonParam.
		if (!TextUtils.isEmpty(imei)) {
			sb.append("&i=" + CryptHelper.getEncId(imei));
		}
		sb.append("&ci="
				+ CryptHelper.getEncId(CommonParam.getCUID(mContext)));
		String channel = "";
		// The channel and appver values are appended as they are, without going through
		// getEncodedURL.
		if (!TextUtils.isEmpty(UBCStatistic.getChannelId())) {
			channel = UBCStatistic.getChannelId();
		} else {
			channel = AppConfig.CHANNEL;
		}
		sb.append("&channel=");
		sb.append(channel);
		sb.append("&appver=");
		sb.append(UBCStatistic.getVersionName());
		String url = sb.toString();
		return url;
	}

	/**
	 * Maps null or empty input to the literal "unknown" and otherwise applies form encoding. For
	 * example, "Nexus 5" becomes "Nexus+5".
	 */
	private String getEncodedURL(String value) {
		if (value == null || value.isEmpty()) {
			return "unknown";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "unknown";
		}
	}

	private HttpClient getHttpClient() {
		// The https port can be overridden through the system property, with 443 as the default.
		// An http URL uses the client's default scheme and ignores this value.
		int port = SystemProperties.getInt("com.baidu.yi.sdk.ubc.port", 443);
		HttpClient client;
		BasicHttpParams params = new BasicHttpParams();
		// Connecting and each socket read are each limited to 5000 ms. A timeout surfaces in
		// doPost as an IOException, giving status 260.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpClientParams.setRedirecting(params, true);
		client = new DefaultHttpClient(params);
		try {
			// trust store and client key store come from the embedded BKS keystore
			KeyStore trustStore = KeyStore
					.getInstance(SERVER_KEYSTORE_TYPE);
			ByteArrayInputStream bis = new ByteArrayInputStream(
					Base64.decode(STR, 0));
			trustStore.load(bis, SERVER_KEYSTORE_PASSWORD.toCharArray());
			// The keystore serves as the client key store, with its password, and also as the
			// trust store. The server must therefore present a chain that ends in a certificate
			// held there.
			SSLSocketFactory ssl = new SSLSocketFactory(trustStore,
					SERVER_KEYSTORE_PASSWORD, trustStore);
			// With the browser-compatible rule, a wildcard in the certificate name also matches
			// deeper subdomains.
			ssl.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			Scheme scheme = new Scheme("https", ssl, port);
			client.getConnectionManager().getSchemeRegistry()
					.register(scheme);
		} catch (Exception e) {
			// without the keystore https stays refused; the plain client still serves http:// URLs
			Logger.e(TAG, e.getMessage());
			client.getConnectionManager().getSchemeRegistry().unregister("https");
		}
		return client;
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances. A null Context
	 * leaves the field unset, so the call returns null and a later call with a Context can still
	 * create the instance.
	 */
	synchronized public static Transport getInstance(Context ctx) {
		if (_INSTANCE == null) {
			if (ctx == null) {
				Logger.e(TAG, "context is null");
			} else {
				_INSTANCE = new Transport(ctx);
			}
		}
		return _INSTANCE;
	}

	/**
	 * Status codes set here: 0 for a gunzipped 200 body, 511 for any non-200 reply, 261 when the
	 * body is not gzip and 260 when there is no content stream. A null response returns the
	 * RawResponse default status unchanged.
	 */
	private RawResponse parsePostResponse(HttpResponse response) throws IOException {
		HttpEntity entity = null;
		InputStream inputStream = null;
		RawResponse result = new RawResponse();
		if (null != response) {
			int statusCode = response.getStatusLine().getStatusCode();
			Logger.d(TAG, "Return Http Status Code is: " + statusCode);
			if (HttpStatus.SC_OK != statusCode) {
				result.setStatus(511);
				// The entity is consumed before returning so that the connection is released.
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				return result;
			}
			entity = response.getEntity();
			// When the reply is 200, the entity is dereferenced without a null check.
			inputStream = entity.getContent();
			if (inputStream != null) {
				// gunzip closes the stream on every path.
				byte[] decomp = BytesUtil.gunzip(inputStream);
				if (decomp != null) {
					result.setStatus(0);
					result.setRespXml(decomp);
				} else {
					Logger.e(TAG, "not gzip format");
					result.setStatus(261);
				}
			} else {
				Logger.e(TAG, "cannot get response body");
				result.setStatus(260);
			}
		}
		return result;
	}

	private void setPostHeaderEntity(HttpPost post, byte[] content, int mode) {
		// The bytes are sent unchanged in both modes, and only the Content-Type header differs.
		// Any value other than 1 counts as text.
		if (1 == mode) { // binary mode
			post.addHeader("Content-Type", "application/octet-stream");
			Logger.d(TAG, "Write out(binary data)...");
		} else {
			post.addHeader("Content-Type", "text/plain");
			Logger.d(TAG, "Write out(gunzip)...");
		}
		ByteArrayEntity bae = new ByteArrayEntity(content);
		post.setEntity(bae);
	}

	/**
	 * Checks the connection policy before anything goes on the network. The payload length and
	 * whether size is zero are passed to grantDataTransfer, and a refusal returns status 511
	 * without sending. The upload always declares a single chunk.
	 */
	public RawResponse postData_sync(String url, byte[] content, int size,
			String md5) {
		if (!ConnectionPolicyHelper.getInstance(mContext).grantDataTransfer(
				content.length, (size == 0))) {
			Logger.d(TAG, "Net flow threshold is reached");
			return new RawResponse(511);
		}
		StringBuffer sb = new StringBuffer();
		sb.append("&TotalChunk=1");
		sb.append("&CurrentChunk=1");
		// CurrentLength is the length of the byte array actually posted, not the size argument.
		// For example, a 1024-byte payload gives "&CurrentLength=1024".
		sb.append(String.format("&CurrentLength=%d", content.length));
		sb.append("&MD5=");
		sb.append(md5);
		// The order is the caller's URL, then the shared query from getBaiduUrl, then the chunk
		// and MD5 fields, which begin with "&" because they follow that query.
		String uploadDataURL = url + getBaiduUrl() + sb.toString();
		Logger.d(TAG, "UploadData URL:" + uploadDataURL);
		return doPost(uploadDataURL, content, MODE_BINARY);
	}

	/**
	 * Unlike postData_sync, no connection-policy check is made here. The request carries only the
	 * shared query parameters and is sent as text/plain.
	 */
	public RawResponse postRequest_sync(String url, byte[] content) {
		String uploadDataURL = url + getBaiduUrl();
		Logger.d(TAG, "Checkin URL:" + uploadDataURL);
		return doPost(uploadDataURL, content, MODE_TEXT);
	}

}
