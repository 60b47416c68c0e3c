/*
 * Exposes the extract_image table from ExtractedDbHelper as a content provider under authority
 * ddbootanimate. Code 1 addresses the whole table and code 2 a single row whose numeric id ends
 * the path. The matched operations open the database through the helper created in onCreate and
 * switch on the matched code. For single-row URIs the id becomes an _id clause, joined by AND to
 * any caller selection. URIs that match no handled code fall through and leave null or 0 as the
 * result.
 */
package com.calvilor.bootanimation.persistence;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ExtractedImageProvider extends ContentProvider{

	private ExtractedDbHelper dbHelper;
    /**
     * NO_MATCH makes match() return -1 for any URI not registered below, and no switch in this
     * class has a case for -1.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static{
    	uriMatcher.addURI("ddbootanimate", "extract_image", 1);
    	// # matches only a numeric segment: extract_image/12 gives code 2, while extract_image/abc
    	// gives -1.
    	uriMatcher.addURI("ddbootanimate", "extract_image/#", 2);
    }
    
    /**
     * The uri is never matched, so every row goes into extract_image. The returned count is the
     * array length, so rows that insert rejects with -1 are still counted.
     */
    @Override
	public int bulkInsert(Uri uri, ContentValues[] values)
    {	
		//** 使用事务优化批量插入操作  **//
		SQLiteDatabase db = dbHelper.getWritableDatabase();//获取数据库对象
		db.beginTransaction(); //手动设置开始事务  
		try {
			// An exception thrown inside this loop skips setTransactionSuccessful, so
			// endTransaction rolls back the rows already inserted in this call.
			for (ContentValues cv : values) //循环插入表记录
			{
				db.insert("extract_image",null,cv); //执行单个记录插入操作  
			}
			db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交  
		} finally {
			db.endTransaction(); //处理完成
		}
		//** 使用事务优化批量插入操作  **//
		return values.length;
	
	}
    
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int delNum = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase(); //获取数据库对象
		switch(uriMatcher.match(uri)) //匹配URI,并执行删除
		{
		case 1:
			delNum = db.delete("extract_image", selection, selectionArgs); //删除所有图片
			break;
		case 2: //删除指定id的图片
			long id = ContentUris.parseId(uri); //获取id值
			// Example: extract_image/7 with selection name=? gives the clause name=? and _id=7;
			// selectionArgs still bind only the caller's own placeholders.
			String where = "_id=" + id; //组句删除条件语句
			if(selection != null&& !"".equals(selection)) {
				where = selection + " and " + where;
			}
			delNum = db.delete("extract_image", where, selectionArgs);
			break;
		}
		return delNum;
	}

	/**
	 * Returns the directory MIME type for the table URI and the item type for an id URI; any other
	 * URI gets null.
	 */
	@Override
	public String getType(Uri uri) {
		String type = null;
		switch(uriMatcher.match(uri))
		{
		case 1:
			type = "vnd.android.cursor.dir/vnd.baidu.image";
			break;
		case 2:
			type = "vnd.android.cursor.item/vnd.baidu.image";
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
			// SQLiteDatabase.insert returns the new rowid, or -1 when the row is rejected; in that
			// case the returned Uri ends in -1. An id URI (code 2) falls to default and gets null.
			long rowId = db.insert("extract_image", null, values); //执行插入操作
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
		dbHelper = new ExtractedDbHelper(this.getContext(),"extract_image.db");
		// Returning true marks the provider as loaded; the helper opens or creates the database
		// file only on its first getWritableDatabase call.
		return true;
	}
    
 	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = null;
		// Reads also use the writable handle, which may create or upgrade the database on first
		// use.
		SQLiteDatabase db = dbHelper.getWritableDatabase(); //获取数据库对象
		switch(uriMatcher.match(uri)) //匹配URI，并查询记录
		{
		case 1: //**查询所有记录
			cursor = db.query("extract_image", projection, selection, selectionArgs, 
					null, null, sortOrder);
			break;
		case 2: //**查询指定id记录
			long id = ContentUris.parseId(uri); //解析出记录id值
			// The leading space is harmless in SQL. Example: extract_image/3 with no selection
			// queries with the clause _id=3.
			String where = " _id=" + id; //组句查找条件
			if(selection != null& !"".equals(selection))
				where = selection + " and " + where;
			cursor = db.query("extract_image", projection, where, selectionArgs, 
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
		// Same clause building as delete: code 1 passes the caller selection through, and code 2
		// narrows it to the id in the path. Unmatched URIs update nothing and return 0.
		switch(uriMatcher.match(uri))
		{
		case 1:
			updataNum = db.update("extract_image", values, selection, selectionArgs);
			break;
		case 2:
			long id = ContentUris.parseId(uri);//解析出id
			String where = "_id=" + id;
			if(selection != null&& !"".equals(selection))
				where = selection + " and " + where;
			updataNum = db.update("extract_image", values,where,selectionArgs);
			break;
		}
		return updataNum;
	}
	
	
}
