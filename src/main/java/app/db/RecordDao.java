/*
 * Keeps the device's local evidence records in the DbHelper.EVIDENCE table, reached through one
 * lazily made shared instance. Each record travels as a DownloadInfo: values() turns it into the
 * row's columns for both insert and update, and queryByType turns rows back into objects. insert
 * writes the new row id back into the object, so a later update of that same object finds its row.
 * Deletes and renames go straight to the table by id, file name or file path.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.model.DownloadInfo;

/**
 * Local evidence records: a captured file kept on the device until it is preserved.
 */
public class RecordDao {
	private static RecordDao instance;

	public static synchronized RecordDao getInstance() {
		if (instance == null) {
			instance = new RecordDao();
		}
		return instance;
	}

	/** Adds the record and gives it its local id. */
	public void insert(DownloadInfo info) {
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so a failed
		// insert leaves the id at -1; the long is narrowed to int.
		info.setId((int) DbHelper.db().insert(DbHelper.EVIDENCE, null, values(info)));
	}

	/** Writes the record over its row, or adds it when it has none yet. */
	public void update(DownloadInfo info) {
		// An id of 0 means the record was never stored, so no update is tried. When update touches
		// zero rows (say id 7 has no row 7), insert adds a fresh row and replaces the id.
		if (info.getId() == 0 || DbHelper.db().update(DbHelper.EVIDENCE, values(info), "id=?",
				new String[]{String.valueOf(info.getId())}) == 0) {
			insert(info);
		}
	}

	public void delete(int id) {
		DbHelper.db().delete(DbHelper.EVIDENCE, "id=?", new String[]{String.valueOf(id)});
	}

	public void delete(String fileName) {
		// Every row with that exact file name goes, not only the first.
		DbHelper.db().delete(DbHelper.EVIDENCE, "file_name=?", new String[]{fileName});
	}

	public void updateFileName(String fileName, String filePath) {
		ContentValues values = new ContentValues();
		values.put("file_name", fileName);
		// Renames every row with that path; an unknown path changes nothing.
		DbHelper.db().update(DbHelper.EVIDENCE, values, "file_path=?", new String[]{filePath});
	}

	/** The local records of that evidence type, newest first. */
	public List<DownloadInfo> queryByType(int type) {
		List<DownloadInfo> list = new ArrayList<>();
		Cursor c = DbHelper.db().query(DbHelper.EVIDENCE, null, "type=?", new String[]{String.valueOf(type)}, null,
				null, "id DESC");
		try {
			while (c.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.setId(c.getInt(c.getColumnIndexOrThrow("id")));
				// This is the inverse of values(): record_id, written from getRecordId, is read
				// into pkValue, and file_url, written from getObjectKey, is read into fileUrl.
				info.setPkValue(c.getInt(c.getColumnIndexOrThrow("record_id")));
				info.setFileName(c.getString(c.getColumnIndexOrThrow("file_name")));
				info.setFilePath(c.getString(c.getColumnIndexOrThrow("file_path")));
				info.setFileSize(c.getString(c.getColumnIndexOrThrow("file_size")));
				info.setType(type);
				info.setFileHash(c.getString(c.getColumnIndexOrThrow("file_hash")));
				// A NULL rsa_id stays null instead of being read as a number.
				info.setRsaId(c.isNull(c.getColumnIndexOrThrow("rsa_id")) ? null : c.getInt(c.getColumnIndexOrThrow("rsa_id")));
				info.setCreateTime(c.getString(c.getColumnIndexOrThrow("create_time")));
				info.setFileTime(c.getString(c.getColumnIndexOrThrow("file_time")));
				info.setLocation(c.getString(c.getColumnIndexOrThrow("location")));
				info.setLongLat(c.getString(c.getColumnIndexOrThrow("long_lat")));
				info.setSignature(c.getString(c.getColumnIndexOrThrow("signature")));
				info.setFileUrl(c.getString(c.getColumnIndexOrThrow("file_url")));
				info.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * The id column is left out, so the row key is never overwritten.
	 */
	private static ContentValues values(DownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("record_id", info.getRecordId());
		values.put("file_name", info.getFileName());
		values.put("file_path", info.getFilePath());
		values.put("file_size", info.getFileSize());
		values.put("type", info.getType());
		values.put("file_hash", info.getFileHash());
		values.put("rsa_id", info.getRsaId());
		values.put("create_time", info.getCreateTime());
		values.put("file_time", info.getFileTime());
		values.put("location", info.getLocation());
		values.put("long_lat", info.getLongLat());
		values.put("signature", info.getSignature());
		values.put("file_url", info.getObjectKey());
		values.put("status", info.getStatus());
		return values;
	}
}
