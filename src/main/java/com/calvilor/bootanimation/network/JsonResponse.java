/*
 * Holds the result of one request: parse decodes the response bytes as UTF-8 and reads an integer
 * status and an optional url from the top-level JSON object. status starts at 1000, takes the
 * server's value when a status key exists, becomes 10001 when the text is not a JSON object and
 * 10000 after markTimedOut; 0 means success.
 */
package com.calvilor.bootanimation.network;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 网络连接的响应
 */
public final class JsonResponse {

	// ===========================================================
	// Fields
	// ===========================================================

	/** 原始请求数据. */
	private Request request;

	/** 重试次数 */
	private int retryCount;
	/** 内容字符串 */
	private String content;

	/** 解析后得到的Response数据列表 */
	private ArrayList items;

	/** 解析结果（错误码），0 为正常 其余为错误 */
	private int status;
	
	private String url;

	public String message;
	
	/**
	 * 当前响应是否可用
	 */
	public boolean valid;
	// ===========================================================
	// Constructors
	// ===========================================================
	
	public JsonResponse(Request request){
		// status 1000 stays until a status key or an error code replaces it; valid starts true and
		// items empty.
		this.message = null;
    this.content = null;
		this.items = new ArrayList();
    this.status = 1000;
    this.valid = true;
    this.request = request;
	}	

	/**
	 * 解析字节数据，生成响应
	 */
	public static JsonResponse parse(byte[] data, Request request) {
		JsonResponse response = new JsonResponse(request);

		try {
			response.content = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		JSONTokener jsonParser = new JSONTokener(response.content);
		try {
			// A nonzero status without a msg key makes getString throw before the assignment
			// below, so such a response ends with status 10001.
			JSONObject jsonObj = new JSONObject(response.content);
			if (jsonObj.has("status") == true) {
				int state = jsonObj.getInt("status");
				if (0 != state) {
					AppLog.d("JSONParser", "errro no " + state + " err_msg = "
							+ jsonObj.getString("msg"));
				}
				response.status = state;
			}
			//提取url
			if (jsonObj.has("url") == true) {
				response.url = jsonObj.getString("url");
			}
		} catch (JSONException jsonEx) {
			response.status = 10001;
			jsonEx.printStackTrace();
		}

		return response;
	}
	
	public final String getContent() {
		return this.content;
	}

	public final void setContent(String c) {
		this.content = c;
	}	

	public final void setRetryCount(int c) {
		this.retryCount = c;
	}

	/**
	 * 标记连接执行超时
	 */
	public final void markTimedOut() {
		this.status = 10000;
	}

	/**
	 * 获取Response处理后的状态码 status，0为正常
	 * 
	 * @return 解析后状态码
	 */
	public final int getStatus() {
		return this.status;
	}

	public final int getRequestType() {
		return this.request.requestType;
	}

	public final Request getRequest() {
		return this.request;
	}

	/**
	 * 获取解析后的Response数据列表
	 * 
	 * @return 返回的数据列表
	 */
	public final ArrayList getItems() {
		return items;
	}
	
	public final String getUrl(){
		return this.url;
	}

}
