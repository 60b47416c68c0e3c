package com.calvilor.bootanimation.network;

/**
 * 网络响应回调接口的定义
 */
public interface ResponseListener {
	
	/**
	 * 当接收到Response后会调用
	 * @param response
	 */
	void onResponse(RequestSession requestSesison, JsonResponse response);
	
	/**
	 * 获取本Listener的Key
	 * @return
	 */
	public String getKey();
}
