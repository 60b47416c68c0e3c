package com.calvilor.bootanimation.fragment;

/**
 * One animation of the online gallery, as RebootAnimCache parses it from the tab and category
 * lists. The lists, the recommend tiles and the detail screen read these fields.
 */
public class AnimInfo {
	public int id;
	public String iconUrl;
	public String summary;
	/**
	 * Shown as the name, and also names the local copy ZIP_DIR/<title>.zip.
	 */
	public String title;
	public String downloadUrl;
	public String author;
	public String resolution;
	public String fileName;
	public int downloadTimes;
	/**
	 * Half stars, 0 to 10.
	 */
	public int score;
	public String[] bannerUrls;
	/**
	 * Set by the detail screen to the zip it installs.
	 */
	public String localPath;
}
