/*
 * Holds one profile: metrics keyed by their id, an enabled flag that starts true, and a throughput
 * threshold that starts at 1024. ProfileManager fills it from XML and queries it, and getCapacity
 * turns a metric's MaxItem into a capacity capped at 1000.
 */
package com.calvilor.appdeliversdk.web.internal.ubc.parser;

import com.calvilor.appdeliversdk.web.internal.ubc.bean.Metric;
import com.calvilor.appdeliversdk.web.internal.util.Logger;

import java.util.HashMap;

public class UBCProfile {
    private static final String TAG = UBCProfile.class.getSimpleName();
    private boolean enabled = true;
    private HashMap metrics = null;
    private int throughputThreshold = 1024;

    public UBCProfile() {
        this.metrics = new HashMap();
    }

    /**
     * A second metric with the same id replaces the first.
     */
    public void addMetric(final Metric metric) {
        this.metrics.put(metric.id, metric);
    }

    public synchronized void clear() {
        if (this.metrics != null) {
            this.metrics.clear();
        }
    }

    public void enable(final boolean b) {
        this.enabled = b;
    }

    /**
     * Returns 1000 for an id with no metric, and otherwise MaxItem capped at 1000. So a MaxItem of
     * 200 gives 200, and an unlimited Integer.MAX_VALUE gives 1000.
     */
    public synchronized int getCapacity(final long n) {
        final Metric metric = (Metric) this.metrics.get(n);
        if (metric == null) {
            Logger.d(UBCProfile.TAG, "metric is cleared.");
            return 1000;
        }
        int maxItem;
        if ((maxItem = metric.maxItem) > 1000) {
            maxItem = 1000;
        }
        Logger.d(UBCProfile.TAG, "capacity of id(" + n + ") is " + maxItem);
        return maxItem;
    }

    public HashMap getMetricsMap() {
        return this.metrics;
    }

    public int getThroughputThreshold() {
        return this.throughputThreshold;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setThroughputThreshold(final int throughputThreshold) {
        this.throughputThreshold = throughputThreshold;
    }
}
