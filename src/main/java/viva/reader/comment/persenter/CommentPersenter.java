/*
 * Sits between the comment screen and CommentActivityModel: the request methods pass their
 * arguments straight to the model, and the model reports back through setData, addCommentData,
 * commentStatus and dataError, which forward to the CommentActivity view. The model is built in
 * the constructor with this presenter as its callback target. Each callback first fetches the view
 * and does nothing when it is null. clearData stops the model's network work before the base
 * cleanup runs.
 */
package viva.reader.comment.persenter;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.comment.activity.CommentActivity;
import viva.reader.comment.bean.CommentBean;
import viva.reader.comment.bean.CommentData;
import viva.reader.comment.bean.CommitCommentBean;
import viva.reader.comment.model.CommentActivityModel;
import viva.reader.network.Result;

public class CommentPersenter extends BasePresenter<CommentActivity> {
	private CommentActivityModel model;

	public CommentPersenter(IView iView) {
		super(iView);
		// The model keeps a reference to this presenter, and the field must be set before any
		// request method is called.
		model = loadBaseModel();
	}

	@Override
	public CommentActivityModel loadBaseModel() {
		return new CommentActivityModel(this);
	}

	public void getData(String articleId, int totalCount, int commentType) {
		model.getData(articleId, totalCount, commentType);
	}

	public void setData(CommentData mData, int commentType) {
		CommentActivity commentActivity = getIView();
		if (commentActivity != null) {
			commentActivity.setData(mData, commentType);
		}

	}

	public void addCommentData(ArrayList<CommentBean> newArrayList) {
		CommentActivity commentActivity = getIView();
		if (commentActivity != null) {
			commentActivity.addCommentData(newArrayList);
		}
	}

	public void commentStatus(Result result) {
		CommentActivity commentActivity = getIView();
		if (commentActivity != null) {
			commentActivity.commentStatus(result);
		}
	}

	public void dataError() {
		CommentActivity commentActivity = getIView();
		if (commentActivity != null) {
			commentActivity.dataError();
		}
	}

	public void getCommentData(String mArticle_id, int targetUserID, int type) {
		model.getCommentData(mArticle_id, targetUserID, type);
	}

	public void getLoadMoreCommentData(String mArticleId, int mLoadFlag, int assetType) {
		model.getLoadMoreCommentData(mArticleId, mLoadFlag, assetType);

	}

	public void commitComment(CommitCommentBean commentBean, FragmentManager fragmentManager) {
		model.commitComment(commentBean, fragmentManager);

	}

	@Override
	public void clearData() {
		// Stops the model's network work before the base class clears its own state.
		model.clearNetWork();
		super.clearData();
	}
}
