/*
 * Application entry point: it registers the statistics channel with StatService, then chooses the
 * storage directory that getStorageDir returns.
 */
package com.calvilor.bootanimation;

import android.app.Application;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;
import com.calvilor.bootanimation.util.ChannelManager;

/**
 * @Description 程序入口类
 * 
 */
public class MainApplication extends Application {
	private static final String TAG = MainApplication.class.getName();
	/**
	 * Stays null until onCreate runs, so getStorageDir calls made earlier return null.
	 */
	private static String storageDir = null;
	public static String getStorageDir() {
		return storageDir;
	}

	@Override
	public void onCreate() {
		String channel = ChannelManager.getInstance(this).getStatChannel();
		Log.e(TAG, "channel : " + channel);
		StatService.setAppChannel(this, channel, true);
		super.onCreate();
		// Uses the app's external files directory when the system returns one, otherwise
		// DownloadUtils.findWorkspaceDir.
		if (getExternalFilesDir(null) != null)
			storageDir = getExternalFilesDir(null).getAbsolutePath();
		else
			storageDir = DownloadUtils.findWorkspaceDir(this);
		
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	
}
