/*
 * Turns one JSON object from a server response into a square entry made of five parts: the
 * commented object, its author, like info, a comment list and a reply. The JSON constructor builds
 * each part in a fixed order, from commentObject through replyCommentVo, and stores each through
 * its setter; the getters then hand those parts to callers. A missing required sub-object or array
 * raises a JSONException that ends parsing. Parts stored before that point stay filled and the
 * rest stay null. Scalar fields use opt reads, so absent values become empty strings, 0 or false.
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
 * 舆论广场
 */
public class CommunitySquareAllModel implements Serializable {
     /**
      * The five parts below are package-private and stay null until the constructor or a setter
      * assigns them.
      */
     CommentObjectModel commentObject;
     CommunityUserModel communityUser;
     LikeInfo likeInfo;
     CommunityCommentInfo communityCommentInfo;
     CommentReplyCommentVo commentReplyCommentVo;

    /**
     * Each part is stored only after it is fully built. For example, if likeInfo is absent,
     * commentObject and communityUser are kept while likeInfo, communityCommentInfo and
     * commentReplyCommentVo remain null.
     */
    public CommunitySquareAllModel(JSONObject json) {

        try {
            // getJSONObject is strict, so a missing commentObject throws at once and leaves every
            // part null.
            JSONObject jsonComentObject=json.getJSONObject("commentObject");
            CommentObjectModel commentOM=new CommentObjectModel();
            commentOM.setCommunityMessageId(jsonComentObject.optString("communityMessageId"));
            commentOM.setTemplate(jsonComentObject.optInt("template"));
            commentOM.setObjectType(jsonComentObject.optInt("objectType"));
            commentOM.setContent(jsonComentObject.optString("content"));
            commentOM.setObjectId(jsonComentObject.optString("objectId"));
            commentOM.setObjectTitle(jsonComentObject.optString("objectTitle"));
            commentOM.setObjectImg(jsonComentObject.optString("objectImg"));
            commentOM.setMagId(jsonComentObject.optInt("magId"));
            commentOM.setPageNum(jsonComentObject.optInt("pageNum"));
            commentOM.setCreateTime(jsonComentObject.optLong("createTime"));
            commentOM.setIssueTime(jsonComentObject.optLong("issueTime"));
            commentOM.setStatus(jsonComentObject.optInt("status"));
            commentOM.setTagId(jsonComentObject.optString("tagId"));
            commentOM.setLinkId(jsonComentObject.optString("linkId"));
            commentOM.setStamp(jsonComentObject.optInt("stamp"));
            commentOM.setVideoId(jsonComentObject.optString("videoId"));
            commentOM.setVideoType(jsonComentObject.optInt("videoType"));
            commentOM.setVideoDuration(jsonComentObject.optInt("videoDuration"));
            setCommentObject(commentOM);
            JSONObject jsonCommunityUser=json.getJSONObject("communityUser");
            CommunityUserModel communityUser=new CommunityUserModel();
            communityUser.setHeadIcon(jsonCommunityUser.optString("headIcon"));
            communityUser.setLvl(jsonCommunityUser.optInt("lvl"));
            communityUser.setNickName(jsonCommunityUser.optString("nickName"));
            communityUser.setUid(jsonCommunityUser.optInt("uid"));
            communityUser.setStatus(jsonCommunityUser.optInt("status"));
            communityUser.setTitle(jsonCommunityUser.optString("title"));
            // goods is read with getJSONArray before setCommunityUser runs, so a user without a
            // goods array is never stored, even though its scalar fields were already read.
            JSONArray goodsJsonArray=jsonCommunityUser.getJSONArray("goods");
            List<Goods> goods=new ArrayList<Goods>();
            for(int i=0;i<goodsJsonArray.length();i++){
                Goods goodsTemp=new Goods();
                goodsTemp.setImg(goodsJsonArray.optJSONObject(i).optString("img"));
                goodsTemp.setId(goodsJsonArray.optJSONObject(i).optInt("id"));
                goodsTemp.setType(goodsJsonArray.optJSONObject(i).optInt("type"));
                goodsTemp.setStatus(goodsJsonArray.optJSONObject(i).optInt("status"));
                goods.add(goodsTemp);
            }
            communityUser.setGoods(goods);
            setCommunityUser(communityUser);

            JSONObject jsonLikeInfo=json.getJSONObject("likeInfo");
            LikeInfo likeInfoTemp=new LikeInfo();
            List<LikeUser> likeUserList=new ArrayList<LikeUser>();
            likeInfoTemp.setLikeCount(jsonLikeInfo.optInt("likeCount"));
            likeInfoTemp.setLiked(jsonLikeInfo.optBoolean("liked"));
            // A missing likeUserList aborts parsing here, so likeInfo and every later part stay
            // null.
            JSONArray likeUserJsonArray=jsonLikeInfo.getJSONArray("likeUserList");
            for(int i=0;i<likeUserJsonArray.length();i++){
                LikeUser likeUser=new LikeUser();
                likeUser.setUid(likeUserJsonArray.optJSONObject(i).optInt("uid"));
                likeUser.setHeadIcon(likeUserJsonArray.optJSONObject(i).optString("headIcon"));
                likeUser.setStatus(likeUserJsonArray.optJSONObject(i).optInt("status"));
                likeUserList.add(likeUser);
            }
            likeInfoTemp.setLikeUser(likeUserList);
            setLikeInfo( likeInfoTemp);

            JSONObject jsonCommunityCommentInfo=json.getJSONObject("communityCommentInfo");
            CommunityCommentInfo communityCommentInfo=new CommunityCommentInfo();
            List<CommentList> commentListsTemp= new ArrayList<CommentList>();
            communityCommentInfo.setCommentCount(jsonCommunityCommentInfo.optInt("commentCount"));
            JSONArray commentListJSON = jsonCommunityCommentInfo.getJSONArray("commentList");
            for (int i = 0; i < commentListJSON.length(); i ++) {
                CommentList commentList = new CommentList();
                commentList.setCommentContent(commentListJSON.optJSONObject(i).optString("commentContent"));
                commentList.setCommunityCommentId(commentListJSON.optJSONObject(i).optString("communityCommentId"));
                commentList.setUid(commentListJSON.optJSONObject(i).optInt("uid"));
                commentList.setNickName(commentListJSON.optJSONObject(i).optString("nickName"));
                commentList.setReplyUid(commentListJSON.optJSONObject(i).optInt("replyUid"));
                commentList.setReplyName(commentListJSON.optJSONObject(i).optString("replyName"));
                commentList.setGrade(commentListJSON.optJSONObject(i).optInt("grade"));
                // The inner try confines a bad number in contentMeta to this one comment. The
                // exception skips setContentMeta, but the comment is still added to the list
                // below.
                try {
                    String content_meta = commentListJSON.optJSONObject(i).optString("contentMeta");
                    if (!TextUtils.isEmpty(content_meta)) {
                        // contentMeta is a comma-separated list of colon triples start:count:uid.
                        // For "0:5:123,10:3:456" this yields ContentMeta(0,5,123) and
                        // ContentMeta(10,3,456).
                        String[] content_array = content_meta.split(",");
                        List<CommentListNewModel.ContentMeta> contentMetas = new ArrayList<>(3);
                        for (String s : content_array) {
                            String[] metas = s.split(":");
                            // Entries without exactly three parts, such as "7:2", are skipped
                            // without failing the comment.
                            if (metas.length == 3) {
                                int startIndex = Integer.parseInt(metas[0]);
                                int count = Integer.parseInt(metas[1]);
                                long uid = Long.parseLong(metas[2]);
                                CommentListNewModel.ContentMeta contentMeta = new CommentListNewModel.ContentMeta(
                                        startIndex, count, uid);
                                contentMetas.add(contentMeta);
                            }
                        }
                        // An empty or missing contentMeta never reaches this call, so that
                        // comment's meta list is left unset.
                        commentList.setContentMeta(contentMetas);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                commentListsTemp.add(commentList);
            }
            communityCommentInfo.setCommentList(commentListsTemp);
            setCommunityCommentInfo(communityCommentInfo);

            // The reply is read from the key replyCommentVo but stored as commentReplyCommentVo.
            // It is the last part parsed, so its absence only leaves that one field null.
            JSONObject jsonreplyCommentVo=json.getJSONObject("replyCommentVo");
            CommentReplyCommentVo replyCommentVo=new CommentReplyCommentVo();
            replyCommentVo.setCommunityCommentId(jsonreplyCommentVo.optString("communityCommentId"));
            replyCommentVo.setUid(jsonreplyCommentVo.optInt("uid"));
            replyCommentVo.setNickName(jsonreplyCommentVo.optString("nickName"));
            // The head icon here comes from the all-lowercase key headicon, unlike the headIcon
            // key read for users above.
            replyCommentVo.setHeadIcon(jsonreplyCommentVo.optString("headicon"));
            replyCommentVo.setCommentContent(jsonreplyCommentVo.optString("commentContent"));
            replyCommentVo.setReplyId(jsonreplyCommentVo.optInt("replyId"));
            replyCommentVo.setReplyUid(jsonreplyCommentVo.optInt("replyUid"));
            replyCommentVo.setReplyName(jsonreplyCommentVo.optString("replyName"));
            replyCommentVo.setGrade(jsonreplyCommentVo.optInt("grade"));
            replyCommentVo.setCreatedAt(jsonreplyCommentVo.optLong("createdAt"));
            setCommentReplyCommentVo(replyCommentVo);

        } catch (JSONException e) {
            // Parse errors are only logged, and the constructor still returns an object whose
            // unparsed parts are null.
            e.printStackTrace();
        }

    }

    public CommentObjectModel getCommentObject() {
        return commentObject;
    }

    public void setCommentObject(CommentObjectModel commentObject) {
        this.commentObject = commentObject;
    }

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

    public void setCommunityCommentInfo(CommunityCommentInfo communityCommentInfo) {
        this.communityCommentInfo = communityCommentInfo;
    }

    public CommentReplyCommentVo getCommentReplyCommentVo() {
        return commentReplyCommentVo;
    }

    public void setCommentReplyCommentVo(CommentReplyCommentVo commentReplyCommentVo) {
        this.commentReplyCommentVo = commentReplyCommentVo;
    }

    /**
     * Leaves all five parts null, so the getters return null until the setters are called.
     */
    public CommunitySquareAllModel(){

    }
}
