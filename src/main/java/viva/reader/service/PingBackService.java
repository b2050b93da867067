package viva.reader.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

import viva.reader.network.NetworkUtil;
import viva.reader.util.FileUtil;

/**
 * Sends each gzip file in the ping-back directory; a file is deleted only when the post returns a
 * non-null response, so failures stay for a later run.
 */
public class PingBackService extends IntentService {

	public PingBackService() {
		super("ping-back");
	}

	@Override
	protected void onHandleIntent(Intent intent) {	
			File dir = FileUtil.instance().getPingBackDir();
			if(dir != null && dir.exists() && dir.isDirectory()) {
				File[] files = dir.listFiles();
				if(files != null) {
					for(File f : files) {
						if(isUploaded(f)) {
							//请求成功
							f.delete();
						}
					}
				}
			}
	}
	
	private boolean isUploaded(File f) {
		String retval = postPingBackFile(f);
		return retval != null;
	}
	
	/**
	 * post file to ping back server
	 * 
	 * @param file
	 *            gzip file to upload
	 * @return server response, or null on failure
	 */
	public static String postPingBackFile(File file) {
		return NetworkUtil.postFile("https://log.example/log/interface/ping_back.jsp", file);
	}

}
