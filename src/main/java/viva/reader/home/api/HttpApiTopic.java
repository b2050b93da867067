/*
 * Calls the topic endpoints: a paged topic list parsed into a TopicInfo, and a bet submission
 * posted as a form body. Both build URLs from the host address plus a fixed path, pass them
 * through the inherited getUrl, and return null when HttpUtil gives no reply. Both methods carry
 * @Override, so they replace methods declared in HttpHelper.
 */
package viva.reader.home.api;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;

public class HttpApiTopic extends HttpHelper {

	private static HttpApiTopic apiTopic;

	public static HttpApiTopic ins() {
		if (apiTopic == null) {
			apiTopic = new HttpApiTopic();
		}
		return apiTopic;
	}

	private static final String URL_TOPIC_LIST = "topic/list?";
	/**
	 * 话题列表
	 */
	@Override
	public Result<TopicInfo> getTopicList(long ot, long nt) {

		// The path ends in ? and the parameters begin with &, so ot 0 and nt 20 give
		// topic/list?&ot=0&nt=20.
		JSONObject obj = HttpUtil.getGetData1(mContext,
				getUrl(HttpAddressUtil.instance().getHostUrl(URL_TOPIC_LIST, true) + "&ot=" + ot + "&nt=" + nt), null,
				false);
		if (obj != null) {
			final Result<TopicInfo> result = new Result<TopicInfo>();
			// A data value that is not an object makes getJSONObject throw; the exception is
			// printed and the Result is returned with only the parserResult fields.
			try {
				parserResult(result, obj);
				if (obj.has("data")) {
					result.setData(new TopicInfo(obj.getJSONObject("data"), null, false));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		return null;
	}

	private static final String URL_TOPIC_BET_ON = "topic/bet/";

	/**
	 * 压注接口
	 */
	@Override
	public Result getTopicBetOnResult(int id, int bet_blue_amount, int bet_red_amount) {

		// Both amounts go in the POST body, e.g. bet_blue_amount=10&bet_red_amount=0, and the
		// topic id goes in the path as topic/bet/7?. Only status is parsed from the reply.
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("bet_blue_amount=").append(bet_blue_amount);
		sBuilder.append("&bet_red_amount=").append(bet_red_amount);

		JSONObject obj = HttpUtil.getPostData(mContext,
				getUrl(HttpAddressUtil.instance().getHostUrl(URL_TOPIC_BET_ON, true) + id + "?"),
				sBuilder.toString(), null, false);
		if (obj != null) {
			Result result = new Result();
			parserResult(result, obj);
			sBuilder.setLength(0);
			return result;
		}
		return null;
	}

}
