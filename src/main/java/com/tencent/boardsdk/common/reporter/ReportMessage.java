/*
 * Carries one report as business, version, dcid and a key-value string, or marks a stop request
 * through Type2.Exit. toJson packs the four fields into a JSON object. sign hashes that same JSON
 * with MD5, so the signature matches the body the worker sends.
 */
package com.tencent.boardsdk.common.reporter;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportMessage {

    public enum Type2 {
        Exit,
        Nomal,
    }

    private Type2 type = Type2.Nomal;

    private String business;
    private int version;
    private String dcid;
    private String kvStr;

    /**
     * Used for the Exit marker, whose payload fields stay null because the worker returns before
     * reading them.
     */
    ReportMessage(Type2 type){
        this.type = type;
    }

    ReportMessage(String business, int version, String dcid, String kvStr) {
        this.business = business;
        this.version = version;
        this.dcid = dcid;
        this.kvStr = kvStr;
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes, or null if MD5 or UTF-8 is
     * unavailable.
     */
    private static String md5(String info) {
        try {
            // 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算md5函数
            md.update(info.getBytes("UTF-8"));
            byte b[] = md.digest();
            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                int i = b[offset];
                // Bytes are signed, so -1 is shifted to 255 and printed as ff; values below 16 get
                // a leading zero, so 10 prints as 0a.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            // 32位加密
            String pwds = buf.toString();

            return pwds;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public Type2 getType(){
        return type;
    }

    public String toJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("business", business);
            object.put("dcid", dcid);
            object.put("version", version);
            object.put("kv_str", kvStr);
            return object.toString();

        } catch (JSONException e) {
            e.printStackTrace();

            return "";
        }
    }

    public String sign(){
        return md5(toJson());
    }
}
