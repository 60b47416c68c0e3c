/*
 * Media entry with a name, numeric type, size and path; children starts as null and is filled only
 * by code that assigns it.
 */
package com.calvilor.bootanimation.fragment;

import java.util.ArrayList;

public final class MediaSource {
	public MediaSource(VideoSourceFragment videosourcefragment, String name,
			int type, long size, String path) {
		outerFragment = videosourcefragment;
		this.name = name;
		this.type = type;
		this.size = size;
		this.path = path;
		children = null;
	}

	public ArrayList children;
	public String name;
	public String path;
	public long size;
	public int type;
	final VideoSourceFragment outerFragment;
}
