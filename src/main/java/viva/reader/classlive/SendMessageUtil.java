/*
 * Builds and parses small JSON messages shaped like {"type": ..., "data": {"value": ...}} that
 * carry an action type and an on/off value. getMessage serialises a type and value into that
 * shape, getData reads such a string back into an instance, and getValue picks the value that
 * switches a state.
 */
package viva.reader.classlive;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.util.StringUtil;

public class SendMessageUtil {
    public static final String OPENLIVE = "openlive";

    public static final String RAISEHAND = "raisehand";

    public static final String ONLINESTATUS = "reportStatus";

    public static final int VALUE_START = 1;
    public static final int VALUE_CLOSE = 0;

    public String type;
    // value    1：开始/上传上报/上麦
    // value    0：关闭/取消上报/下麦
    public int value;


    /**
     * If a JSONException occurs, the partly filled object is still serialised, so the result may
     * lack keys but is never null.
     */
    public static String getMessage(String type,int value){
                JSONObject result = new JSONObject();
                try {
                    result.put("type",type);
                    JSONObject data = new JSONObject();
                    data.put("value",value);
                    result.put("data",data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result.toString();
            }


    /**
     * Returns null for empty input or unparseable JSON. A missing "type" becomes an empty string,
     * and a missing "data" object or "value" key leaves value at 0.
     */
    public static  SendMessageUtil getData(String data){
        if (StringUtil.isEmpty(data)){
            return null;
        }
        try {
            SendMessageUtil message = new SendMessageUtil();
            JSONObject jsonObject = new JSONObject(data);
            message.type = jsonObject.optString("type");
            JSONObject json = jsonObject.optJSONObject("data");
            if (json!=null){
                message.value = json.optInt("value");
            }
            return message;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "SendMessageUtil{" +
                "type='" + type + '\'' +
                ", value=" + value +
                '}';
    }

    /**
     * Returns the value for the opposite state: true gives VALUE_CLOSE (0) and false gives
     * VALUE_START (1).
     */
    public static int getValue(boolean isOpen) {
        if (isOpen){
            return SendMessageUtil.VALUE_CLOSE;
        }else {
            return SendMessageUtil.VALUE_START;
        }
    }
}
