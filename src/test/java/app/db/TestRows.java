package app.db;

import android.content.ContentValues;
import android.database.Cursor;

/** Rows the app writes through parts not yet joined (a download started from the evidence list). */
public final class TestRows {
	public static void unfinishedDownload(int pkValue, String fileUrl, String filePath) {
		ContentValues values = new ContentValues();
		values.put("pk_value", pkValue);
		values.put("file_url", fileUrl);
		values.put("file_path", filePath);
		values.put("status", 1);
		DbHelper.db().insert(DbHelper.DOWNLOAD_LOG, null, values);
	}

	/** The columns of the first local evidence record matching the condition, or null. */
	public static String[] evidence(String where, String... columns) {
		try (Cursor c = DbHelper.db().query(DbHelper.EVIDENCE, columns, where, null, null, null, "id")) {
			if (!c.moveToFirst()) {
				return null;
			}
			String[] row = new String[columns.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = c.getString(i);
			}
			return row;
		}
	}
}
