/*
 * Item click handler for the video list: it stores the tapped item's path on the fragment, logs
 * the click to both analytics services and opens the video cutter for that path. On the first such
 * tap, recorded through BootAnimUtils, it also shows a centered long toast with usage guidance.
 */
package com.calvilor.bootanimation.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.util.BootAnimUtils;
import com.calvilor.bootanimation.util.UbcReporter;

final class ItemCropClickListener implements AdapterView.OnItemClickListener {
	ItemCropClickListener(VideoSourceFragment fragment) {
		this.fragment = fragment;
	}

	public final void onItemClick(AdapterView adapterView, View view,
			int position, long id) {
		// currentPath is stored on the fragment before anything else, so the stats event and
		// startVideoCutter both use the tapped item's path.
		fragment.currentPath = VideoSourceFragment.getTaggedPath(
				fragment, view);
		StatService.onEvent(fragment.activity, "makeAnim_item_crop_click",
				fragment.currentPath);
		UbcReporter.submitEvent(fragment.activity, (byte) 7);
		VideoSourceFragment.startVideoCutter(fragment, fragment.currentPath);
		// The toast shows only while the flag is unset, and the flag is set right after showing,
		// so later taps skip it.
		if (!BootAnimUtils.isVideoCutToasted(fragment.activity)) {
			Toast toast = Toast.makeText(fragment.activity,
					fragment.activity.getString(R.string.do_makeanim_toast),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			// setDuration repeats the LENGTH_LONG already passed to makeText.
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
			BootAnimUtils.setVideoCutToasted(fragment.activity);
		}
	}

	final VideoSourceFragment fragment;
}
