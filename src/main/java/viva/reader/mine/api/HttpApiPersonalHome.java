/*
 * Fetches one page of a user's magazine list for a given magazine id and turns the reply into a
 * MagazineListData holding the brand and its magazine items. The single shared instance comes from
 * ins(). The request carries the public parameters, a fixed 1280*720 resolution and the paging
 * values.
 */
package viva.reader.mine.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.meta.brand.Brand;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.brand.MagazineListData;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;

/**期刊列表接口
 */
public class HttpApiPersonalHome extends HttpHelper {
    private static HttpApiPersonalHome apiPersonalHome;
    private static final String URL_NEW_MAG_LIST = "user/magazine/list.json?";

    public static HttpApiPersonalHome ins(){
        if(apiPersonalHome == null){
            apiPersonalHome = new HttpApiPersonalHome();
        }
        return apiPersonalHome;
    }



    /**
     * With magId 12, pageIndex 1 and pageSize 20, the query ends in
     * "&resolution=1280*720&id=12&pageindex=1&pagesize=20". A missing reply returns null.
     */
    @Override
    public Result<MagazineListData> getMaglist(long magId, int pageIndex, int pageSize){

        StringBuilder URL = new StringBuilder();
        URL.append(HttpAddressUtil.instance().getHostUrl(URL_NEW_MAG_LIST,false));
        // 其他请求参数
        URL.append(buildPublicParams());
        // 添加分辨率
        URL.append("&resolution=1280*720");
        URL.append("&id=").append(magId);
        URL.append("&pageindex=").append(pageIndex);
        URL.append("&pagesize=").append(pageSize);
        String strUrl = URL.toString();
        JSONObject json = HttpUtil.getGetData1(mContext, strUrl, null, false);
        if (json == null){
            return null;
        }
        Result<MagazineListData> result = new Result<MagazineListData>();
        parserResult(result, json);
        // Any exception while reading the data node is printed, including a NullPointerException
        // when "data" is absent. The result is then returned with only the parserResult fields
        // set.
        try {
            ArrayList<MagazineItem> magItems = new ArrayList<MagazineItem>();
            JSONObject dataObjec = json.optJSONObject("data");
            JSONObject jsonObjectBrand = dataObjec.optJSONObject("brand");
            Brand brand = new Brand(jsonObjectBrand);
            JSONArray jsonmagazineList = dataObjec.optJSONArray("magazineList");
            // A missing magazineList still yields a MagazineListData, holding the parsed brand and
            // an empty item list.
            if (jsonmagazineList != null){
                for (int i=0; i< jsonmagazineList.length(); i++){
                    JSONObject jsonObject = jsonmagazineList.optJSONObject(i);
                    MagazineItem item = new MagazineItem(jsonObject);
                    magItems.add(item);
                }
            }
            result.setData(new MagazineListData(brand,magItems));
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }


}
