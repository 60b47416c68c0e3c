/*
 * Root-check screen that shows a view chosen by an init status stored in preferences. onCreate
 * resets the stored status to 0, and each onResume, after registering the state receiver, calls
 * onFinished to read the status and show the matching view in the inflated container. Each view
 * receives this activity as its completion listener, and onFinished is the routine that reads the
 * status again. The receiver is registered only between onResume and onPause.
 */
package com.calvilor.bootanimation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.rootcheck.AppNotRootView;
import com.calvilor.bootanimation.rootcheck.CompletionListener;
import com.calvilor.bootanimation.rootcheck.DownloadingView;
import com.calvilor.bootanimation.rootcheck.PhoneNotRootView;
import com.calvilor.bootanimation.rootcheck.RootedView;
import com.calvilor.bootanimation.rootcheck.SemiView;
import com.calvilor.bootanimation.util.LightRomPrefs;

public class RootCheckActivity extends Activity implements CompletionListener {
	private LinearLayout container;
	private RootCheckReceiver stateReceiver;
	/**
	 * Holds the status last read from preferences.
	 */
	private int initStatus;
	SemiView rootCheckView;
	@Override
	public final void onFinished() {
		this.initStatus = LightRomPrefs.getInitStatus(this);
		Log.d("RootCheckActivity updateUI", "mInitStatus = " + this.initStatus);
		switch ( this.initStatus ) {
		case 0:
			rootCheckView = new RootedView(this, container, this);
			break;
		case 10:
			rootCheckView = new DownloadingView(this, container, this);
			break;
		case 11:
			rootCheckView = new PhoneNotRootView(this, container, this );
			break;
		case 12:
			rootCheckView = new AppNotRootView(this, container, this );
			break;
		case 20:
			this.finish() ;
			rootCheckView = null ;
			break;
		default:
			break;
		}
		if( rootCheckView!=null )
			rootCheckView.show() ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title layout to take effect.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		stateReceiver = new RootCheckReceiver(this);
		LayoutInflater inflater = this.getLayoutInflater();
		container = (LinearLayout) inflater.inflate(R.layout.activity_lightrom_selection, null);
		this.setContentView(container);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);

		ImageView actionbar_goback_btn;
		TextView actionbar_title_text;
		ImageView actionbar_right_btn;
		actionbar_goback_btn = (ImageView) this.findViewById(R.id.ab_back_icon);
		actionbar_title_text = (TextView) this.findViewById(R.id.ab_title);
		actionbar_right_btn = (ImageView) this.findViewById(R.id.ab_right_btn);
		actionbar_goback_btn.setVisibility(View.VISIBLE);
		actionbar_title_text.setText(R.string.root_check);
		this.findViewById(R.id.ab_back_area).setOnClickListener(new RootCheckCloseListener(this));
		actionbar_right_btn.setVisibility(View.GONE);

		// Stores 0 so each new screen starts from the status-0 view unless the status changes
		// before onResume reads it.
		this.initStatus = 0;
		LightRomPrefs.setInitStatus(this, this.initStatus);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.stateReceiver.unregisterDownloadReceiver();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.stateReceiver.registerDownloadReceiver();
		onFinished();
		StatService.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
