/*
 * Base for AsyncTasks that produce a network Result and hand it to a TaskCallBack; subclasses
 * supply doInBackground.
 */
package viva.reader.tasks;

import android.os.AsyncTask;

import viva.reader.network.Result;

public abstract class BaseTask extends AsyncTask<String, Integer, Result> {

	/**
	 * May be null, in which case the result is dropped.
	 */
	TaskCallBack taskCallBack;

	public BaseTask(TaskCallBack callBack) {
		this.taskCallBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Result result) {
		if(taskCallBack != null) {
			taskCallBack.taskFinished(result);
		}
	}

}
