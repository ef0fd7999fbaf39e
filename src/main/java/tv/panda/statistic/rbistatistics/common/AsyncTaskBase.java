/*
 * Runs AsyncTask subclasses on the shared thread pool instead of the default serial executor, so
 * tasks can overlap.
 */
package tv.panda.statistic.rbistatistics.common;

import android.os.AsyncTask;

/**
 * 后台任务
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public void start(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    public void executeTask() {
        start((Params[]) null);
    }
}
