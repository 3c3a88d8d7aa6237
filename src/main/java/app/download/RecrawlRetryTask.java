/*
 * Runs the next checkStatus poll with the id and retry count captured by its RecrawlCallback.
 */
package app.download;

class RecrawlRetryTask implements Runnable {
    final RecrawlCallback callback;
    RecrawlRetryTask(RecrawlCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.center.checkStatus(callback.id,callback.retryCount);
    }
}
