/*
 * Opens the single SQLite file ip360.db at schema version 1 and creates its four tables on first
 * use. db() hands out the writable database and builds a new helper whenever the application
 * context differs from the cached one. onCreate runs only when the file does not yet exist, so
 * schema edits reach existing installs only through a version change and onUpgrade.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortetor.ip360.application.MyApplication;

/**
 * The app's one database: local evidence records (RecordDao), the upload and download logs
 * (DeleteManager) and the downloaded media (DatabaseManager).
 */
class DbHelper extends SQLiteOpenHelper {
	static final String EVIDENCE = "evidence";
	static final String UPLOAD_LOG = "upload_log";
	static final String DOWNLOAD_LOG = "download_log";
	static final String MEDIA = "IP360_media_detail";

	private static DbHelper helper;
	private final Context context;

	private DbHelper(Context context) {
		super(context, "ip360.db", null, 1);
		this.context = context;
	}

	/** The database of the running application (a new one when the application changes). */
	static synchronized SQLiteDatabase db() {
		Context context = MyApplication.getContext();
		// Contexts are compared by identity. The same context reuses the helper, and with it the
		// database the helper keeps open.
		if (helper == null || helper.context != context) {
			helper = new DbHelper(context);
		}
		return helper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + EVIDENCE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, record_id INTEGER,"
				+ " file_name TEXT, file_path TEXT, file_size TEXT, type INTEGER, file_hash TEXT, rsa_id INTEGER,"
				+ " create_time TEXT, file_time TEXT, location TEXT, long_lat TEXT, signature TEXT, file_url TEXT,"
				+ " status INTEGER)");
		// Unlike the other tables, id has no AUTOINCREMENT. failure_count and process_status
		// default to 0 when an insert omits them.
		db.execSQL("CREATE TABLE " + UPLOAD_LOG + " (id INTEGER PRIMARY KEY, file_path TEXT, dir_path TEXT,"
				+ " file_size TEXT, file_name TEXT, display_name TEXT, status INTEGER, retry_count INTEGER,"
				+ " failure_count INTEGER DEFAULT 0, process_status INTEGER DEFAULT 0, time TEXT)");
		db.execSQL("CREATE TABLE " + DOWNLOAD_LOG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, pk_value INTEGER,"
				+ " file_name TEXT, cert_path TEXT, file_path TEXT, file_size TEXT, raw_file_size TEXT,"
				+ " product_code INTEGER, category INTEGER, type INTEGER, file_time TEXT, status INTEGER,"
				+ " file_location TEXT, file_format TEXT, file_url TEXT, auth_name TEXT, time TEXT)");
		// pk_value is TEXT here but INTEGER in download_log. DatabaseManager binds it as a string
		// in both its save and its queries.
		db.execSQL("CREATE TABLE " + MEDIA + " (id INTEGER PRIMARY KEY AUTOINCREMENT, pk_value TEXT,"
				+ " resource_url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
