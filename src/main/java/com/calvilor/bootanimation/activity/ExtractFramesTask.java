/*
 * Builds the animation from the images selected in the activity, in the background, and shows
 * progress in the sliding drawer. onPreExecute copies the selection and opens the drawer.
 * doInBackground clears earlier animation images, then marks and scales each selected image,
 * publishing its index. onPostExecute warns when fewer than 75 images were chosen, opens
 * MakeBootAnimation with the video path and closes this activity.
 */
package com.calvilor.bootanimation.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.calvilor.bootanimation.R;

import java.util.ArrayList;

final class ExtractFramesTask extends AsyncTask {
    final BootAnimationActivity activity;
    // the selection as it stood when the build was tapped, copied on the main thread
    private ArrayList selected;

    private ExtractFramesTask(BootAnimationActivity activity) {
		this.activity = activity;
	}

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ExtractFramesTask(BootAnimationActivity activity, byte unused) {
        this(activity);
    }

	@Override
    protected Boolean doInBackground(Object[] params) {
        if (isCancelled()) {
            return null;
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        // Progress 0 is published before clearAnimationImages so the drawer shows 0% straight away.
        publishProgress(0);
        Thread.yield();
        Thread.yield();
        BootAnimationActivity.clearAnimationImages(activity);
        // Each entry of the copied selection is cast to String, so it must hold path strings.
        String[] selectedImgArr = new String[selected.size()];
        for (int i = 0; i < selected.size(); i++) {
            selectedImgArr[i] = (String) selected.get(i);
            BootAnimationActivity.markAnimate(activity, selectedImgArr[i]);
            activity.scaleImage(selectedImgArr[i]);
            // The index is published after image i is processed, so the values run from 0 to size
            // minus one.
            publishProgress(i);
        }
        // finishExport runs once every image is done, before the task returns true.
        activity.finishExport();
        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        selected = new ArrayList(activity.selectedPaths);
        activity.makeImageVideoTitle.setVisibility(View.GONE);
        activity.makeImageVideoSolution.setVisibility(View.GONE);
        activity.makeImageVideoDuration.setVisibility(View.GONE);
        activity.slidingDrawer.setVisibility(View.VISIBLE);
        activity.slidingDrawer.expand();
        int bottomMargin = (int) activity.getResources().getDimension(
                R.dimen.extract_animate_slide_drawer_margin_top);
        activity.slidingDrawer.setMarginTop(bottomMargin);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        Integer progress = (Integer) values[0];
        // Once exportDone is set, each update shows the finished state: 100%, size/size, a cursor
        // reload and a collapsed drawer.
        if (activity.exportDone) {
            activity.makeProgressTitle.setText(activity.getString(R.string.zip_image_ok));
            activity.makeImageVideoTitle.setText(activity.getString(R.string.make_progress_msg,
                    activity.getVideoName()));
            activity.makeImageProgress.setProgress(100);
            activity.makeImageProgressPercent.setText("100%");
            String progText = selected.size()
                    + "/" + selected.size();
            activity.makeImageProgressNumber.setText(progText);
            activity.reloadCursor();
            activity.slidingDrawer.collapse();
            activity.scheduleFinish();
        } else {
            // Integer division rounds down; with 150 images, index 74 gives 7400 / 150 = 49, and
            // the last index, 149, gives 99.
            int percent = progress * 100 / selected.size();
            activity.makeProgressTitle.setText(activity.getString(R.string.zip_image, percent)
                    + "%");
            activity.makeImageProgress.setProgress(percent);
            activity.makeImageProgressPercent.setText(percent + "%");
            String progText = progress + "/" + selected.size();
            activity.makeImageProgressNumber.setText(progText);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The warning appears for any count under 75, but the build still continues.
        if (selected.size() < 75) {
            Toast toast = Toast.makeText(activity, R.string.animate_less, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // MakeBootAnimation receives the video path under "video_path", and this activity finishes
        // right after starting it.
        Intent intent = new Intent(activity, MakeBootAnimation.class);
        intent.putExtra("video_path",
                activity.videoPath);
        activity.startActivity(intent);
        activity.finish();
    }
}
