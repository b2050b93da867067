/*
 * Serializable message that bundles an article URL, a NewsModel and a TopicGetContentModel with a
 * comment count, so they can travel together as one object. The three-argument constructor fills
 * everything except the comment count, which stays 0 until setmCommentCount is called. The
 * no-argument constructor leaves every reference null, so the setters must supply them.
 */
package viva.reader.meta.article;

import java.io.Serializable;

import viva.reader.meta.topicfeed.TopicGetContentModel;

/**
 * main:ArticleActivity 发送消息（传入js成功消息）包含的数据源
 */
public class ArticleMessage implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 传入js资讯对像
	 */
	private NewsModel modelMessage;
	private TopicGetContentModel contentModel;
	/**
	 * 传入js资讯连接地址
	 */
	private String articlUrl;
	/**
	 * 传入js的数据评论
	 */
	private int mCommentCount;

	/**
	 * Any argument may be null because none is checked; mCommentCount is not set here.
	 */
	public ArticleMessage(String articlUrl, NewsModel modelMessage, TopicGetContentModel contentModel) {
		super();
		this.articlUrl = articlUrl;
		this.modelMessage = modelMessage;
		this.contentModel = contentModel;
	}
	
	public ArticleMessage() {
		super();
	}

	public String getArticlUrl() {
		return articlUrl;
	}

	public void setArticlUrl(String articlUrl) {
		this.articlUrl = articlUrl;
	}

	public NewsModel getModelMessage() {
		return modelMessage;
	}

	public void setModelMessage(NewsModel modelMessage) {
		this.modelMessage = modelMessage;
	}

	public int getmCommentCount() {
		return mCommentCount;
	}

	public void setmCommentCount(int mCommentCount) {
		this.mCommentCount = mCommentCount;
	}

	public TopicGetContentModel getContentModel() {
		return contentModel;
	}

	public void setContentModel(TopicGetContentModel contentModel) {
		this.contentModel = contentModel;
	}

}
