package app.db;

import android.content.ContentValues;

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
}
