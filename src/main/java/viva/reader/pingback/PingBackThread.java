/*
 * A HandlerThread that is also a Handler.Callback. It turns message codes 2, 3 and 4 into tracking
 * records through PingBackUtil.JsonToString, using the stored context.
 */
package viva.reader.pingback;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class PingBackThread extends HandlerThread implements Handler.Callback {
	
	private Context context;
	
	public PingBackThread(String name,Context context) {
		super(name);
		this.context=context;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Any other what value is ignored. Returning false lets the Handler's own handleMessage
		// run as well.
		switch (msg.what) {
		case 2:
			PingBackUtil.JsonToString(new PingBackBean("011080001" , "01108" , "01108" , "01108") , context);
			break;
			
		case 3:
			PingBackUtil.JsonToString(new PingBackBean("011080004" , "01108" , "01108" , "01107") , context);
			break;
			
		case 4:
			// Code 4 expects a String in obj as the event name and joins arg1 and arg2 into the
			// tag id. For example, arg1 3 and arg2 2 give "3_2".
			String ct = (String)msg.obj;
			int offset = msg.arg1;
			int page = msg.arg2;
			
			PingBackBean clickBean=new PingBackBean("011080005" , "01108" , "01108" , "01107");
			PingBackExtra clickExtra=new PingBackExtra();
			clickExtra.setMap(PingBackExtra.EVENTNAME, ct);
			clickExtra.setMap(PingBackExtra.TAGID, String.valueOf(offset)+"_"+String.valueOf(page));
			clickBean.setJsonBeanExtra(clickExtra);
			PingBackUtil.JsonToString(clickBean , context);
			break;
		}
		return false;
	}
	
}
