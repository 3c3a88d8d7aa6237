package app.listener;

/** Upload progress in percent (0-100), told on the main thread. */
public interface ProgressListener {
	void onProgress(int progress);
}
