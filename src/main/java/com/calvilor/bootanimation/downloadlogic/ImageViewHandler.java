/*
 * Receives the bitmap from an ImageLoadTask on the thread that created the handler and sets it on
 * the view only if it is not null and ImageLoader.viewTags still maps the view to the URL this
 * load was for, so a reused view never shows an older image.
 */
package com.calvilor.bootanimation.downloadlogic;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class ImageViewHandler extends Handler {

	final ImageLoader loader;
    final ImageView imageView;
    final String expectedUrl;
    
    ImageViewHandler(ImageLoader loader, ImageView view, String url) {
    	this.loader = loader;
        this.imageView = view;
        this.expectedUrl = url;
    }
    
    @Override
    public final void handleMessage(Message message) {
    	String tag = (String)ImageLoader.viewTags.get(imageView);
        if (tag != null && tag.equals(expectedUrl) && message.obj != null){
            imageView.setImageBitmap((Bitmap)message.obj);
        }
    }
    
}
