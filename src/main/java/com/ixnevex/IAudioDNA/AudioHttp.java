/*
 * Sends a form-encoded POST of device details and returns the body as a string, or an error code
 * string. setDeviceInfo stores the values, and addParam appends them as name/value pairs to a list
 * kept across calls. StartWork posts that list to a URL with 10-second connect and read timeouts.
 * It returns the body on status 200 and "-3" on other statuses. It returns "-2" on an empty URL,
 * on an exception, or once non-200 responses have run three times in a row.
 */
package com.ixnevex.IAudioDNA;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public class AudioHttp {
	
	private String _strLastError;
	//添发参数列表
	private List _param = new ArrayList();
	//返回的字符串
	private String _strResponse;
	//失败重连接次数
	private int	_iFailedCount = 0;
	
	private String _hash;
	private int _session;
	private String mPhoneMac;
	private String mPhoneModel;
	private String mPhoneSystem;
	private String mSdkVersion;
	private String mCarriername;
	private String mScale;

	
	/**
	 * 得到错误信息,在调用StartWork发生错误时调用.
	 * In order to retrieve the latest error ,call getLastError
	 * @return 错误信息
	 */
	public String GetLastError()
	{
		return _strLastError;
	}
	
	/**
	 * 发出一个http post请求 
	 * @param url 给定的url
	 * @return 执行成功：返回服务器端返回的字符串
	 * 	       返回-2, url为空、发生异常或连续失败三次.
	 *        	  返回-3, 服务器返回的状态码不是200
	 * */
	public String StartWork(String url) 
	{
		String strResult = null;
		
		if (url.equalsIgnoreCase("")) 
		{
			_strLastError = "url is null";
			return "-2";
		}

		//构造HttpClient的实例
		DefaultHttpClient httpClient = new DefaultHttpClient();
	
		try {
			
			//设置连接超时10秒钟
			httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			//设置读取超时10秒
			httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000 ); 

		
			//创建POST方法的实例
			HttpPost httpPost = new HttpPost( url );
			//为发送参数赋值
			httpPost.setEntity(new UrlEncodedFormEntity(_param, HTTP.UTF_8));
			
			//执行POST方法
			HttpResponse httpResp = httpClient.execute(httpPost);
			//获得返回的实例
			HttpEntity hentity = httpResp.getEntity();

			int iStatusCode = httpResp.getStatusLine().getStatusCode();
			
			if (iStatusCode == HttpStatus.SC_OK)
			{
				// A 200 resets the streak, so a later non-200 starts counting from one again.
				_iFailedCount = 0; //执行程序时，错误初始化
				//得到返回的字符串
				InputStream is = hentity.getContent();
				if (is != null)
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
					byte[] buf = new byte[128];
					int len = -1; 
					while((len=is.read(buf))!=-1){ 
						baos.write(buf, 0, len);
					}
					
					// Bytes are decoded with the platform default charset. A 200 whose entity has
					// no content stream returns null.
					strResult = new String(baos.toByteArray()); 
				}

				//释放
				httpClient.getConnectionManager().shutdown();
			}
			else //请求超过http层
			{
				_iFailedCount++;
				// The count is not reset on reaching three. Consecutive failures 1 and 2 return
				// "-3", and the third and every later one return "-2" until a 200 arrives.
				// Exceptions leave the count unchanged.
				if (_iFailedCount >= 3){ //连续失败三次
					String strError = String.format("http request failed.[errorcode:%d]", iStatusCode);

					return "-2"; 
				}
				return "-3"; //说明执行程序请过http层
			}

		} catch (Exception e) { //something else error
			e.printStackTrace(); 
			//释放
			httpClient.getConnectionManager().shutdown();

			String strError = String.format("http catch Exception.[%s]", e.toString());

			
			return "-2";

		}
		
		//返回正确了,返回参数.
		return strResult;
	}
	
	/**
	 * 添加post的参数 
	 */
	public void addParam()
	{
		
		System.out.println("phonemac "+mPhoneMac);
		_param.add(new BasicNameValuePair("device", mPhoneMac));
		_param.add(new BasicNameValuePair("model", mPhoneModel));
		_param.add(new BasicNameValuePair("system", mPhoneSystem));
		_param.add(new BasicNameValuePair("version", mSdkVersion));
		_param.add(new BasicNameValuePair("carrier", mCarriername));
		_param.add(new BasicNameValuePair("scale", mScale));
		
	
	}
	
	public void setDeviceInfo(String mac,String model,String system,String version,String carrier,String scale)
	{
		
		mPhoneMac = mac;
		mPhoneModel = model;
		mPhoneSystem = system;
		mCarriername = carrier;
		mSdkVersion = version;
		mScale = scale;
			
	}
		
	public void setHash(String s)
	{
		_hash = s;
	}
	
	public void setSession(int i)
	{
		_session = i;
	}
	

	
	

}
