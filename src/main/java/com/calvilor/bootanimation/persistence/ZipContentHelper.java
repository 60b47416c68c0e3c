/*
 * Exposes the zip_image table from ZipDbHelper as a content provider under authority
 * ddbootanimatezip. Code 1 addresses the whole table and code 2 one row by its numeric id. Each
 * operation gets the database from the helper built in onCreate. For id URIs it ANDs an _id clause
 * onto the caller's selection. Changes are announced to observers on the URI the caller passed, so
 * cursors registered on that URI can reload.
 */
package com.calvilor.bootanimation.persistence;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ZipContentHelper extends ContentProvider{

	private ZipDbHelper dbHelper;
    /**
     * Unregistered URIs match as -1, which every switch sends to default or past its cases.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static{
    	uriMatcher.addURI("ddbootanimatezip", "zip_image", 1);
    	// Only a numeric last segment gives code 2; for example zip_image/5 gives code 2, while
    	// zip_image/x does not match.
    	uriMatcher.addURI("ddbootanimatezip", "zip_image/#", 2);
    }
    
    /**
     * The uri is not matched, so rows always go to zip_image. The returned count is the array
     * length even if some inserts return -1. Observers are notified once, after the transaction
     * ends.
     */
    @Override
	public int bulkInsert(Uri uri, ContentValues[] values)
    {	
		//** 使用事务优化批量插入操作  **//
		SQLiteDatabase db = dbHelper.getWritableDatabase();//获取数据库对象
		db.beginTransaction(); //手动设置开始事务  
		try {
			// An exception thrown here skips setTransactionSuccessful, and endTransaction then
			// rolls back every row of this batch; the notification below is not reached either.
			for (ContentValues cv : values) //循环插入表记录
			{
				db.insert("zip_image",null,cv); //执行单个记录插入操作  
			}
			db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交  
		} finally {
			db.endTransaction(); //处理完成
		}
		//** 使用事务优化批量插入操作  **//
		getContext().getContentResolver().notifyChange(uri,null);
		return values.length;
	
	}
    
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs){
		int delNum = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase(); //获取数据库对象
		switch(uriMatcher.match(uri)) //匹配URI,并执行删除
		{
		case 1:
			delNum = db.delete("zip_image", selection, selectionArgs); //删除所有图片
			break;
		case 2: //删除指定id的图片
			long id = ContentUris.parseId(uri); //获取id值
			// Example: zip_image/4 with selection _video_duration>? gives the clause
			// _video_duration>? and _id=4.
			String where = "_id=" + id; //组句删除条件语句
			if(selection != null&& !"".equals(selection)) {
				where = selection + " and " + where;
			}
			delNum = db.delete("zip_image", where, selectionArgs);
			break;
		default:
			break;
		}
		// The notification goes out even when nothing was deleted or the URI did not match.
		getContext().getContentResolver().notifyChange(uri,null);
		return delNum;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		switch(uriMatcher.match(uri))
		{
		case 1:
			type = "vnd.android.cursor.dir/vnd.baidu.zip";
			break;
		case 2:
			type = "vnd.android.cursor.item/vnd.baidu.zip";
			break;
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		Uri insertUri = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase(); //获取数据库对象
		switch(uriMatcher.match(uri)) //匹配URI,并执行插入操作
		{
		case 1:
			// The returned rowid is -1 if a NOT NULL column is missing, which gives a Uri ending
			// in -1. Id URIs fall to default, return null and send no notification.
			long rowId = db.insert("zip_image", null, values); //执行插入操作
			insertUri = ContentUris.withAppendedId(uri, rowId); //返回新记录对应的Uri
			getContext().getContentResolver().notifyChange(uri,null);//通知观察者数据已变化
			break;
		default:
			break;
		}
		return insertUri;
	}
	
	//创建ContentProvider时被调用此方法
	@Override
	public boolean onCreate() {
		/** 获取数据库代理对象 */
		dbHelper = new ZipDbHelper(this.getContext(),"zip_image.db");
		// Returning true reports a successful load; the database file itself is opened lazily by
		// the helper.
		return true;
	}
    
 	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = null;
		// The writable handle is used for reads as well, and it may run onCreate or onUpgrade on
		// first access.
		SQLiteDatabase db = dbHelper.getWritableDatabase(); //获取数据库对象
		switch(uriMatcher.match(uri)) //匹配URI，并查询记录
		{
		case 1: //**查询所有记录
			cursor = db.query("zip_image", projection, selection, selectionArgs, 
					null, null, sortOrder);
			break;
		case 2: //**查询指定id记录
			long id = ContentUris.parseId(uri); //解析出记录id值
			// Example: zip_image/9 with an empty selection queries with _id=9 alone.
			String where = " _id=" + id; //组句查找条件
			if(selection != null& !"".equals(selection))
				where = selection + " and " + where;
			cursor = db.query("zip_image", projection, where, selectionArgs, 
					null, null, sortOrder);
			break;
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) 
	{
		int updataNum = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase(); //获取数据库对象
		switch(uriMatcher.match(uri))
		{
		case 1:
			updataNum = db.update("zip_image", values, selection, selectionArgs);
			break;
		case 2:
			long id = ContentUris.parseId(uri);//解析出id
			String where = "_id=" + id;
			if(selection != null&& !"".equals(selection))
				where = selection + " and " + where;
			updataNum = db.update("zip_image", values,where,selectionArgs);
			break;
		}
		// As in delete, observers are notified whether or not any row changed.
		getContext().getContentResolver().notifyChange(uri,null);
		return updataNum;
	}
	
	
}
