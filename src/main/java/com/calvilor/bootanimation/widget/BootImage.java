/*
 * Shows the first frame of a boot animation as a full-screen view, using image files listed in a
 * content provider in rows whose _animate_flag is 1, sorted by _display_name. The constructor
 * counts and collects those file paths, reads the first image's size to pick a rotation code, and
 * builds a checkerboard shader. The first draw decodes the first existing file. If that image is
 * not screen-sized, it is rotated when landscape, scaled to fit, centred on the checkerboard,
 * saved as a JPEG and kept as the current bitmap. start() turns painting on and launches an
 * AnimationHost task; package-private fields such as bitmap, frame, pathList and handler are
 * shared with helper classes that receive this view.
 */
package com.calvilor.bootanimation.widget;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.calvilor.bootanimation.async.FrameListener;
import com.calvilor.bootanimation.util.AppPaths;
import com.calvilor.bootanimation.util.BootAnimUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BootImage extends View {
	private Context appContext;
	Activity activity;
	FrameListener callback;
	ArrayList pathList;
	ArrayList imageList;
	int screenWidth = 0;
	int screenHeight = 0;
	private int count;
	private Paint bitmapPaint;
	Handler handler;
	private boolean running = false;
	private boolean repeat = false;
	private int frameDelay = 0;
	Bitmap bitmap;
	BootImageRenderTask loadTask = new BootImageRenderTask(this, (byte) 0);
	private BootImagePreviewTick frameRunnable = new BootImagePreviewTick(this, (byte) 0);

	public BootImage(Context context) {
		this(context, null);
	}

	public BootImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
    /**
     * Compresses at JPEG quality 85. Any failure is only printed, not thrown, and the finally
     * block closes the stream even when compress or flush fails.
     */
    static void saveJpeg(Bitmap bm, String strFileName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strFileName);
            bm.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();            
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rotates the bitmap, writes it as JPEG to the given path and keeps the rotated copy as the current frame.
     */
    static void saveRotatedJpeg(BootImage image, Bitmap source, String strFileName, int degrees) {
        // The output file is opened before the rotated copy is made. image.bitmap is replaced only
        // after compress returns, so on an exception the previous frame stays current.
        FileOutputStream fos = null;
        try {
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.reset();
            rotateMatrix.postRotate(degrees);
            fos = new FileOutputStream(strFileName);
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                    rotateMatrix, true);
            rotated.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            image.bitmap = rotated;
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * Order matters here: countImages must run before pathList is created, because it sizes the
	 * list, and loadImagePaths runs last so that it fills a list that already exists.
	 */
	public BootImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		appContext = context.getApplicationContext();
		handler = new Handler(Looper.getMainLooper());
		bitmapPaint = new Paint(1);
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setDither(true);
        // Default 90° rotation; draw replaces this matrix whenever the first frame needs resizing.
        matrix = new Matrix();
        matrix.setRotate(90.0F);
		count = countImages();
		pathList = new ArrayList(count);
		imageWidth = 0;
		imageHeight = 0;
		offsetX = offsetY = 0;
		rotation = 0;
		// Rotation codes: 0 when there are no rows or the image fits neither orientation; 1 or 3
		// when the image matches the screen exactly (3 only when the stored degree minus 90 equals
		// 180, i.e. 270); 2 when the image is the screen size transposed, e.g. a 1280x720 image on
		// a 720x1280 screen.
		String firstPath = getFirstImagePath();
		if ("".equals(firstPath)) {
			rotation = 0;
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding bounds only fills outWidth and outHeight without allocating pixels, so the
			// first file can be sized cheaply.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(firstPath, options);
			int heightPixels = getResources().getDisplayMetrics().heightPixels;
			int widthPixels = getResources().getDisplayMetrics().widthPixels;
	        imageWidth = options.outWidth;
	        imageHeight = options.outHeight;
			if (imageHeight == heightPixels && imageWidth == widthPixels) {
				if (BootAnimUtils.getImageRotateDegree(appContext) - 90 == 180) {
					rotation = 3;
				} else {
					rotation = 1;
				}
			} else if (imageHeight == widthPixels && imageWidth == heightPixels) {
				rotation = 2;
			}
		}

		// The four pixels form a 2x2 tile with white on the diagonal and light grey off it; REPEAT
		// tiling with a unit-scale local matrix gives a one-pixel checkerboard.
		int[] colors = { 0xFFFFFFFF, 0xFFCCCCCC, 0xFFCCCCCC, 0xFFFFFFFF };
		Bitmap backgroundBitmap = Bitmap.createBitmap(colors, 2, 2, Bitmap.Config.ARGB_8888);
		shader = new BitmapShader(backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// This local Matrix shadows the field, so the field keeps its 90° rotation.
		Matrix matrix = new Matrix();
		matrix.setScale(1, 1);
		shader.setLocalMatrix(matrix);
		
		// The screen size from display metrics is the target size that draw compares and scales
		// against.
		screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
		screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
		shaderPaint = new Paint();
		shaderPaint = new Paint();
		shaderPaint.setFilterBitmap(false);
		shaderPaint.setStyle(Paint.Style.FILL);
		shaderPaint.setShader(shader);
        loadImagePaths();
	}
	
	/**
	 * Runs the same query as loadImagePaths and getFirstImagePath, and returns 0 when the cursor
	 * has no rows.
	 */
	private int countImages() {
		String[] oldnew_values = new String[]{ "1" };
        StringBuffer values = new StringBuffer("_animate_flag=?");
        Cursor c = null;
        int count = 0;
		try {
			c = appContext.getContentResolver().query(AppPaths.EXTRACT_IMAGE_URI,
					AppPaths.EXTRACT_IMAGE_PROJECTION, values.toString(), oldnew_values, "_display_name asc");
			if (!c.moveToFirst()) {
				return 0;
			}
			count = c.getCount();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return count;
	}
	
	/**
	 * Appends the _data column of every matching row in display-name order. Unlike
	 * getFirstImagePath, it does not check whether the file exists, and duplicates are kept.
	 */
	private void loadImagePaths() {
		String[] oldnew_values = new String[]{ "1" };
        StringBuffer values = new StringBuffer("_animate_flag=?");
        Cursor c = null;
		try {
			c = appContext.getContentResolver().query(AppPaths.EXTRACT_IMAGE_URI,
					AppPaths.EXTRACT_IMAGE_PROJECTION, values.toString(), oldnew_values, "_display_name asc");
			if (!c.moveToFirst()) {
				return;
			}
			do {
				String filePath = c.getString(c.getColumnIndex("_data"));
				pathList.add(filePath);
			} while (c.moveToNext());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Sets the finished flag for helper classes and always returns true.
	 */
	static boolean markFinished(BootImage image) {
		image.finished = true;
		return true;
	}

	/**
	 * running must be true before the invalidate, because draw only repaints the bitmap while
	 * running is set.
	 */
	public final void start() {
		running = true;
		invalidate();
		new AnimationHost(this, (byte) 0).execute(new Void[0]);
	}

	public final void setActivity(Activity activity) {
		this.activity = activity;
	}

	public final void setCallback(FrameListener callback) {
		this.callback = callback;
	}

	boolean needRedraw;
	boolean finished = false;

	/**
	 * Walks the rows until a file exists on disk. If no file exists, the loop ends holding the
	 * last row's path, so "" comes back only when the query has no rows.
	 */
	public final String getFirstImagePath() {
		String[] oldnew_values = new String[]{ "1" };
        StringBuffer values = new StringBuffer("_animate_flag=?");
        Cursor c = null;
		try {
			c = appContext.getContentResolver().query(AppPaths.EXTRACT_IMAGE_URI,
					AppPaths.EXTRACT_IMAGE_PROJECTION, values.toString(), oldnew_values, "_display_name asc");
			if (!c.moveToFirst()) {
				return "";
			}
			String filePath;
			do {
				filePath = c.getString(c.getColumnIndex("_data"));
				if (new File(filePath).exists()) {
					break;
				}
			} while (c.moveToNext());
			return filePath;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	Paint shaderPaint;
	Shader shader;
	/**
	 * Declared volatile so that writes from another thread are seen by the UI thread.
	 */
	volatile int frame = 0;
	Matrix matrix;
	private int imageWidth = 0;
	private int imageHeight = 0;
	int offsetX = 0;
	int offsetY = 0;
	int rotation = 0;

	@Override
	public void draw(Canvas canvas) {
		// Decoding happens only while bitmap is null; a failed decode leaves it null, so the next
		// draw tries again.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(getFirstImagePath());
			if (bitmap != null) {
				Bitmap tempBitmap = bitmap;
				int width = tempBitmap.getWidth();
				int height = tempBitmap.getHeight();
				needRedraw = false;
				// Example: a 640x480 image on a 720x1280 screen is rotated, so width becomes 480
				// and height 640. The candidate scales are 1280/640=2.0 and 720/480=1.5, and the
				// smaller, 1.5, wins. The scaled size is 720x960, so offsetX=0 and
				// offsetY=(1280-960)>>1=160.
				if (height != screenHeight || width != screenWidth) {
					offsetX = offsetY = 0;
					needRedraw = true;
					matrix = new Matrix();
					boolean rotate = false;
					if (height < width) {
						matrix.setRotate(90.0F);
						int temp = height;
						height = width;
						width = temp;
						rotate = true;
					}
					float scaleHeight = (float) screenHeight / (float) height;
					float scaleWidth = (float) screenWidth / (float) width;
					if (scaleWidth < scaleHeight) {
						scaleHeight = scaleWidth;
					}
					// After a rotation, the scale is post-concatenated so that it applies on top
					// of the rotation; without a rotation, setScale simply replaces the identity
					// matrix.
					if (rotate) {
						Matrix matrix2 = new Matrix();
						matrix2.setScale(scaleHeight, scaleHeight);
						matrix.postConcat(matrix2);
					} else {
						matrix.setScale(scaleHeight, scaleHeight);
					}
					width = (int) (scaleHeight * (float) width);
					height = (int) (scaleHeight * (float) height);
					offsetX = (screenWidth - width) >> 1;
					offsetY = (screenHeight - height) >> 1;
				}
				Bitmap newBitmap = bitmap;
				if (needRedraw) {
					newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					// createBitmap can return the source itself, so the source is recycled only
					// when a distinct copy was made.
					if (newBitmap != bitmap) {
						bitmap.recycle();
					}
					
					// Center the scaled frame on a checkerboard background of screen size
					Bitmap background = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
					Canvas backCanvas = new Canvas(background);
					backCanvas.translate(0, 0);
					backCanvas.drawRect(0, 0, screenWidth, screenHeight, shaderPaint);
					backCanvas.drawBitmap(newBitmap, offsetX, offsetY, shaderPaint);
					newBitmap.recycle();
					
					// The composed frame is saved as index 00000 under FOLDER1_DIR with
					// IMAGE_SUFFIX.
					String imagePath = AppPaths.FOLDER1_DIR 
							+ File.separator + "1280 720_" + String.format("%05d", Integer.valueOf(0)) 
									+ AppPaths.IMAGE_SUFFIX;
					saveJpeg(background, imagePath);
				
					bitmap.recycle();

					// From here on bitmap is screen-sized, so later calls skip this whole block.
					bitmap = background;
				}
				// Only code 3 is acted on here; it turns the frame 180°.
				if (3 == rotation) {
					Matrix matrix1 = new Matrix();
					matrix1.reset();
					matrix1.postRotate(180.0F);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), matrix1, true);
				}
				canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
			}
		}
		// Later draws paint only after start(). When repeat is set, frameRunnable is posted on the
		// main-looper handler frameDelay milliseconds later, so each draw schedules the next tick.
		if (running && bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
			if (repeat) {
				handler.postDelayed(frameRunnable, frameDelay);
			} 
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getDefaultSize takes the size the parent offers under AT_MOST or EXACTLY; under
		// UNSPECIFIED it falls back to 0.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
