/*
 * Sends statistics records through the UBC SDK's UBCStatistic, each built as a MetricBuilder
 * stamped with the current time in whole seconds and flag 1. A static probe for MetricBuilder
 * disables every submit method when the SDK is not on the classpath, and a null context is ignored
 * in the same way. submitEvent carries a single byte type. submitMetric and submitMetricAlt carry
 * a key and a value and differ only in category, 1003 versus 1002.
 */
package com.calvilor.bootanimation.util;

import android.content.Context;
import android.util.Log;

import com.baidu.yi.sdk.ubc.MetricBuilder;
import com.baidu.yi.sdk.ubc.UBCStatistic;

public final class UbcReporter {
	private static boolean sDisabled = false;
	static {
		try {
			// Runs once at class load; without this check, the first MetricBuilder use would fail
			// with NoClassDefFoundError.
			Class.forName("com.baidu.yi.sdk.ubc.MetricBuilder");
		} catch (ClassNotFoundException e) {
			Log.e("DDBootanimUBC", "com.baidu.yi.sdk.ubc.MetricBuilder is not found >>>");
			sDisabled = true;
		}
	}

	public static void submitEvent(Context context, byte id) {
		if (sDisabled || context == null)
			return;
		int nowSeconds = (int) (System.currentTimeMillis() / 1000);
		MetricBuilder builder = new MetricBuilder(1000L,
				nowSeconds,
				// type 事件类型
				id,
				// flag 控制标记，补齐为short型
				(short) 1);
		submit2(context, builder);
	}

	private static void submit2(Context context, MetricBuilder builder) {
		UBCStatistic.getInstance(context).submit(builder);
	}

	/**
	 * 以类别1003提交一条打点数据。
	 */
	public static void submitMetric(Context context, String input, String result) {
		if (sDisabled || context == null)
			return;
		int nowSeconds = (int) (System.currentTimeMillis() / 1000);
		MetricBuilder builder = new MetricBuilder(
		// mid 被打点模块的id 收集key
				1003L,
				// time 被打点的时间 秒
				nowSeconds,
				// sid 标识被打点项的内容
				input,
				// value 收集的内容
				result,
				// flag 打点控制标记，补齐为short型
				(short) 1);

		submit2(context, builder);
	}

	/**
	 * 与submitMetric相同，但以类别1002提交。
	 */
	public static void submitMetricAlt(Context context, String input,
			String result) {
		if (sDisabled || context == null)
			return;
		int nowSeconds = (int) (System.currentTimeMillis() / 1000);
		MetricBuilder builder = new MetricBuilder(
				// mid 被打点模块的id 收集key
				1002L,
				// time 被打点的时间 秒
				nowSeconds,
				// sid 标识被打点项的内容
				input,
				// value 收集的内容
				result,
				// flag 打点控制标记，补齐为short型
				(short) 1);
		submit2(context, builder);
	}

}
