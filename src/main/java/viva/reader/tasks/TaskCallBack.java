/*
 * Receives a finished task's Result, delivered by BaseTask.onPostExecute.
 */
package viva.reader.tasks;

import viva.reader.network.Result;

public interface TaskCallBack {

	void taskFinished(Result result);
}
