/*
 * Holds one profile: metrics keyed by id, a flow threshold in KB and an enable flag, all set by
 * ProfileManager while it parses a profile.
 */
package com.baidu.yi.sdk.ubc.parser;

import com.baidu.yi.sdk.ubc.bean.Metric;
import com.baidu.yi.sdk.ubc.util.Logger;

import java.util.HashMap;

public class UBCProfile {
    private static final String TAG = UBCProfile.class.getSimpleName();
    
    // maps of searchable metrics 
    private HashMap mMetricsMap = null;
    
    // net flow throughput threshold valued in KB.
    private int mFlowThreshold = 1024;
    
    /**
     * Checked by isValidMetric; it is true from construction until enable(false) is called.
     */
    private boolean mIsEnable;
    
    public UBCProfile() {
        mMetricsMap = new HashMap();
        
        mIsEnable = true;
    }
    
    public void addMetric(Metric metric) {
        // A metric whose id is already in the map replaces the earlier one.
        mMetricsMap.put(metric.id, metric);
    }
    
    public synchronized void clear() {
        if (null != mMetricsMap) {
            mMetricsMap.clear();
        }
    }
    
    // getter and setter methods of class members.
    public void enable(boolean b) {
        mIsEnable = b;
    }
    
    /**
     * Returns the metric's MaxItem capped at 1000, or 1000 when the id is absent, for example
     * after clear. A MaxItem of 500 gives 500, and Integer.MAX_VALUE gives 1000.
     */
    public synchronized int getCapacity(long id) {
        int capacity = 1000;
        
        Metric m = (Metric)mMetricsMap.get(id);
        
        if (null == m) {
            Logger.e(TAG, "metric is cleared.");
        } else {
            capacity = m.maxItem;
            if (capacity > 1000) {
                capacity = 1000;
            }
            
            Logger.d(TAG, "capacity of id(" + id + ") is " + capacity);
        }
        
        return capacity;
    }
    
    public HashMap getMetricsMap() {
        return this.mMetricsMap;
    }
    
    public int getThroughputThreshold() {
        return mFlowThreshold;
    }
    
    public boolean isEnabled() {
        return mIsEnable;
    }
    
    public void setThroughputThreshold(int mft) {
        mFlowThreshold = mft;
    }
}
