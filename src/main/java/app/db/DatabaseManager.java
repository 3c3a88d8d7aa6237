package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortetor.ip360.bean.DbBean;

/**
 * Downloaded media (table "IP360_media_detail"): the local file of each server record.
 */
public class DatabaseManager {
	private static DatabaseManager instance;

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	/**
	 * Keeps one row per server record: a new file replaces the old row. Its id is the record's pkValue, the key
	 * of the record's download-log row too (DeleteManager), so the download list names both with one id.
	 */
	public void save(DbBean bean, String table) {
		DbHelper.db().delete(table, "pk_value=?", new String[]{bean.getPkValue()});
		ContentValues values = new ContentValues();
		values.put("id", bean.getPkValue());
		values.put("pk_value", bean.getPkValue());
		values.put("resource_url", bean.getResourceUrl());
		DbHelper.db().insert(table, null, values);
	}

	public DbBean queryByPkValue(int pkValue) {
		return query("pk_value=?", pkValue);
	}

	public DbBean loadByPkValue(int pkValue) {
		return queryByPkValue(pkValue);
	}

	public DbBean queryById(int id) {
		return query("id=?", id);
	}

	public void delete(String table, int pkValue) {
		DbHelper.db().delete(table, "pk_value=?", new String[]{String.valueOf(pkValue)});
	}

	public void deleteFromTable(String table, int pkValue) {
		delete(table, pkValue);
	}

	private DbBean query(String where, int value) {
		Cursor c = DbHelper.db().query(DbHelper.MEDIA, null, where, new String[]{String.valueOf(value)},
				null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			DbBean bean = new DbBean();
			bean.setPkValue(c.getString(c.getColumnIndexOrThrow("pk_value")));
			bean.setResourceUrl(c.getString(c.getColumnIndexOrThrow("resource_url")));
			return bean;
		} finally {
			c.close();
		}
	}
}
