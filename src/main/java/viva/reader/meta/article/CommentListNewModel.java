/*
 * Turns server JSON for comment cards into CommentListNewModelItem objects, each with its author,
 * like data, nested comments, contentMeta index triples and an optional quoted reply. One
 * constructor takes a bare JSONArray of cards; the other takes an object holding commentCount and
 * a commentCardList array. Both run the same per-card parsing and fill listNewModelItems in array
 * order. Required sub-objects are read with getJSONObject/getJSONArray, so a card missing one
 * throws JSONException, which ends parsing while the cards already added stay in the list. A
 * quoted replyCommentVo is read only when times is "17".
 */
package viva.reader.meta.article;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommentReplyCommentVo;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityUserModel;
import viva.reader.meta.community.Goods;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.community.LikeUser;

/**
 * Serializable holder for a parsed page of comment cards plus a total count; the no-argument
 * constructor leaves the list null and the count 0.
 */
public class CommentListNewModel implements Serializable {
	
	/**
	 * Parsed cards in JSON order; each parsing constructor builds a fresh list.
	 */
	List<CommentListNewModelItem> listNewModelItems ;
	/**
	 * Set only by the JSONObject constructor from commentCount; the JSONArray constructor leaves
	 * it at 0.
	 */
	int commentCount;
	
	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public List<CommentListNewModelItem> getListNewModelItems() {
		return listNewModelItems;
	}

	public void setListNewModelItems(List<CommentListNewModelItem> listNewModelItems) {
		this.listNewModelItems = listNewModelItems;
	}

	public CommentListNewModel() {
	}

	/**
	 * 构造
	 * @param array
	 */
	public CommentListNewModel(JSONArray array, String times) {
		
		// Each element of array is one card. times decides whether replyCommentVo is read, and
		// only the exact string "17" enables it. The list is created before the try, so a
		// JSONException partway through keeps the cards parsed so far.
		this.listNewModelItems = new ArrayList<CommentListNewModelItem>();
		
		try {
			for (int i=0; i < array.length(); i++) {
				CommentListNewModelItem item = new CommentListNewModelItem();
				
				JSONObject object = array.getJSONObject(i);
				
				item.setId(object.optString("id"));
				item.setContent(object.optString("content"));
				// contentMeta is a comma-separated list of start:end:uid entries;
				// "0:5:1001,8:12:2002" yields ContentMeta (0,5,1001) and (8,12,2002), while an
				// entry like "3:4" with two parts is skipped. A missing key gives an empty string,
				// so no list is set and getContentMeta stays null. A non-numeric part throws
				// NumberFormatException before setContentMeta runs, so this card gets no list at
				// all, but parsing of the card continues.
				try {
					String s = object.optString("contentMeta");
					if(!TextUtils.isEmpty(s)){
						String[] strings = s.split(",");
						List<ContentMeta> list = new ArrayList<ContentMeta>(3);
						for(String str : strings){
							String[] pos = str.split(":");
							if(pos.length == 3){
								int startIndex = Integer.parseInt(pos[0]);
								int endIndex = Integer.parseInt(pos[1]);
								long uid = Long.parseLong(pos[2]);
								list.add(new ContentMeta(startIndex, endIndex, uid));
							}
						}
						item.setContentMeta(list);
					}
				}catch (NumberFormatException e){
					e.printStackTrace();
				}
				item.setCreatedAt(object.optLong("createdAt"));
				item.setStamp(object.optInt("stamp"));
				
				// communityUser is required: getJSONObject throws when it is missing, which ends
				// the whole parse. Its scalar fields use opt getters, so absent keys become 0 or
				// an empty string.
				JSONObject communityuserObject = object.getJSONObject("communityUser");
				CommunityUserModel userModel = new CommunityUserModel();
				
				userModel.setHeadIcon(communityuserObject.optString("headIcon"));
				userModel.setLvl(communityuserObject.optInt("lvl"));
				userModel.setNickName(communityuserObject.optString("nickName"));
				userModel.setUid(communityuserObject.optInt("uid"));
				userModel.setStatus(communityuserObject.optInt("status"));
				userModel.setTitle(communityuserObject.optString("title"));
				
				// goods must be present as an array; each element becomes one Goods with image,
				// id, type and status.
				JSONArray communityuserObject_arr = communityuserObject.getJSONArray("goods");
				List<Goods> list_array = new ArrayList<Goods>();
				Goods goods = null;
				for(int m=0;m<communityuserObject_arr.length();m++){
					goods =new Goods();
					goods.setImg(communityuserObject_arr.optJSONObject(m).optString("img"));
					goods.setId(communityuserObject_arr.optJSONObject(m).optInt("id"));
					goods.setType(communityuserObject_arr.optJSONObject(m).optInt("type"));
					goods.setStatus(communityuserObject_arr.optJSONObject(m).optInt("status"));
					list_array.add(goods);
				}
				
				userModel.setGoods(list_array);
				item.setCommunityUser(userModel);
				
				// likeInfo and its likeUserList array are required; liked is false and likeCount 0
				// when those keys are absent.
				JSONObject likeinfoObject = object.getJSONObject("likeInfo");
				LikeInfo likeInfo = new LikeInfo();
				
				List<LikeUser> list = new ArrayList<LikeUser>();
				
				likeInfo.setLikeCount(likeinfoObject.optInt("likeCount"));
				likeInfo.setLiked(likeinfoObject.optBoolean("liked"));
				
				JSONArray likeNewModelInfoUserList = likeinfoObject.getJSONArray("likeUserList");
				
				LikeUser user = null;
				for(int j=0;j<likeNewModelInfoUserList.length();j++){
					user = new LikeUser();
					user.setUid(likeNewModelInfoUserList.optJSONObject(j).optInt("uid"));
					user.setHeadIcon(likeNewModelInfoUserList.optJSONObject(j).optString("headIcon"));
					user.setStatus(likeNewModelInfoUserList.optJSONObject(j).optInt("status"));
					list.add(user);
				}
				likeInfo.setLikeUser(list);
				item.setLikeInfo(likeInfo);
				
				// communityCommentInfo with a commentList array is required; its commentCount is
				// stored separately from the number of nested comments actually listed.
				JSONObject commentinfoObject = object.getJSONObject("communityCommentInfo");
				CommunityCommentInfo info = new CommunityCommentInfo();
				List<CommentList> comment_list = new ArrayList<CommentList>();
				info.setCommentCount(commentinfoObject.optInt("commentCount"));
				JSONArray commentinfoObject_array = commentinfoObject.getJSONArray("commentList");
				
				CommentList commentList = null;
				for (int j=0; j< commentinfoObject_array.length(); j++) {
					commentList=new CommentList();
					commentList.setCommentContent(commentinfoObject_array.optJSONObject(j).optString("commentContent"));
					commentList.setCommunityCommentId(commentinfoObject_array.optJSONObject(j).optString("communityCommentId"));
					commentList.setUid(commentinfoObject_array.optJSONObject(j).optInt("uid"));
					commentList.setNickName(commentinfoObject_array.optJSONObject(j).optString("nickName"));
					commentList.setReplyUid(commentinfoObject_array.optJSONObject(j).optInt("replyUid"));
					commentList.setReplyName(commentinfoObject_array.optJSONObject(j).optString("replyName"));
					commentList.setGrade(commentinfoObject_array.optJSONObject(j).optInt("grade"));
					// Same start:end:uid parsing as the card-level contentMeta; a bad number drops
					// only this nested comment's list, and the comment itself is still added.
					try {
						String s = commentinfoObject_array.optJSONObject(j).optString("contentMeta");
						if(!TextUtils.isEmpty(s)){
							String[] strings = s.split(",");
							List<ContentMeta> commentlist = new ArrayList<ContentMeta>(3);
							for(String str : strings){
								String[] pos = str.split(":");
								if(pos.length == 3){
									int startIndex = Integer.parseInt(pos[0]);
									int endIndex = Integer.parseInt(pos[1]);
									long uid = Long.parseLong(pos[2]);
									commentlist.add(new ContentMeta(startIndex, endIndex, uid));
								}
							}
							commentList.setContentMeta(commentlist);
						}
					}catch (NumberFormatException e){
						e.printStackTrace();
					}
					comment_list.add(commentList);
				}
				info.setCommentList(comment_list);
				item.setCommunityCommentInfo(info);
				
				// The quoted reply is read only when the key exists and times equals "17";
				// optJSONObject returns null for a non-object value, and the null check then skips
				// it. The avatar here is read from the key headicon.
				if(object.has("replyCommentVo") && times.equals("17")){
					JSONObject replyCommentVo = object.optJSONObject("replyCommentVo");
					if(null!=replyCommentVo){
						CommentReplyCommentVo replyCommentVoJO = new CommentReplyCommentVo();
						replyCommentVoJO.setCommunityCommentId(replyCommentVo.optString("communityCommentId"));
						replyCommentVoJO.setUid(replyCommentVo.optInt("uid"));
						replyCommentVoJO.setNickName(replyCommentVo.optString("nickName"));
						replyCommentVoJO.setHeadIcon(replyCommentVo.optString("headicon"));
						replyCommentVoJO.setCommentContent(replyCommentVo.optString("commentContent"));
						replyCommentVoJO.setReplyId(replyCommentVo.optInt("replyId"));
						replyCommentVoJO.setReplyUid(replyCommentVo.optInt("replyUid"));
						replyCommentVoJO.setReplyName(replyCommentVo.optString("replyName"));
						replyCommentVoJO.setGrade(replyCommentVo.optInt("grade"));
						replyCommentVoJO.setCreatedAt(replyCommentVo.optLong("createdAt"));
						item.setCommentVo(replyCommentVoJO);
					}
				}
				listNewModelItems.add(item);
			}
			
			this.setListNewModelItems(listNewModelItems);
			
		} catch (JSONException e) {
			// The exception is only printed; the constructor returns normally with whatever cards
			// were parsed.
			e.printStackTrace();
		}
		
	
	}

	/**
	 * Reads commentCount first, then parses commentCardList with the same per-card steps as the
	 * JSONArray constructor. If commentCardList is missing, getJSONArray throws before any card is
	 * read, leaving an empty list with the count already set.
	 */
	public CommentListNewModel(JSONObject object, String times){
		listNewModelItems = new ArrayList<CommentListNewModelItem>();
		try {
			this.setCommentCount(object.optInt("commentCount"));
			JSONArray commentCardList = object.getJSONArray("commentCardList");
			for (int j=0;j<commentCardList.length();j++){
				CommentListNewModelItem item = new CommentListNewModelItem();
				JSONObject object2_child = commentCardList.getJSONObject(j);
				
				item.setId(object2_child.optString("id"));
				item.setContent(object2_child.optString("content"));
				// Same contentMeta handling as the JSONArray constructor: malformed entries are
				// skipped, and a non-numeric part leaves this card with no list.
				try {
					String s = object2_child.optString("contentMeta");
					if(!TextUtils.isEmpty(s)){
						String[] strings = s.split(",");
						List<ContentMeta> list = new ArrayList<ContentMeta>(3);
						for(String str : strings){
							String[] pos = str.split(":");
							if(pos.length == 3){
								int startIndex = Integer.parseInt(pos[0]);
								int endIndex = Integer.parseInt(pos[1]);
								long uid = Long.parseLong(pos[2]);
								list.add(new ContentMeta(startIndex, endIndex, uid));
							}
						}
						item.setContentMeta(list);
					}
				}catch (NumberFormatException e){
					e.printStackTrace();
				}
				item.setCreatedAt(object2_child.optLong("createdAt"));
				item.setStamp(object2_child.optInt("stamp"));
				
				// As above, a missing communityUser, goods, likeInfo, likeUserList,
				// communityCommentInfo or commentList throws and stops parsing the remaining
				// cards.
				JSONObject communityuserObject = object2_child.getJSONObject("communityUser");
				CommunityUserModel userModel = new CommunityUserModel();
				
				userModel.setHeadIcon(communityuserObject.optString("headIcon"));
				userModel.setLvl(communityuserObject.optInt("lvl"));
				userModel.setNickName(communityuserObject.optString("nickName"));
				userModel.setUid(communityuserObject.optInt("uid"));
				userModel.setStatus(communityuserObject.optInt("status"));
				userModel.setTitle(communityuserObject.optString("title"));
				
				JSONArray communityuserObject_arr = communityuserObject.getJSONArray("goods");
				List<Goods> list_array = new ArrayList<Goods>();
				Goods goods = null;
				for(int m=0;m<communityuserObject_arr.length();m++){
					goods =new Goods();
					goods.setImg(communityuserObject_arr.optJSONObject(m).optString("img"));
					goods.setId(communityuserObject_arr.optJSONObject(m).optInt("id"));
					goods.setType(communityuserObject_arr.optJSONObject(m).optInt("type"));
					goods.setStatus(communityuserObject_arr.optJSONObject(m).optInt("status"));
					list_array.add(goods);
				}
				
				userModel.setGoods(list_array);
				item.setCommunityUser(userModel);
				
				JSONObject likeinfoObject = object2_child.getJSONObject("likeInfo");
				LikeInfo likeInfo = new LikeInfo();
				
				List<LikeUser> list = new ArrayList<LikeUser>();
				
				likeInfo.setLikeCount(likeinfoObject.optInt("likeCount"));
				likeInfo.setLiked(likeinfoObject.optBoolean("liked"));
				
				JSONArray likeNewModelInfoUserList = likeinfoObject.getJSONArray("likeUserList");
				
				LikeUser user = null;
				for(int i=0;i<likeNewModelInfoUserList.length();i++){
					user = new LikeUser();
					user.setUid(likeNewModelInfoUserList.optJSONObject(i).optInt("uid"));
					user.setHeadIcon(likeNewModelInfoUserList.optJSONObject(i).optString("headIcon"));
					user.setStatus(likeNewModelInfoUserList.optJSONObject(i).optInt("status"));
					list.add(user);
				}
				likeInfo.setLikeUser(list);
				item.setLikeInfo(likeInfo);
				
				JSONObject commentinfoObject = object2_child.getJSONObject("communityCommentInfo");
				CommunityCommentInfo info = new CommunityCommentInfo();
				List<CommentList> comment_list = new ArrayList<CommentList>();
				info.setCommentCount(commentinfoObject.optInt("commentCount"));
				JSONArray commentinfoObject_array = commentinfoObject.getJSONArray("commentList");
				
				
				CommentList commentList = null;
				for (int i=0; i< commentinfoObject_array.length(); i++) {
					commentList=new CommentList();
					commentList.setCommentContent(commentinfoObject_array.optJSONObject(i).optString("commentContent"));
					commentList.setCommunityCommentId(commentinfoObject_array.optJSONObject(i).optString("communityCommentId"));
					commentList.setUid(commentinfoObject_array.optJSONObject(i).optInt("uid"));
					commentList.setNickName(commentinfoObject_array.optJSONObject(i).optString("nickName"));
					commentList.setReplyUid(commentinfoObject_array.optJSONObject(i).optInt("replyUid"));
					commentList.setReplyName(commentinfoObject_array.optJSONObject(i).optString("replyName"));
					commentList.setGrade(commentinfoObject_array.optJSONObject(i).optInt("grade"));
					try {
						String s = commentinfoObject_array.optJSONObject(i).optString("contentMeta");
						if(!TextUtils.isEmpty(s)){
							String[] strings = s.split(",");
							List<ContentMeta> commentlist = new ArrayList<ContentMeta>(3);
							for(String str : strings){
								String[] pos = str.split(":");
								if(pos.length == 3){
									int startIndex = Integer.parseInt(pos[0]);
									int endIndex = Integer.parseInt(pos[1]);
									long uid = Long.parseLong(pos[2]);
									commentlist.add(new ContentMeta(startIndex, endIndex, uid));
								}
							}
							commentList.setContentMeta(commentlist);
						}
					}catch (NumberFormatException e){
						e.printStackTrace();
					}
					
					comment_list.add(commentList);
				}
				info.setCommentList(comment_list);
				item.setCommunityCommentInfo(info);
				
				// Same rule as the JSONArray constructor: the quoted reply is parsed only when
				// times is "17".
				if(object2_child.has("replyCommentVo") && times.equals("17")){
					JSONObject replyCommentVo = object2_child.optJSONObject("replyCommentVo");
					if(null!=replyCommentVo){
						CommentReplyCommentVo replyCommentVoJO = new CommentReplyCommentVo();
						replyCommentVoJO.setCommunityCommentId(replyCommentVo.optString("communityCommentId"));
						replyCommentVoJO.setUid(replyCommentVo.optInt("uid"));
						replyCommentVoJO.setNickName(replyCommentVo.optString("nickName"));
						replyCommentVoJO.setHeadIcon(replyCommentVo.optString("headicon"));
						replyCommentVoJO.setCommentContent(replyCommentVo.optString("commentContent"));
						replyCommentVoJO.setReplyId(replyCommentVo.optInt("replyId"));
						replyCommentVoJO.setReplyUid(replyCommentVo.optInt("replyUid"));
						replyCommentVoJO.setReplyName(replyCommentVo.optString("replyName"));
						replyCommentVoJO.setGrade(replyCommentVo.optInt("grade"));
						replyCommentVoJO.setCreatedAt(replyCommentVo.optLong("createdAt"));
						item.setCommentVo(replyCommentVoJO);
					}
				}
				listNewModelItems.add(item);
			}
			this.setListNewModelItems(listNewModelItems);
		} catch (JSONException e) {
			// Only printed; cards added before the failure stay in listNewModelItems.
			e.printStackTrace();
		}
	}
	
	/**
	 * The three numbers of one start:end:uid entry from a contentMeta string; there are no
	 * setters, so values are fixed at construction.
	 */
	public static class ContentMeta implements Serializable{
		private int startIndex;
		private int endIndex;
		private long uid;

		public ContentMeta(int startIndex, int endIndex, long uid) {
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.uid = uid;
		}

		public int getStartIndex() {
			return startIndex;
		}

		public int getEndIndex() {
			return endIndex;
		}

		public long getUid() {
			return uid;
		}
	}

	/**
	 * One comment card. The parsing constructors fill every field except position, which stays 0
	 * until setPosition is called. commentVo stays null unless a quoted reply was parsed.
	 */
	public static class CommentListNewModelItem implements Serializable{
		
		private String id;
		private String content;
		private long createdAt;
		private int stamp;
		/**
		 * Null when contentMeta was missing or empty, or held a non-numeric part.
		 */
		private List<ContentMeta> contentMeta;
		public void setContentMeta(List<ContentMeta> contentMeta){
			this.contentMeta = contentMeta;
		}
		public List<ContentMeta> getContentMeta(){
			return contentMeta;
		}
		public int getStamp() {
			return stamp;
		}
		public void setStamp(int stamp) {
			this.stamp = stamp;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public long getCreatedAt() {
			return createdAt;
		}
		public void setCreatedAt(long createdAt) {
			this.createdAt = createdAt;
		}
		CommunityUserModel communityUser;
		LikeInfo likeInfo; 
		
		public CommunityUserModel getCommunityUser() {
			return communityUser;
		}
		public void setCommunityUser(CommunityUserModel communityUser) {
			this.communityUser = communityUser;
		}
		public LikeInfo getLikeInfo() {
			return likeInfo;
		}
		public void setLikeInfo(LikeInfo likeInfo) {
			this.likeInfo = likeInfo;
		}
		public CommunityCommentInfo getCommunityCommentInfo() {
			return communityCommentInfo;
		}
		public void setCommunityCommentInfo(
				CommunityCommentInfo communityCommentInfo) {
			this.communityCommentInfo = communityCommentInfo;
		}
		CommunityCommentInfo communityCommentInfo;
		
		//列表中的position
		private int position;
		
		
		public int getPosition() {
			return position;
		}
		public void setPosition(int position) {
			this.position = position;
		}
		private CommentReplyCommentVo commentVo;
		
		public CommentReplyCommentVo getCommentVo() {
			return commentVo;
		}
		public void setCommentVo(CommentReplyCommentVo commentVo) {
			this.commentVo = commentVo;
		}	
	}

}
