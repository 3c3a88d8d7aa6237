package app.download;

import android.content.Context;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.nortetor.ip360.application.MyApplication;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import app.db.DatabaseManager;
import app.db.DeleteManager;
import com.nortetor.ip360.bean.DbBean;
import app.http.HttpUtil;
import app.model.DownloadChangedEvent;
import app.model.DownloadInfo;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

/** Fetches the server's stored files to their local paths; the download log tells which are done. */
public class DownloadManager {
	private static DownloadManager instance;
	private final Context context;

	private DownloadManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	/** Logs the download of a server record as running (status 1) and fetches it. */
	public void startDownload(DownloadInfo info) {
		info.setStatus(1);
		DeleteManager.getInstance().insertDownload(info);
		startDownloadWithNotice(info);
	}

	/**
	 * Fetches the file of a download-log row (its object key, or a URL) to its path; once it is in, the row is
	 * done (status 0) and the lists are told. A failed download stays unfinished for the next try.
	 */
	public void startDownloadWithNotice(final DownloadInfo info) {
		final String key = info.getObjectKey();
		String token = MyApplication.getInstance().getToken();
		Header[] headers = token.isEmpty() ? new Header[0] : new Header[]{new BasicHeader("token", token)};
		HttpUtil.client().get(context, key.startsWith("http") ? key : HttpUtil.fileUrl(key), headers, null,
				new FileAsyncHttpResponseHandler(new File(info.getFilePath())) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, File file) {
						DeleteManager.getInstance().updateStatus(key, 0);
						if (info.getPkValue() != 0) {
							// the record's local copy (what the evidence lists check and delete)
							DbBean local = new DbBean();
							local.setPkValue(info.getPkValue() + "");
							local.setResourceUrl(info.getFilePath());
							DatabaseManager.getInstance().save(local, "IP360_media_detail");
						}
						EventBus.getDefault().post(new DownloadChangedEvent());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
					}
				});
	}
}
