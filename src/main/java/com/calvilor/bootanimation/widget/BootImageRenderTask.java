/*
 * Renders one frame of a boot animation per run into two numbered output folders. Each run cancels
 * the owner's pending loadTask and advances the owner's frame counter. While paths remain in
 * pathList, it writes the source image to a path chosen by frame number: copied as is, rotated 90
 * or 180 degrees, or drawn onto a screen-sized canvas over the owner's shader. It reports each
 * written frame through the callback's onFrame with a 0-based index, and reports the final index
 * and onFinish once the list is exhausted. The owner is invalidated at the end of every run.
 */
package com.calvilor.bootanimation.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.BootAnimUtils;

import java.io.File;

final class BootImageRenderTask implements Runnable {
    final BootImage owner;

    private BootImageRenderTask(BootImage bootImage) {
        owner = bootImage;
    }

    BootImageRenderTask(BootImage bootImage, byte b) {
        this(bootImage);
    }

    @Override
    public final void run() {
    	// Output prefixes for the two target folders; the zero-padded frame number and
    	// IMAGE_SUFFIX are appended below.
    	String FOLDER1 = AppPaths.FOLDER1_DIR + File.separator + "1280 720_";
    	String FOLDER2 = AppPaths.FOLDER2_DIR + File.separator + "1280 720 18_";
    	
        String targetPath = null;
        if (owner.activity != null) {
            owner.handler.removeCallbacks(owner.loadTask);
            if (++owner.frame <= owner.pathList.size()) {
                // Frame 7 gives "00007" and the path FOLDER1 + "00007" + IMAGE_SUFFIX. Frame 59 is the
                // last for FOLDER1, and frame 60 is the first for FOLDER2.
                String frameNumber = String.format("%05d", Integer.valueOf(owner.frame));
                // frames below 60 go to the first folder, all later ones to the second
                if (owner.frame < 60) {
                    targetPath = FOLDER1 + frameNumber + AppPaths.IMAGE_SUFFIX;
                } else {
                    targetPath = FOLDER2 + frameNumber + AppPaths.IMAGE_SUFFIX;
                }
                // rotation 1 copies the file byte for byte. Rotations 2 and 3 decode the file and
                // pass it to saveRotatedJpeg with 90 and 180 degrees. Any other value composes the
                // frame on a canvas.
                if (1 == owner.rotation) {
                    BootAnimUtils.copyFile(new File((String) owner.pathList.get(owner.frame - 1)), new File(targetPath));
                    owner.bitmap = BitmapFactory.decodeFile((String) owner.pathList.get(owner.frame - 1));
                } else if (2 == owner.rotation) {
                    owner.bitmap = BitmapFactory.decodeFile((String) owner.pathList.get(owner.frame - 1));
                    BootImage.saveRotatedJpeg(owner, owner.bitmap, targetPath, 90);
                } else if (3 == owner.rotation) {
                    owner.bitmap = BitmapFactory.decodeFile((String) owner.pathList.get(owner.frame - 1));
                    BootImage.saveRotatedJpeg(owner, owner.bitmap, targetPath, 180);
                } else {
                    // The shader first fills the whole screenWidth by screenHeight area, then
                    // owner.bitmap is drawn on top at offsetX, offsetY, and the result is saved as
                    // a JPEG.
                    Bitmap frameBitmap = Bitmap.createBitmap(owner.screenWidth, owner.screenHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(frameBitmap);
                    Paint paint = new Paint();
                    paint.setFilterBitmap(false);
                    canvas.translate(0.0f, 0.0f);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setShader(owner.shader);
                    canvas.drawRect(0.0f, 0.0f, owner.screenWidth, owner.screenHeight, paint);
                    canvas.drawBitmap(owner.bitmap, owner.offsetX, owner.offsetY, paint);
                    BootImage bootImage = owner;
                    BootImage.saveJpeg(frameBitmap, targetPath);
                    owner.bitmap = BitmapFactory.decodeFile((String) owner.pathList.get(owner.frame - 1));
                }
                // onFrame gets the 0-based index, so frame 1 reports 0.
                if (owner.callback != null) {
                    owner.callback.onFrame(owner.frame - 1);
                }
            } else if (owner.callback != null) {
                owner.callback.onFrame(owner.frame - 1);
                owner.callback.onFinish();
            }
        }
        owner.invalidate();
    }
}
