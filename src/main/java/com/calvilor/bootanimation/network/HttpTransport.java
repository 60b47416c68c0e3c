/*
 * Sends a Request over HTTP and returns the response body bytes. GET requests and form or raw-body
 * POST requests go through the DefaultHttpClient configured in the constructor, while POST_METHOD
 * uploads a file as a multipart form through the Commons HttpClient PostMethod. send builds the
 * request from the Request's method string and requestType, copies its headers, executes it and
 * returns the body only for status 200. The request being built is held in the currentRequest and
 * postMethod fields during a call and released in the finally block.
 */
package com.calvilor.bootanimation.network;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;

/**
 * 处理网络连接的核心类
 */
public final class HttpTransport {

	private DefaultHttpClient httpClient ;
	private Context context;
	private HttpUriRequest currentRequest = null;
	private TelephonyManager telephony;
	
	private HttpClient commonsClient;
	private PostMethod postMethod = null;

	public HttpTransport(Context context) {
		 HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "utf-8");
	        // With Expect: 100-continue off, the body is sent right away without waiting for an
	        // interim response from the server.
	        HttpProtocolParams.setUseExpectContinue(params, false);
	        // Connecting may take six seconds; a read fails after fifty seconds without data.
	        HttpConnectionParams.setConnectionTimeout(params, 6000);
	        HttpConnectionParams.setSoTimeout(params, 50000);

	        httpClient = new DefaultHttpClient(params);

	        HttpClientParams.setCookiePolicy(httpClient.getParams(),
	                CookiePolicy.BROWSER_COMPATIBILITY);
	        
	        // A failed request is retried up to three times, but never after it has been fully
	        // sent, because the second argument is false.
	        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));
	        this.context = context;
	        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);	
	        commonsClient = new HttpClient();
	}

	/**
	 * send request
	 * 
	 * @return return null if error, otherwise return bytes
	 */
	public final byte[] send(Request request) {
		try {
		HttpEntity entity = null;
		try {
			// Method strings are matched exactly; any other value builds no request, and send
			// returns null.
			if(request.getMethod().equals("GET")){
				currentRequest = new HttpGet(request.getUrl());
			}
			else if(request.getMethod().equals("POST")){
				currentRequest = new HttpPost(request.getUrl());
				
				// Types 2, 4 and 5 send the getBody() bytes as a raw entity, and type 1 sends
				// params URL-encoded as UTF-8; in both cases no entity is attached when params is
				// null or empty, and other types post with no body.
				switch (request.requestType) {
				case 2:
				case 4:
				case 5:
					if (null != request.params && request.params.size() > 0) {
						ByteArrayEntity byteArrayEntity = new ByteArrayEntity(request.getBody());
						((HttpPost)currentRequest).setEntity(byteArrayEntity);
						
					}
					break;

				case 1:
					if (null != request.params && request.params.size() > 0) {
						UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(request.params, "utf-8");	
						((HttpPost)currentRequest).setEntity(formEntity);
						AppLog.d("TransportHttpClient", "sendPost, para = " + request.params.toString() + "entity:"+ formEntity.toString());
					}
					break;
				}
			}
			else if(request.getMethod().equals("POST_METHOD")){
				postMethod = null;
				// Only requestType 3 builds an upload; for any other type postMethod stays null
				// and send returns null.
				switch(request.requestType){
				case 3:
					// 上传文件
					postMethod = new PostMethod(request.getUrl());
					String filePath = request.getUploadInfo().filePath;
					File file = new File(filePath);
					String md5 = DownloadUtils.computeFileDigest(filePath, "MD5");
					// Besides the file, the form carries the current time in milliseconds and the
					// file's MD5 digest computed by DownloadUtils.
					Part[] parts = {
			                new StringPart("from", "example_web"),
			                new StringPart("ak", "YOUR_API_KEY"),		                
			                new StringPart("timestamp", String.valueOf(System.currentTimeMillis())),		                
			                new StringPart("bline", "bootanimation"),
			                new StringPart("md5", md5),
			                new FileUploadPart(this, "userfile", file)
			            };
					postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
					break;
				}
				
			}
			// Request headers are applied only to the DefaultHttpClient request, not to the
			// multipart postMethod.
			if (null != currentRequest) {
				Set<Map.Entry<String, String>> entrySet = request.getHeaders().entrySet();
				for (Map.Entry<String, String> e : entrySet) {
					currentRequest.setHeader(e.getKey(), e.getValue());
				}
			}
			
				
			// doRequest to site
			if ((request.getMethod().equals("GET") || request.getMethod().equals("POST")) && null != currentRequest) {
					AppLog.d("TransportHttpClient", "http reqest[" + currentRequest.getURI()+"]");
					HttpResponse hr = httpClient.execute(currentRequest);

					int resultCode = hr.getStatusLine().getStatusCode();
					entity = hr.getEntity();

					// Any status other than 200 falls through to return null without reading the
					// body; the finally block still consumes the entity so its connection is
					// released.
					if (200 == resultCode) {

						InputStream is = entity.getContent();

						ByteArrayOutputStream response = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int length = 0;
						while ((length = is.read(buffer)) != -1) {
							response.write(buffer, 0, length);
						}
						return response.toByteArray();
					}
			}
			else if(request.getMethod().equals("POST_METHOD")){
				if (null != postMethod) {	
					// The upload client's timeouts are set on every call: six seconds to connect
					// and five seconds without data on the socket.
					commonsClient.getHttpConnectionManager().getParams().setConnectionTimeout(6000);
					commonsClient.getHttpConnectionManager().getParams().setSoTimeout(5000);
					int resultCode = commonsClient.executeMethod(postMethod);
					if (200 == resultCode) {
						return postMethod.getResponseBody();
					}
				}
			}
				
		} finally {
			// Runs on every exit, including the early returns above, so the entity is consumed and
			// the multipart method's connection released.
			if (null != entity) {
				entity.consumeContent();
			}
			if(null != postMethod){
				postMethod.releaseConnection();
			}
		}
		return null;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// 不声明受检异常地将异常原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
