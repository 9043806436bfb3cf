/*
 * Runs one Runnable on an AsyncTask background thread, then a second one on the UI thread in
 * onPostExecute. Either may be null. Both must be set before execute, since they are read only
 * when the task runs.
 */
package com.lantatia.apsfl.db;

import android.os.AsyncTask;

public class DBQueryTask extends AsyncTask<Void, Void, Void> {

	private Runnable runnable;

	private Runnable completeRunnable;

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (runnable != null) {
			runnable.run();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		if (completeRunnable != null) {
			completeRunnable.run();
		}
	}

	public void setCompleteRunnable(Runnable completeRunnable) {
		this.completeRunnable = completeRunnable;
	}
}
