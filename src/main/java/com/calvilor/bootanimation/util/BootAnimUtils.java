/*
 * Static helpers for preparing boot animations: copying, unpacking and gunzipping files, picking a
 * preview image out of a zip, clearing working folders, rewriting the first line of a description
 * file and setting file permissions. The class also reads and writes several small settings in
 * SharedPreferences: per-animation scores, the current animation, an image rotation angle, a
 * rotate flag and a one-time toast flag. Nearly every method catches its own I/O errors and prints
 * the stack trace instead of throwing. A failure therefore shows up only as an empty result, an
 * unchanged file or a return value, so callers must check those.
 */
package com.calvilor.bootanimation.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class BootAnimUtils {
	/*
	 * copy file from src to dst; on failure the current buffer size is returned
	 */
	public static long copyFile(File src, File dst) {
		// Holds the elapsed copy time in milliseconds on success, or the failure value set in the
		// catch blocks.
		long copyTime;
		FileChannel fcin = null;
		FileChannel fcout = null;
		FileInputStream in = null;
		FileOutputStream out = null;
		long startTime = new Date().getTime();
		// The copy moves at most 2 MiB per pass; the tail pass shrinks to what is left. For
		// example, a 5 MiB file goes as 2, 2 and 1 MiB.
		int bufSize = 1024 * 1024 * 2;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			fcin = in.getChannel();
			fcout = out.getChannel();
			// copy from src to dst
			while (fcin.position() != fcin.size()) {
				// how much byte remain unread
				if ((fcin.size() - fcin.position()) < bufSize) {
					bufSize = (int) (fcin.size() - fcin.position());
				} else {
					bufSize = 1024 * 1024 * 2;
				}
				// A fresh direct buffer is allocated for each pass because its size can change on
				// the last pass.
				ByteBuffer buff = ByteBuffer.allocateDirect(bufSize);
				fcin.read(buff);// read to buff
				buff.flip();
				fcout.write(buff);// write from buff
				// Passing false forces the file content, not its metadata, to storage after every
				// chunk, so a partly written copy still has its earlier chunks on disk.
				fcout.force(false);
			}
			fcin.close();
			// channels already closed are not forced again below
			fcin = null;
			fcout.close();
			fcout = null;
			copyTime = new Date().getTime() - startTime;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The catch blocks give bufSize, a byte count, so a caller cannot tell a failure from
			// a short copy time by type alone.
			copyTime = bufSize;
		} catch (IOException e) {
			e.printStackTrace();
			copyTime = bufSize;
		} finally {
			// The finally block only cleans up channels that are still open after an error; on
			// success both channels were nulled above, so only the streams are flushed and closed
			// here.
			try {
				if(fcout != null) {
					fcout.force(true);
					fcout.close();
				}
				if (out != null) {
					out.flush();
					out.close();
				}
				if(fcin != null) {
					fcin.force(true);
					fcin.close();
				}
				if(in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return copyTime;
	}

	public static String formatDuration(int msec) {
		// Any positive value under one second is rounded up to 1000, so 500 ms shows as " 0:01"
		// rather than " 0:00". Zero and negative values are passed through unchanged.
		int duration = (msec > 0 && msec < 1000) ? 1000 : msec;
		// Worked example: 3725000 ms gives hour 1, min 2, sec 5, formatted "1:02:05". 65000 ms has
		// no hour and gives " 1:05", because %2d pads the minutes with a space.
		int sec = (duration / 1000) % 60;
		int min = (duration / 1000 / 60) % 60;
		int hour = duration / 1000 / 3600;
		if (hour > 0) {
			return String.format("%d:%02d:%02d", hour,
					min, sec).toString();
		} else {
			return String.format("%2d:%02d", min, sec)
					.toString();
		}
	}

	/**
	 * Each row pairs a lowercase extension, including its leading dot, with the MIME type that
	 * getMimeType returns for it.
	 */
	private static final String[][] videoMimeTypes = { { ".3gp", "video/3gpp" },
			{ ".asf", "video/x-ms-asf" }, { ".avi", "video/x-msvideo" },
			{ ".m4u", "video/vnd.mpegurl" }, { ".m4v", "video/x-m4v" },
			{ ".mov", "video/quicktime" }, { ".mp2", "video/mpeg" },
			{ ".mp4", "video/mp4" }, { ".mpe", "video/mpeg" },
			{ ".mpeg", "video/mpeg" }, { ".mpg", "video/mpeg" },
			{ ".mpa", "video/mpeg" }, { ".mpg4", "video/mp4" },
			{ ".dv", "video/x-dv" }, { ".mov", "video/quicktime" },
			{ ".wm", "video/x-ms-wmv" }, { ".flv", "video/x-flv" },
			{ ".mkv", "video/x-matroska" }, { ".mpv2", "video/mpeg" } };

	public static String getMimeType(File file) {
		// A name with no dot, or with an extension not in the table, gets the wildcard type.
		String mimetype = "*/*";
		String name = file.getName();
		int dotIndex = name.lastIndexOf(".");
		if (dotIndex < 0) {
			return mimetype;
		}
		// The extension keeps its dot and is lowercased, so "clip.MP4" gives ".mp4", which matches
		// the table rows.
		String end = name.substring(dotIndex, name.length()).toLowerCase();
		if (end == "")
			return mimetype;

		// The loop does not stop at the first hit, so if several rows match, the last one wins.
		for (int i = 0; i < videoMimeTypes.length; i++) {
			if (end.equals(videoMimeTypes[i][0])) {
				mimetype = videoMimeTypes[i][1];
			}
		}
		return mimetype;
	}

	// extracts the largest image of the zip into outDir
	@SuppressWarnings("rawtypes")
	public static String extractFirstImage(String zipFile, String outDir) {
		String firstImage = "";
		ZipFile zip = null;
		FileOutputStream os = null;
		try {
			zip = new ZipFile(zipFile);
			Enumeration entries = zip.entries();
			ZipEntry entry = null;
			while (entries.hasMoreElements()) {
				ZipEntry zippedEntry = (ZipEntry) entries.nextElement();
				String name = zippedEntry.getName();
				boolean imageFile = name.toLowerCase().endsWith(".png")
						|| name.toLowerCase().endsWith(".jpg")
						|| name.toLowerCase().endsWith(".jpeg");
				// Entries are chosen by getSize, which is -1 when the size is unknown. Because the
				// comparison is strict, the first of several equal-sized images is kept.
				if (imageFile
						&& (entry == null || entry.getSize() < zippedEntry
								.getSize())) {
					entry = zippedEntry;
				}
			}
			// If the archive has no .png, .jpg or .jpeg entry, the empty string is returned and
			// nothing is written.
			if (entry == null)
				return firstImage;
			File out = new File(outDir);
			if (!out.exists())
				out.mkdirs();
			InputStream is = zip.getInputStream(entry);
			// The output path is outDir joined directly to the entry's base name with no separator
			// added, so outDir must already end with one.
			os = new FileOutputStream(outDir
					+ entry.getName().substring(
							entry.getName().lastIndexOf("/") + 1));
			byte[] buf = new byte[4096];

			int rlen;
			while ((rlen = is.read(buf)) > 0) {
				os.write(buf, 0, rlen);
			}

			zip.close();
			os.close();
			// The returned path is set only after the whole copy succeeds; any IOException leaves
			// it as the empty string.
			firstImage = outDir
					+ entry.getName().substring(
							entry.getName().lastIndexOf("/") + 1);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (zip != null)
					zip.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return firstImage;
	}

	public static boolean isSupported() {
		return true;
	}
	
	public static int getAnimScore(Context context, String name){
		SharedPreferences sp = context.getSharedPreferences("score_anim_list", Context.MODE_PRIVATE);
		return sp.getInt(name, -1);
	}
	
	public static void setAnimScore(Context context, String name, int score){
		SharedPreferences sp = context.getSharedPreferences("score_anim_list", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(name, score);
		editor.commit();
	}
	
	public static void setCurrentAnimation(Context context, String name){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("current_animation", name);
		editor.commit();
	}
	
	public static String getCurrentAnimation(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("current_animation", BootAnimationManager.getSystemAnimationPath());
	}
	
	public static void unzip(String zipFile, String unzipDir) {
		// A trailing slash is needed because each entry name is appended directly to unzipDir
		// below.
		if(!unzipDir.endsWith("/"))
			unzipDir = unzipDir + "/";
		
		InputStream is = null;
		FileOutputStream fos = null;
		ZipInputStream zis = null;
		try {
			is = new FileInputStream(zipFile);
			zis = new ZipInputStream(new BufferedInputStream(is));
	        ZipEntry entry = null;
	        byte buf[] = new byte[1024];
	        int readCount = 0;
	        String basePath = new File(unzipDir).getCanonicalPath() + File.separator;
	        while (null != (entry = zis.getNextEntry())) {
		          File outFile = new File(unzipDir+entry.getName());
		          // An entry whose canonical path falls outside the target folder is skipped and
		          // not written. For example, "../x.png" resolves above unzipDir and is dropped.
		          if(!outFile.getCanonicalPath().startsWith(basePath)) {
		        	  zis.closeEntry();
		        	  continue;
		          }
		          if(!entry.isDirectory()) {
		        	  File parentFile = outFile.getParentFile();
		        	  // Parent folders are created on demand, because an archive may list a file
		        	  // before, or without, its directory entry.
		        	  if(!parentFile.exists())
		        		  parentFile.mkdirs();
		        	 
		        	  fos = new FileOutputStream(outFile);
		        	  while ( (readCount = zis.read(buf))>0) 
		            	  fos.write(buf,0,readCount);
		            
		            // Each output stream is closed per entry. The finally block only handles a
		            // stream left open when a read or write fails.
		            fos.close();
		          } else {
		        	  outFile.mkdirs();
		          }
		          zis.closeEntry();
	        }
	    }catch(IOException e) {
	    	e.printStackTrace();
	    } finally {
	    	try {
	    		if (fos != null)
	    			fos.close();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    	try {
	    		// Closing the zip stream also closes the wrapped file stream, so the raw stream is
	    		// closed only when the wrapper was never built.
	    		if (zis != null)
	    			zis.close();
	    		else if (is != null)
	    			is.close();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    }
	}

	/**
	 * The whole stream is decompressed into os, then both streams are closed, so the caller must
	 * not use either one afterwards.
	 */
	public static void gunzip(InputStream is, FileOutputStream os) throws IOException {
		GZIPInputStream gis = new GZIPInputStream(is);

		byte[] buf = new byte[4096];
		
		int rlen;
		while ((rlen = gis.read(buf)) > 0) {
			os.write(buf, 0, rlen);
		}

		gis.close();
		os.flush();
		os.close();
	}
	
	public static void deleteRecursively(String path) {
		File f = new File(path);
		if (f.exists()) {
			if (f.isFile()) {
				f.delete();
			} else if (f.isDirectory()) {
				// Children are deleted first, because File.delete removes a directory only when it
				// is empty.
				for (File file : f.listFiles()) {
					deleteRecursively(file.getAbsolutePath());
				}
			}
			f.delete();
		}
	}
	
	public static void resetAnimFiles() {
		// The working folder is the path up to the last '/', so the final segment of
		// EXTRACT_IMAGE_DIR is dropped.
		int index = AppPaths.EXTRACT_IMAGE_DIR.lastIndexOf('/');
		File extractDir = new File(AppPaths.EXTRACT_IMAGE_DIR.substring(0, index));
		File files[] = extractDir.listFiles();
		if(files != null) {
			// Only plain files and empty subfolders are removed here, because File.delete does not
			// recurse.
			for(int i = 0;i < files.length;i++)
				files[i].delete();
		}
		
		// The marker file is recreated after the sweep, which has just deleted it along with
		// everything else in that folder.
		File nomedia = new File(AppPaths.EXTRACT_NOMEDIA);
		if(!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		index = AppPaths.ANIMATION_IMAGE_DIR.lastIndexOf('/');
		File imageDir = new File(AppPaths.ANIMATION_IMAGE_DIR.substring(0, index));
		files = imageDir.listFiles();
		if(files != null) {
			for(int i = 0;i < files.length;i++)
				files[i].delete();
		}
		nomedia = new File(AppPaths.ANIMATION_NOMEDIA);
		if(!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setFilePermissions(String file) throws InstantiationException {
		//Set permissions on filename to 755 
        int chmodFlags = 0755; 
        Class<?> fileUtils; 
        try { 
            // The permission helper is reached by reflection. Every lookup or invoke failure is
            // logged or printed, not thrown, so the caller gets no sign that the permissions were
            // left unchanged.
            fileUtils = Class.forName("android.os.FileUtils"); 
            Method setPermissions; 
            try { 
            	setPermissions = fileUtils.getMethod("setPermissions",   new Class[] { String.class, int.class, int.class, int.class }); 
                setPermissions.invoke(null, new Object[] { file, chmodFlags,-1, -1 }); 
            } catch (NoSuchMethodException e) { 
                Log.e("","NoSuchMethodException"); 
            } 
        } catch (ClassNotFoundException e1) { 
            e1.printStackTrace(); 
        } catch (IllegalArgumentException e) { 
            e.printStackTrace(); 
        } catch (IllegalAccessException e) { 
            e.printStackTrace(); 
        } catch (InvocationTargetException e) { 
            e.printStackTrace(); 
        }
	}
	
	public static void setImageRotateDegree(Context context, int degree) {
		SharedPreferences sp = context.getSharedPreferences("image_rotate_degree", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("image_rotate_degree", degree);
		editor.commit();
	}
	
	public static int getImageRotateDegree(Context context) {
		SharedPreferences sp = context.getSharedPreferences("image_rotate_degree", Context.MODE_PRIVATE);
		// The angle defaults to 0 when nothing has been stored.
		return sp.getInt("image_rotate_degree", 0);
	}
	
	public static void adjustFileLines(String path, int width, int height) {
		BufferedReader reader = null;
		FileReader fr = null;
		StringBuffer desc = new StringBuffer();
		try {
			fr = new FileReader(path);
			reader = new BufferedReader(fr);
			
			int count = 1;
			String line;
			while((line = reader.readLine()) != null) {
				// Only the first line is rebuilt, through BootAnimationManager.appendFrameLine,
				// with the given width and height. A first line with two or fewer space-separated
				// fields, such as "720 1280", is dropped from the output entirely.
				if(count == 1) {
					String[] lineParams = line.split(" ");
					if(lineParams.length > 2) {
						BootAnimationManager.appendFrameLine(desc, lineParams, width, height);
					}
				} else {
					// Every later line is copied as is, with its line break restored, since
					// readLine strips it.
					desc.append(line).append("\n");
				}
				count++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A read failure returns before the writing phase, so the file on disk is left
			// unchanged.
			return;
		}finally {
			if(reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(fr != null)
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}	
		
		
		FileWriter fw = null;
		BufferedWriter writer = null;
		try {
			// The file is opened for writing without append, so it is truncated and replaced with
			// the rebuilt text.
			fw = new FileWriter(path);
			writer = new BufferedWriter(fw);
			writer.write(desc.toString());
			
		} catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(fw != null)
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	public static void setAnimateRotate(Context context) {
		SharedPreferences sp = context.getSharedPreferences("image_has_rotate", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("animate_rotate", 1);
		editor.commit();
	}
	
	public static void clearAnimateRotate(Context context) {
		SharedPreferences sp = context.getSharedPreferences("image_has_rotate", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("animate_rotate", 0);
		editor.commit();
	}
	
	public static boolean isAnimateRotate(Context context) {
		SharedPreferences sp = context.getSharedPreferences("image_has_rotate", Context.MODE_PRIVATE);
		// The flag is stored as 1 or 0. Any other stored value, or no value at all, reads as
		// false.
		return sp.getInt("animate_rotate", 0) == 1;
	}
	
	public static void clearCacheDirs() {
		int index = AppPaths.BOOTANIMATION_DIR.lastIndexOf('/');
		// The folder to clear is the parent of BOOTANIMATION_DIR, found by cutting at its last
		// '/'.
		File dir = new File(AppPaths.BOOTANIMATION_DIR.substring(0, index));
		File[] files = dir.listFiles();
		if(files != null) {
			for(int i = 0;i < files.length;i++) {
				files[i].delete();
			}
		}
		dir = new File(AppPaths.FOLDER1_DIR);
		// mkdirs runs before the listing, so both folders exist after the call even if they were
		// missing before.
		dir.mkdirs();
		files = dir.listFiles();
		if(files != null) {
			for(int i = 0;i < files.length;i++)
				files[i].delete();
		}
		dir = new File(AppPaths.FOLDER2_DIR);
		dir.mkdirs();
		files = dir.listFiles();
		if(files != null) {
			for(int i = 0;i < files.length;i++)
				files[i].delete();
		}
		
	}

	public static void setVideoCutToasted(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("video_cut_toasted", true);
		editor.commit();
	}
	
	public static boolean isVideoCutToasted(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("video_cut_toasted", false);
	}
	
	public static void createSharedFile(String filePath) {
		// A null, empty or whitespace-only path is ignored.
		if(filePath == null || filePath.trim().equals(""))
			return;
		
		// The marker lives next to the given file, with ".shared" appended to the full name. An
		// existing marker is left untouched.
		File sharedFile = new File(filePath + ".shared");
		if(!sharedFile.exists()) {
			try {
				sharedFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
