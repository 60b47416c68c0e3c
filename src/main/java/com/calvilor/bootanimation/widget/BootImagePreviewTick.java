/*
 * Advances a BootImage preview by one frame on each run. It cancels the owner's pending loadTask,
 * increments the 1-based frame counter, decodes the matching path from imageList into the owner's
 * bitmap and redraws. On the last frame it also shows a centred short toast. Once the counter
 * passes the end, it returns without decoding or redrawing. With a null activity it only redraws.
 */
package com.calvilor.bootanimation.widget;

import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.calvilor.bootanimation.R;
import com.calvilor.bootanimation.async.FrameListener;

final class BootImagePreviewTick implements Runnable {
    final BootImage owner;

    private BootImagePreviewTick(BootImage bootImage) {
        owner = bootImage;
    }

    BootImagePreviewTick(BootImage bootImage, byte b) {
        this(bootImage);
    }

    @Override
    public final void run() {
        if (owner.activity != null) {
            owner.handler.removeCallbacks(owner.loadTask);
            // frame is 1-based: with three images, runs one to three decode entries 0 to 2, and
            // the fourth run stops here with frame at 4.
            if (++owner.frame > owner.imageList.size()) {
                if (owner.callback != null) {
                    FrameListener frameListener = owner.callback;
                }
                return;
            }
            owner.bitmap = BitmapFactory.decodeFile((String) owner.imageList.get(owner.frame - 1));
            if (owner.frame == owner.imageList.size()) {
                Toast toast = Toast.makeText(owner.activity, owner.activity.getString(R.string.video_preview_finish), 0);
                toast.setGravity(17, 0, 0);
                toast.show();
            }
        }
        owner.invalidate();
    }
}
