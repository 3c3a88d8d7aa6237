/*
 * Callbacks that report a task's start, progress and completion.
 */
package app.download;

public interface ProgressCallback {
    void onStart();
    void onProgress(long progress);
    void onComplete();
}
