/*
 * Builds a comment list from a JSON array of community comments. Each element's fields are read
 * with opt getters, so missing keys become empty strings or zero, and the element's optional
 * "contentMeta" string is decoded into ContentMeta entries.
 */
package viva.reader.meta.community;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import viva.reader.meta.article.CommentListNewModel;

public class CommunityCommentInfo implements Serializable {
    int commentCount;// 评论总条数
    List<CommentList> commentList;// 评论列表

    public int getCommentCount() {
        return commentCount;
    }
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
    public List<CommentList> getCommentList() {
        return commentList;
    }
    public void setCommentList(List<CommentList> commentList) {
        this.commentList = commentList;
    }
    public CommunityCommentInfo() {
    }
    /**
     * commentCount is not set here and stays zero. The list is assigned even when every element
     * fails, so getCommentList then returns an empty list rather than null.
     */
    public CommunityCommentInfo(JSONArray jsonArray) {
        List<CommentList> comment = new ArrayList<CommentList>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // getJSONObject(i) throws for a non-object element, so that element is skipped and
                // the loop continues with the next one.
                CommentList comments = new CommentList();
                comments.setCommunityCommentId(jsonArray.getJSONObject(i).optString("communityCommentId"));
                comments.setUid(jsonArray.getJSONObject(i).optInt("uid"));
                comments.setNickName(jsonArray.getJSONObject(i).optString("nickName"));
                comments.setCommentContent(jsonArray.getJSONObject(i).optString("commentContent"));
                comments.setReplyUid(jsonArray.optJSONObject(i).optInt("replyUid"));
                comments.setReplyName(jsonArray.optJSONObject(i).optString("replyName"));
                comments.setGrade(jsonArray.optJSONObject(i).optInt("grade"));
                String contentMeta = jsonArray.getJSONObject(i).optString("contentMeta");
                if (!TextUtils.isEmpty(contentMeta)) {
                    // 解析文本
                    String[] md = contentMeta.split(",");
                    List<CommentListNewModel.ContentMeta> contentMetaList = new ArrayList<CommentListNewModel.ContentMeta>(3);
                    for (String value : md) {
                        String[] num = value.split(":");
                        if (num.length == 3) {
                            // A non-numeric part throws NumberFormatException, which the
                            // JSONException catch does not handle, so it escapes the constructor.
                            int type = Integer.parseInt(num[0]);//类型
                            int index = Integer.parseInt(num[1]);//索引
                            long vid = Long.parseLong(num[2]);
                            contentMetaList.add(new CommentListNewModel.ContentMeta(type, index, vid));
                        }
                    }
                    comments.setContentMeta(contentMetaList);
                }
                comment.add(comments);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.setCommentList(comment);
    }


}
