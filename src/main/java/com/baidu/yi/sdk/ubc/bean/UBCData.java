package com.baidu.yi.sdk.ubc.bean;

import android.content.Intent;

import com.baidu.yi.sdk.ubc.util.UBCConstants.ExtraName;

/**
 * One submitted metric record, as UBCStatistic.submit puts it into the service intent.
 */
public class UBCData {

    public long mMetricId;
    public byte[] mData;

    public UBCData(Intent intent) {
        // The id is put as a long, so it is read back as one.
        mMetricId = intent.getLongExtra(ExtraName.METRIC_ID, -1);
        mData = intent.getByteArrayExtra(ExtraName.METRIC_DATA);
    }
}
