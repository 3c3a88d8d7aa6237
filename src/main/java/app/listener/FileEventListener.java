package app.listener;

/** What a FileWatcher reports: full paths of the files. */
public interface FileEventListener {
	void onFileCreated(String filePath);

	void onFileDeleted(String filePath);

	void onFileClosed(String filePath);
}
