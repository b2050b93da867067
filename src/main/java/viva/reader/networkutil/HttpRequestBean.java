/*
 * Carries the parts of one HTTP request: context, url, the method string in methond, query and
 * POST parameters as a map or a prebuilt string, headers, cache and return flags, and an attached
 * object. getHttpUrl appends the query parameters to url, using the params map in preference to
 * sParams. params2String builds the POST body the same way, using paramsPost in preference to
 * sParamsPost. All fields are public and mutable, so a caller sets them directly before use.
 */
package viva.reader.networkutil;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**封装http请求参数的对象
 */
public class HttpRequestBean {

    /**
     * GBK编码
     */
    public static String CHARSET_GBK = "GBK";
    /**
     * UTF-8编码
     */
    public static String CHARSET_UTF8 = "UTF-8";
    /**
     * POST请求方式
     */
    public static String POST = "POST";
    /**
     * GET请求方式
     */
    public static String GET = "GET";
    /**
     * DELETE请求方式
     */
    public static String DELETE = "DELETE";
    /**
     * PUT请求方式
     */
    public static String PUT = "PUT";


    public Context context;
    /**
     * 当前http请求对应的url
     */
    public String url;

    /**
     * 当前http请求的方式
     */
    public String methond;
    /**
     * 当前http请求的参数,拼接方式
     */
    public HashMap<String, String> params;
    /**
     * 当前http请求的参数,拼接方式
     */
    public String sParams;

    /**
     * 当前post请求的参数，post方案
     */
    public HashMap<String, String> paramsPost;
    /**
     * 当前post请求的参数，String串拼接方式
     */
    public String sParamsPost;

    /**
     * 是否缓存
     */
    public boolean userCache = false;

    /**
     * 是否返回
     */
    public boolean isReturn = true;

    /**
     * 头信息部分
     */
    public HashMap<String, String> header;

    /**
     * 附加对象
     */
    public Object obj;

    /**
     * get请求的，返回请求的url信息
     */
    public String getHttpUrl(){
        // For example, url "a?x=1" with params {k=v} gives "a?x=1&k=v". Every pair starts with '&'
        // and none with '?', so any '?' must already be in url.
        if(params != null) {
            return url + paramsString();
        } else if (sParams != null){
            return url + sParams;
        }else{
            return url;
        }
    }

    /**
     * get请求的，params请求方式，变化为字符窜信息
     */
    public String paramsString(){
        if(params == null){
            return "";
        }
        StringBuilder sb = new StringBuilder();

        // Keys and values are appended without URL encoding, in HashMap iteration order, which is
        // unspecified; a null value appears as the text "null".
        for(Map.Entry<String, String> entity : params.entrySet()){
            sb.append("&" + entity.getKey() + "=");
            sb.append(entity.getValue());
        }
        String result = sb.toString();
        sb.setLength(0);
        return result;
    }


    /**
     * params转换为字符窜信息
     */
    public String params2String(){
        // For example, {a=1} gives "&a=1", so the body starts with '&'. An empty map gives "", the
        // same as when both fields are null.
        if(paramsPost != null){
            StringBuilder sb = new StringBuilder();
            for(Map.Entry<String, String> entity : paramsPost.entrySet()){
                sb.append("&" + entity.getKey() + "=");
                sb.append(entity.getValue());
            }
            String result = sb.toString();
            sb.setLength(0);
            return result;
        }else if(sParamsPost != null){
            return sParamsPost;
        }
        return "";
    }


}
