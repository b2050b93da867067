/*
 * Holds the extra key-value pairs attached to a PingBackBean. The constants are the key strings,
 * each "e" followed by a number, that callers pass to setMap. PingBackUtil copies the map into a
 * record's "b8" object and then clears it, so one instance serves a single record. Keys are plain
 * strings, so a value set under a new key needs no change here.
 */
package viva.reader.pingback;

import java.util.HashMap;

public class PingBackExtra {
	
	public static final String FIRST_TIME="e10"; //首次启动
	public static final String APN="e11"; //网络类型(wifi、2g、3g、4g等)
	public static final String URL="e12"; //下载URL地址
	public static final String HAS_NEW_VERSION="e13"; //是否有新版本
	public static final String OPTION="e14"; //选择操作
	public static final String ELAPSED="e15";
	public static final String SUCCESS="e16"; //是否登录|分享成功
	public static final String SHARE_TYPE="e23"; //分享渠道
	public static final String SYSTEM_EVENT="e32";//返回值
	public static final String CHANNEL_ID = "e33";//频道ID
	public static final String CHANNEL_ALIAS = "e34";//频道别名
	public static final String ISCOOL="e35";//是否显示"酷"标
	public static final String CONTENT="e36";//提交内容
	public static final String CONTACT="e37";//联系方式
	public static final String OFFSET="e38";//坐标
	public static final String ADID="e39";//广告ID
	public static final String POSITION_ID="e40";//广告位ID
	public static final String ADITEMID="e41";//商品条目ID
	public static final String ARTICLEID="e43";//文章详情页ID
	public static final String EVENTNAME="e44";//事件名称
	public static final String EVENTPOSITION="e45";//事件位置
	public static final String STARTUPTYPE="e46";//启动类型
	public static final String EXITTYPE="e47";//退出类型
	public static final String TAGID="e48";//标签id
	public static final String ADTYPE="e49";//广告类型
	public static final String FEEDTYPE="e50";
	public static final String AID = "e52";
	public static final String SID = "e53";
	public static final String PULL_RESULT="e31";
	public static final String E1000 = "e1000";//时间戳
	public static final String E1001 = "e1001";//IMEI
	public static final String E1002 = "e1002";//mac地址
	public static final String KEYWORD = "e27";//搜索关键字
	public static final String DURATION = "e28";//持续时长
	public static final String EFFECT = "e29";//效果
	public static final String ADPLATFORMID = "e71"; //广告平台ID
	public static final String LOGIN = "e73"; //是否登录
	public static final String STATE = "e51"; //网络状态
	public static final String E72 = "e72";//点击（RTB广告使用点击上报URL）
	
	/**
	 * E42 and MAGID hold the same key, so a value stored through either one replaces a value
	 * stored through the other in the map.
	 */
	public static final String E42 = "e42";//用户杂志id
	public static final String MAGID = "e42";//MagID	杂志ID
	
	/**
	 * E54 through E67 are named only by their key text.
	 */
	public static final String E54 = "e54";
	public static final String E55 = "e55";
	public static final String E56 = "e56";
	public static final String E57 = "e57";
	public static final String E58 = "e58";
	public static final String E59 = "e59";
	public static final String E60 = "e60";
	public static final String E61 = "e61";
	public static final String E62 = "e62";
	public static final String E63 = "e63";
	public static final String E64 = "e64";
	public static final String E65 = "e65";
	public static final String E66 = "e66";
	public static final String E67 = "e67";
	
	public static final String E74 = "e74";//屏幕宽度
	public static final String E75 = "e75";//屏幕高度
	public static final String E76 = "e76";//分辨率密度
	public static final String E78 = "e78";//系统版本
	public static final String E79 = "e79";//渠道
	public static final String E80 = "e80";//手机型号
	public static final String E81 = "e81";//维度
	public static final String E82 = "e82";//经度
	public static final String E83 = "e83";//分享到聊天工具
	public static final String E84 = "e84";//商品详情页ID
	public static final String E85 = "e85";//收藏文章ID
	public static final String E86 = "e86";//点击消息ID
	public static final String E87 = "e87";//阅读文章ID
	public static final String E88 = "e88";//长按，点击，滑动状态
	public static final String E89 = "e89";
	public static final String E90 = "e90";//是否收藏文章
	public static final String E91 = "e91";//文章点击次数
	
	
	/**
	 * Declared with Object values, but setMap only accepts Strings, and PingBackUtil casts each
	 * value back to String when it builds the record.
	 */
	private HashMap<String ,Object> extras=null;
	
	/**
	 * Every new instance starts with an empty HashMap.
	 */
	public PingBackExtra() {
		if(extras != null){
			extras.clear();
		}else if(extras==null){
			extras=new HashMap<String, Object>();
		}
	}
	
	/**
	 * A repeated key replaces the earlier value. A null value is stored and later written out as
	 * an empty string by PingBackUtil.
	 */
	public void setMap(String key,String values){
		extras.put(key, values);
	}
	
	/**
	 * Returns the live map, not a copy, which lets PingBackUtil clear it after reading.
	 */
	public HashMap<String ,Object> getExtras(){
		return extras;
	}

}
