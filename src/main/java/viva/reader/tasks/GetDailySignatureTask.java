/*
 * Fetches the daily signature data in the background through BaseTask, first deleting the share
 * image file at ShareConfig.SHARE_IMG_PATH.
 */
package viva.reader.tasks;

import java.io.File;

import viva.reader.app.ShareConfig;
import viva.reader.app.VivaApplication;
import viva.reader.bean.CalendarBean;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

public class GetDailySignatureTask  extends BaseTask {

	public GetDailySignatureTask(TaskCallBack taskCallBack){
		super(taskCallBack);
	}
	@Override
	protected Result<CalendarBean>  doInBackground(String... params) {
		File shareFile = new File(ShareConfig.SHARE_IMG_PATH);
		if(shareFile.exists())
			shareFile.delete();
		HttpHelper httpHelper = new HttpHelper();
		Result<CalendarBean> result = httpHelper.getDailySignature();
		// Only code 0 caches the data on the app config; the result goes back to BaseTask either
		// way.
		if (result != null && result.getCode() == 0) {
			VivaApplication.config.dailySignatureData = result.getData();
		}
		return result;
	}
}
