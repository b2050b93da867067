/*
 * Records arrive as JSON object strings through addRecord, which starts the service once per
 * record; onStartCommand parses each into PingBackBuffer. A flush turns the buffered records into
 * one JSON array string and appends it to the shared batches list. PingBackUploadTask drains that
 * same list, wrapping each batch with a device header and writing it as a gzip file in the
 * ping-back folder. When the task ends it starts PingBackService, which posts those files.
 */
package viva.reader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.NetHelper;

/**
 * 数据打点收集. 行为信息 记录并缓冲，新的记录如果缓冲达到 100 即开始上送(在单独线程中)
 * 
 * 软件时间启动必定上送
 */
public class PBackService extends Service {

	private PingBackBuffer pingBackBuffer;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Empty or null records are dropped before any service start.
	 */
	public static void addRecord(Context context, String record) {
		if(!TextUtils.isEmpty(record)) {
			Intent intent = new Intent(context, PBackService.class);
			intent.putExtra("record", record);
			context.startService(intent);
		}
	}
	
	public static void stop(Context context) {
		Intent intent = new Intent(context, PBackService.class);
		context.stopService(intent);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		pingBackBuffer = new PingBackBuffer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String record = intent.getStringExtra("record");
			if(!TextUtils.isEmpty(record)) {
				pingBackBuffer.addRecord(record);
			}
			// The 100th valid record triggers a flush, as does any start while
			// isFirstStartHomePage is set; an empty buffer then still yields a "[]" batch.
			if(pingBackBuffer.getRecordCount() >= 100 || VivaApplication.getInstance().isFirstStartHomePage) {
				flushBuffer();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Buffered records are flushed before the buffer is dropped.
		flushBuffer();
		pingBackBuffer = null;
	}
	
	private void flushBuffer() {
		pingBackBuffer.flushRecords();
		// The list itself is handed to the task, which removes entries from it as it writes files.
		if(pingBackBuffer.batches != null && pingBackBuffer.batches.size() > 0) {
			new PingBackUploadTask().execute(pingBackBuffer.batches);
			// The first-start flag is cleared only after an upload task has started.
			VivaApplication.getInstance().isFirstStartHomePage = false;
		}
	}

	static final class PingBackBuffer {
		private int recordCount;
		private JSONArray records;
		List<String> batches;

		public PingBackBuffer() {
			records = new JSONArray();
			recordCount = 0;
			batches = new ArrayList<String>();
		}

		public void addRecord(String record) {
			try {
				JSONObject jsobj = new JSONObject(record);
				records.put(jsobj);
				// Only records that parse as JSON objects are counted; others are logged and
				// dropped, so they never count toward the 100.
				recordCount++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		public void flushRecords() { 
			// One JSON array string snapshots the buffer; the array and count are then reset for
			// new records.
			String batch = records.toString();
			batches.add(batch);
			records = null;
			records = new JSONArray();
			recordCount = 0;
		}

		public int getRecordCount() {
			return this.recordCount;
		}

	}
	
	class PingBackUploadTask extends AsyncTask<List<String>, Void, Void> {

		@Override
		protected Void doInBackground(List<String>... params) {
			// Works from the front of the list, removing each batch once it is written or skipped,
			// and stops when the list is empty.
			while(params[0].size() > 0) {
				// payload
				String record = params[0].get(0);
				String payload = buildPayload(record);
				
				// A payload containing that fixed code string is removed without writing a file.
				if(payload!=null&&payload.contains("records")&&payload.contains("011100007")){
					
						if (params != null && params[0] != null
								&& params[0].size() > 0) {
							// 过滤该类记录，移除
							params[0].remove(0);
						}
						if (params[0].size() == 0) {
							break;
						}
						continue;
					}
				Log.d("pingback", payload);
				// 写入待上传的压缩文件
				if(!TextUtils.isEmpty(payload)) { 
					// Files are named by the current time in milliseconds plus ".gzip"; the
					// payload is encoded with the platform's default charset.
					String catchName = System.currentTimeMillis()+".gzip"; 
					 GZIPOutputStream gzout = null;
					 try{
						 gzout = 	new GZIPOutputStream(new FileOutputStream(new File(FileUtil.instance().getPingBackDir(), catchName )));
						 gzout.write(payload.getBytes());
						 gzout.flush();
					 }catch (IOException e) {
						 e.printStackTrace();
					}finally{
						if(gzout != null ){
							try {
								gzout.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} 
					
				}
				
				// 移除已处理的记录
				if(params != null && params[0] != null && params[0].size() > 0) {
					params[0].remove(0);
				}
				if (params[0].size() == 0) {
					break;
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Starts the uploader even when no file was written.
			startPingBackService(result);
			
		}
		
		protected void startPingBackService(Void result) {
			Intent intent = new Intent(PBackService.this, PingBackService.class);
			startService(intent);
		}

		String buildPayload(String record) {
			JSONObject payload = new JSONObject();
			try {
				payload.put("header", buildHeader());
				// The batch string is parsed back into an array under "records"; a parse failure
				// returns null.
				payload.put("records", new JSONArray(record));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return payload.toString();
		}

		JSONObject buildHeader() {
			JSONObject header = new JSONObject();
			try {
				// 渠道号
				header.put("h1", VivaApplication.sChannel);
				// 设备型号
				header.put("h2", Build.MODEL);
				
				// 设备分辨率
				DisplayMetrics dm = getResources().getDisplayMetrics(); 
				// For example, a 1080 by 1920 screen at density 3.0 gives "1080x1920x3.0".
				header.put("h3", dm.widthPixels+"x"+dm.heightPixels+"x"+dm.density);
				// Android版本
				header.put("h4", Build.VERSION.RELEASE);
				// 软件版本号
				header.put("h5", VivaApplication.sVersion);
				// 系统类型
				header.put("h8", "android");
				// 用户ID
				header.put("h7", Login.getLoginId(PBackService.this));
				// IMEI号
				header.put("h9", DeviceUtil.getIMEI(PBackService.this));
				// 访问协议
				header.put("h10", "03");
				// 网络类型
				header.put("h11", NetHelper.getNetType(PBackService.this));
				//经纬度
				header.put("h12", VivaApplication.getInstance().getTitude()+","+VivaApplication.getInstance().getGitude());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return header;
		}
	}
}
