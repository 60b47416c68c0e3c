/*
 * Stores metric payloads as rows of table mt through the DatabaseOperator singleton, where the
 * autoincrement _id gives insertion order, so lower ids are older. insert keeps each metric within
 * a row capacity by deleting its oldest rows before adding one; setCapacitys trims or removes rows
 * when one profile replaces another; getPurgetCount deletes the oldest rows until a byte threshold
 * has been freed. Reads return cursors from query, queryMetricList and getAll, which the caller
 * must close. writeData2UploadData frames one payload for upload. Because DatabaseOperator works
 * only through the handle that its open() caches, most methods here call open() first.
 */
package com.calvilor.appdeliversdk.web.internal.ubc.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calvilor.appdeliversdk.web.internal.ubc.bean.Metric;
import com.calvilor.appdeliversdk.web.internal.ubc.bean.UBCData;
import com.calvilor.appdeliversdk.web.internal.ubc.parser.UBCProfile;
import com.calvilor.appdeliversdk.web.internal.ubc.util.BytesUtil;
import com.calvilor.appdeliversdk.web.internal.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class StorageManager extends BaseStorage {

    private static final String TAG = StorageManager.class.getSimpleName();
    private static StorageManager instance = null;

    /**
     * 100 * 1024 = 102400 bytes.
     */
    public static final int READ_BLOCK_SIZE = 100 * 1024;

    private DatabaseOperator databaseOperator;

    private Context mContext;

    private StorageManager(Context context) {
        databaseOperator = DatabaseOperator.getInstance(context);
        mContext = context;

        Logger.d(TAG, " created");
    }

    /**
     * The context from the first call is kept; later calls return the existing instance whatever
     * context they pass.
     */
    public static StorageManager getInstance(Context context) {
        if (instance == null) {

            instance = new StorageManager(context);
        }

        return instance;
    }

    /**
     * @param metricId
     * @param timestamp
     * @param fileBytes
     * @param out: A stream open for writing the output
     * @throws IOException
     */
    public static boolean writeData2UploadData(long metricId, long timestamp, byte[] fileBytes, ByteArrayOutputStream out)
            throws IOException {

        out.write(BytesUtil.getUploadMetaInfo(metricId, fileBytes.length));// write metainfo to the output stream
        out.write(fileBytes);// write data to the output stream

        int n = fileBytes.length;
        Logger.d(TAG, "write " + n + " bytes");
        return (n != 0);
    }

    public int clear() {
        databaseOperator.open();
        // The where clause "1" matches every row, so the whole table is emptied and the number of
        // deleted rows is returned.
        int ret = databaseOperator.delete("mt", "1", null);
        databaseOperator.close();

        return ret;
    }

    /**
     * close
     * 
     * @return void
     */
    public void close() {
        databaseOperator.close();
    }

    /**
     * count
     * 
     * @param metricId negative stands for counting the number of ubc in the db
     * @return int
     */
    public int count(long metricId) {
        // A negative metricId counts every row in mt. Any exception is logged and the count stays
        // 0.
        Cursor c = null;
        int n = 0;
        try {
            databaseOperator.open();
            if (metricId < 0) {
                // metricId is invalid
                c = databaseOperator.rawQuery("select count(*) from mt");
            } else {
                c = databaseOperator.rawQuery("select count(*) from mt where m = " + metricId);
            }
            if (null != c) {
                c.moveToFirst();
                n = c.getInt(0);
            }
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            Logger.d(TAG, errorMsg);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            
            databaseOperator.close();
        }

        // For example, metric 0x1234 is logged as 0x00001234.
        Logger.d(TAG, String.format("metric 0x%08x has %d items in database", metricId, n));

        return n;
    }

    public boolean delete(long metricId) {
        Cursor c = null;
        boolean ret = false;
        try {
            // The metric's cursor is opened before the delete and closed in finally. This method
            // does not call open() itself, so the handle must already be open. It returns true
            // when at least one row was deleted.
            c = query(metricId);
            int n = databaseOperator.delete("mt", "m" + "=" + metricId, null);
            if (n > 0) {
                ret = true;
            }

        } catch (Exception e) {
            String errorMsg = e.getMessage();
            Logger.d(TAG, errorMsg);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return ret;
    }

    /**
     * deleteOneMetricItem: delete specific record with packageId in the _id column of the mt table
     * 
     * @param packageId key by db
     * @param isOpenDatabase
     * @return false: error when deleting true: deleted successfully
     */
    public boolean deleteOneMetricItem(long packageId, boolean isOpenDatabase) {
        // Pass isOpenDatabase false when the caller has already opened the database, as
        // getPurgetCount does inside its loop.
        boolean ret = false;

        if (isOpenDatabase) {
            databaseOperator.open();
        }
        int rows = databaseOperator.delete("mt", "_id" + "=" + packageId, null);
        if (rows > 0) {
            ret = true;
        }

        if (isOpenDatabase) {
            databaseOperator.close();
        }

        return ret;
    }

    /**
     * getAll
     * 
     * @return Cursor
     */
    public Cursor getAll() {
        Cursor cursor = databaseOperator.query("mt", new String[] {"_id", "m",
                "t", "d"}, null, null, null, null, null);

        return cursor;
    }

    /**
     * Only the map's keys are used. For each metric it walks the rows oldest first, deleting each
     * row and adding its blob length to one byte total shared by all metrics, and stops once that
     * total reaches destSizeThreshold. Because the loop body runs before the check, every later
     * metric that still has rows loses at least one. Example: with a threshold of 1000 and metric
     * A holding three rows of 400 bytes, the total goes 400, 800, 1200, so all three go. The
     * return value counts the metrics that were purged, not bytes.
     */
    public int getPurgetCount(HashMap<Long, ?> currentSizeMap, long destSizeThreshold) {

        if (currentSizeMap != null) {
            Iterator<Long> iter = currentSizeMap.keySet().iterator();
            long sizeBytes = 0;
            int metricN = 0;
            while (iter.hasNext()) {
                long metric = iter.next();
                int n = count(metric);
                if (n != 0) {
                    Cursor c = null;
                    try {
                        c = query(metric);
                        if (c != null && c.moveToFirst()) {
                            do {
                                byte[] data = c.getBlob(3);
                                if (null != data) {
                                    Logger.d(TAG, data.length + " bytes freed");
                                    sizeBytes += data.length;
                                }

                                // The _id is read as an int, and this row is deleted while the
                                // cursor is still moving over the same query.
                                deleteOneMetricItem(c.getInt(0), false);
                            } while (sizeBytes < destSizeThreshold && c.moveToNext());

                            Logger.d(TAG, "purge for " + String.format("0x%08x", metric));
                            metricN++;
                        }
                    } catch (Exception e) {
                        String errorMsg = e.getMessage();
                        Logger.d(TAG, errorMsg);
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
            }

            Logger.d(TAG, sizeBytes + " bytes freed on server side");
            return metricN;
        }
        return 0;
    }

    /**
     * getSize
     * 
     * @return long
     */
    public long getSize() {
        // This is the byte size of the database file on disk, or 0 when the file does not exist,
        // not the sum of the stored payloads.
        File f = mContext.getDatabasePath(BaseStorage.getDatabaseName());
        long n = 0;
        if (f.exists()) {
            n = f.length();
        }

        return n;
    }

    /**
     * Returns the new row's _id, or -1 if the insert fails. When the metric already holds capacity
     * rows or more, the oldest rows are deleted first so that, counting the new row, the metric
     * holds capacity rows.
     */
    public long insert(long metricId, long timestamp, byte[] data, int capacity) {

        int n = count(metricId);
        if (0 != n) {
            Logger.d(TAG, "metric " + String.format("0x%08x", metricId) + " num: " + n);
        }

        Logger.d(TAG, "destination capacity is " + capacity);
        long xid = -1;
        databaseOperator.open();
        if (n >= capacity) {

            /*
             *  if we have reached the capacity of specific metric, 
             *  we have to delete the oldest ubc to save the new one
             */
            Logger.d(TAG, "start to delete old items...");
            Cursor c = null, d = null;
            try {
                c = queryOrdered(metricId, "DESC");// query with db _id ordered by DESC;
                // The cursor c only confirms that the metric has rows; the cutoff comes from the
                // second query.
                if (c != null && c.moveToLast()) {// move cursor pointing to last.
                    // Example: with capacity 3 and ids 10 to 13, limit 2 returns 13 and 12, the
                    // last of those is 12, and deleting ids below 12 leaves 12 and 13 before the
                    // new row is added.
                    d = databaseOperator.rawQuery("select _id from mt where m = " + metricId + " order by _id desc limit "
                            + (capacity - 1));

                    if (d != null) {
                        if (d.moveToLast()) {
                            int xi = d.getInt(0);
                            databaseOperator.delete("mt", "_id" + "<" + xi + " AND m = " + metricId, null);
                        } else {
                            // Reached when limit capacity - 1 returns no rows, for example when
                            // capacity is 1; every row of the metric is then deleted.
                            databaseOperator.delete("mt", "m = ?", new String[] { String.valueOf(metricId) });
                        }
                    }
                }
            } catch (Exception e) {
                String errorMsg = e.getMessage();
                Logger.d(TAG, errorMsg);
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                if (d != null && !d.isClosed()) {
                    d.close();
                }
            }
        }

        ContentValues cv = new ContentValues();
        cv.put("m", metricId);
        cv.put("t", timestamp);
        cv.put("d", data);
        xid = databaseOperator.insert("mt", null, cv);
        databaseOperator.close();

        return xid;
    }

    /**
     * Synchronized on this manager, so calls through this method do not interleave their count,
     * evict and insert steps. The logged text decodes the payload with the platform's default
     * charset.
     */
    public synchronized void insertMetricData(UBCData ubcData, long now, int destCapacity) {
        if (null == ubcData) {
            Logger.e(TAG, "data is empty");
        } else {
            if (insert(ubcData.mMetricId, now, ubcData.mData, destCapacity) == -1) {
                Logger.e(TAG, "insert data to db failed!!!!");
            } else {
                Logger.d(TAG, "inserted " + new String(ubcData.mData));
            }
        }
    }

    /**
     * Returns this so that calls can be chained after opening.
     */
    public StorageManager open() {
        databaseOperator.open();
        return this;
    }

    public Cursor query(long metricId) {
        return queryOrdered(metricId, "ASC");
    }

    /**
     * order is upper-cased and added to the SQL; ASC returns the oldest rows first, DESC the
     * newest first.
     */
    private Cursor queryOrdered(long metricId, String order) {
        return databaseOperator.query("mt", new String[] {"_id", "m", "t",
                "d"}, "m" + "=" + metricId, null, null, null, "_id" + " "
                + order.toUpperCase());
    }

    // queries the items of the given metrics; falls back to all items when none match
    public Cursor queryMetricList(ArrayList<Long> metricList) {
        Cursor cursor = null;
        if (metricList == null || metricList.size() == 0) {
            Logger.d(TAG, "In queryMetricList(), query all items in DB.");
            cursor = getAll();
            return cursor;
        } else {
            Logger.d(TAG, "In queryMetricList(), metricId list is not null.");
        }

        // Example: ids [5, 7] produce "select * from mt where m IN ( 5, 7 )  order by _id ASC".
        StringBuilder strBuf = new StringBuilder(" IN ( ");
        final int size = metricList.size();
        for (int i = 0; i < size; i++) {
            strBuf.append(metricList.get(i).longValue());
            if (i < (size - 1)) {
                strBuf.append(", ");
            }
        }
        strBuf.append(" ) ");

        cursor = databaseOperator.rawQuery("select * from mt where m"
                + strBuf + " order by _id ASC ");

        // With the fallback, the caller may receive rows of other metrics, so it must check the m
        // column if it needs only the requested ones.
        if (cursor == null || (cursor.getCount() == 0)) {
            Logger.d(TAG, "In queryMetricList(), No this particular metric items, so query all items in DB.");
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            cursor = getAll();
        }
        return cursor;
    }

    /**
     * Metrics present in both profiles are trimmed to the maxItem of their entry in newProfile.
     * Metrics absent from newProfile lose all their stored rows.
     */
    public void setCapacitys(UBCProfile oldProfile, UBCProfile newProfile) {
        if (oldProfile == null || newProfile == null) {
            Logger.d(TAG, "setCapacitys parameter is null");
            return;
        }

        ArrayList<Metric> metricSizeList = new ArrayList<Metric>();
        ArrayList<Long> unUsedMetricIdList = new ArrayList<Long>();
        Iterator<Long> iter = oldProfile.getMetricsMap().keySet().iterator();

        while (iter.hasNext()) {
            long metricId = iter.next();
            if (newProfile.getMetricsMap().containsKey(metricId)) {
                metricSizeList.add((Metric) newProfile.getMetricsMap().get(metricId));
            } else {
                // metrics missing from the new profile have their stored items removed
                unUsedMetricIdList.add(metricId);
            }
        }

        databaseOperator.open();
        Iterator<Metric> iterm = metricSizeList.iterator();
        while (iterm.hasNext()) {
            Metric metric = iterm.next();
            long metricId = metric.id;
            int newCapacity = metric.maxItem;
            int oldCount = count(metricId);
            if (oldCount > newCapacity) {// the old size is bigger than the new capacity
                Cursor c = null, d = null;
                try {
                    c = queryOrdered(metricId, "DESC");// query with db _id ordered by DESC;
                    if (c != null && c.moveToLast()) {
                        Logger.d(TAG, "try to shrink the capacity");
                        // This keeps the newest newCapacity rows. Example: with maxItem 2 and ids
                        // 5 to 8, the query returns 8 and 7, and deleting ids below 7 keeps 7 and
                        // 8. With a capacity of 0 the query is empty and nothing is deleted.
                        d = databaseOperator.rawQuery("select _id from mt where m = " + metricId
                                + " order by _id desc limit " + newCapacity);

                        if (d != null) {
                            if (d.moveToLast()) {
                                int xi = d.getInt(0);
                                databaseOperator.delete("mt", "_id" + "<" + xi + " AND m = " + metricId, null);
                                // delete data items of this metric with id<xi
                            }
                        }

                        Logger.d(TAG, "change capacity:" + String.format("0x%08x", metric.id));
                    }
                } catch (Exception e) {
                    String errorMsg = e.getMessage();
                    Logger.d(TAG, errorMsg);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                    if (d != null) {
                        d.close();
                    }
                }
            }

        }

        final int unUsedMetricIdListSize = unUsedMetricIdList.size();
        for (int i = 0; i < unUsedMetricIdListSize; i++) {
            final long unUsedMetricId = unUsedMetricIdList.get(i);
            Logger.d(TAG, "remove metric data for (" + String.format("0x%08x", unUsedMetricId) + ")");
            // delete returns false when the metric had no rows; that result is not used here.
            delete(unUsedMetricId);
        }

        databaseOperator.close();
    }
}
