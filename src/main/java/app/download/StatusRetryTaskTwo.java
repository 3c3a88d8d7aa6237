/*
 * Performs the same retry after a verificationState 3 reply: it logs the state, then calls
 * requestRecrawl with the callback's DownloadInfo.
 */
package app.download;

import app.util.Logger;

class StatusRetryTaskTwo implements Runnable {
    final StatusCallback callback;
    final int verificationState;

    StatusRetryTaskTwo(StatusCallback callback, int verificationState){
        this.callback = callback;
        this.verificationState = verificationState;
    }

    @Override
    public void run() {
        Logger.log(verificationState+"");
        callback.center.requestRecrawl(callback.info);
    }
}
