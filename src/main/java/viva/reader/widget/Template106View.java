/*
 * Binds only the description of a TopicItem: getData shows the text, or hides the view when
 * StringUtil reports it empty. The title and image fields are looked up after inflation, but
 * getData does not set them. The two other getData overloads are empty.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.StringUtil;

public class Template106View extends LinearLayout implements TopicFragmentData {
	TopicTitleTextView title;
	TextView desc;
	ImageView img;
	public Template106View(Context context) {
		super(context);
	}

	public Template106View(Context context, AttributeSet attrs) {
		super(context, attrs);
	
	}

	public Template106View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
	}
	/**
	 * Runs from onFinishInflate; until then all three fields are null, and a getData call would
	 * fail on desc.
	 */
	void loadTemplate106ViewId() {
		title = (TopicTitleTextView)findViewById(R.id.template106_title);
		desc = (TextView)findViewById(R.id.template106_desc);
		img = (ImageView)findViewById(R.id.template106_tip_textview);
	}

	@Override
	public void getData(Object mTopicData, Bundle bundle,
			LayoutInflater inflater, String type) {
		// A null or non-TopicItem argument leaves the view as it was.
		if(mTopicData==null||!(mTopicData instanceof TopicItem)) return;
		TopicItem data = (TopicItem) mTopicData;
		if (!StringUtil.isEmpty(data.getDesc())) {
			desc.setText(data.getDesc());
			desc.setVisibility(View.VISIBLE);
		} else {
			desc.setVisibility(View.GONE);
		}	
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		loadTemplate106ViewId();
	}

	/**
	 * Clears the row's click listeners so a detached view holds no reference to them; a caller
	 * that reattaches the view must set them again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		setOnClickListener(null);
		setOnLongClickListener(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void getData(Object mTopicData, ArticleCommentBar mArticleCommentBar,
			XListView listView, int position, int categoryId,
			boolean isListAnim, int mMaxAnimationItems, int mNumAnimationItems) {
		
	}

	@Override
	public void getData(Object Data, int Width, int Height) {
		
	}

}
