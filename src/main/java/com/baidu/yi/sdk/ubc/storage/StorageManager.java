package com.baidu.yi.sdk.ubc.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.yi.sdk.ubc.bean.Metric;
import com.baidu.yi.sdk.ubc.bean.UBCData;
import com.baidu.yi.sdk.ubc.parser.UBCProfile;
import com.baidu.yi.sdk.ubc.util.BytesUtil;
import com.baidu.yi.sdk.ubc.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * This class is design to perform data operation storaged in sqlite.
 * @category database
 *
 */
public class StorageManager extends BaseStorage{
	public static final int READ_BLOCK_SIZE = 100*1024;
	private final static String TAG = StorageManager.class.getSimpleName();

	private static StorageManager instance = null;

	private DatabaseOperator mDBOperator;
	private Context mContext;

	/**
	 * This is single-pattern class so should get the instance
	 * with quering getInstance() first.
	 */
	private StorageManager(Context context){
		mDBOperator = DatabaseOperator.getInstance(context);
		mContext = context;
		Logger.d(TAG, " created");
	}

	/**
	 * @return instance of this instant object
	 * @category util
	 */
	public static StorageManager getInstance(Context context){
		if (instance == null){
			instance = new StorageManager(context);
		}
		return instance;
	}

	/**
	 * Obtian the required data from mt table inside u.db database file
	 * @param metricId metric id to which the returned records related
	 * @param direction sort order of _id, "ASC" or "DESC"
	 * @return	requirement are satisfied otherwise return null
	 * @category query
	 */
	private Cursor query(long metricId, String direction){
		// metricId and direction are concatenated into the SQL, so direction must be "ASC" or
		// "DESC".
		Cursor cursor = mDBOperator.query("mt",
				new String[]{"_id", "m", "t", "d"},
				"m="+metricId,
				null, null, null, "_id"+" "+direction.toUpperCase());

		return cursor;
	}


	/**
	 * This method writes the upload meta info for the metric id and size,
	 * followed by the metric data, into the output stream.
	 * @param metricId This is the tag through which the upper server knows which kind of data is uploaded
	 * @param timestamp	timestamp
	 * @param buffer The contents of metric
	 * @param out Output stream for uploaded data
	 * @return success (true) or failed (false)
	 * @throws IOException
	 * @category file
	 */
	public static boolean writeData2UploadData(long metricId, long timestamp, byte[] buffer, ByteArrayOutputStream out) throws IOException{
		int totalBytes = 0;

		out.write(BytesUtil.getUploadMetaInfo(metricId, buffer.length));
		out.write(buffer); totalBytes+=buffer.length;
		Logger.d(TAG, "write "+totalBytes+" bytes");

		return (totalBytes==0)?false:true;
	}

	/**
	 * Delete all data in the table, but not remove table header.
	 * @return the amount of deleted records
	 * @category update
	 */
	public int clear(){
		mDBOperator.open();
		// The where clause "1" matches every row, so the returned count is the whole table.
		int count = mDBOperator.delete("mt", "1", null);
		mDBOperator.close();
		return count;
	}

	public void close(){
		mDBOperator.close();
	}

	/**
	 * Get the current amount of items in mt table.
	 * @param metricId metric to count, or a negative value to count all items
	 * @return Return 0 if something goes wrong, otherwise return the result >= 0
	 * @category query
	 */
	public int count(long metricId){
		int ret = 0;
		Cursor cursor = null;
		try {
			mDBOperator.open();
			if (metricId < 0){
				cursor = mDBOperator.rawQuery("select count(*) from "+"mt");
			}else{
				cursor = mDBOperator.rawQuery("select count(*) from "+"mt"+" where m = "+metricId);
			}
			if (cursor != null){
				cursor.moveToFirst();
				ret =  cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger.d(TAG, e.getMessage());
		} finally{
			if (cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			mDBOperator.close();
		}
		Logger.d(TAG, String.format("metric 0x%08x has %d items in database", metricId, ret));
		return ret;
	}

	/**
	 * Deletes all items of a given metric.
	 * @param metricId the metric whose items are deleted
	 * @return True if deleted successfully.
	 * @category deletion
	 */
	public boolean delete(long metricId) {
		boolean ret = false;
		Cursor cursor = null;
		try {
			cursor = query(metricId);
			ret = (mDBOperator.delete("mt", "m"+"="+metricId, null) > 0)?true:false;
		} catch (Exception e) {
			Logger.d(TAG, e.getMessage());
		} finally{
			if (cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * Deletes a metric item in the metric table in u.db.
	 * @param recordId id used for indexing a metric item
	 * @param needOpen flag for deciding we need to open/close the db
	 * @category deletion
	 */
	public boolean deleteOneMetricItem(long recordId, boolean needOpen){
		if (needOpen){
			mDBOperator.open();
		}
		boolean ret = (mDBOperator.delete("mt", "_id" + "=" + recordId, null) > 0)?true:false;
		if (needOpen){
			mDBOperator.close();
		}

		return ret;
	}

	/**
	 * Obtain the all data in table.
	 * @return query to the source
	 * @category query
	 */
	public Cursor getAll(){
		return mDBOperator.query("mt", new String[]{"_id", "m", "t", "d"}, null, null, null, null, null);
	}

	/**
	 * Deletes the oldest items of the given metrics until at least
	 * spaceMax bytes of data have been freed.
	 * @return the number of metrics purged
	 */
	public int getPurgetCount(HashMap<Long, ?> metricMap, long spaceMax) {
		if (metricMap != null){
			Set<Long> keys = metricMap.keySet();
			long thrownBytes = 0;
			int ret = 0;
			for (Long key : keys){
				if (count(key) == 0){
					continue;
				}

				Cursor cursor = null;
				try {
					cursor = query(key);
					if (cursor != null && cursor.moveToFirst()){
						do {
							byte[] buff = cursor.getBlob(3);
							if (buff != null){
								Logger.d(TAG, buff.length+" bytes freed");
								thrownBytes += buff.length;
							}
							// The database is already open through count(), so no reopen is
							// requested.
							deleteOneMetricItem(cursor.getInt(0), false);

							if (thrownBytes >= spaceMax){
								break;
							}
						} while (cursor.moveToNext());

						Logger.d(TAG, "purge for "+ String.format("0x%08x", key));
						ret++;
					}
				} catch (Exception e) {
					Logger.d(TAG, e.getMessage());
				} finally{
					if (cursor != null){
						cursor.close();
					}
				}
				if (thrownBytes >= spaceMax){
					break;
				}
			}
			Logger.d(TAG, thrownBytes+" bytes freed on server side");

			return ret;
		}else{
			return 0;
		}
	}

	/**
	 * Obtain the size of the database file.
	 * @return size of database file
	 * @category update
	 */
	public long getSize(){
		// Measures only the main database file, and returns 0 when it does not exist yet.
		File file = mContext.getDatabasePath(DatabaseHelper.DB_NAME);
		return (file.exists())?file.length():0;
	}

	/**
	 * Trims the metric so that, after this insert, it keeps at most destination rows, dropping the
	 * oldest first. Returns the new row id, or -1.
	 */
	public long insert(long metricId, long timestamp, byte[] buffer, int destination) {
		long ret = -1;

		// check whether current database is overcapacity
		int currentCount = count(metricId);
		if (currentCount!=0)Logger.d(TAG, "metric "+ String.format("0x%08x", metricId) + " num: "+currentCount);
		Logger.d(TAG, "destination capacity is "+ destination);
		mDBOperator.open();
		if (currentCount >= destination){
			Logger.d(TAG, "start to delete old items...");
			Cursor pa1 = null;
			Cursor pa2 = null;
			try {
				// FIFO, 第一步取最新一个id, 第二步取最旧的(capacity-1), 第三步将这个旧的id
				// 以外的都删除(也即是小于该id的)
				pa1 = query(metricId, "DESC");
				// pa1 only confirms that the metric has rows. Example: destination 5 with ids
				// 1..8. The newest 4 are 8,7,6,5; the last of those is 5, so deleting _id<5 leaves
				// four rows, and the insert makes five.
				if (pa1!=null && pa1.moveToLast()){
					pa2 = mDBOperator.rawQuery("select _id from " +
							"mt" + " where m = " + metricId +
							" order by _id desc limit "+ (destination-1));
					if (pa2!=null && pa2.moveToLast()){
						int id = pa2.getInt(0);
						mDBOperator.delete("mt", "_id"+"<"+id + " AND m = "+metricId, null);
					} else if (destination == 1){
						mDBOperator.delete("mt", "m = ?", new String[]{String.valueOf(metricId)});
					}
				}
			} catch (Exception e) {
				Logger.d(TAG, e.getMessage());
			} finally{
				if (pa1 != null && !pa1.isClosed()){
					pa1.close();
				}
				if (pa2 != null && !pa2.isClosed()){
					pa2.close();
				}
			}
		}

		ContentValues values = new ContentValues();
		values.put("m", metricId);
		values.put("t", timestamp);
		values.put("d", buffer);
		ret = mDBOperator. insert("mt", null, values);
		mDBOperator.close();

		return ret;
	}

	/**
	 * Store the event records directly into database in static mode according
	 * to the capacity setting
	 * @param data The metric record contents
	 * @param timestamp timestamp of the record
	 * @param destination Maximum storage
	 * @category database
	 */
	public synchronized void insertMetricData(UBCData data,
			long timestamp, int destination){
		if (data == null){
			Logger.e(TAG, "data is empty");
		}else{
			if (insert(data.mMetricId, timestamp, data.mData, destination) == -1){
				// this should not be happened, means the insert has failure during processing.
				Logger.e(TAG, "insert data to db failed!!!!");
			}else{
				Logger.d(TAG, "inserted "+new String(data.mData));
			}
		}
	}

	public StorageManager open(){
		mDBOperator.open();
		return this;
	}

	public Cursor query(long metricId){
		return query(metricId, "ASC");
	}

	/**
	 * Example: [3,7] gives "m IN ( 3, 7 )". When the list is empty or nothing matches, every row
	 * is returned instead, so a miss looks like a full result.
	 */
	public Cursor queryMetricList(ArrayList<Long> list){
		Cursor ret = null;

		if (list == null || list.size() == 0){
			Logger.d(TAG, "In queryMetricList(), query all items in DB.");
			ret = getAll();
		}else{
			Logger.d(TAG, "In queryMetricList(), metricId list is not null.");
			StringBuilder condition = new StringBuilder(" IN ");
			condition.append(" ( ");
			for (int i = 0; i < list.size(); i++){
				condition.append((Long)list.get(i));
				if (i < list.size()-1){condition.append(", ");}
			}
			condition.append(" ) ");

			ret = mDBOperator.rawQuery("select * from "+"mt" +" where "+"m"+condition+" order by _id ASC ");

			if (ret == null || ret.getCount() == 0){
				Logger.d(TAG, "In queryMetricList(), No this particular metric items, so query all items in DB.");
				if (ret != null)ret.close();
				ret = getAll();
			}
		}
		return ret;
	}

	/**
	 * Metrics present in both profiles are trimmed to the new profile's maxItem. Metrics present
	 * only in old have all their rows deleted.
	 */
	public void setCapacitys(UBCProfile old, UBCProfile current){
		if (old != null && current != null){
			ArrayList<Metric> mList = new ArrayList<Metric>();
			ArrayList<Long> rList = new ArrayList<Long>();
			Set<Long> keys = old.getMetricsMap().keySet();
			for (long key : keys){
				if (current.getMetricsMap().containsKey(key)){
					mList.add((Metric)current.getMetricsMap().get(key));
				}else{
					rList.add(key);
				}
			}

			mDBOperator.open();
			// shrink the capacity of metrics that are kept
			for (Metric m : mList){
				long id = m.id;
				int capacity = m.maxItem;

				// count() calls close(), which does nothing, so the database opened above stays
				// open.
				if (count(id) > capacity){
					Cursor pa1 = null;
					Cursor pa2 = null;
					try {
						pa1 = query(id, "DESC");
						if (pa1!=null && pa1.moveToLast()){
							Logger.d(TAG, "try to shrink the capacity");
							pa2 = mDBOperator.rawQuery("select _id from " +
									"mt" + " where m = " + id +
									" order by _id desc limit "+ capacity);
							if (pa2!=null && pa2.moveToLast()){
								int maxId = pa2.getInt(0);
								mDBOperator.delete("mt", "_id"+"<"+maxId + " AND m = "+id, null);
							}
							Logger.d(TAG, "change capacity:"+String.format("0x%08x", m.id));
						}
					} catch (Exception e) {
						Logger.d(TAG, e.getMessage());
					} finally{
						if (pa1 != null){
							pa1.close();
						}
						if (pa2 != null){
							pa2.close();
						}
					}

				}
			}

			// 删除
			for (int i = 0; i < rList.size(); i++){
				long metricId = rList.get(i);
				Logger.d(TAG, "remove metric data for ("+ String.format("0x%08x", metricId)
						+ ")");
				delete(metricId);
			}

			mDBOperator.close();
		}else{
			Logger.d(TAG, "setCapacitys parameter is null");
		}
	}
}
