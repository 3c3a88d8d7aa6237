package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.nortetor.ip360.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import app.config.AppPaths;
import app.model.DownloadInfo;

/**
 * The transfer logs. Upload log: one row per evidence upload, keyed by the server record id the
 * uploader gives; status 1 waiting, 2 uploading, 3 failed, 32/33 verifying, 0 done. Download log:
 * one row per server record, keyed by its pkValue as its local copy is (DatabaseManager); status 0 = done.
 * Each change of the download log is told to the download list's observer.
 */
public class DeleteManager {
	private static DeleteManager instance;

	public static synchronized DeleteManager getInstance() {
		if (instance == null) {
			instance = new DeleteManager();
		}
		return instance;
	}

	// ---- upload log

	public void saveUploadInfo(String filePath, String dirPath, String fileSize, String fileName, int id,
							   String displayName, int status, int retryCount) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("file_path", filePath);
		values.put("dir_path", dirPath);
		values.put("file_size", fileSize);
		values.put("file_name", fileName);
		values.put("display_name", displayName);
		values.put("status", status);
		values.put("retry_count", retryCount);
		DbHelper.db().insertWithOnConflict(DbHelper.UPLOAD_LOG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Sets status and time of the upload and of the downloads of one server record. */
	public void updateStatusById(String status, String id, String time) {
		ContentValues values = new ContentValues();
		values.put("status", Integer.parseInt(status));
		values.put("time", time);
		DbHelper.db().update(DbHelper.UPLOAD_LOG, values, "id=?", new String[]{id});
		DbHelper.db().update(DbHelper.DOWNLOAD_LOG, values, "pk_value=?", new String[]{id});
		downloadsChanged();
	}

	public void updateStatus(String status, String pkValue, String time) {
		updateStatusById(status, pkValue, time);
	}

	public void updateRecord(String status, String pkValue, String time) {
		updateStatusById(status, pkValue, time);
	}

	public void updateStatusByPath(String filePath, int status, String time) {
		if (filePath == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("time", time);
		DbHelper.db().update(DbHelper.UPLOAD_LOG, values, "file_path=?", new String[]{filePath});
	}

	public void updateStatus(String filePath, int status, String time) {
		updateStatusByPath(filePath, status, time);
	}

	public void updateProcessStatus(int id, int processStatus, int failureCount) {
		ContentValues values = new ContentValues();
		values.put("process_status", processStatus);
		values.put("failure_count", failureCount);
		DbHelper.db().update(DbHelper.UPLOAD_LOG, values, "id=?", new String[]{String.valueOf(id)});
	}

	/** The upload with that id, or null. */
	public DownloadInfo getInfo(int id) {
		List<DownloadInfo> list = uploads("id=?", new String[]{String.valueOf(id)});
		return list.isEmpty() ? null : list.get(0);
	}

	/** Uploads not yet done. */
	public List<DownloadInfo> queryUploads() {
		return uploads("status<>0", null);
	}

	public List<DownloadInfo> queryAll() {
		return uploads(null, null);
	}

	public void deleteRecord(String id) {
		DbHelper.db().delete(DbHelper.UPLOAD_LOG, "id=?", new String[]{id});
	}

	private List<DownloadInfo> uploads(String where, String[] args) {
		List<DownloadInfo> list = new ArrayList<>();
		Cursor c = DbHelper.db().query(DbHelper.UPLOAD_LOG, null, where, args, null, null, "id");
		try {
			while (c.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.setId(c.getInt(c.getColumnIndexOrThrow("id")));
				info.setPkValue(info.getId());
				info.setFilePath(text(c, "file_path"));
				info.setDirPath(text(c, "dir_path"));
				info.setFileSize(text(c, "file_size"));
				info.setFileName(text(c, "file_name"));
				info.setDisplayName(text(c, "display_name"));
				info.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
				info.setRetryCount(c.getInt(c.getColumnIndexOrThrow("retry_count")));
				info.setFailureCount(c.getInt(c.getColumnIndexOrThrow("failure_count")));
				info.setTime(text(c, "time"));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---- download log

	public void insertDownload(String fileName, String certificatePath, String filePath, String fileSize,
							   int productCode, int category, int fileType, String rawFileSize, String fileTime,
							   int dataType, int status, int pkValue, String fileLocation, String fileFormat) {
		ContentValues values = new ContentValues();
		values.put("file_name", fileName);
		values.put("cert_path", certificatePath);
		values.put("file_path", filePath);
		values.put("file_size", fileSize);
		values.put("product_code", productCode);
		values.put("category", category);
		// file type and data type are one value of the record (DownloadInfo.type)
		values.put("type", dataType);
		values.put("raw_file_size", rawFileSize);
		values.put("file_time", fileTime);
		values.put("status", status);
		values.put("pk_value", pkValue);
		values.put("file_location", fileLocation);
		values.put("file_format", fileFormat);
		insertDownload(values);
	}

	/**
	 * The same row in the order PhotoDetailNewActivity passes it: url is the file path and certUrl
	 * the certificate path again; the status comes in the place the other order has it, statusValue
	 * repeats it. Nothing sets certName or extra.
	 */
	public void insertDownload(String url, String certUrl, String fileName, String filePath, String authName,
							   int pkValue, String certName, String certificatePath, String fileSize,
							   String fileFormat, int status, String time, int statusValue, String extra) {
		ContentValues values = new ContentValues();
		values.put("file_path", filePath);
		values.put("cert_path", certificatePath);
		values.put("file_name", fileName);
		values.put("auth_name", authName);
		values.put("pk_value", pkValue);
		values.put("file_size", fileSize);
		values.put("file_format", fileFormat);
		values.put("status", status);
		values.put("time", time);
		insertDownload(values);
	}

	/** A download of a server record: its row, with the remote file it fetches (file_url). */
	public void insertDownload(DownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("pk_value", info.getPkValue());
		values.put("file_name", info.getFileName());
		values.put("cert_path", info.getCertificatePath());
		values.put("file_path", info.getFilePath());
		values.put("file_size", info.getFileSize());
		values.put("raw_file_size", info.getRawFileSize());
		values.put("product_code", info.getProductCode());
		values.put("category", info.getCategory());
		values.put("type", info.getType());
		values.put("file_time", info.getFileTime());
		values.put("status", info.getStatus());
		values.put("file_location", info.getFileLocation());
		values.put("file_format", info.getFileFormat());
		values.put("file_url", info.getObjectKey());
		insertDownload(values);
	}

	/** A new download of a record takes the place of its earlier one (the key is the record's pkValue). */
	private static void insertDownload(ContentValues values) {
		values.put("id", values.getAsInteger("pk_value"));
		DbHelper.db().insertWithOnConflict(DbHelper.DOWNLOAD_LOG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		downloadsChanged();
	}

	/** Sets the status of the downloads of that remote file. */
	public void updateStatus(String fileUrl, int status) {
		if (fileUrl == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("status", status);
		DbHelper.db().update(DbHelper.DOWNLOAD_LOG, values, "file_url=?", new String[]{fileUrl});
		downloadsChanged();
	}

	/** The latest download of that server record, or null. */
	public DownloadInfo queryDownloadInfo(int pkValue) {
		List<DownloadInfo> list = downloads("pk_value=?", new String[]{String.valueOf(pkValue)}, "id DESC");
		return list.isEmpty() ? null : list.get(0);
	}

	public DownloadInfo queryByPkValue(int pkValue) {
		return queryDownloadInfo(pkValue);
	}

	/** Downloads not yet done. */
	public List<DownloadInfo> queryDownloads() {
		return downloads("status<>0", null, "id");
	}

	public List<DownloadInfo> getDownloadLogs() {
		return downloads(null, null, "id");
	}

	public void deleteById(String id) {
		DbHelper.db().delete(DbHelper.DOWNLOAD_LOG, "id=?", new String[]{id});
		downloadsChanged();
	}

	/** The local copy of that server record was deleted: its downloads leave the log. */
	public void addDelete(String pkValue) {
		DbHelper.db().delete(DbHelper.DOWNLOAD_LOG, "pk_value=?", new String[]{pkValue});
		downloadsChanged();
	}

	public void addDeleteRecord(String pkValue) {
		addDelete(pkValue);
	}

	private List<DownloadInfo> downloads(String where, String[] args, String order) {
		List<DownloadInfo> list = new ArrayList<>();
		Cursor c = DbHelper.db().query(DbHelper.DOWNLOAD_LOG, null, where, args, null, null, order);
		try {
			while (c.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.setId(c.getInt(c.getColumnIndexOrThrow("id")));
				info.setPkValue(c.getInt(c.getColumnIndexOrThrow("pk_value")));
				info.setFileName(text(c, "file_name"));
				info.setCertificatePath(text(c, "cert_path"));
				info.setFilePath(text(c, "file_path"));
				info.setFileSize(text(c, "file_size"));
				info.setRawFileSize(text(c, "raw_file_size"));
				info.setProductCode(c.getInt(c.getColumnIndexOrThrow("product_code")));
				info.setCategory(c.getInt(c.getColumnIndexOrThrow("category")));
				info.setType(c.getInt(c.getColumnIndexOrThrow("type")));
				info.setFileTime(text(c, "file_time"));
				info.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
				info.setFileLocation(text(c, "file_location"));
				info.setFileFormat(text(c, "file_format"));
				info.setFileUrl(text(c, "file_url"));
				info.setAuthName(text(c, "auth_name"));
				info.setTime(text(c, "time"));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The address the download list observes (DownLoadListActivity). */
	private static void downloadsChanged() {
		MyApplication.getContext().getContentResolver().notifyChange(
				Uri.parse("content://" + AppPaths.packageName + ".MyContentProvider/updownloadlog/down"), null);
	}

	private static String text(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}
}
