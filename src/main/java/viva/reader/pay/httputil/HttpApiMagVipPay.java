/*
 * Fetches the paid VIP price list and the current user's member-center page, and turns each JSON
 * reply into a Result whose data Gson fills. Both methods join the host from HttpAddressUtil, a
 * relative path and buildPublicParams, then run a GET through HttpUtil.getGetData1, which hands
 * back the JSON directly. parserResult copies the common fields before the "data" value is parsed.
 * Callers run these methods on an io thread and must handle a null return, which means no JSON
 * came back.
 */
package viva.reader.pay.httputil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;
import viva.reader.pay.bean.MagVipBean;
import viva.reader.pay.bean.MagVipPayFunction;

public class HttpApiMagVipPay extends HttpHelper{

	private static HttpApiMagVipPay httpApiMagVipPay;

	private static final String URL_VIP_PAY = "vip/price/list?";//付费版vip列表信息

	private static final String URL_VIP_HOME = "vip/user/";//会员中心
	public static final String URL_PROTOCOL_VIP = "html/protocol/protocol_vip.html";//用户协议

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static HttpApiMagVipPay ins(){
		if (httpApiMagVipPay == null) {
			httpApiMagVipPay = new HttpApiMagVipPay();
			return httpApiMagVipPay;
		} else {
			return httpApiMagVipPay;
		}
	}

	public Result<ArrayList<MagVipPayFunction>> getPayVipData(){
		String requestUrl = HttpAddressUtil.instance().getHostUrl(URL_VIP_PAY,true);
		String publicParams = buildPublicParams();
		JSONObject json = HttpUtil.getGetData1(mContext,requestUrl + publicParams,null,false);
		if (json != null){
			Result<ArrayList<MagVipPayFunction>> res = new Result<>();
			parserResult(res,json);
			if (json.has("data")) {
				String data = json.optString("data");
				if (data != null) {
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the element type, so Gson builds
					// MagVipPayFunction objects instead of generic maps.
					res.setData(gson.fromJson(data, new TypeToken<ArrayList<MagVipPayFunction>>() {}.getType()));
				}
			}
			return res;
		}
		return null;
	}

	public Result<MagVipBean> getMagVipData(){
		StringBuilder sb = new StringBuilder(HttpAddressUtil.instance().getHostUrl(URL_VIP_HOME,true));
		// For a login id of 123, this yields the host plus "vip/user/123/home/page?", followed by
		// the public parameters.
		sb.append(Login.getLoginId(VivaApplication.getAppContext())).append("/").append("home/").append("page?").append(buildPublicParams());
		JSONObject json = HttpUtil.getGetData1(mContext,sb.toString(),null,false);
		if (json != null){
			Result<MagVipBean> res = new Result<>();
			parserResult(res,json);
			// There is no has("data") check here, and optString gives an empty string rather than
			// null for a missing key, so the null check below also passes in that case.
			String data = json.optString("data");
			if (data != null) {
				Gson gson = new Gson();
				res.setData(gson.fromJson(data, MagVipBean.class));
			}
			return res;
		}
		return null;
	}

}
