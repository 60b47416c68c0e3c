package com.baidu.yi.sdk.ubc.bean;

/**
 * One metric of the profile: its id, type, upload weight (0 = high priority) and the most
 * rows kept for it.
 */
public class Metric {

    public long id;
    public int type;
    public int weight;
    // No limit until the profile gives one, as ProfileManager reads a MaxItem of 0 or less.
    public int maxItem = Integer.MAX_VALUE;
}
