/*
 * Builds the topic page URL from a fixed base, the public parameters, the type, the id and an
 * mstyle value picked by night mode, and logs it.
 */
package viva.reader.home.topic;

import android.content.Context;

import viva.reader.network.HttpReq;
import viva.reader.util.Log;

public class DataRequest {
	public final static String TAG = "DataRequest";

	public static String getTopicUrl(Context context, int requestType,String requestId, boolean isNightMode){
		StringBuilder sb=new StringBuilder("http://topic-host.example/h5/special/index.html?");
		sb.append(HttpReq.buildPublicParams(context,null,false));
		sb.append("&type=");
		sb.append(requestType);
		sb.append("&id=");
		// Appended without encoding; e.g. type 2 and id 15 in night mode end the URL with
		// &type=2&id=15&mstyle=changeBlack.
		sb.append(requestId);
		
		if(isNightMode){
			sb.append("&mstyle=").append("changeBlack");
		}else{
			sb.append("&mstyle=").append("changeWhite");
		}
		String s=sb.toString();
		
		Log.d(TAG, s);
		
		return s;
	}
}
