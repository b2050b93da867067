/*
 * Builds a list of community square entries from a server JSON object. Each element of the
 * "communityMessageList" array becomes a CommunitySquareAllModel with four parts: a comment
 * object, the posting user with their goods, like info with the liking users, and a comment
 * summary with its replies. Both JSON constructors walk the same structure, and the two-argument
 * one also stores an update count once the list is built. Entries are gathered in a local list and
 * given to the field only after the loop, so a finished constructor leaves either a full list or
 * null. The timestamps are set first and keep their values if a later step fails.
 */
package viva.reader.meta.community;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.meta.article.CommentListNewModel;

/**
 * Serializable is a marker here, with no custom serialization methods, so all four fields take
 * part in default serialization; none is transient.
 */
public class CommunityMessageList implements Serializable{

	/**
	 * Read from "newTimeStamp" with optLong, which gives 0 when the key is absent or not numeric,
	 * so 0 also means the server sent nothing usable.
	 */
	long newTimeStamp;
	public long getNewTimeStamp() {
		return newTimeStamp;
	}
	public void setNewTimeStamp(long newTimeStamp) {
		this.newTimeStamp = newTimeStamp;
	}
	public long getOldTimeStamp() {
		return oldTimeStamp;
	}
	public void setOldTimeStamp(long oldTimeStamp) {
		this.oldTimeStamp = oldTimeStamp;
	}

	/**
	 * Read from "oldTimeStamp" by the same optLong rule, so a missing key also leaves 0.
	 */
	long oldTimeStamp;
	/**
	 * Not taken from the JSON. Only the two-argument constructor sets it from its argument, and
	 * only after the list parsed without a JSONException; otherwise it stays 0.
	 */
	int updateCount;
	
	public int getUpdateCount() {
		return updateCount;
	}
	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}


	/**
	 * Null until a JSON constructor completes its loop or a caller uses the setter. The setter
	 * stores the given reference and the getter returns it, so changes a caller makes to the list
	 * are seen through this object.
	 */
	List<CommunitySquareAllModel> communitySquareAllModels;
	
	public List<CommunitySquareAllModel> getCommunitySquareAllModels() {
		return communitySquareAllModels;
	}
	public void setCommunitySquareAllModels(List<CommunitySquareAllModel> communitySquareAllModels) {
		this.communitySquareAllModels = communitySquareAllModels;
	}
	/**
	 * Leaves the timestamps and count at 0 and the list null, for callers that fill the object
	 * through the setters.
	 */
	public CommunityMessageList(){
		
	}
	
	/**
	 * A null argument returns at once, which leaves the same defaults as the no-argument
	 * constructor.
	 */
	public CommunityMessageList(JSONObject json) {
        if (json == null)
        {
            return;
        }

        // Any JSONException aborts the whole parse; the list is then left unset
        try
        {
            // This local list shadows the field of the same name. It reaches the field only
            // through the setter after the loop ends.
            List<CommunitySquareAllModel> communitySquareAllModels = new ArrayList<>();
            // The timestamps are stored before the required array is fetched, so they keep their
            // values even if getJSONArray or a later getJSONObject throws.
            setNewTimeStamp(json.optLong("newTimeStamp"));
            setOldTimeStamp(json.optLong("oldTimeStamp"));
            // getJSONArray throws when the key is missing or is not an array, and that ends the
            // parse here. An empty array instead runs the loop zero times and gives an empty,
            // non-null list.
            JSONArray json_item = json.getJSONArray("communityMessageList");
            for (int i = 0; i < json_item.length(); i++)
            {
            	   // The four sections commentObject, communityUser, likeInfo and
            	   // communityCommentInfo are fetched with getJSONObject, so each is required. If
            	   // any one is missing in any element, the whole list is dropped, not only this
            	   // entry.
            	   CommunitySquareAllModel communitySquareAllModel = new CommunitySquareAllModel();
            	   
            	   //commentObject
            	   JSONObject json_commentObject = json_item.getJSONObject(i).getJSONObject("commentObject");
            	   // Scalar fields use the opt getters, so a missing key gives an empty string, 0
            	   // or false instead of an error.
            	   CommentObjectModel commentObjectModel = new CommentObjectModel();
            	   commentObjectModel.setCommunityMessageId(json_commentObject.optString("communityMessageId"));
            	   commentObjectModel.setTemplate(json_commentObject.optInt("template"));
            	   commentObjectModel.setObjectType(json_commentObject.optInt("objectType"));
            	   commentObjectModel.setContent(json_commentObject.optString("content"));

                    // contentMeta is a comma-separated string of start:length:userId triples. For
                    // "0:5:1001,12:4:2002" this builds ContentMeta(0,5,1001) and
                    // ContentMeta(12,4,2002).
                    try {
                        String contentMetaStr = json_commentObject.optString("contentMeta");
                        // optString returns an empty string for a missing key. In that case
                        // setContentMeta is never called and the model keeps its own default.
                        if (!TextUtils.isEmpty(contentMetaStr)) {
                            String[] contentMetaArr = contentMetaStr.split(",");
                            // Capacity 3 is only a starting size, and the list grows when there
                            // are more triples.
                            List<CommentListNewModel.ContentMeta> contentMetaList = new ArrayList<>(3);

                            // An empty piece, as from ",,", splits into one part and fails the
                            // length check below, so it is skipped rather than raising an error.
                            for (String metaStr : contentMetaArr) {
                                String[] metaArr = metaStr.split(":");
                                // A piece without exactly three parts is skipped silently. Because
                                // split drops trailing empty strings, "3:2:" gives two parts and
                                // is skipped, just like "3:2".
                                if (metaArr.length == 3) {
                                    // A non-numeric part, or a number outside the int or long
                                    // range, throws NumberFormatException. The catch below then
                                    // takes over before the setter runs, so triples already parsed
                                    // for this object are discarded as well.
                                    int start = Integer.parseInt(metaArr[0]);
                                    int length = Integer.parseInt(metaArr[1]);
                                    long userId = Long.parseLong(metaArr[2]);
                                    contentMetaList.add(
                                            new CommentListNewModel.ContentMeta(start, length, userId));
                                }
                            }

                            commentObjectModel.setContentMeta(contentMetaList);
                        }
                    } catch (NumberFormatException e) {
                        // The exception is caught here, so a bad contentMeta only loses the
                        // mentions. The remaining fields of this comment object are still read.
                        e.printStackTrace();
                    }

            	   commentObjectModel.setObjectId(json_commentObject.optString("objectId"));
            	   commentObjectModel.setObjectTitle(json_commentObject.optString("objectTitle"));
            	   commentObjectModel.setObjectImg(json_commentObject.optString("objectImg"));
            	   commentObjectModel.setMagId(json_commentObject.optInt("magId"));
            	   commentObjectModel.setPageNum(json_commentObject.optInt("pageNum"));
            	   commentObjectModel.setCreateTime(json_commentObject.optLong("createTime"));
            	   commentObjectModel.setIssueTime(json_commentObject.optLong("issueTime"));
            	   commentObjectModel.setStatus(json_commentObject.optInt("status"));
            	   commentObjectModel.setTagId(json_commentObject.optString("tagId"));
            	   commentObjectModel.setLinkId(json_commentObject.optString("linkId"));
            	   commentObjectModel.setStamp(json_commentObject.optInt("stamp"));
            	   commentObjectModel.setVideoId(json_commentObject.optString("videoId"));
            	   commentObjectModel.setVideoType(json_commentObject.optInt("videoType"));
            	   commentObjectModel.setVideoDuration(json_commentObject.optInt("videoDuration"));
            	   commentObjectModel.setIsSysComment(json_commentObject.optInt("isSysComment"));
            	   // The comment object is attached before the user section is read. A failure in
            	   // a later section still discards this entry, because the entry is added to the
            	   // list only at the end of the iteration.
            	   communitySquareAllModel.setCommentObject(commentObjectModel);
                
            	   //communityUser
            	   JSONObject json_communityUser = json_item.getJSONObject(i).getJSONObject("communityUser");
            	   CommunityUserModel communityUserModel = new CommunityUserModel();
            	   communityUserModel.setHeadIcon(json_communityUser.optString("headIcon"));
            	   communityUserModel.setLvl(json_communityUser.optInt("lvl"));
            	   communityUserModel.setNickName(json_communityUser.optString("nickName"));
            	   communityUserModel.setUid(json_communityUser.optInt("uid"));
            	   communityUserModel.setStatus(json_communityUser.optInt("status"));
            	   communityUserModel.setTitle(json_communityUser.optString("title"));
            	   // goods is required. getJSONArray throws if the user object lacks it, and that
            	   // aborts the whole parse.
            	   JSONArray json_goods = json_communityUser.getJSONArray("goods");
            	   List<Goods> goods_list = new ArrayList<Goods>();
            	   // An empty goods array gives an empty list, not null.
            	   for (int j = 0; j < json_goods.length(); j++)
                   {
                      Goods goods = new Goods();
                      goods.setImg(json_goods.optJSONObject(j).optString("img"));
                      goods.setId(json_goods.optJSONObject(j).optInt("id"));
                      goods.setType(json_goods.optJSONObject(j).optInt("type"));
                      goods.setStatus(json_goods.optJSONObject(j).optInt("status"));
                      goods_list.add(goods);
                   }
            	   communityUserModel.setGoods(goods_list);
            	   communitySquareAllModel.setCommunityUser(communityUserModel);
            	   
            	   //likeInfo
            	   JSONObject json_likeInfo = json_item.getJSONObject(i).getJSONObject("likeInfo");
            	   // likeCount and liked are copied as sent, and optBoolean gives false when
            	   // "liked" is missing. Nothing here checks that likeCount matches the size of
            	   // the liking-user list.
            	   LikeInfo likeInfo = new LikeInfo();
            	   List<LikeUser> likeUser = new ArrayList<>();
            	   likeInfo.setLikeCount(json_likeInfo.optInt("likeCount"));
            	   likeInfo.setLiked(json_likeInfo.optBoolean("liked"));
            	   
            	   // likeUserList is required. An empty array gives an empty list rather than
            	   // null.
            	   JSONArray json_likeUser = json_likeInfo.getJSONArray("likeUserList");
                   for (int k = 0; k < json_likeUser.length(); k++)
                   {
                     LikeUser likeUser_item = new LikeUser();
                     likeUser_item.setUid(json_likeUser.optJSONObject(k).optInt("uid"));
                     likeUser_item.setHeadIcon(json_likeUser.optJSONObject(k).optString("headIcon"));
                     likeUser_item.setStatus(json_likeUser.optJSONObject(k).optInt("status"));
                     likeUser.add(likeUser_item);
                   }
                   likeInfo.setLikeUser(likeUser);
            	   communitySquareAllModel.setLikeInfo(likeInfo);
            	   
            	   //communityCommentInfo
            	   JSONObject json_communityCommentInfo = json_item.getJSONObject(i).getJSONObject("communityCommentInfo");
            	   // commentCount is read on its own, apart from commentList, and nothing here
            	   // checks that the two agree.
            	   CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
            	   List<CommentList> commentList = new ArrayList<>();
            	   communityCommentInfo.setCommentCount(json_communityCommentInfo.optInt("commentCount"));
            	   
            	   // commentList is required. Each reply carries its own contentMeta string,
            	   // parsed by the same triple rules as the comment object's.
            	   JSONArray json_commentList = json_communityCommentInfo.getJSONArray("commentList");
            	   for(int m = 0; m < json_commentList.length(); m++){
            		   CommentList commentList_item = new CommentList();
            		   commentList_item.setCommentContent(json_commentList.optJSONObject(m).optString("commentContent"));

                       // A NumberFormatException here affects only this reply's contentMeta. The
                       // remaining reply fields below are still read, and the reply is still
                       // added.
                       try {
                           String contentMetaStr = json_commentList.optJSONObject(m).optString("contentMeta");
                           if (!TextUtils.isEmpty(contentMetaStr)) {
                               String[] contentMetaArr = contentMetaStr.split(",");
                               List<CommentListNewModel.ContentMeta> contentMetaList = new ArrayList<>(3);

                               for (String metaStr : contentMetaArr) {
                                   String[] metaArr = metaStr.split(":");
                                   if (metaArr.length == 3) {
                                       int start = Integer.parseInt(metaArr[0]);
                                       int length = Integer.parseInt(metaArr[1]);
                                       long userId = Long.parseLong(metaArr[2]);
                                       contentMetaList.add(
                                               new CommentListNewModel.ContentMeta(start, length, userId));
                                   }
                               }

                               commentList_item.setContentMeta(contentMetaList);
                           }
                       } catch (NumberFormatException e) {
                           e.printStackTrace();
                       }

                       commentList_item.setCommunityCommentId(json_commentList.optJSONObject(m).optString("communityCommentId"));
            		   commentList_item.setUid(json_commentList.optJSONObject(m).optInt("uid"));
            		   commentList_item.setNickName(json_commentList.optJSONObject(m).optString("nickName"));
            		   commentList_item.setReplyUid(json_commentList.optJSONObject(m).optInt("replyUid"));
            		   commentList_item.setReplyName(json_commentList.optJSONObject(m).optString("replyName"));
            		   commentList_item.setGrade(json_commentList.optJSONObject(m).optInt("grade"));
            		   commentList.add(commentList_item);
            	   }
            	   communityCommentInfo.setCommentList(commentList);
            	   communitySquareAllModel.setCommunityCommentInfo(communityCommentInfo);
            	    
            	   // The entry is added only after all four sections parsed, so the list never
            	   // holds a half-built model.
            	   communitySquareAllModels.add(communitySquareAllModel);
            }
            // This is reached only after every element parsed, so an array of n elements gives a
            // list of exactly n entries, in array order.
            setCommunitySquareAllModels(communitySquareAllModels);

        } catch (JSONException e)
        {
            // The failure is only printed. The caller gets an object whose timestamps may be set
            // while the list is null, and must check the list before use.
            e.printStackTrace();
        }
    }
	
	/**
	 * Parses like the single-argument constructor and also stores the update count.
	 * @param json
	 * @param updateCount
	 */
	public CommunityMessageList(JSONObject json,int updateCount) {
        // The same early return as the one-argument constructor. updateCount then stays 0, not the
        // value passed in.
        if (json == null)
        {
            return;
        }

        // Any JSONException aborts the whole parse; the list is then left unset
        try
        {
            // This runs the same parse as the one-argument constructor. The only change in order
            // is that reply contentMeta is read after the other reply fields, which gives the same
            // result because its exception is caught locally.
            List<CommunitySquareAllModel> communitySquareAllModels = new ArrayList<>();
            setNewTimeStamp(json.optLong("newTimeStamp"));
            setOldTimeStamp(json.optLong("oldTimeStamp"));
            // As before, a missing or non-array "communityMessageList" throws here, after the
            // timestamps are already stored.
            JSONArray json_item = json.getJSONArray("communityMessageList");
            for (int i = 0; i < json_item.length(); i++)
            {
            	   CommunitySquareAllModel communitySquareAllModel = new CommunitySquareAllModel();
            	   
            	   //commentObject
            	   JSONObject json_commentObject = json_item.getJSONObject(i).getJSONObject("commentObject");
            	   CommentObjectModel commentObjectModel = new CommentObjectModel();
            	   commentObjectModel.setCommunityMessageId(json_commentObject.optString("communityMessageId"));
            	   commentObjectModel.setTemplate(json_commentObject.optInt("template"));
            	   commentObjectModel.setObjectType(json_commentObject.optInt("objectType"));
            	   commentObjectModel.setContent(json_commentObject.optString("content"));

                    // The same triple parsing as the other constructor. A NumberFormatException
                    // discards all of this object's contentMeta, but the remaining fields are
                    // still read.
                    try {
                        String contentMetaStr = json_commentObject.optString("contentMeta");
                        if (!TextUtils.isEmpty(contentMetaStr)) {
                            String[] contentMetaArr = contentMetaStr.split(",");
                            List<CommentListNewModel.ContentMeta> contentMetaList = new ArrayList<>(3);

                            for (String metaStr : contentMetaArr) {
                                String[] metaArr = metaStr.split(":");
                                if (metaArr.length == 3) {
                                    int start = Integer.parseInt(metaArr[0]);
                                    int length = Integer.parseInt(metaArr[1]);
                                    long userId = Long.parseLong(metaArr[2]);
                                    contentMetaList.add(
                                            new CommentListNewModel.ContentMeta(start, length, userId));
                                }
                            }

                            commentObjectModel.setContentMeta(contentMetaList);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    commentObjectModel.setObjectId(json_commentObject.optString("objectId"));
            	   commentObjectModel.setObjectTitle(json_commentObject.optString("objectTitle"));
            	   commentObjectModel.setObjectImg(json_commentObject.optString("objectImg"));
            	   commentObjectModel.setMagId(json_commentObject.optInt("magId"));
            	   commentObjectModel.setPageNum(json_commentObject.optInt("pageNum"));
            	   commentObjectModel.setCreateTime(json_commentObject.optLong("createTime"));
            	   commentObjectModel.setIssueTime(json_commentObject.optLong("issueTime"));
            	   commentObjectModel.setStatus(json_commentObject.optInt("status"));
            	   commentObjectModel.setTagId(json_commentObject.optString("tagId"));
            	   commentObjectModel.setLinkId(json_commentObject.optString("linkId"));
            	   commentObjectModel.setStamp(json_commentObject.optInt("stamp"));
            	   commentObjectModel.setVideoId(json_commentObject.optString("videoId"));
            	   commentObjectModel.setVideoType(json_commentObject.optInt("videoType"));
            	   commentObjectModel.setVideoDuration(json_commentObject.optInt("videoDuration"));
            	   commentObjectModel.setIsSysComment(json_commentObject.optInt("isSysComment"));
            	   communitySquareAllModel.setCommentObject(commentObjectModel);
                
            	   //communityUser
            	   JSONObject json_communityUser = json_item.getJSONObject(i).getJSONObject("communityUser");
            	   CommunityUserModel communityUserModel = new CommunityUserModel();
            	   communityUserModel.setHeadIcon(json_communityUser.optString("headIcon"));
            	   communityUserModel.setLvl(json_communityUser.optInt("lvl"));
            	   communityUserModel.setNickName(json_communityUser.optString("nickName"));
            	   communityUserModel.setUid(json_communityUser.optInt("uid"));
            	   communityUserModel.setStatus(json_communityUser.optInt("status"));
            	   communityUserModel.setTitle(json_communityUser.optString("title"));
            	   // goods is required here too, and its absence aborts the whole parse, including
            	   // the update count below.
            	   JSONArray json_goods = json_communityUser.getJSONArray("goods");
            	   List<Goods> goods_list = new ArrayList<>();
            	   for (int j = 0; j < json_goods.length(); j++)
                   {
                      Goods goods = new Goods();
                      goods.setImg(json_goods.optJSONObject(j).optString("img"));
                      goods.setId(json_goods.optJSONObject(j).optInt("id"));
                      goods.setType(json_goods.optJSONObject(j).optInt("type"));
                      goods.setStatus(json_goods.optJSONObject(j).optInt("status"));
                      goods_list.add(goods);
                   }
            	   communityUserModel.setGoods(goods_list);
            	   communitySquareAllModel.setCommunityUser(communityUserModel);
            	   
            	   //likeInfo
            	   JSONObject json_likeInfo = json_item.getJSONObject(i).getJSONObject("likeInfo");
            	   LikeInfo likeInfo = new LikeInfo();
            	   List<LikeUser> likeUser = new ArrayList<>();
            	   likeInfo.setLikeCount(json_likeInfo.optInt("likeCount"));
            	   likeInfo.setLiked(json_likeInfo.optBoolean("liked"));
            	   
            	   // likeUserList must be present. A missing key throws and skips both the list
            	   // and the count.
            	   JSONArray json_likeUser = json_likeInfo.getJSONArray("likeUserList");
                   for (int k = 0; k < json_likeUser.length(); k++)
                   {
                     LikeUser likeUser_item = new LikeUser();
                     likeUser_item.setUid(json_likeUser.optJSONObject(k).optInt("uid"));
                     likeUser_item.setHeadIcon(json_likeUser.optJSONObject(k).optString("headIcon"));
                     likeUser_item.setStatus(json_likeUser.optJSONObject(k).optInt("status"));
                     likeUser.add(likeUser_item);
                   }
                   likeInfo.setLikeUser(likeUser);
            	   communitySquareAllModel.setLikeInfo(likeInfo);
            	   
            	   //communityCommentInfo
            	   JSONObject json_communityCommentInfo = json_item.getJSONObject(i).getJSONObject("communityCommentInfo");
            	   CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
            	   List<CommentList> commentList = new ArrayList<>();
            	   communityCommentInfo.setCommentCount(json_communityCommentInfo.optInt("commentCount"));
            	   
            	   JSONArray json_commentList = json_communityCommentInfo.getJSONArray("commentList");
            	   // Here the reply fields are read first and contentMeta last. Either order
            	   // yields the same CommentList, since only a NumberFormatException can arise in
            	   // the contentMeta block and it is caught there.
            	   for(int m = 0; m < json_commentList.length(); m++){
            		   CommentList commentList_item = new CommentList();
            		   commentList_item.setCommentContent(json_commentList.optJSONObject(m).optString("commentContent"));
            		   commentList_item.setCommunityCommentId(json_commentList.optJSONObject(m).optString("communityCommentId"));
            		   commentList_item.setUid(json_commentList.optJSONObject(m).optInt("uid"));
            		   commentList_item.setNickName(json_commentList.optJSONObject(m).optString("nickName"));
            		   commentList_item.setReplyUid(json_commentList.optJSONObject(m).optInt("replyUid"));
            		   commentList_item.setReplyName(json_commentList.optJSONObject(m).optString("replyName"));
            		   commentList_item.setGrade(json_commentList.optJSONObject(m).optInt("grade"));

                       // A bad triple here loses only this reply's mentions. The reply, with its
                       // fields already set, is still added below.
                       try {
                           String contentMetaStr = json_commentList.optJSONObject(m).optString("contentMeta");
                           if (!TextUtils.isEmpty(contentMetaStr)) {
                               String[] contentMetaArr = contentMetaStr.split(",");
                               List<CommentListNewModel.ContentMeta> contentMetaList = new ArrayList<>(3);

                               for (String metaStr : contentMetaArr) {
                                   String[] metaArr = metaStr.split(":");
                                   if (metaArr.length == 3) {
                                       int start = Integer.parseInt(metaArr[0]);
                                       int length = Integer.parseInt(metaArr[1]);
                                       long userId = Long.parseLong(metaArr[2]);
                                       contentMetaList.add(
                                               new CommentListNewModel.ContentMeta(start, length, userId));
                                   }
                               }

                               commentList_item.setContentMeta(contentMetaList);
                           }
                       } catch (NumberFormatException e) {
                           e.printStackTrace();
                       }

                       commentList.add(commentList_item);
            	   }
            	   communityCommentInfo.setCommentList(commentList);
            	   communitySquareAllModel.setCommunityCommentInfo(communityCommentInfo);
            	    
            	   communitySquareAllModels.add(communitySquareAllModel);
            }
            // As in the other constructor, an empty communityMessageList still yields a non-null
            // empty list.
            setCommunitySquareAllModels(communitySquareAllModels);
            
            // This sits inside the try after the list, so the count is kept only on a full parse.
            // A JSONException leaves it 0 even though the caller passed a value.
            setUpdateCount(updateCount);

        } catch (JSONException e)
        {
            // The exception is only printed. The timestamps may already be set while the list is
            // null and the count is 0.
            e.printStackTrace();
        }
    }
	
    
	
	
}
