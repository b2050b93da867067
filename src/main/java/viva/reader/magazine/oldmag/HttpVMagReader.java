/*
 * Serves byte ranges over HTTP with one ranged GET per call, using the client NetHelper supplies
 * for the application context.
 */
package viva.reader.magazine.oldmag;

import android.net.http.AndroidHttpClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import viva.reader.app.VivaApplication;
import viva.reader.util.Log;
import viva.reader.util.NetHelper;

public class HttpVMagReader implements VMagReader {
	public static String TAG=HttpVMagReader.class.getSimpleName();
	private String uri = null;
	
	public HttpVMagReader(String uri) {
		if(uri == null)
			throw new NullPointerException("uri == null");
		
		this.uri = uri;
	}
	
	/**
	 * The Range end is inclusive, so offset 100 and length 50 request bytes=100-149.
	 */
	private HttpGet createRangeGet(int offset, int length) {
		HttpGet get = new HttpGet(uri);
		String hangeHeader = "bytes=" + offset + "-" + (offset+length-1);
		get.setHeader("Range", hangeHeader);
		return get;
	}
	
	@Override
	public byte[] getBytes(int offset, int length) {
		byte[] bytes = null;
		
		AndroidHttpClient client = null;
		HttpEntity entity = null;
		HttpGet get = null;
		
		try {
			client = NetHelper.getHttpClient(VivaApplication.getAppContext());
			get = createRangeGet(offset, length);
			
			if(client != null && get != null) {
				HttpResponse response = client.execute(get);
				// Only a 206 Partial Content response is read; a 200 carrying the whole resource,
				// any other status, or any exception yields null.
				if(response != null && response.getStatusLine() != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
					entity = response.getEntity();
					if(entity != null)
						bytes = EntityUtils.toByteArray(entity);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, e.toString());
		} finally {
			if(entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(client != null) 
				client.close();
			if(get != null)
				get.abort();
		}
		
		return bytes;
	}
}
