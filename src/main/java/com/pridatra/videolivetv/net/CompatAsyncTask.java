/*
 * Lets subclasses start on the parallel thread pool on Android versions after Gingerbread MR1, and
 * with plain execute on older ones.
 */
package com.pridatra.videolivetv.net;

import android.os.AsyncTask;
import android.os.Build;

public abstract class CompatAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	public void executeCompat(Params... params) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
			this.execute(params);
		else
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
