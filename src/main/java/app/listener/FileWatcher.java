/*
 * Turns one directory's file events into listener calls: onEvent joins the directory and the
 * reported name into a full path and sends creations, deletions and closes after writing; other
 * events are dropped.
 */
package app.listener;

import android.os.FileObserver;

import java.io.File;

/** Watches one directory: files created, deleted, and closed after writing go to the listener (if set). */
public class FileWatcher extends FileObserver {
	private final String dir;
	private FileEventListener listener;

	public FileWatcher(String dir) {
		super(dir, CREATE | DELETE | CLOSE_WRITE);
		this.dir = dir;
	}

	public void setListener(FileEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onEvent(int event, String path) {
		// Read once into a local, so a setListener call after the null check can't change the
		// target mid-dispatch.
		FileEventListener target = listener;
		if (target == null || path == null) {
			return;
		}
		String filePath = dir + File.separator + path;
		// Masking with ALL_EVENTS drops extra flag bits before matching a case.
		switch (event & ALL_EVENTS) {
			case CREATE:
				target.onFileCreated(filePath);
				break;
			case DELETE:
				target.onFileDeleted(filePath);
				break;
			case CLOSE_WRITE:
				target.onFileClosed(filePath);
				break;
			default:
				break;
		}
	}
}
