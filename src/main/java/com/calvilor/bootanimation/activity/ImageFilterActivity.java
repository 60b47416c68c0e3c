/*
 * Lists the extracted images whose _animate_flag is 1 in an expandable list, and keeps the screen
 * bright while the activity is in front. onCreate builds the cursor, the adapter and the wake
 * lock. onResume and onPause acquire and release the lock and report the page to StatService, and
 * onDestroy closes the cursor the adapter reads from. The options menu leads on to
 * MakeBootAnimation.
 */
package com.calvilor.bootanimation.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.model.MediaGridAdapter;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.widget.slidexpadable.ActionButtonListener;
import com.calvilor.bootanimation.widget.slidexpadable.ActionSlideExpandableListView;

public class ImageFilterActivity extends Activity implements ActionButtonListener  {
	/**
	 * Opened in onCreate and closed in onDestroy; the adapter reads its rows from this cursor for
	 * the whole life of the activity.
	 */
	private Cursor cursor;
    private MediaGridAdapter adapter;
	private PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.image_filter_frame);
		
		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held, and
        // ON_AFTER_RELEASE lets it stay on briefly after release. The lock is only created here;
        // holding it is tied to onResume and onPause.
        wakeLock=powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|
        		PowerManager.ON_AFTER_RELEASE, ImageFilterActivity.class.getSimpleName()); 
		
		StringBuffer sb = new StringBuffer("_animate_flag=?");
        String[] selectionArgs = { "1" };
        // Selects the rows whose _animate_flag equals "1", sorted by display name in ascending
        // order.
        cursor = getContentResolver().query(AppPaths.EXTRACT_IMAGE_URI,
        		AppPaths.EXTRACT_IMAGE_PROJECTION,
                sb.toString(), selectionArgs, "_display_name asc");
        
        adapter = new MediaGridAdapter(this, cursor);
        ActionSlideExpandableListView list = (ActionSlideExpandableListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemClickListener);
        // Both action buttons of every expanded item report to onActionButtonClick below.
        list.setItemActionListener(this, R.id.buttonA, R.id.buttonB);
        ActionBar actionBar=getActionBar();
        actionBar.setDisplayOptions (ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.image_filter_activity);
	}

	private AdapterView.OnItemClickListener itemClickListener = new ImageFilterItemClickListener(this, (byte) 0);

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_filter_menu, menu);
		return true;
	}

	@Override
	public final void onActionButtonClick(View listItem, View button, int position) {
		// Any button whose id is not buttonA is labelled ButtonB; a tap on buttonA in row 3 shows
		// "Clicked Action: buttonA in list item 3".
		Toast.makeText(this, "Clicked Action: " + ((button.getId() == R.id.buttonA) ? "buttonA" : "ButtonB") + " in list item " + position, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.changeCursor(cursor);
		// The isHeld checks keep acquire and release paired, so a second resume without a pause in
		// between does not add a second hold.
		if (wakeLock != null && !wakeLock.isHeld()){
            wakeLock.acquire();
        }
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock != null && wakeLock.isHeld()){
            wakeLock.release();  
        }
		StatService.onPause(this);
	}
	
	@Override
    protected void onDestroy() {
        // Closed before super.onDestroy, and only if still open, so a cursor that is already
        // closed is not closed again.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onDestroy();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean ret = true;
		// While the activity is finishing, menu taps are swallowed and reported as handled.
		if (isFinishing()) {
			return ret;
		}

		switch (item.getItemId()) {
		// Preview and round are consumed without doing anything.
		case R.id.menu_preview: {
			break;
		}
		case R.id.menu_round: {
			break;
		}
		case R.id.menu_make_animate: {
			Intent intent = new Intent(ImageFilterActivity.this,
					MakeBootAnimation.class);
			startActivity(intent);
			break;
		}
		default:
			ret = super.onMenuItemSelected(featureId, item);
			break;
		}
		return ret;
	}
}
