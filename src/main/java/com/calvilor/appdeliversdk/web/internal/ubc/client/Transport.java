/*
 * Sends POST requests to a remote endpoint and turns each reply, or each failure, into a
 * RawResponse that carries a status code instead of throwing. getInstance hands out one lazily
 * created instance bound to the first non-null Context it receives. postData_sync checks a traffic
 * policy first, then adds device query parameters and fixed chunk parameters; postRequest_sync
 * adds only the device query. Both go through post, which sets the body with setPostBody, builds a
 * fresh HTTP client with an HTTPS scheme backed by an embedded keystore, and passes the reply to
 * parseResponse, which gunzips a 200 body. Each request's client is shut down afterwards, so no
 * connection is reused between calls.
 */
package com.calvilor.appdeliversdk.web.internal.ubc.client;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.android.bba.common.util.CommonParam;
import com.calvilor.appdeliversdk.web.internal.ubc.bean.AppConfig;
import com.calvilor.appdeliversdk.web.internal.ubc.bean.RawResponse;
import com.calvilor.appdeliversdk.web.internal.ubc.util.BytesUtil;
import com.calvilor.appdeliversdk.web.internal.ubc.util.Configuration;
import com.calvilor.appdeliversdk.web.internal.ubc.util.ConnectionPolicyHelper;
import com.calvilor.appdeliversdk.web.internal.ubc.util.CryptHelper;
import com.calvilor.appdeliversdk.web.internal.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;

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
import org.apache.http.params.HttpParams;

public class Transport {
   
	/**
	 * Set only by getInstance, on its first call with a non-null Context; the Context passed on
	 * any later call is ignored.
	 */
	private static Transport instance = null;
	private Configuration configuration = null;
	private static final String TAG = Transport.class.getSimpleName();
	/**
	 * The first Context given to getInstance; it is used for the telephony service, the CUID
	 * lookup and the ConnectionPolicyHelper.
	 */
	private Context mContext;
	
	private Transport(Context ctx){
		Logger.d(TAG, "Transport instance created");
		this.mContext = ctx;
		configuration = Configuration.getInstance(ctx);
	}
	
	/**
	 * Always returns a non-null RawResponse: parseResponse's result, status 259 on a
	 * ClientProtocolException, or 260 on any other IOException, including one thrown while reading
	 * the body. dataType is passed through to setPostBody, where 1 selects the binary content
	 * type.
	 */
	private RawResponse post(String url, byte[] requestData, int dataType){
		RawResponse resp;
		HttpClient httpClient = null;
		HttpPost httpPost = new HttpPost(url);
		setPostBody(httpPost,requestData,dataType);		
		Logger.d(TAG, "HTTP POST request sent, waiting for response...");
		try {
			httpClient = createHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			resp = parseResponse(response);
		} catch (ClientProtocolException e) {
			Logger.e(TAG, "ClientProtocolException occurred, retry");
			resp = new RawResponse(259);
		} catch (IOException e) {
			Logger.e(TAG, "IOException occurred, retry");
			resp = new RawResponse(260);
		} finally {
			if (httpClient != null) {
				// Each call builds its own client, so shutting down its connection manager here
				// releases the sockets even when execute fails.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return resp;
	}
	
	/**
	 * Maps the reply to a status: a null reply gives whatever the no-argument RawResponse
	 * constructor sets; any non-200 code gives 511 without reading the body (a 404 becomes 511); a
	 * missing body stream gives 260; a body that gunzip rejects gives 261; otherwise status 0,
	 * with the decompressed bytes stored as respXml.
	 */
	private RawResponse parseResponse(HttpResponse r) throws IOException {
		RawResponse res = new RawResponse();
		if(r == null) return res;
		
		int statusCode = r.getStatusLine().getStatusCode();
		Logger.d(TAG, "Return Http Status Code is: "+statusCode);
		if(HttpStatus.SC_OK != statusCode) {
            res.setStatus(511);
            return res;
        }
		InputStream stream = r.getEntity().getContent();
		if(stream == null){
			Logger.e(TAG, "cannot get response body");
			res.setStatus(260);
			return res;
		}
		
		// The body must be gzip-compressed. If gunzip throws, the stream is not closed here and
		// the IOException reaches post, which reports 260.
		byte[] content = BytesUtil.gunzip(stream);
		stream.close();
		if(content == null){
			Logger.e(TAG, "not gzip format");
			res.setStatus(261);
			return res;
		}
		
		res.setStatus(0);
		res.setRespXml(content);
		return res;
	}

	/**
	 * The result starts with "?", so the caller's URL must not already carry a query string. If
	 * both AppConfig.Uid and the device ID are empty, the uid parameter is left out and the string
	 * begins "?&osver=".
	 */
	private String buildQuery(){
		StringBuilder query = new StringBuilder("?");
		
		TelephonyManager tm = (TelephonyManager)this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String bdid = AppConfig.Uid;
		String deviceId = tm.getDeviceId();
		String uid = TextUtils.isEmpty(bdid)? deviceId : bdid;
		
		if(!TextUtils.isEmpty(uid)){
			// The chosen id is sent reversed with a "bd_" prefix, so an id of "12345" becomes
			// uid=bd_54321.
			String encuid = new StringBuilder(uid).reverse().toString();
			query.append("uid=bd_").append(urlEncode(encuid));
		}
		
		// Build fields go through urlEncode, so a null or empty value is sent as "unknown".
		query.append("&osver=").append(urlEncode(android.os.Build.VERSION.INCREMENTAL));
				
		query.append("&model=").append(urlEncode(android.os.Build.MODEL));
		// The appid and enc values are the same on every request.
		query.append("&appid=").append(53248);
		query.append("&enc=").append("0");
				
		//deviceid
		if(!TextUtils.isEmpty(deviceId)){
			// The raw device ID is also sent as the "i" parameter, transformed by
			// CryptHelper.getEncId, but only when it is non-empty; the result is appended without
			// URL encoding.
			String encIMEI_s = "&i="+ CryptHelper.getEncId(deviceId);
			query.append(encIMEI_s);
		}
		
		//Cuid
		String cuid = CommonParam.getCUID(mContext);
		// Unlike the device ID, the CUID is appended with no emptiness check and without URL
		// encoding.
		String encCuid_s = "&ci="+CryptHelper.getEncId(cuid);
		query.append(encCuid_s);
		
		// Falls back to "0.0.1" when AppConfig.VERSION is null or empty. CHANNEL is appended as
		// is, so a null channel appears as the text "null".
		String appver = "0.0.1";
		if(!TextUtils.isEmpty(AppConfig.VERSION)){
			appver = AppConfig.VERSION;
		}
		
		query.append("&channel=").append(AppConfig.CHANNEL);
		query.append("&appver=").append(appver);
		
		return query.toString();
	}
	
	/**
	 * Returns "unknown" for null or empty input; otherwise it applies form URL encoding in UTF-8,
	 * so a model name of "Pixel 4" becomes "Pixel+4".
	 */
	private String urlEncode(String src){
		if(src == null || src.isEmpty()){
			return "unknown";
		}
		
		String output = "unknown";
		try{
			output = URLEncoder.encode(src, "UTF-8");
		}catch(UnsupportedEncodingException e){}
		return output;
	}

	/**
	 * Builds a client with 5000 ms connect and read timeouts, an 8192-byte socket buffer and
	 * redirect following. Any exception while setting up HTTPS, such as a missing BKS provider or
	 * a password that does not match, is logged and makes the method return null.
	 */
	private HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);   
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        HttpClientParams.setRedirecting(params, true);
        DefaultHttpClient ctx;
        try {
			ctx = new DefaultHttpClient(params);
			
		    final String KEYSTORE_BKS = "BKS";
			final String KEYCERT_2DM = "AAAAAQAAABRwZ0mtfVWyWYbccv+RTnoaG+ClOwAAB3YBAAtodHRwc3NlcnZlcgAAATRadagdAAAAAAAFWC41MDkAAAOuMIIDqjCCAxOgAwIBAgIBAjANBgkqhkiG9w0BAQQFADCBkjELMAkGA1UEBhMCQ04xEDAOBgNVBAgTB2NodW5sZWkxEDAOBgNVBAcTB2NodW5sZWkxEjAQBgNVBAoTCWJhaWR1IEluYzETMBEGA1UECxMKQ0hVTkxFSSBDQTEXMBUGA1UEAxMOYzJkbS5iYWlkdS5jb20xHTAbBgkqhkiG9w0BCQEWDmMyZG1AYmFpZHUuY29tMB4XDTExMTIyMDA2MjMxOVoXDTIxMTIxNzA2MjMxOVowgYAxCzAJBgNVBAYTAkNOMRAwDgYDVQQIEwdjaHVubGVpMRIwEAYDVQQKEwliYWlkdSBJbmMxEzARBgNVBAsTCkNIVU5MRUkgQ0ExFzAVBgNVBAMTDmMyZG0uYmFpZHUuY29tMR0wGwYJKoZIhvcNAQkBFg5jMmRtQGJhaWR1LmNvbTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA2NQEplYLYvjeD4bPCGOeKAX6rIND20sdT/h0XycNmkkmzroqEJa9DQFQ55f+7MvCRB9vAj8VA4I2BbjqOuu+Ot7phl4fNVsvebAX32x1Wyt991929QdCda1M/YrrlPmJ4IsdNFPfDfpQeCsZ5bUAH3rebJSNkrsNwhD/n0TfcdkCAwEAAaOCAR4wggEaMAkGA1UdEwQCMAAwLAYJYIZIAYb4QgENBB8WHU9wZW5TU0wgR2VuZXJhdGVkIENlcnRpZmljYXRlMB0GA1UdDgQWBBSAa4TUDh171lE8K2EnAMB5ERhe3zCBvwYDVR0jBIG3MIG0gBSweFqcaqwFKjyJAQhJqW7kzXFoZ6GBmKSBlTCBkjELMAkGA1UEBhMCQ04xEDAOBgNVBAgTB2NodW5sZWkxEDAOBgNVBAcTB2NodW5sZWkxEjAQBgNVBAoTCWJhaWR1IEluYzETMBEGA1UECxMKQ0hVTkxFSSBDQTEXMBUGA1UEAxMOYzJkbS5iYWlkdS5jb20xHTAbBgkqhkiG9w0BCQEWDmMyZG1AYmFpZHUuY29tggEAMA0GCSqGSIb3DQEBBAUAA4GBAEjJqrpvGbvIJFQ5cW9ttgDGCfs62DQ4FSZ1VDZPvD1ip9LkTgK7E+xQb7KXLumQ8RSD7ipt57CmqQlNhM9sgkI65YgrRyA8VLmw3ZyT7BD2P5OgCPWI7zww16zvMVEdwvzTN3eX00WVBChrxa7xPiFsaIe0UH4G//IQZXRM27y+AQAIY2FzZXJ2ZXIAAAE0WnU4jwAAAAAABVguNTA5AAADkzCCA48wggL4oAMCAQICAQAwDQYJKoZIhvcNAQEEBQAwgZIxCzAJBgNVBAYTAkNOMRAwDgYDVQQIEwdjaHVubGVpMRAwDgYDVQQHEwdjaHVubGVpMRIwEAYDVQQKEwliYWlkdSBJbmMxEzARBgNVBAsTCkNIVU5MRUkgQ0ExFzAVBgNVBAMTDmMyZG0uYmFpZHUuY29tMR0wGwYJKoZIhvcNAQkBFg5jMmRtQGJhaWR1LmNvbTAeFw0xMTEyMjAwNjEwNTZaFw0yMTEyMTcwNjEwNTZaMIGSMQswCQYDVQQGEwJDTjEQMA4GA1UECBMHY2h1bmxlaTEQMA4GA1UEBxMHY2h1bmxlaTESMBAGA1UEChMJYmFpZHUgSW5jMRMwEQYDVQQLEwpDSFVOTEVJIENBMRcwFQYDVQQDEw5jMmRtLmJhaWR1LmNvbTEdMBsGCSqGSIb3DQEJARYOYzJkbUBiYWlkdS5jb20wgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAMGt0CR8bRVLwV467adx1iH98JQzvxBKiyg/g3m3P0Jmb5qt6Zm0Ti2KoVaL+o3FFEJrcOXj7p4Pc9u0SS+YXYe29sZCTWQL/n7Ruu2GzA7EnP/CAPNsbkzroBxSOAA9q5f34ECxaCtr/nWKSC3sHsFtt5/Pdhn2dmtCa1FVWMp9AgMBAAGjgfIwge8wHQYDVR0OBBYEFLB4WpxqrAUqPIkBCEmpbuTNcWhnMIG/BgNVHSMEgbcwgbSAFLB4WpxqrAUqPIkBCEmpbuTNcWhnoYGYpIGVMIGSMQswCQYDVQQGEwJDTjEQMA4GA1UECBMHY2h1bmxlaTEQMA4GA1UEBxMHY2h1bmxlaTESMBAGA1UEChMJYmFpZHUgSW5jMRMwEQYDVQQLEwpDSFVOTEVJIENBMRcwFQYDVQQDEw5jMmRtLmJhaWR1LmNvbTEdMBsGCSqGSIb3DQEJARYOYzJkbUBiYWlkdS5jb22CAQAwDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0BAQQFAAOBgQBR6KHxuL5yl+5iXGF75oq/DEtRz7V4RxLwXCHvpQq9wyXKh5yLDARpvLzxhHCPPy6iXNfuAnl433cLQvj2iekOkiNib1+RX87VhqEmog+ncaWIjJjyGE9a0jfe5T1uZ2FpDUCyqIEghJuVbFOsVaWD/LNabq8mL+nHqbkXncwLRQEACWJhaWR1YzJkbQAAATRadm9zAAAAAAAFWC41MDkAAANNMIIDSTCCArKgAwIBAgIBATANBgkqhkiG9w0BAQQFADCBkjELMAkGA1UEBhMCQ04xEDAOBgNVBAgTB2NodW5sZWkxEDAOBgNVBAcTB2NodW5sZWkxEjAQBgNVBAoTCWJhaWR1IEluYzETMBEGA1UECxMKQ0hVTkxFSSBDQTEXMBUGA1UEAxMOYzJkbS5iYWlkdS5jb20xHTAbBgkqhkiG9w0BCQEWDmMyZG1AYmFpZHUuY29tMB4XDTExMTIyMDA2MTIyOVoXDTIxMTIxNzA2MTIyOVowZDELMAkGA1UEBhMCQ04xEDAOBgNVBAgTB2NodW5sZWkxEjAQBgNVBAoTCWJhaWR1IEluYzETMBEGA1UECxMKQ0hVTkxFSSBDQTEaMBgGA1UEAxMRYzJkbS5jbGllbnQuYmFpZHUwXDANBgkqhkiG9w0BAQEFAANLADBIAkEAvy6/XVh6hRVkdeiY6vG5iKrF6IYquwMVSETOnQoEApjbXpsI0CxbreNQwgE1RShE0TSClk9Mr3cEBJ07Vp+RGwIDAQABo4IBHjCCARowCQYDVR0TBAIwADAsBglghkgBhvhCAQ0EHxYdT3BlblNTTCBHZW5lcmF0ZWQgQ2VydGlmaWNhdGUwHQYDVR0OBBYEFITusi0YSe/msYHGUlOMr65cDjfLMIG/BgNVHSMEgbcwgbSAFLB4WpxqrAUqPIkBCEmpbuTNcWhnoYGYpIGVMIGSMQswCQYDVQQGEwJDTjEQMA4GA1UECBMHY2h1bmxlaTEQMA4GA1UEBxMHY2h1bmxlaTESMBAGA1UEChMJYmFpZHUgSW5jMRMwEQYDVQQLEwpDSFVOTEVJIENBMRcwFQYDVQQDEw5jMmRtLmJhaWR1LmNvbTEdMBsGCSqGSIb3DQEJARYOYzJkbUBiYWlkdS5jb22CAQAwDQYJKoZIhvcNAQEEBQADgYEAV73JrRMofE/F6KbV8WVdo2ph/h9agm5UScRZ3JfQsh95JTh4vUOyyAlp/RbWE695tEwweVP/tP/IQA+gMYn+yGBVi4BDBRCcvbsN2cYErHWK1iPvpXEtg4N1d0+nFQQ6w47VZatWiQ7WSkr0c6tDnMxtPIKqJ+QdaAp9SUNCBcYEAAxiZGMyZG1jbGllbnQAAAE0WmRB6wAAAAIABVguNTA5AAADTTCCA0kwggKyoAMCAQICAQEwDQYJKoZIhvcNAQEEBQAwgZIxCzAJBgNVBAYTAkNOMRAwDgYDVQQIEwdjaHVubGVpMRAwDgYDVQQHEwdjaHVubGVpMRIwEAYDVQQKEwliYWlkdSBJbmMxEzARBgNVBAsTCkNIVU5MRUkgQ0ExFzAVBgNVBAMTDmMyZG0uYmFpZHUuY29tMR0wGwYJKoZIhvcNAQkBFg5jMmRtQGJhaWR1LmNvbTAeFw0xMTEyMjAwNjEzNTNaFw0yMTEyMTcwNjEzNTNaMGQxCzAJBgNVBAYTAkNOMRAwDgYDVQQIEwdjaHVubGVpMRIwEAYDVQQKEwliYWlkdSBJbmMxEzARBgNVBAsTCkNIVU5MRUkgQ0ExGjAYBgNVBAMTEWMyZG0uY2xpZW50LmJhaWR1MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIRRIdwWpFSrjPqRzEoDlMCKCX2lqSriY9vGqn30t1BC4/o72UbhTTpRK7482uAqQDY7e2H3qXA9akLDuaAvy98CAwEAAaOCAR4wggEaMAkGA1UdEwQCMAAwLAYJYIZIAYb4QgENBB8WHU9wZW5TU0wgR2VuZXJhdGVkIENlcnRpZmljYXRlMB0GA1UdDgQWBBSKGumS3lxyx7dJxfSIS5hFchXZ3zCBvwYDVR0jBIG3MIG0gBSweFqcaqwFKjyJAQhJqW7kzXFoZ6GBmKSBlTCBkjELMAkGA1UEBhMCQ04xEDAOBgNVBAgTB2NodW5sZWkxEDAOBgNVBAcTB2NodW5sZWkxEjAQBgNVBAoTCWJhaWR1IEluYzETMBEGA1UECxMKQ0hVTkxFSSBDQTEXMBUGA1UEAxMOYzJkbS5iYWlkdS5jb20xHTAbBgkqhkiG9w0BCQEWDmMyZG1AYmFpZHUuY29tggEAMA0GCSqGSIb3DQEBBAUAA4GBAIePlCQnvFs7cv+DZAcDjyQDdEt3ByOSAY9kdqw7db1zJk7W+8g/GA0+i4GCat+Hah5O+VhgT3q0UbNEKi+gYprYkiC0vph2UOa/gtihizbXr+j/kgYdqZulpR/RO0XZ3kesQzNDaxPpTnPWVBmBN1RqteunR0eKFZFuvKVYKv9vAAVYLjUwOQAAA5MwggOPMIIC+KADAgECAgEAMA0GCSqGSIb3DQEBBAUAMIGSMQswCQYDVQQGEwJDTjEQMA4GA1UECBMHY2h1bmxlaTEQMA4GA1UEBxMHY2h1bmxlaTESMBAGA1UEChMJYmFpZHUgSW5jMRMwEQYDVQQLEwpDSFVOTEVJIENBMRcwFQYDVQQDEw5jMmRtLmJhaWR1LmNvbTEdMBsGCSqGSIb3DQEJARYOYzJkbUBiYWlkdS5jb20wHhcNMTExMjIwMDYxMDU2WhcNMjExMjE3MDYxMDU2WjCBkjELMAkGA1UEBhMCQ04xEDAOBgNVBAgTB2NodW5sZWkxEDAOBgNVBAcTB2NodW5sZWkxEjAQBgNVBAoTCWJhaWR1IEluYzETMBEGA1UECxMKQ0hVTkxFSSBDQTEXMBUGA1UEAxMOYzJkbS5iYWlkdS5jb20xHTAbBgkqhkiG9w0BCQEWDmMyZG1AYmFpZHUuY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBrdAkfG0VS8FeOu2ncdYh/fCUM78QSosoP4N5tz9CZm+aremZtE4tiqFWi/qNxRRCa3Dl4+6eD3PbtEkvmF2HtvbGQk1kC/5+0brthswOxJz/wgDzbG5M66AcUjgAPauX9+BAsWgra/51ikgt7B7Bbbefz3YZ9nZrQmtRVVjKfQIDAQABo4HyMIHvMB0GA1UdDgQWBBSweFqcaqwFKjyJAQhJqW7kzXFoZzCBvwYDVR0jBIG3MIG0gBSweFqcaqwFKjyJAQhJqW7kzXFoZ6GBmKSBlTCBkjELMAkGA1UEBhMCQ04xEDAOBgNVBAgTB2NodW5sZWkxEDAOBgNVBAcTB2NodW5sZWkxEjAQBgNVBAoTCWJhaWR1IEluYzETMBEGA1UECxMKQ0hVTkxFSSBDQTEXMBUGA1UEAxMOYzJkbS5iYWlkdS5jb20xHTAbBgkqhkiG9w0BCQEWDmMyZG1AYmFpZHUuY29tggEAMAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEEBQADgYEAUeih8bi+cpfuYlxhe+aKvwxLUc+1eEcS8Fwh76UKvcMlyoeciwwEaby88YRwjz8uolzX7gJ5eN93C0L49onpDpIjYm9fkV/O1YahJqIPp3GliIyY8hhPWtI33uU9bmdhaQ1AsqiBIISblWxTrFWlg/yzWm6vJi/px6m5F53MC0UAAAGMAAAAFHRORHnsBqosd3B0EcO8MdRgOcxOAAAEjFsfolIvZqWwnqryDga9VGvzFdQ4mG9sSv89nwPtTjIfl4KcRz5FEW/6VI6XQOoLcWZDjrmDqXXkDMjtoOScZnRJiuRts5NMnUnuEPJ+qRxBi+pzKOFd/hfRrgEOxS+5YBkcBn8qNU48/EoEFTmi7UlTDdEuWHRMTujVFJE7WL0HrRTK/Tq5mQJQeip4s5sWeBKQuOAZjkrdnqBlFOJiXiVKnbwm7cGYCIv/9PvJ3dyznuj4KNfvJIg3vq++02bCTZmjsGzZ+5dM0HblrzNJQA6WZRb1LvkZ91g7cdn/GDSEZ6pn2BaEcPX6HzXOekcisZhV3/4nsxlm4cIcD+Ff2ifA8BV8W0uZU977/m+P2gBB7CbAXBQBHEc9ADWwu4ObF472L1ZlZBCIm/CO4xlMxTtU4mGNHApHXKpbtfvaPNIgthJ1wghlf6qSo0syL5LhzRcMKACHX4j8Rg2MQsd8z6+77iaqIq2KJgJ/M77C8fxAABvNyEUtXSJBtztDj+3SR2/UtNmO";
			final String KEYCERT_2DM_PWD = "<keystore-password>";		

			KeyStore trustStore = KeyStore.getInstance(KEYSTORE_BKS);
			// The embedded Base64 text is decoded with default flags and loaded as a BKS keystore
			// protected by the password above.
			InputStream trustStream = new ByteArrayInputStream(Base64.decode(KEYCERT_2DM,0));
	        trustStore.load(trustStream,KEYCERT_2DM_PWD.toCharArray());
	        // The same keystore serves as both the key store and the trust store, so the client
	        // can present a key from it and accepts servers whose certificates chain to entries in
	        // it.
	        SSLSocketFactory sf = new SSLSocketFactory(trustStore, KEYCERT_2DM_PWD, trustStore);
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            
	        // Register the https scheme.
	        Scheme https = new Scheme("https", sf, 443);
	        // This replaces the client's default https scheme, so https URLs on port 443 use this
	        // socket factory; plain http URLs are unaffected.
	        ctx.getConnectionManager().getSchemeRegistry().register(https);
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
			ctx = null;
		}
        return ctx;
    }
	
	/**
	 * dataType 1 sends application/octet-stream; any other value sends text/plain. The bytes are
	 * wrapped unchanged in both cases, and only the header differs.
	 */
	private void setPostBody(HttpPost post, byte[] contents, int dataType){
		if(1 == dataType){
			post.addHeader("Content-Type", "application/octet-stream");
			Logger.d(TAG, "Write out(binary data)...");
        }else{
        	post.addHeader("Content-Type", "text/plain");
        	Logger.d(TAG, "Write out(gunzip)...");
        }
        ByteArrayEntity body = new ByteArrayEntity(contents);
        post.setEntity(body);
	}
	
	/*
     * static helppers
     */
    public synchronized static Transport getInstance(Context ctx) {
        // Because the method is synchronized, concurrent first calls create only one instance. A
        // null Context on the first call logs an error and returns null, and a later call with a
        // Context can still create the instance.
        if (Transport.instance == null) {
        	if(ctx == null){
        		Logger.e(TAG, "context is null");
        	}else{
        		Transport.instance = new Transport(ctx);
        	}
        }
        return Transport.instance;
    }

	public RawResponse postData_sync(
			String url, byte[] contents, int chunkIndex, String md5) {
		// The policy helper gets the payload size and a flag that is true only when chunkIndex is
		// 0. If it refuses, the method returns 511 and sends nothing. contents must be non-null,
		// because its length is read here.
		if (false == ConnectionPolicyHelper.getInstance(this.mContext)
				.grantDataTransfer(contents.length, (chunkIndex == 0))) {
			Logger.d(TAG, "Net flow threshold is reached");
			return new RawResponse(511);
		}
		// The chunk parameters always describe one chunk of one, whatever chunkIndex is, and
		// CurrentLength is the full payload size.
		String totalChunk = "&TotalChunk=" + 1;
        String curChunk = "&CurrentChunk=" + 1 + "";
        String curChunkLen = "&CurrentLength=" + contents.length;
        String md5_s = "&MD5=" + md5;
		// For example, a 2048-byte payload with md5 "abc" yields url + buildQuery() +
		// "&TotalChunk=1&CurrentChunk=1&CurrentLength=2048&MD5=abc".
		String Query = url + buildQuery() + totalChunk + curChunk + curChunkLen + md5_s;
		Logger.d(TAG, "UploadData URL:" + Query);
		
		// Passes dataType 1 so that setPostBody labels the payload as application/octet-stream.
		return post(Query, contents, 1);
	}

	/**
	 * Skips the traffic-policy check and the chunk parameters. dataType 2 makes setPostBody send
	 * the bytes as text/plain, and the reply is handled exactly as in postData_sync.
	 */
	public RawResponse postRequest_sync(String url, byte[] contents) {
		String Query = url + buildQuery();
		Logger.d(TAG, "Checkin URL:" + Query);
		return post(Query, contents, 2);
	}
}
