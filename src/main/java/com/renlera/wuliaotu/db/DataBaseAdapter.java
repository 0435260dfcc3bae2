/*
 * Saves PicBean records, including the nested user's nickname, photo and id, as rows of text
 * columns in a local SQLite table, and reads them back. A caller builds the adapter, calls open()
 * before any query or write because every data method uses the db field that open() sets, and
 * calls close() when done. bantchCategories inserts a record only when findCategories reports no
 * row with the same numeric id. Each update method rewrites one column of the rows whose id
 * matches. findAllChildCategories rebuilds beans from every row in _id order, and closeTab deletes
 * the rows one by one.
 */
package com.renlera.wuliaotu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlera.wuliaotu.bean.PicBean;
import com.renlera.wuliaotu.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 收录数据类
 */
public class DataBaseAdapter {

	private SQLiteDatabase db;

	/**
	 * Autoincrement key of each row, separate from the record's own id column; findCategories
	 * returns its values and closeTab deletes by it.
	 */
	public static final String RECORD_ID = "_id";

	/**
	 * Every column is created as text, so counts and sizes go in as text and
	 * findAllChildCategories parses them back with Integer.parseInt.
	 */
	public interface CategoriesColumns {
		public static final String ID = "id";
		public static final String CONTENT = "content";
		public static final String COMMENTSIZE = "commentSize";
		public static final String FAVORITESIZE = "favoriteSize";
		public static final String LIKESIZE = "likeSize";
		public static final String DISLIKESIZE = "dislikeSize";
		public static final String ADDTIME = "addTime";
		public static final String NICKNAME = "nickname";
		public static final String PHOTO = "photo";
		public static final String MYWIDTH = "mywidth";
		public static final String MYHEIGHT = "myheight";
		public static final String IMG = "img";
		public static final String USERID = "userid";
		public static final String ISFAVORITE = "isfavorite";
	}

	private static final String DATABASE_NAME = "wuliaotu.db";
	/**
	 * SQLiteOpenHelper runs onCreate only when the database file does not exist yet; raising this
	 * number would call the empty onUpgrade and leave the existing table as it is.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_NAME_CATEGORIES = "t_categories";
	public static final String CREATE_SQL_CATEGORIES = "create table "
			+ TABLE_NAME_CATEGORIES + " (" + RECORD_ID
			+ " integer primary key autoincrement," + CategoriesColumns.ID
			+ " text, " + CategoriesColumns.CONTENT + " text, "
			+ CategoriesColumns.COMMENTSIZE + " text, "
			+ CategoriesColumns.FAVORITESIZE + " text, "
			+ CategoriesColumns.LIKESIZE + " text, "
			+ CategoriesColumns.DISLIKESIZE + " text, "
			+ CategoriesColumns.ADDTIME + " text, "
			+ CategoriesColumns.NICKNAME + " text, "
			+ CategoriesColumns.PHOTO + " text, "
			+ CategoriesColumns.MYWIDTH + " text, "
			+ CategoriesColumns.MYHEIGHT + " text, "
			+ CategoriesColumns.IMG + " text, "
			+ CategoriesColumns.USERID + " text, "
			+ CategoriesColumns.ISFAVORITE + " text );";


	/**
	 * This order fixes the cursor indexes used when reading: 0 is _id, 1 is id, 8 is nickname and
	 * 14 is isfavorite. Reordering it shifts every getString index below.
	 */
	public static final String[] PROJECTION_CATEGORIES = new String[] {
			RECORD_ID, CategoriesColumns.ID, CategoriesColumns.CONTENT,
			CategoriesColumns.COMMENTSIZE, CategoriesColumns.FAVORITESIZE,
			CategoriesColumns.LIKESIZE, CategoriesColumns.DISLIKESIZE,
			CategoriesColumns.ADDTIME, CategoriesColumns.NICKNAME,
			CategoriesColumns.PHOTO, CategoriesColumns.MYWIDTH,
			CategoriesColumns.MYHEIGHT, CategoriesColumns.IMG,
			CategoriesColumns.USERID, CategoriesColumns.ISFAVORITE};


	private ReaderDbOpenHelper dbOpenHelper;

	private class ReaderDbOpenHelper extends SQLiteOpenHelper {
		public ReaderDbOpenHelper(Context _context, String _name,
								  SQLiteDatabase.CursorFactory _factory, int _version) {
			super(_context, _name, _factory, _version);
		}

		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(CREATE_SQL_CATEGORIES);
		}

		public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
							  int _newVersion) {

		}

	}

	public DataBaseAdapter(Context _context) {
		dbOpenHelper = new ReaderDbOpenHelper(_context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	/**
	 * Must run before any other method except close, since they all use db; on first use
	 * getWritableDatabase creates the table through onCreate.
	 */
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
	 * Synchronized on this adapter, so two threads inserting the same id cannot both pass the
	 * existence check before either inserts.
	 */
	public synchronized void bantchCategories(PicBean picBean) {
		// 查询表中是否已经存在相关记录
		ArrayList<String> existsItem = findCategories(picBean);

		// A non-empty list means a row with this id already exists, so nothing is written and its
		// stored counts are not refreshed.
		if (null != existsItem && existsItem.size() > 0) {

		} else {
			try {
				db.beginTransaction();
				String sql_insert = "insert into "
						+ TABLE_NAME_CATEGORIES
						+ " (" + CategoriesColumns.ID + ", "
						+ CategoriesColumns.CONTENT + ", "
						+ CategoriesColumns.COMMENTSIZE + ", "
						+ CategoriesColumns.FAVORITESIZE + ", "
						+ CategoriesColumns.LIKESIZE + ", "
						+ CategoriesColumns.DISLIKESIZE + ", "
						+ CategoriesColumns.ADDTIME + ", "
						+ CategoriesColumns.NICKNAME + ", "
						+ CategoriesColumns.PHOTO + ", "
						+ CategoriesColumns.MYWIDTH + ", "
						+ CategoriesColumns.MYHEIGHT + ", "
						+ CategoriesColumns.IMG + ", "
						+ CategoriesColumns.USERID + ", "
						+ CategoriesColumns.ISFAVORITE
						+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// Values must follow the column list order above, and getUser() must not be null
				// because three values come from it.
				db.execSQL(sql_insert, new Object[] {
						picBean.getId(),
						picBean.getContent(),
						picBean.getCommentSize(),
						picBean.getFavoriteSize(),
						picBean.getLikeSize(),
						picBean.getDislikeSize(),
						picBean.getAddTime(),
						picBean.getUser().getNickname(),
						picBean.getUser().getPhoto(),
						picBean.getWidth(),
						picBean.getHeight(),
						picBean.getImg(),
						picBean.getUser().getId(),
						picBean.getIsfavorite()});
				db.setTransactionSuccessful();
			} finally {
				// Runs even if execSQL throws; if setTransactionSuccessful was not reached, the
				// insert is rolled back.
				db.endTransaction();
			}
		}
	}
	/**
	 * 查找是否存在此记录
	 */
	public ArrayList<String> findCategories(PicBean categories) {

		// Reads every row and compares ids in Java instead of with a where clause. Both sides are
		// parsed as integers, so "007" matches a stored "7", and an id that is not numeric throws
		// NumberFormatException.
		Cursor cc = db.query(TABLE_NAME_CATEGORIES, PROJECTION_CATEGORIES,
				null, null, null, null, RECORD_ID);
		ArrayList<String> existsIds = new ArrayList<String>();
		while (cc.moveToNext()) {

			if (Integer.parseInt(String.valueOf(categories.getId()))
					== Integer.parseInt(cc.getString(1))) {
				// Collects the _id of each matching row, so the list can hold more than one entry
				// if the same id was stored twice.
				existsIds.add(cc.getString(0));
			}
		}
		cc.close();
		return existsIds;
	}

	public List<PicBean> findAllChildCategories() {
		List<PicBean> childs = new ArrayList<PicBean>();
		Cursor cc = db.query(TABLE_NAME_CATEGORIES, PROJECTION_CATEGORIES,
				null, null, null, null, RECORD_ID);

		while (cc.moveToNext()) {
			PicBean picBean = new PicBean();
			UserBean user = new UserBean();
			picBean.setId(cc.getString(1));
			picBean.setContent(cc.getString(2));
			// A null or non-numeric value in any parsed column makes parseInt throw, and the whole
			// read fails.
			picBean.setCommentSize(Integer.parseInt(cc.getString(3)));
			picBean.setFavoriteSize(Integer.parseInt(cc.getString(4)));
			picBean.setLikeSize(Integer.parseInt(cc.getString(5)));
			picBean.setDislikeSize(Integer.parseInt(cc.getString(6)));
			picBean.setAddTime(cc.getString(7));

			// The user's fields come from columns 8, 9 and 13 and are attached to the bean once
			// all are set.
			user.setNickname(cc.getString(8));
			user.setPhoto(cc.getString(9));
			picBean.setWidth(Integer.parseInt(cc.getString(10)));
			picBean.setHeight(Integer.parseInt(cc.getString(11)));
			picBean.setImg(cc.getString(12));
			user.setId(cc.getString(13));
			picBean.setIsfavorite(cc.getString(14));
			picBean.setUser(user);
			childs.add(picBean);
		}
		cc.close();
		return childs;
	}

	/**
	 * 修改点赞数
	 */
	public synchronized void updateUpCategories(PicBean categories) {
		ContentValues cv = new ContentValues();
		cv.put(CategoriesColumns.LIKESIZE, categories.getLikeSize());
		// Matches the id column as text, unlike findCategories, which compares numerically. So
		// "007" would not update a row stored as "7". Every matching row is updated, and none is
		// an error-free no-op.
		db.update(TABLE_NAME_CATEGORIES, cv,
				CategoriesColumns.ID + "=?",
				new String[] { categories.getId().toString() });
	}
	/**
	 * 修改踩数
	 */
	public synchronized void updateDownCategories(PicBean categories) {
		ContentValues cv = new ContentValues();
		cv.put(CategoriesColumns.DISLIKESIZE, categories.getDislikeSize());
		db.update(TABLE_NAME_CATEGORIES, cv,
				CategoriesColumns.ID + "=?",
				new String[] { categories.getId().toString() });
	}

	/**
	 * 修改收藏数
	 */
	public synchronized void updateFavoriteCategories(PicBean categories) {
		ContentValues cv = new ContentValues();
		cv.put(CategoriesColumns.FAVORITESIZE, categories.getFavoriteSize());
		db.update(TABLE_NAME_CATEGORIES, cv,
				CategoriesColumns.ID + "=?",
				new String[] { categories.getId().toString() });
	}
	/**
	 * 修改是否收藏
	 */
	public synchronized void updateIsFavoriteCategories(PicBean categories) {
		ContentValues cv = new ContentValues();
		cv.put(CategoriesColumns.ISFAVORITE, categories.getIsfavorite());
		db.update(TABLE_NAME_CATEGORIES, cv,
				CategoriesColumns.ID + "=?",
				new String[] { categories.getId().toString() });
	}


	/**
	 * 清空数据库
	 */
	public void closeTab() {
		// Queries all rows and deletes each one by its _id. The table stays, and the autoincrement
		// counter is not reset, so new rows keep getting higher _id values.
		Cursor cc = db.query(TABLE_NAME_CATEGORIES, PROJECTION_CATEGORIES,
				null, null, null, null, RECORD_ID);
		while (cc.moveToNext()) {
			String _id = cc.getString(0);
			db.delete(TABLE_NAME_CATEGORIES, RECORD_ID + "=?",
					new String[] { _id });
		}
		cc.close();
	}


}
