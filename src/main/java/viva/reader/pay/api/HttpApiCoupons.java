/*
 * Builds GET URLs for the user's coupon endpoints, sends them through HttpUtil and turns the JSON
 * reply into a Result holding a CouponListBean parsed by Gson. Both fetch methods take the same
 * path: the host from HttpAddressUtil plus URL_COUPONS, the login id, an endpoint name, query
 * parameters, and then the shared public parameters from buildPublicParams. A missing reply gives
 * null, while an exception during parsing is printed and the Result is still returned. Callers
 * reach the methods through the instance that ins() creates once and then reuses.
 */
package viva.reader.pay.api;

import com.google.gson.Gson;

import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.mine.bean.CouponListBean;
import viva.reader.mine.bean.CouponsParamBean;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

public class HttpApiCoupons extends HttpHelper {
    public static final String TAG = HttpApiCoupons.class.getSimpleName();
    public static final String URL_COUPONS = "coupon/user/";

    /**
     * Shared instance, null until the first call to ins().
     */
    private static HttpApiCoupons HttpApiCoupons;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HttpApiCoupons ins() {
        if (HttpApiCoupons == null) {
            HttpApiCoupons = new HttpApiCoupons();
        }
        return HttpApiCoupons;
    }

    /**
     * 拉取可用or不可用优惠券列表
     *
     * @param data        CouponsParamBean
     * @param isAvailable true=可用优惠券列表  false=不可用优惠券列表
     * @return 优惠券列表
     */
    public Result<CouponListBean> getCouponsList(CouponsParamBean data, boolean isAvailable) {
        // A null parameter bean returns null before any request is made, the same value a missing
        // reply gives.
        if (data == null) return null;
        int uid = Login.getLoginId(VivaApplication.getAppContext());
        StringBuilder HTTP_URL = new StringBuilder();
        HTTP_URL.append(HttpAddressUtil.instance().getHostUrl(URL_COUPONS, true));
        // The login id goes into the path here and again into the uid query parameter.
        HTTP_URL.append(uid);
        if (isAvailable) {
            HTTP_URL.append("/available_list?");
        } else {
            HTTP_URL.append("/unavailable_list?");
        }
        HTTP_URL.append("uid=" + uid);
        
        // Optional filters are skipped by sentinel: -1 for obj_type and obj_currency_type, an
        // empty objId, and an objAmount of zero or less. For example, uid 7 with isAvailable true,
        // no filters, pageSize 10 and currentPage 1 gives a URL ending in
        // 7/available_list?uid=7&page_size=10&current_page=1& and then the public parameters.
        if (data.objType != -1) {
            HTTP_URL.append("&obj_type=" + data.objType);
        }

        if (!StringUtil.isEmpty(data.objId)) {
            HTTP_URL.append("&obj_id=" + data.objId);
        }
        
        // Paging values are always sent, even when they are zero.
        HTTP_URL.append("&page_size=" + data.pageSize);
        HTTP_URL.append("&current_page=" + data.currentPage);
        
        if (data.objAmount > 0) {
        	HTTP_URL.append("&obj_amount=" + data.objAmount);
        }
        
        if (data.objCurrencyType != -1) {
        	HTTP_URL.append("&obj_currency_type=" + data.objCurrencyType);
        }

        HTTP_URL.append("&" + buildPublicParams());

        JSONObject res = HttpUtil.getGetData1(mContext, HTTP_URL.toString(), null, false);
        VivaLog.d(TAG, "HTTP_URL=" + HTTP_URL.toString());
        VivaLog.d(TAG, "HTTP_JSON=" + res);
        if (res == null) {
            return null;
        }
        Result<CouponListBean> result = new Result<>();
        try {
            // parserResult fills the Result from the reply first; then the data field, if present,
            // is parsed into the bean. If an exception is thrown, the Result is returned without
            // data.
            parserResult(result, res);
            if (res.has("data")) {
                String data1 = res.optString("data");
                if (data1 != null) {
                    CouponListBean baseBean = new Gson().fromJson(data1,
                            CouponListBean.class);
                    result.setData(baseBean);
                }
            }
            HTTP_URL.setLength(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 拉取新优惠券列表
     *
     * @param action 请求的动作类型
     * @return 优惠券列表
     */
    public Result<CouponListBean> getNewCouponsList(String action) {
        // Follows the same request and parsing path as getCouponsList, but against new_coupon with
        // no paging or filters. action is appended exactly as given, so a null becomes the text
        // null.
        int uid = Login.getLoginId(VivaApplication.getAppContext());
        StringBuilder HTTP_URL = new StringBuilder();
        HTTP_URL.append(HttpAddressUtil.instance().getHostUrl(URL_COUPONS, true));
        HTTP_URL.append(uid);
        HTTP_URL.append("/new_coupon?");
        HTTP_URL.append("uid=" + uid);
        HTTP_URL.append("&action=" + action);
        HTTP_URL.append("&" + buildPublicParams());

        JSONObject res = HttpUtil.getGetData1(mContext, HTTP_URL.toString(), null, false);
        VivaLog.d(TAG, "HTTP_URL=" + HTTP_URL.toString());
        VivaLog.d(TAG, "HTTP_JSON=" + res);
        if (res == null) {
            return null;
        }
        Result<CouponListBean> result = new Result<>();
        try {
            parserResult(result, res);
            if (res.has("data")) {
                String data1 = res.optString("data");
                if (data1 != null) {
                    CouponListBean baseBean = new Gson().fromJson(data1,
                            CouponListBean.class);
                    result.setData(baseBean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        HTTP_URL.setLength(0);
        return result;
    }

}
