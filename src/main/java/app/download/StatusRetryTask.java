/*
 * Retries requestRecrawl for the callback's DownloadInfo after a verificationState 2 reply,
 * logging that state first.
 */
package app.download;

import app.util.Logger;

class StatusRetryTask implements Runnable {
    final StatusCallback callback;
    final int verificationState;

    StatusRetryTask(StatusCallback callback, int verificationState){
        this.callback = callback;
        this.verificationState = verificationState;
    }

    @Override
    public void run() {
        Logger.log(verificationState+"");
        callback.center.requestRecrawl(callback.info);
    }
}
