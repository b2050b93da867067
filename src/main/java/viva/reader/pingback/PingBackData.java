/*
 * Collects tracking records in memory, writes them out in batches as gzip files, then starts
 * PingBackService to send them. addRecord appends each JSON record string to a RecordBuffer.
 * uploadRecords runs at 100 records, or while the application's isFirstStartHomePage flag is set.
 * It seals the buffer into a pending batch and hands the pending list to PingBackUploadTask
 * through AppUtil.startUnImportTask. The task wraps each batch with the header from buildHeader,
 * compresses it to a file and finally starts the service. clearData flushes whatever is buffered
 * and drops the singleton, so the next instance() call starts empty.
 */
package viva.reader.pingback;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.util.AppUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.NetHelper;
import viva.reader.util.StringUtil;
import android.content.Intent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;
import viva.reader.service.PingBackService;
import viva.reader.util.FileUtil;

public class PingBackData{
	
	private static PingBackData sInstance = null;
	
	/**
	 * Creates the instance lazily on the first call; clearData sets it back to null.
	 */
	public static PingBackData instance(){
		if(sInstance == null){
			sInstance = new PingBackData();
		}
		return sInstance;
	}
	
	private RecordBuffer buffer;
	
	public void addRecord(Context context, String record){
		if(!StringUtil.isEmpty(record))
		{
			if(buffer == null){
				buffer = new RecordBuffer();
			}
			if(!StringUtil.isEmpty(record))
				buffer.append(record);
			// Example: the 100th record that parsed triggers an upload. While isFirstStartHomePage
			// is true, the first record is uploaded at once, and uploadRecords then sets the flag
			// to false.
			if(buffer.getCount() >= 100 || VivaApplication.getInstance().isFirstStartHomePage){
				uploadRecords(context);
			}
		}
	}

	//退出程序时调用，上传pingback数据
	public void clearData(Context context){
		uploadRecords(context);
		// Dropping both the buffer and the singleton means records added later go into a new
		// instance with a new pending list.
		buffer=null;
		sInstance = null;
	}
	
	private void uploadRecords(Context context){
		if(buffer==null){
			buffer=new RecordBuffer();
		}
		// seal moves the current records into pending as one JSON array string even when nothing
		// was appended (an empty array), so the check below passes after every seal.
		buffer.seal();
		if(buffer.pending != null&&buffer.pending.size()>0){
			// The task receives the buffer's own pending list, not a copy. It removes each batch
			// as it writes it, and batches sealed in the meantime are added to the same list.
			final List<String> pendingData = buffer.pending;
			AppUtil.startUnImportTask(new PingBackUploadTask(this, pendingData, context));
			VivaApplication.getInstance().isFirstStartHomePage=false;
		}

	}
	

	/**
	 * Wraps one sealed batch as an object with "header" and "records". Returns null if the batch
	 * string is not a JSON array, and the task then skips that batch.
	 */
	String buildPayload(String jsonStr) {
		JSONObject payload = new JSONObject();
		try {
			JSONObject header = buildHeader();
			payload.put("header", header);
			payload.put("records", new JSONArray(jsonStr));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return payload.toString();
	}
	
	/**
	 * Fills keys h1 to h12 (there is no h6) from: the channel, Build.MODEL, width x height x
	 * density, the OS release, the app version, the fixed text "android", the login id,
	 * DeviceUtil.getIMEI, the fixed "03", the network type, and getTitude and getGitude joined by
	 * a comma. On a JSONException the partly filled header is still returned.
	 */
	JSONObject buildHeader() {
		JSONObject header = new JSONObject();
		try {
			header.put("h1", VivaApplication.sChannel);
			header.put("h2", Build.MODEL);
			header.put("h3", VivaApplication.config.getWidth() + "x"
					+ VivaApplication.config.getHeight() + "x"
					+ VivaApplication.config.getDensity());
			header.put("h4", Build.VERSION.RELEASE);
			header.put("h5", VivaApplication.sVersion);
			header.put("h8","android");
			header.put("h7", Login.getLoginId(VivaApplication.context));
			header.put("h9", DeviceUtil.getIMEI(VivaApplication.context));
			header.put("h10", "03");
			header.put("h11", NetHelper.getNetType(VivaApplication.context));
			header.put("h12", VivaApplication.getInstance().getTitude()+ ","+ VivaApplication.getInstance().getGitude());
			return header;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return header;
	}
	
	/**
	 * Counts the records appended since the last seal and turns them into batch strings in
	 * pending.
	 */
	static final class RecordBuffer {
		private int count = 0;
		private JSONArray records = new JSONArray();
		List<String> pending =new ArrayList<String>();

		public RecordBuffer() {
		}

		public void append(String jsonStr) {
			try {
				// Each string must parse as a JSON object. Otherwise it is dropped with a printed
				// trace and count does not change.
				JSONObject record = new JSONObject(jsonStr);
				records.put(record);
				++count;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Example: after three appends, seal adds one string holding a three-element array to
		 * pending, then starts a new empty array with count back at 0.
		 */
		public void seal() {
			String jsonStr = records.toString();
			pending.add(jsonStr);
			records=null;
			records=new JSONArray();
			count=0;
		}

		public int getCount() {
			return count;
		}
	}
	

	/**
	 * Writes each pending batch as a gzip file into the pingback folder, removing it from the list,
	 * then starts PingBackService to send the files.
	 */
	static final class PingBackUploadTask implements Runnable {
		private final PingBackData data;
		private final List<String> pending;
		private final Context context;

		PingBackUploadTask(PingBackData data, List<String> pending, Context context) {
			this.data = data;
			this.pending = pending;
			this.context = context;
		}

		@Override
		public void run() {
			while (pending.size() > 0) {
				// remove(0) takes batches oldest first.
				String payload = data.buildPayload(pending.remove(0));
				if (payload == null) {
					continue;
				}
				File file = new File(FileUtil.instance().getPingBackDir(), System.currentTimeMillis() + ".gzip");
				GZIPOutputStream out = null;
				try {
					out = new GZIPOutputStream(new FileOutputStream(file));
					// getBytes encodes with the platform's default charset.
					out.write(payload.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Runs once after the loop, even if no file was written.
			context.startService(new Intent(context, PingBackService.class));
		}
	}
}
