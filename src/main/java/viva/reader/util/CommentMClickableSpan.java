/*
 * Makes a span inside comment text clickable and forwards each click to a
 * CommentMClickableListener built once at construction. The three constructors differ only in the
 * host that receives the click: a CommentActivity, an AllCommentFragement or a
 * CommunityCommentFragement. The span itself keeps no other state.
 */
package viva.reader.util;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import viva.reader.activity.CommentActivity;
import viva.reader.article.AllCommentFragement;
import viva.reader.fragment.community.CommunityCommentFragement;

/**
 * 评论中"回复"文字的点击：与 CommentMClickableListener 相同，把评论数据交回创建它的页面
 */
public class CommentMClickableSpan extends ClickableSpan {

	/**
	 * Created once per span by whichever constructor ran; every click goes through this same
	 * listener.
	 */
	private final CommentMClickableListener mListener;

	/**
	 * Variant for a reply inside a thread: it carries the child and group positions plus twoId and
	 * communityID, which the fragment variants do not take.
	 */
	public CommentMClickableSpan(String str, CommentActivity commentActivity, Context context, int childPosition, int groupPosition,
			String nikename, String userName, int userId, String twoId, String communityID, String communityCommentId,
			String commentContent, boolean isMe) {
		mListener = new CommentMClickableListener(str, commentActivity, context, childPosition, groupPosition, nikename, userName,
				userId, twoId, communityID, communityCommentId, commentContent, isMe);
	}

	/**
	 * Group-position-only variant whose clicks go to the article's all-comments fragment.
	 */
	public CommentMClickableSpan(String str, AllCommentFragement allCommentFragement, Context context, int groupPosition,
			String nikename, String userName, int userId, String communityCommentId, String commentContent, boolean isMe) {
		mListener = new CommentMClickableListener(str, allCommentFragement, context, groupPosition, nikename, userName, userId,
				communityCommentId, commentContent, isMe);
	}

	/**
	 * Same argument list as the AllCommentFragement variant, but the clicks go to the community
	 * comment fragment.
	 */
	public CommentMClickableSpan(String str, CommunityCommentFragement communityCommentFragement, Context context, int groupPosition,
			String nikename, String userName, int userId, String communityCommentId, String commentContent, boolean isMe) {
		mListener = new CommentMClickableListener(str, communityCommentFragement, context, groupPosition, nikename, userName, userId,
				communityCommentId, commentContent, isMe);
	}

	@Override
	public void onClick(View widget) {
		// No work of its own: the click, with the clicked view, is passed on unchanged.
		mListener.onClick(widget);
	}
}
