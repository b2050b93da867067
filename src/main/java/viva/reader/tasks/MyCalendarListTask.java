/*
 * Loads calendar list data in the background through BaseTask.
 */
package viva.reader.tasks;

import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

public class MyCalendarListTask extends BaseTask {

	public MyCalendarListTask(TaskCallBack taskCallBack){
		super(taskCallBack);
	}
	@SuppressWarnings("rawtypes")
	@Override
	protected Result doInBackground(String... params) {
		HttpHelper httpHelper = new HttpHelper();
		// Needs at least two params; fewer throws ArrayIndexOutOfBoundsException.
		return httpHelper.getCalendarList(params[0],params[1]);
	}
}
