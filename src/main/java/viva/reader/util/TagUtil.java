package viva.reader.util;

/**
 * 页面之间传递数据时 Intent / Bundle 使用的键
 */
public class TagUtil {

	public static final String TAG_INTENT_TOPICITEM = "topic_item";
	public static final String TAG_INTENT_SUBSCRIPTION = "subscription";
	public static final String TAG_INTENT_SUBSCRIPTIONSET = "subscription_set";
	public static final String TAG_INTENT_FROM = "from";
}
