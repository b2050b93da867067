/*
 * Parses one topic block from a server JSON object into scalar fields plus a list of child
 * entries, then serves them through accessors, most of which turn null strings into empty ones.
 * Three JSON constructors share one field-reading sequence and read templet, name, more, id, count
 * and tagId first, because every child TopicItem is built from them. Elements of templates 143 to
 * 146 go through TopicContentModel; all others are built as TopicItem directly, and an optional
 * ChangeTemplate callback sees each item before it is stored. The boolean constructor instead
 * fills either albumSetList or items, never both.
 */
package viva.reader.meta.topic;

import com.solnorix.model.AdData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.home.bean.ClassStudentHomeClassifyBean;
import viva.reader.meta.topicfeed.TopicContentModel;
import viva.reader.recordset.bean.AlbumSet;

/**
 * 模板:topic模块
 */

public class TopicBlock implements Serializable{

	/**
	 * Fixed identifier for Java serialization; changing it makes instances serialized with the old
	 * value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 100035757L;


    //订阅类型
    public static final int TEMPLATE_10001 = 10001;
    public static final int TEMPLATE_101 = 101;
    public static final int TEMPLATE_102 = 102;
    public static final int TEMPLATE_107 = 107;
    public static final int TEMPLATE_121 = 121;
    public static final int TEMPLATE_119 = 119;
    public static final int TEMPLATE_160 = 160;
    public static final int TEMPLATE_136 = 136;

    //管理订阅类型
    public static final int TEMPLATE_20002 = 20002;
    public static final int TEMPLATE_20001 = 20001;//全部订阅列表
    public static final int TEMPLATE_20005 = 20005;//我的订阅列表
    public static final int TEMPLATE_152 = 152;//分类列表

    //推荐订阅类型
    public static final int TEMPLATE_141 = 141;
    /**
     * Of these ids, the constructors here check only 143, 144, 145 and 146, which route each
     * element through TopicContentModel instead of the direct TopicItem constructor.
     */
    public static final int TEMPLATE_143 = 143;
    public static final int TEMPLATE_144 = 144;
    public static final int TEMPLATE_145 = 145;
    public static final int TEMPLATE_146 = 146;
    public static final int TEMPLATE_147 = 147;
    public static final int TEMPLATE_148 = 148;
    public static final int TEMPLATE_149 = 149;



    //社区话题类型
    public static final int TEMPLATE_153 = 153;
    public static final int TEMPLATE_154 = 154;
    public static final int TEMPLATE_713 = 713;
    public static final int TEMPLATE_201 = 201;
    public static final int TEMPLATE_202 = 202;
    public static final int TEMPLATE_203 = 203;
    public static final int TEMPLATE_204 = 204;
    public static final int TEMPLATE_205 = 205;
    public static final int TEMPLATE_206 = 206;
    public static final int TEMPLATE_207 = 207;
    public static final int TEMPLATE_208 = 208;
    public static final int TEMPLATE_209 = 209;
    public static final int TEMPLATE_210 = 210;
    public static final int TEMPLATE_211 = 211;
    public static final int TEMPLATE_212 = 212;
    public static final int TEMPLATE_213 = 213;
    public static final int TEMPLATE_214 = 214;
    public static final int TEMPLATE_216 = 216;
    public static final int TEMPLATE_217 = 217;
    public static final int TEMPLATE_218 = 218;
    public static final int TEMPLATE_219 = 219;
    public static final int TEMPLATE_220 = 220;
    public static final int TEMPLATE_221 = 221;
    public static final int TEMPLATE_222 = 222;

	/**
	 * 专辑列表
	 */
	private List<AlbumSet> albumSetList;
	/**
	 * 模块内部序列
	 */
    private ArrayList<TopicItem> items;
	/**
	 * 是否订阅(0未订阅，1已订阅)
	 */
	private int subscribed;
	/**
	 * 订阅数
	 */
	private int subCount;
	/**
	 * 粉丝人数
	 */
	private int fansCount;
	/**
	 * 创造者uid
	 */
	private long uid;
	/**
	 * 创造者头像
	 */
	private String portrait;
	/**
	 * 创造者昵称
	 */
	private String nickname;
	/**
	 * 角色
	 */
	private int userType;
	/**
	 * 话题id
	 */
	private long id;

	/**
	 * No constructor reads this from JSON; it stays null until setAdData is called.
	 */
	private AdData adData;
	/**
	 * 话题名称
	 */
	private String name;

	/**
	 * 话题的摘要
	 */
	private String title;
	/**
	 * 模板
	 */
	private int templet;
	/**
	 * 讨论条目数
	 */
	private int count;
	/**
	 * 更新的数量
	 */
	private int updatecount;

    /**
     * Every JSON path reads it with optLong, so a missing "time" key leaves 0; there is no setter.
     */
    private long time;
	/**
	 * 模块尾部
	 */
	private String more;
	/**
	 * 跳转链接
	 */
	private String linkUrl;

	/**
	 * Leaves every field at its default, so the null-mapping getters return "" while getUrl,
	 * getModelId, getImg, getTopicItems and getAlbumSetList return null.
	 */
	public TopicBlock() {
		super();
        index = -1;
	}

    //普通订阅专用构造函数
	public TopicBlock(JSONObject object,ChangeTemplate changeTemplateListener) {
        this.index = -1;
		// getJSONArray throws JSONException when "items" is not an array, and getJSONObject throws
		// it for a non-object element; the exception is printed and swallowed, and whatever fields
		// and items were assigned before it stay, so the list can come back partly filled.
		try{

			id = object.optLong("id");
			// name is assigned only when the key exists, so a missing key leaves null and getName
			// yields ""; the unguarded opt* calls below give "" or 0 for absent keys.
			if(object.has("name")) {
                name = object.optString("name");
            }
			// templet must be set before the items loop, because the loop reads it through
			// getTemplate to choose the element parser.
			templet = object.optInt("templet");
			nickname = object.optString("nickname");
			portrait = object.optString("portrait");
			subscribed = object.optInt("subscribed");

			uid = object.optLong("uid");
			userType = object.optInt("userType");
			subCount = object.optInt("subCount");
			fansCount = object.optInt("fansCount");
			url = object.optString("url");
			modelId = object.optString("modelId");
			number = object.optInt("number");
			type = object.optInt("type");
			time = object.optLong("time");

            if (object.has("updatecount")) {
                updatecount = object.optInt("updatecount");
            }
			if(object.has("more")){
				more = object.optString("more");
			}
			if(object.has("count")){
				count = object.optInt("count");
			}
			if(object.has("linkUrl")){
				linkUrl = object.optString("linkUrl");
			}
			if(object.has("title")){
				title = object.optString("title");
			}
            if (object.has("mainImg")) {
                mainImg = object.optString("mainImg");
            }
            img = object.optString("img");
			// Without an "items" key, items stays null rather than empty, so getTopicItems can
			// return null.
			if(object.has("items")){
				JSONArray arry = object.getJSONArray("items");
				items = new ArrayList<TopicItem>();
	            // This only presizes the backing array; lists longer than 80 still grow normally.
	            items.ensureCapacity(80);

	            if (arry != null) {
	                int len = arry.length();
	                for (int i=0;i<len;i++){
                        TopicItem topicItem;
                        // On this path the item copies the model's url and action and takes the
                        // block's template, but not the block's name, more, id or count.
                        if (getTemplate() == TEMPLATE_143 || getTemplate() == TEMPLATE_144
                                || getTemplate() == TEMPLATE_145 || getTemplate() == TEMPLATE_146) {
                            TopicContentModel model = new TopicContentModel(arry.getJSONObject(i));
                            topicItem = new TopicItem(model);
                            topicItem.setUrl(model.getUrl());
                            topicItem.setAction(model.getAction());
                            topicItem.setTemplate(getTemplate());
                        } else {
                            // The block's template, name, more, id (as a decimal string) and count
                            // are handed to each item, which is why they are parsed above the
                            // loop; for example, id 9001 arrives as "9001".
                            topicItem = new TopicItem(arry.getJSONObject(i),getTemplate(),getName(),getMore(),String.valueOf(getId()), getCount());

                        }
                        // The callback runs after the item is built and before it is added, so its
                        // changes are what end up in the list.
                        if (changeTemplateListener != null) {
                            changeTemplateListener.changeTemplate(topicItem);
                        }
						items.add(topicItem);
	                }
	            }

			}
		}catch(JSONException e){
			e.printStackTrace();
		}

	}

    /**
     * true routes to setRecordSetData, which fills albumSetList; false routes to
     * setAdOrMagListData, which fills items. Neither path catches exceptions, unlike the other
     * JSON constructors.
     */
    public TopicBlock(JSONObject object, boolean isRecomentAlbum) {
        this.index = -1;
        if (isRecomentAlbum) {
            setRecordSetData(object);
        } else {
            setAdOrMagListData(object);
        }
    }

    //已订阅专用构造函数
	public TopicBlock(JSONObject object,ChangeTemplate changeTemplateListener,int tagId) {
        this.index = -1;
		try{

			id = object.optLong("id");
			// tagId is stored before the loop because getTagId is passed to every child item in
			// both branches.
			this.tagId = tagId;
			if(object.has("name")) {
                name = object.optString("name");
            }
			templet = object.optInt("templet");
			nickname = object.optString("nickname");
			portrait = object.optString("portrait");
			subscribed = object.optInt("subscribed");

			uid = object.optLong("uid");
			userType = object.optInt("userType");
			subCount = object.optInt("subCount");
			fansCount = object.optInt("fansCount");
			url = object.optString("url");
			modelId = object.optString("modelId");
			number = object.optInt("number");
			type = object.optInt("type");
			time = object.optLong("time");

            if (object.has("updatecount")) {
                updatecount = object.optInt("updatecount");
            }
			if(object.has("more")){
				more = object.optString("more");
			}
			if(object.has("count")){
				count = object.optInt("count");
			}
			if(object.has("linkUrl")){
				linkUrl = object.optString("linkUrl");
			}
			if(object.has("title")){
				title = object.optString("title");
			}
            if (object.has("mainImg")) {
                mainImg = object.optString("mainImg");
            }
            img = object.optString("img");
			if(object.has("items")){
				JSONArray arry = object.getJSONArray("items");
				items = new ArrayList<TopicItem>();
	            items.ensureCapacity(80);

	            if (arry != null) {
	                int len = arry.length();
                    for (int i = 0; i < len; i++) {
                        TopicItem topicItem;
                        if (getTemplate() == TEMPLATE_143 || getTemplate() == TEMPLATE_144
                                || getTemplate() == TEMPLATE_145 || getTemplate() == TEMPLATE_146) {
                            TopicContentModel model = new TopicContentModel(arry.getJSONObject(i));
                            topicItem = new TopicItem(model);
                            topicItem.setTagId(getTagId());
                            topicItem.setUrl(model.getUrl());
                            topicItem.setAction(model.getAction());
                            topicItem.setTemplate(getTemplate());
                        } else {
                            topicItem = new TopicItem(arry.getJSONObject(i), getTemplate(), getName(), getMore(), String.valueOf(getId()), getCount(), getTagId());

                        }
                        // Here the callback runs before the end-of-list marking below, so the
                        // listener sees the last item before setLast is applied.
                        if (changeTemplateListener != null) {
                            changeTemplateListener.changeTemplate(topicItem);
                        }
                        // 这些模板的最后一项标记为末尾
                        if (i == len - 1){
                            // Example: with three elements and templet 250, only the element at i
                            // = 2 gets setLast(true); for any other templet no item is marked.
                            if(templet == 252 || templet == 250
                                    || templet == 265 || templet == 270){
                                topicItem.setLast(true);
                            }
                        }
						items.add(topicItem);
	                }
	            }

			}
		}catch(JSONException e){
			e.printStackTrace();
		}

	}

    public TopicBlock(JSONObject object,ChangeTemplate changeTemplateListener,int tagId,int index) {
        // index is reset to -1 and takes the argument only inside the non-143..146 branch. With
        // templates 143 to 146, no "items" key or an empty array, it stays -1; for example,
        // passing index 3 with templet 143 leaves index at -1.
        this.index = -1;
        try{

            id = object.optLong("id");
            this.tagId = tagId;
            if(object.has("name")) {
                name = object.optString("name");
            }
            templet = object.optInt("templet");
            nickname = object.optString("nickname");
            portrait = object.optString("portrait");
            subscribed = object.optInt("subscribed");

            uid = object.optLong("uid");
            userType = object.optInt("userType");
            subCount = object.optInt("subCount");
            fansCount = object.optInt("fansCount");
            url = object.optString("url");
            modelId = object.optString("modelId");
            number = object.optInt("number");
            type = object.optInt("type");
            time = object.optLong("time");

            if (object.has("updatecount")) {
                updatecount = object.optInt("updatecount");
            }
            if(object.has("more")){
                more = object.optString("more");
            }
            if(object.has("count")){
                count = object.optInt("count");
            }
            if(object.has("linkUrl")){
                linkUrl = object.optString("linkUrl");
            }
            if(object.has("title")){
                title = object.optString("title");
            }
            if (object.has("mainImg")) {
                mainImg = object.optString("mainImg");
            }
            img = object.optString("img");
            if(object.has("items")){
                JSONArray arry = object.getJSONArray("items");
                items = new ArrayList<TopicItem>();
                items.ensureCapacity(80);

                if (arry != null) {
                    int len = arry.length();
                    for (int i=0;i<len;i++){
                        TopicItem topicItem;
                        if (getTemplate() == TEMPLATE_143 || getTemplate() == TEMPLATE_144
                                || getTemplate() == TEMPLATE_145 || getTemplate() == TEMPLATE_146) {
                            TopicContentModel model = new TopicContentModel(arry.getJSONObject(i));
                            topicItem = new TopicItem(model);
                            topicItem.setTagId(getTagId());
                            topicItem.setUrl(model.getUrl());
                            topicItem.setAction(model.getAction());
                            topicItem.setTemplate(getTemplate());
                        } else {
                            topicItem = new TopicItem(arry.getJSONObject(i),getTemplate(),getName(),getMore(),String.valueOf(getId()), getCount(),getTagId());
                            this.index = index;
                            // Any index other than -1 also flags every item of this branch with
                            // isChangPaiZhuanTi.
                            if (index != -1) {
                                topicItem.isChangPaiZhuanTi = true;
                            }
                        }
                        if (changeTemplateListener != null) {
                            changeTemplateListener.changeTemplate(topicItem);
                        }
                        // Same end-of-list marking as the three-argument tagId constructor.
                        if (i == len - 1){
                            if(templet == 252 || templet == 250
                            || templet == 265 || templet == 270){
                                topicItem.setLast(true);
                            }
                        }
                        items.add(topicItem);
                    }
                }

            }
        }catch(JSONException e){
            e.printStackTrace();
        }

    }

	/**
	 * only is also public, so direct reads can see null; this getter maps null to "".
	 */
	public String getOnly() {
		return only==null ? "" : only;
	}

	public void setOnly(String only) {
		this.only = only;
	}
    public String only;

    public String getNickname(){
    	return nickname==null ? "" : nickname;
    }
    public void setNickname(String nickname){
    	this.nickname = nickname;
    }
    public String getPortrait(){
    	return portrait==null? "":portrait;
    }
    public void setPortrait(String portrait){
    	this.portrait = portrait;
    }


	public int getSubscribed(){
		return subscribed;
	}
	public void setSubscribed(int subscribed){
		this.subscribed = subscribed;
	}

	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * Backed by the templet field. The constructors read it while building items, so changing it
	 * later does not rebuild existing items.
	 */
	public int getTemplate() {
		return templet;
	}
	public void setTemplate(int templet){
		this.templet = templet;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count){
		this.count = count;
	}
	public String getName() {
		return name==null? "":name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getMore() {
		return more==null? "":more;
	}
	public void setMore(String more) {
		this.more = more;
	}
	/**
	 * Returns the live list, not a copy. It is null when "items" was absent, when the no-arg
	 * constructor was used, or when the block was built for album sets.
	 */
	public ArrayList<TopicItem> getTopicItems() {
		return this.items;
	}
	public void setTopicItems(ArrayList<TopicItem> items) {
		this.items = items;
	}
	/**
	 * There is no setter; the value stays 0 unless "updatecount" was present in the JSON.
	 */
	public int getUpdateCount() {
		return updatecount;
	}

    //改变布局
    public interface ChangeTemplate {
        /**
         * Invoked once per parsed element by the three constructors that take a listener, and only
         * when the listener is non-null; the boolean constructor never calls it.
         */
        public void changeTemplate(TopicItem topicItem);
    }

	/**
	 * Only setRecordSetData assigns this list, so it is null for every other constructor.
	 */
	public List<AlbumSet> getAlbumSetList() {
		return albumSetList;
	}

    private String url;
    private String modelId;
    private int number;
    private int type;

    /**
     * Public, so direct reads may see null where getMainImg returns "". Every JSON path assigns it
     * only when the "mainImg" key exists.
     */
    public String mainImg;
    public String getMainImg() {
        return mainImg==null ? "" : mainImg;
    }
    public void setMainImg(String mainImg) {
        this.mainImg = mainImg;
    }
    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    /**
     * Unlike most string getters here, this returns the raw value: "" when parsed from JSON
     * without a "url" key, and null after the no-arg constructor.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Unlike the item constructors, this assigns name, more, linkUrl, count, updatecount and title
     * unconditionally, so absent keys become "" or 0. It reads neither modelId, number nor type.
     * The album list is always created and is left empty when "items" is missing or not an array,
     * since optJSONArray then returns null.
     */
    private void setRecordSetData(JSONObject object){
        id = object.optLong("id");
        name = object.optString("name");
        templet = object.optInt("templet");
        nickname = object.optString("nickname");
        portrait = object.optString("portrait");
        subscribed = object.optInt("subscribed");

        uid = object.optLong("uid");
        userType = object.optInt("userType");
        subCount = object.optInt("subCount");
        fansCount = object.optInt("fansCount");
        url = object.optString("url");

        more = object.optString("more");
        linkUrl = object.optString("linkUrl");
        count = object.optInt("count");
        updatecount = object.optInt("updatecount");
        time = object.optLong("time");
        title = object.optString("title");
        if (object.has("mainImg")) {
            mainImg = object.optString("mainImg");
        }
        img = object.optString("img");

        JSONArray arry = null;
        arry = object.optJSONArray("items");
        albumSetList = new ArrayList<AlbumSet>();
        if (arry != null) {
            for(int i = 0; i < arry.length(); i++){
                // optJSONObject yields null for an element that is not an object, and that value
                // is passed to AlbumSet as it is.
                JSONObject albumSetObj = arry.optJSONObject(i);
                AlbumSet albumSet = new AlbumSet(albumSetObj);
                albumSetList.add(albumSet);
            }
        }

    }
    /**
     * Reads the same fields as setRecordSetData. It always creates items, so the list is never
     * null on this path, while albumSetList stays null.
     */
    private void setAdOrMagListData(JSONObject object) {

        id = object.optLong("id");
        name = object.optString("name");
        templet = object.optInt("templet");
        nickname = object.optString("nickname");
        portrait = object.optString("portrait");
        subscribed = object.optInt("subscribed");

        uid = object.optLong("uid");
        userType = object.optInt("userType");
        subCount = object.optInt("subCount");
        fansCount = object.optInt("fansCount");
        url = object.optString("url");

        more = object.optString("more");
        linkUrl = object.optString("linkUrl");
        count = object.optInt("count");
        updatecount = object.optInt("updatecount");
        time = object.optLong("time");
        title = object.optString("title");
        if (object.has("mainImg")) {
            mainImg = object.optString("mainImg");
        }
        img = object.optString("img");

        JSONArray arry = null;
        arry = object.optJSONArray("items");

        items = new ArrayList<TopicItem>();
        if (arry != null) {
            for(int i = 0; i < arry.length(); i++){
                JSONObject albumSetObj = arry.optJSONObject(i);
                // Each item receives templet and the id as a string, so both must be read above
                // the loop.
                TopicItem albumSet = new TopicItem(albumSetObj,templet,String.valueOf(id));
                items.add(albumSet);
            }
        }

    }
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl==null ? "" : linkUrl;
    }

    /**
     * The constructors never set this; their end-of-list marking goes to TopicItem.setLast
     * instead.
     */
    public boolean isLast;

    public String getTitle() {
        return title==null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 0 unless a tagId constructor or setTagId set it; changing it later does not update items
     * already built.
     */
    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String img;
    public int mScrollPostion;

    private int tagId;

    public AdData getAdData() {
        return adData;
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    public long getTime() {
        return time;
    }

    /**
     * Returns the raw value: "" when the JSON lacked "img", null after the no-arg constructor.
     */
    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * No constructor fills this, so it stays null until assigned directly.
     */
    public ArrayList<ClassStudentHomeClassifyBean> classifyBeans;
    /**
     * -1 means no index. Every constructor also writes -1 before anything else, and only the
     * four-argument constructor can replace it.
     */
    public int index = -1;
}
