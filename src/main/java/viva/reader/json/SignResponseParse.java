/*
 * Parses a sign-in JSON reply into a SignResponseMessage. The code is stored first, and the
 * remaining fields come from the data field when the code allows it.
 */
package viva.reader.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignResponseParse
{
    public static SignResponseMessage signResponseParse(String jsonString, String isreSign)
    {
        SignResponseMessage message = new SignResponseMessage();
        JSONObject jOb;
        try
        {
            jOb = new JSONObject(jsonString);
            String code = jOb.getString("code");
            message.setmCode(code);
            // Codes containing any of these substrings return with only the code set. Because
            // contains matches anywhere, the code string need not equal them exactly.
            if (code.contains("-6201"))
            {
                return message;
            }
            if (code.contains("-7401") || code.contains("-7402"))
            {
                return message;
            }
            
            // A non-empty isreSign means data is a plain string, stored as the currency. Otherwise
            // data is an object whose sign-in count, currency, experience and level are all read.
            if (!TextUtils.isEmpty(isreSign))
            {
                
                message.setmCurrency(jOb.getString("data"));
                
            }
            else
            {
                JSONObject dahtaJsonObject = jOb.getJSONObject("data");
                message.setmSignNum(dahtaJsonObject.getString("signin"));
                message.setmCurrency(dahtaJsonObject.getString("currency"));
                message.setmExperence(dahtaJsonObject.getString("experience"));
                message.setmLevel(dahtaJsonObject.getString("lvl"));
            }
            
        }
        catch (JSONException e)
        {
            // On malformed JSON or a missing key, the message keeps whatever was set before the
            // failure and is still returned, never null.
            e.printStackTrace();
        }
        
        return message;
    }
}
