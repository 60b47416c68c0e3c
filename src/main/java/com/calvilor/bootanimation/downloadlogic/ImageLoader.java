/*
 * Loads images from URLs into ImageViews through three levels: an in-memory map from URL to
 * soft-referenced bitmaps, a file in cacheDir named after the URL, and a network download on a
 * shared pool of five threads. display and displayResized check memory, then disk on the calling
 * thread, and otherwise show the placeholder and queue an ImageLoadTask whose result comes back
 * through an ImageViewHandler. viewTags records the latest URL requested for each view so that a
 * late result for an older URL is dropped. memoryCache is guarded by the ImageLoader class lock,
 * through both synchronized blocks and static synchronized methods.
 */
package com.calvilor.bootanimation.downloadlogic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

	private Bitmap placeholder;
	//格式为：<url,SoftReference<Bitmap>>
	private static HashMap memoryCache = new HashMap();
	private String cacheDir;
	/**
	 * Static, so all loaders share at most five concurrent downloads and further tasks wait in the
	 * pool's queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Weak keys let a view that is no longer referenced elsewhere fall out of the map; the value
     * is the last URL passed to display or displayResized for that view.
     */
    static Map viewTags = Collections.synchronizedMap(new WeakHashMap());
        
    public ImageLoader(Bitmap placeholder, String cacheDir){
        this.placeholder = placeholder;
        this.cacheDir = cacheDir;
    }
    
    /**
     * Picks a decode sample size from the bounds in options: maxPixels caps the pixel count, using
     * ceil(sqrt(area / maxPixels)), and maxDim gives the largest factor that keeps both sides at
     * least maxDim; -1 turns either limit off. Example: a 1000x800 image with maxDim 100 and
     * maxPixels 20000 gives ceil(sqrt(40)) = 7 and min(10, 8) = 8, so 8 is chosen and stays 8
     * after rounding.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
            int maxDim, int maxPixels) {
        int sampleSize = 1;
        double width = options.outWidth;
        double height = options.outHeight;
        int maxResizePixels = (maxPixels == -1) ? 1
                : ((int) Math.ceil(Math.sqrt(width * height / maxPixels)));

        int maxDimSampleSize = (maxDim == -1) ? 128
                : ((int) Math.min(Math.floor(width / maxDim),
                        Math.floor(height / maxDim)));

        // With both limits at -1 this yields 1; otherwise the dimension factor is used when it is
        // at least the pixel factor, and the pixel factor is used when it is larger.
        if (maxDimSampleSize >= maxResizePixels) {
            sampleSize = (maxPixels == -1 && maxDim == -1) ? 1
                    : ((maxDim == -1) ? maxResizePixels : maxDimSampleSize);
        } else {
            sampleSize = maxResizePixels;
        }

        // Values up to 8 round up to a power of two and larger values round up to a multiple of 8;
        // for example 3 becomes 4, 5 becomes 8, and 12 becomes 8 * ((12 + 7) / 8) = 16.
        if (sampleSize <= 8) {
            int powerOfTwoSampleSize = 1;
            while (powerOfTwoSampleSize < sampleSize) {
                powerOfTwoSampleSize <<= 1;
            }
            sampleSize = powerOfTwoSampleSize;
        } else {
            sampleSize = 8 * ((sampleSize + 7) / 8);
        }

        return sampleSize;
    }
    
    /**
     * Runs on an executor thread: downloads the cache file if it is absent, then decodes it in two
     * passes. The result is stored in memoryCache even when it is null; a null entry reads back as
     * a miss, so a later display tries again. Returns null if the file is still missing or any
     * step throws.
     */
    Bitmap loadBitmap(String url, int width, int height) {
        Bitmap bitmap = null;
        File file;
        try {
        	// The name is the text after the last slash, so .../img/a.png gives a.png, and URLs
        	// longer than 100 characters use their last 20 characters instead; display and
        	// displayResized repeat this rule, and all three must match or cached files will not
        	// be found.
        	String filename=url.substring(url.lastIndexOf("/")+1);
            if(url.length()>100){
            	filename=url.substring(url.length()-20);
            }
            file=new File(cacheDir,filename);
            if(!file.exists()){
    			DownloadUtil2.downloadFile(url,cacheDir, filename);
    		}
            if (file.exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first pass reads only the image bounds that calculateInSampleSize needs; the
            // second decodes the pixels at that sample size as RGB_565, which uses two bytes per
            // pixel.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), opt); 
            opt.inSampleSize = calculateInSampleSize(opt, Math.min(width, height), width * height);
            opt.inJustDecodeBounds = false;
            opt.inDither = false;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
            }
            synchronized (ImageLoader.class) { memoryCache.put(url, new SoftReference(bitmap)); }
        } catch (Exception ex) {
           ex.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * Returns null both when the URL was never cached and when the soft reference has been cleared
     * under memory pressure, so callers treat both as a miss. The key is the URL alone, so a
     * bitmap decoded at one size is returned for every later request of that URL.
     */
    private static synchronized Bitmap getCachedBitmap(String url) {
        SoftReference ref = null;
        if (memoryCache.containsKey(url))
            ref = (SoftReference)memoryCache.get(url);
        else
            return null;
        Bitmap bitmap = null;
        bitmap = (Bitmap)ref.get();
        return bitmap;
    }
    
    /**
     * Recycles each bitmap that is still reachable before emptying the map, freeing its pixel
     * memory at once instead of waiting for the soft references to be cleared.
     */
    public static synchronized void clearCache() {
    	if(memoryCache!=null&&memoryCache.size()>0){
    		Iterator it=memoryCache.entrySet().iterator();
    		while(it.hasNext()){
    			Map.Entry<String, SoftReference> entry=(Map.Entry<String, SoftReference>)it.next();
    			if(entry.getValue()!=null){
    				Bitmap bitmap=(Bitmap)entry.getValue().get();
    				if(bitmap!=null && !bitmap.isRecycled()){
    					bitmap.recycle();
    				}
    			}
    		}
    		memoryCache.clear();
    	}
    }
       
    /**
     * The handler is constructed on the calling thread and posts results back to that thread's
     * Looper, so the caller must be a thread with a Looper, normally the UI thread.
     */
    private void submitLoad(String url, ImageView view, int width, int height) {
        Handler handler = new ImageViewHandler(this, view, url);
        executor.execute(new ImageLoadTask(this, url, view, width, height, handler));
    }
     
    /**
     * A memory hit is shown at once; a disk hit is decoded at full size on the calling thread and
     * cached; a miss shows the placeholder while a background load runs with width and height 0.
     */
    public final void display(String urlStr, ImageView imageView) {
    	Bitmap bitmap;
    	//defautl width&height value is 0*0
    	int width = 0;
    	int height = 0;    	    	
    	bitmap = placeholder;
    	 
        // Recorded before any early return so that ImageViewHandler rejects a pending background
        // result for an earlier URL on this view.
        viewTags.put(imageView, urlStr);
        Bitmap bmp = getCachedBitmap(urlStr);
        if(bmp != null){
        	imageView.setImageBitmap(bmp);
        	return;
        }
        
        File file;
        String filename=urlStr.substring(urlStr.lastIndexOf("/")+1);
        if(urlStr.length()>100){
        	filename=urlStr.substring(urlStr.length()-20);
        }
        String pathString = cacheDir + File.separator + filename;
        file = new File(pathString);
        if(file.exists()){
        	
        	Bitmap itemBitmap = BitmapFactory.decodeFile(pathString);
        	imageView.setImageBitmap(itemBitmap);
        	synchronized (ImageLoader.class) { memoryCache.put(urlStr, new SoftReference(itemBitmap)); }
        }else{
        	imageView.setImageBitmap(bitmap);
        	submitLoad(urlStr, imageView, width, height);
        }       
       
    }
    
    /**
     * Same lookup order as display, but a disk hit is decoded with sampling toward width and
     * height, and those sizes are passed to the background load; if that decode returns null the
     * view keeps its current image.
     */
    public final void displayResized(String urlStr, ImageView imageView, int width, int height) {
    	Bitmap bitmap;
    	viewTags.put(imageView, urlStr);
    	
    	bitmap = getCachedBitmap(urlStr);    	
    	if(bitmap != null){
    		imageView.setImageBitmap(bitmap);
    	}else{
    		File file;
            String filename=urlStr.substring(urlStr.lastIndexOf("/")+1);
            if(urlStr.length()>100){
            	filename=urlStr.substring(urlStr.length()-20);
            }    
            String pathString = cacheDir + File.separator + filename;
            file = new File(pathString);
            if(file.exists()){
            	BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pathString, opt); 
                opt.inSampleSize = 
                        calculateInSampleSize(opt, Math.min(width, height), width * height);
                opt.inJustDecodeBounds = false;
                opt.inDither = false;
                opt.inPreferredConfig = Bitmap.Config.RGB_565; 
            	Bitmap itemBitmap = BitmapFactory.decodeFile(pathString, opt);
            	if(itemBitmap != null){
            		imageView.setImageBitmap(itemBitmap);
            		synchronized (ImageLoader.class) { memoryCache.put(urlStr, new SoftReference(itemBitmap)); }
            	}
            }else{
            	imageView.setImageBitmap(placeholder);
            	submitLoad(urlStr, imageView, width, height);
            }    		
    	}
    }
}
