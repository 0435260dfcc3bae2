/*
 * Keeps download entries, each with id, date, byteSize, picSize, img and a downloaded flag, as
 * text columns in its own SQLite database file, separate from the categories adapter. A caller
 * builds it, calls open() before any data method because they all use the db field that open()
 * sets, and calls close() when done. bantchDownloads inserts only when findDownload finds no row
 * with the same numeric id. updateDownloadStatus marks rows with a matching id,
 * findAllChildDownloads reads every row in key order, and closeDownload deletes every row.
 */
package com.renlera.wuliaotu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlera.wuliaotu.bean.DownloadBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载数据类
 */
public class DataBaseAdapter2 {

	private SQLiteDatabase db;
	/**
	 * Autoincrement key of each row; findDownload returns its values and closeDownload deletes by
	 * it.
	 */
	public static final String RECORD_ID = "_id2";

	public interface DownloadColumns {
		public static final String ID = "id";
		public static final String DATE = "date";
		public static final String BYTESIZE = "byteSize";
		public static final String PICSIZE = "picSize";
		public static final String IMG = "img";
		public static final String DOWNLOADED = "downloaded";

	}

	private static final String DATABASE_NAME = "wuliaotu2.db";
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_NAME_DOWNLOAD = "t_downloads";
	public static final String CREATE_SQL_DOWNLOAD = "create table "
			+ TABLE_NAME_DOWNLOAD + " (" + RECORD_ID
			+ " integer primary key autoincrement," + DownloadColumns.ID
			+ " text, " + DownloadColumns.DATE + " text, "
			+ DownloadColumns.BYTESIZE + " text, "
			+ DownloadColumns.PICSIZE + " text, "
			+ DownloadColumns.IMG + " text, "
			+ DownloadColumns.DOWNLOADED + " text );";


	/**
	 * This order fixes the cursor indexes used when reading, from 0 for _id2 to 6 for downloaded.
	 */
	public static final String[] PROJECTION_DOWNLOADS = new String[] {
			RECORD_ID, DownloadColumns.ID, DownloadColumns.DATE,
			DownloadColumns.BYTESIZE, DownloadColumns.PICSIZE,
			DownloadColumns.IMG, DownloadColumns.DOWNLOADED };


	private ReaderDbOpenHelper dbOpenHelper;

	private class ReaderDbOpenHelper extends SQLiteOpenHelper {
		public ReaderDbOpenHelper(Context _context, String _name,
								  SQLiteDatabase.CursorFactory _factory, int _version) {
			super(_context, _name, _factory, _version);
		}

		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(CREATE_SQL_DOWNLOAD);
		}

		public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
							  int _newVersion) {

		}

	}

	public DataBaseAdapter2(Context _context) {
		dbOpenHelper = new ReaderDbOpenHelper(_context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	public void open() {
		db = dbOpenHelper.getWritableDatabase();
	}

	public void close() {
		if (db != null) {
			db.close();
		}
		if (dbOpenHelper != null) {
			dbOpenHelper.close();
		}
	}

	/**
	 * Synchronized on this adapter, so the existence check and the insert for one bean are not
	 * interleaved with another insert or update through it.
	 */
	public synchronized void bantchDownloads(DownloadBean downloadBean) {
		// 查询表中是否已经存在相关记录
		ArrayList<String> existsItem = findDownload(downloadBean);

		// An existing row with the same id is left untouched, including its downloaded flag.
		if (null != existsItem && existsItem.size() > 0) {

		} else {
			try {
				db.beginTransaction();
				String sql_insert = "insert into "
						+ TABLE_NAME_DOWNLOAD
						+ " (" + DownloadColumns.ID + ", "
						+ DownloadColumns.DATE + ", "
						+ DownloadColumns.BYTESIZE + ", "
						+ DownloadColumns.PICSIZE + ", "
						+ DownloadColumns.IMG + ", "
						+ DownloadColumns.DOWNLOADED +")" +
						" values(?,?,?,?,?,?)";
				db.execSQL(sql_insert, new Object[] {
						downloadBean.getId(),
						downloadBean.getDate(),
						downloadBean.getByteSize(),
						downloadBean.getPicSize(),
						downloadBean.getImg(),
						downloadBean.getDownloaded()});
				// Without this call, endTransaction in the finally block rolls the insert back,
				// which is what happens if execSQL throws.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 查找是否存在此记录
	 */
	public ArrayList<String> findDownload(DownloadBean downloadBean) {

		Cursor cc = db.query(TABLE_NAME_DOWNLOAD, PROJECTION_DOWNLOADS,
				null, null, null, null, RECORD_ID);
		ArrayList<String> existsIds = new ArrayList<String>();
		while (cc.moveToNext()) {

			// Both ids are parsed as integers, so "12" and "012" count as the same record, and a
			// non-numeric id throws NumberFormatException.
			if (Integer.parseInt(String.valueOf(downloadBean.getId()))
					== Integer.parseInt(cc.getString(1))) {
				existsIds.add(cc.getString(0));
			}
		}
		cc.close();
		return existsIds;
	}

	public List<DownloadBean> findAllChildDownloads() {
		List<DownloadBean> childs = new ArrayList<DownloadBean>();
		Cursor cc = db.query(TABLE_NAME_DOWNLOAD, PROJECTION_DOWNLOADS,
				null, null, null, null, RECORD_ID);

		while (cc.moveToNext()) {
			DownloadBean downloadBean = new DownloadBean();
			// Every field is copied back as a string without parsing, so null columns pass through
			// as null.
			downloadBean.setId(cc.getString(1));
			downloadBean.setDate(cc.getString(2));
			downloadBean.setByteSize(cc.getString(3));
			downloadBean.setPicSize(cc.getString(4));
			downloadBean.setImg(cc.getString(5));
			downloadBean.setDownloaded(cc.getString(6));
			childs.add(downloadBean);
		}
		cc.close();
		return childs;
	}


	/**
	 * 标记为已下载
	 */
	public synchronized void updateDownloadStatus(DownloadBean downloadBean) {
		ContentValues cv = new ContentValues();
		// Always writes "1" whatever the bean's own downloaded value is. Rows are matched on the
		// id column as text, not numerically.
		cv.put(DownloadColumns.DOWNLOADED,"1");
		db.update(TABLE_NAME_DOWNLOAD, cv,
				DownloadColumns.ID + "=?",
				new String[] { downloadBean.getId().toString() });
	}
	/**
	 * 清空数据库
	 */
	public void closeDownload() {
		// Deletes each row found by a full query. The table and its autoincrement counter remain.
		Cursor cc = db.query(TABLE_NAME_DOWNLOAD, PROJECTION_DOWNLOADS,
				null, null, null, null, RECORD_ID);
		while (cc.moveToNext()) {
			String _id = cc.getString(0);
			db.delete(TABLE_NAME_DOWNLOAD, RECORD_ID + "=?",
					new String[] { _id });
		}
		cc.close();
	}


}
