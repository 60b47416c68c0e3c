/*
 * Reads a boot-animation zip. parse() reads desc.txt for the frame rate and frame groups, assigns
 * each zip entry to the groups whose directory matches its parent path, and sorts each group's
 * files by name. nextFrame() then decodes frames one at a time at half size, walking the groups in
 * order and playing each one repeat times, or once if repeat is not positive. reset() restarts the
 * sequence. parse() must succeed first, because it opens the zip and sets fps, which
 * getFrameInterval() divides by.
 */
package com.calvilor.bootanimation.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AnimationParser {
	private ZipFile zipFile;
	/**
	 * Position in the whole frame sequence across all groups; nextFrame advances it by one per
	 * returned frame.
	 */
	private int frameIndex;
	private int frameCount;
	private final String TAG = "AnimationParser";
	private String path;
	private Vector groups;
	private int pauseTimes;
	private int fps;

	public AnimationParser(String path, int pauseTimes, int frameCount) {
		this.path = path;
		this.groups = new Vector<FrameGroup>();
		this.frameCount = frameCount;
		this.pauseTimes = pauseTimes;
	}

	public boolean parse() {
		try {
			zipFile = new ZipFile(path);
			ZipEntry desEntry = zipFile.getEntry("desc.txt");
			if (desEntry == null)
				return false;
			InputStream is = zipFile.getInputStream(desEntry);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			// 1. parse desc.txt file
			FrameGroup group = null;
			try {
			while (true) {
				String line = br.readLine();
				if (line == null) {
					break;
				}

				// Runs of spaces are collapsed to one so the split below yields no empty words.
				String resultString = line.replaceAll("( )+", " ").trim();
				if (resultString.isEmpty()) {
					continue;
				}
				String[] words = resultString.split(" ");
				// A line whose first word starts with a digit or 'g' is the header; with at least
				// three words, its last word becomes fps, so "480 800 30" gives fps 30.
				if (words.length > 0
						&& ((words[0].charAt(0) >= '0' && words[0].charAt(0) <= '9') || words[0]
								.charAt(0) == 'g')) {
					if (words.length >= 3) {
						this.fps = Integer.parseInt(words[words.length - 1]);
					}
				} else if (words.length >= 4) {
					group = new FrameGroup(this);
					group.isFixed = words[0].equals("c") ? true : false;
					group.repeat = Integer.parseInt(words[1]);
					group.delay = Integer.parseInt(words[2]);
					group.dirName = words[3];
					this.groups.add(group);
				}
			}
			} finally {
				br.close();
			}

			if (this.groups.size() == 0) {
				return false;
			}

			// 2. get frame files
			Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
			while (enumeration.hasMoreElements()) {
				ZipEntry entry = enumeration.nextElement();
				String entryName = entry.getName();
				Log.e(TAG, "entryName " + entryName);
				// Entries at the zip root, such as desc.txt, contain no slash and are skipped.
				int index = entryName.lastIndexOf("/");
				if (index == -1)
					continue;
				String path = entryName.substring(0, index);
				String fileName = entryName.substring(index + 1);
				Log.e(TAG, "path = " + path);
				Log.e(TAG, "leaf = " + fileName);
				// Directory entries end in '/', so their fileName is empty and they are skipped.
				if (fileName.length() > 0) {
					// An entry is added to every group with a matching dirName, so two groups
					// naming the same directory both get its files.
					for (int j = 0; j < this.groups.size(); j++) {
						if (!((FrameGroup) this.groups.get(j)).dirName
								.equals(path)) {
							continue;
						}
						((FrameGroup) this.groups.get(j)).files.add(entry);
					}
				}
			}

			this.frameIndex = 0;
			for (int k = 0; k < this.groups.size(); k++) {
				group = (FrameGroup) this.groups.get(k);
				// Names are compared as plain strings, so "10.png" sorts before "2.png" unless the
				// numbers are zero-padded.
				Collections.sort(group.files, new EntryNameComparator(group));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public Bitmap nextFrame() {
		Bitmap bm = null;
		int rank = 0;
		ZipEntry frame = null;
		// rank adds up the end index of each group; the first group whose end exceeds frameIndex
		// supplies the frame, and once frameIndex passes the last group, frame stays null and null
		// is returned.
		for (int i = 0; i < this.groups.size(); i++) {
			FrameGroup group = (FrameGroup) this.groups.get(i);
			if (group.repeat > 0)
				rank += group.repeat * group.files.size();
			else {
				rank += group.files.size();
			}
			if (this.frameIndex < rank) {
				// For example, 3 files with repeat 2 give rank 6, so frameIndex 4 picks (3 - 2 %
				// 3) % 3 = file 1.
				frame = (ZipEntry) group.files.get((group.files.size() - (rank - this.frameIndex)
								% group.files.size()) % group.files.size());
				frameIndex++;
				break;
			}
		}
		if (frame != null) {
			InputStream is = null;
			try {
				is = zipFile.getInputStream(frame);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// A sample size of 2 halves each dimension, which quarters the pixel count.
				options.inSampleSize = 2;
				bm = BitmapFactory.decodeStream(is, null, options);
			} catch (IOException e) {
				e.printStackTrace();
				bm = null;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				bm = null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bm;
	}

	public void reset() {
		frameIndex = 0;
	}

	public long getFrameInterval() {
		// Integer division: fps 30 gives 33 ms. fps must be nonzero, or this throws
		// ArithmeticException.
		return 1000 / this.fps;
	}
}
