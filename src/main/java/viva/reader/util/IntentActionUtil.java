/*
 * Turns a route string into an explicit-action intent and starts it. inovke URL-decodes the string
 * and splits it into "&"-separated key=value pairs. The value of the first pair picks the action
 * and extras, and later pairs are read by position through getValue. The intent is built and
 * started on the UI thread of the Activity that is passed in.
 */
package viva.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.net.URLDecoder;

public class IntentActionUtil {
    
    private static final String ACTION_MAG_VIP_ACTIVITY = "viva.reader.MAG_VIP_ACTIVITY";
    private static final String ACTION_SIGNUP_ACTIVITY = "viva.reader.SIGNUP_ACTIVITY";
    private static final String ACTION_CLASS_ONLINE_ACTIVITY = "viva.reader.CLASS_ONLINE_ACTIVITY";
    private static final String ACTION_PAY_ACTIVITY = "viva.reader.PAY_ACTIVITY";
    private static final String ACTION_CLASS_RECORD_ACTIVITY = "viva.reader.CLASS_RECORD_ACTIVITY";
    
    public static void inovke(Context context, String routeUrl){
        
        if(context == null){
            return;
        }
        
        if(!StringUtil.isEmpty(routeUrl)){
            try {
                // Decoding errors, a context that is not an Activity (the cast below) and other
                // runtime failures all land in the catch and are only printed.
                String url = URLDecoder.decode(routeUrl, "utf-8");
                final String[] urls = url.split("&");
                if(!StringUtil.isEmpty(urls[0])){
                    // Example: "route=liveCourse&id=12&name=Math" gives sp[1] "liveCourse",
                    // courseId 12 from the second pair and courseName "Math" from the third. A
                    // first pair without "=" splits into one element, and nothing happens.
                    final String[] sp = urls[0].split("=");
                    if(sp.length > 1){
                        ((Activity)context).runOnUiThread(new Runnable() {
                            public void run() {
                                Intent intent = new Intent();
                                if("vip_buy".equals(sp[1])){
                                    intent.setAction(ACTION_MAG_VIP_ACTIVITY);
                                }else if("phb_apply".equals(sp[1])){
                                    intent.setAction(ACTION_SIGNUP_ACTIVITY);
                                    intent.putExtra("type", 2);
                                }else if("ld_apply".equals(sp[1])){
                                    intent.setAction(ACTION_SIGNUP_ACTIVITY);
                                    intent.putExtra("type", 3);
                                }else if("liveCourse".equals(sp[1])){
                                    intent.setAction(ACTION_CLASS_ONLINE_ACTIVITY);
                                    intent.putExtra("courseId", AndroidUtil.parseLong(getValue(urls, 1)));
                                    intent.putExtra("courseName", getValue(urls, 2));
                                }else if("pay".equals(sp[1])){
                                    intent.setAction(ACTION_PAY_ACTIVITY);
                                    intent.putExtra("courseId", AndroidUtil.parseLong(getValue(urls, 1)));
                                }else if("videoCourse".equals(sp[1])){
                                    intent.setAction(ACTION_CLASS_RECORD_ACTIVITY);
                                    // videoCourse passes the course id as an int, while liveCourse
                                    // and pay pass a long, so each receiver has to read the
                                    // matching type.
                                    intent.putExtra("courseId", AndroidUtil.parseInt(getValue(urls, 1)));
                                    intent.putExtra("courseName", getValue(urls, 2));
                                }
                                // Route values that match no branch leave the action null, so no
                                // activity is started.
                                if(intent.getAction() != null){
                                    context.startActivity(intent);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
       
    /**
     * Position matters, not the key name: the result is the second "="-separated piece of the pair
     * at that index. A missing pair, or one with nothing after "=", gives an empty string, because
     * the split then has a single element and the exception is caught.
     */
    private static String getValue(String array[], int index){
        try{
            return array.length > index ? array[index].split("=")[1] : "";
        }catch(Exception e){
            return "";
        }
    }
}
