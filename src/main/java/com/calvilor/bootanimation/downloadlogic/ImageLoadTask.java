/*
 * Background job queued by ImageLoader: on an executor thread it downloads and decodes the image
 * through loader.loadBitmap, then posts the bitmap to the handler that updates the view.
 */
package com.calvilor.bootanimation.downloadlogic;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class ImageLoadTask implements Runnable {

	final ImageLoader loader;
    final String url;
    final ImageView view;
    final int reqWidth;
    final int reqHeight;
    final Handler callback;
    
    ImageLoadTask(ImageLoader loader, String url, ImageView view, int width, int height, Handler handler) {
    	this.loader = loader;
    	this.url = url;
        this.view = view;
        this.reqWidth = width;
        this.reqHeight = height;
        this.callback = handler;
    }

	@Override
    public final void run() {
		//downloadBitmapTask
		Message message = Message.obtain();
		view.getContext();
		// A null bitmap here means the load failed; ImageViewHandler ignores such messages.
		message.obj = loader.loadBitmap(url, this.reqWidth, this.reqHeight);
		callback.sendMessage(message);
	}
}
