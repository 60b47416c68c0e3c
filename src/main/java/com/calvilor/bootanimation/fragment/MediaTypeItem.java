package com.calvilor.bootanimation.fragment;

/**
 * Holds one type string for a media-type entry.
 */
public final class MediaTypeItem {
	public MediaTypeItem(String s)
    {
        type = s;
    }

    public String type;
}
