/*
 * Process-wide holder for the app's version code and statistics channel, each loaded on first
 * request and then kept in memory. The channel comes from the "channel" preferences file if
 * present, otherwise from the raw channel resource, otherwise from a fixed default. It is then
 * written back to preferences so later launches skip the resource read.
 */
package com.calvilor.bootanimation.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.calvilor.bootanimation.R;

import java.io.IOException;
import java.io.InputStream;

public class ChannelManager {

	private String channelId = null;

	private String channelTag = null;

	private int versionCode = 0;

	private String statChannel = null;

	private static ChannelManager instance = null;

	private Context context;

	private ChannelManager(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Double-checked creation: only the Context from the first call is kept, and contexts passed
	 * later are ignored.
	 */
	public static ChannelManager getInstance(Context ctx) {
		if (instance == null) {
			synchronized (ChannelManager.class) {
				if (instance == null) {
					instance = new ChannelManager(ctx);
				}
			}
		}
		return instance;
	}

	public final int getVersionCode() {
		// Zero doubles as the not-loaded marker, so if AppVersion returns 0 the lookup repeats on
		// every call.
		if (versionCode == 0) {
			synchronized (ChannelManager.class) {
				if (versionCode == 0) {
					versionCode = AppVersion.getVersionCode(context,
							context.getPackageName());
				}
			}
		}
		return versionCode;
	}

	/**
	 * 从/res/raw/channel文件读取渠道号
	 */
	private static String readChannelFromRaw(Context context) {

		InputStream is = null;

		String channel = null;

		try {
			is = context.getResources().openRawResource(R.raw.channel);
			int length = 0;
			byte[] readBuffer = new byte[4096];
			// Only one read is made, so at most 4096 bytes are taken, and fewer if the stream
			// returns a short read. An empty resource leaves channel null.
			length = is.read(readBuffer);
			if (length > 0) {
				channel = new String(readBuffer, 0, length, "UTF-8");
				if (!channel.equals("")) {
					channel = channel.trim();
				}
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return channel;
	}

	/**
	 * 得到渠道自只用于统计使用,识别渠道
	 */
	public final String getStatChannel() {
		if (statChannel == null) {
			synchronized (ChannelManager.class) {
				SharedPreferences settings = context.getSharedPreferences(
						"channel", 0);
				statChannel = settings.getString("stat_channel", null);
				// The stored preference is consulted before the resource, so once a value is
				// committed the resource is not read again unless the preference is removed.
				if (statChannel == null) {
					statChannel = readChannelFromRaw(context);
					if (statChannel == null) {
						statChannel = "guanwang";
					}

					if (statChannel != null && !statChannel.equals("")) {
						statChannel = statChannel.trim();
					}
					settings.edit().putString("stat_channel", statChannel)
							.commit();
				}
			}
		}
		return statChannel;
	}
}
