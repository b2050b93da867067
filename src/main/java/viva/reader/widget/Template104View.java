/*
 * Binds a TopicItem to a row that shows a title, a description, a hot count and a poster image.
 * After inflation, onFinishInflate looks up the child views into fields. The Bundle-taking getData
 * then fills them, hiding the title or description when its text is empty and passing the hot
 * value and image URL to shared helpers. The other two getData overloads do nothing, so only the
 * Bundle form changes what the row shows.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;

public class Template104View extends RelativeLayout implements TopicFragmentData {
	Context mContext;
	TopicTitleTextView title;
	ImageView poster;
	TextView hot;
	ImageView hotStirng;
	TextView desc;
	public Template104View(Context context) {
		super(context);
		mContext =context;
	}

	public Template104View(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext =context;
	}

	public Template104View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext =context;
	}
	/**
	 * Called from onFinishInflate. An id missing from the layout leaves its field null, and the
	 * later getData would then fail on that field.
	 */
	void loadTemplate104ViewId() {
		poster = (ImageView)findViewById(R.id.template104_magazine_poster);
		title = (TopicTitleTextView)findViewById(R.id.template104_title);
		hot = (TextView)findViewById(R.id.template_hot_count_textView);
		hotStirng = (ImageView)findViewById(R.id.template_hot_count_textViewString);
		desc = (TextView)findViewById(R.id.template104_desc);
	}

	@Override
	public void getData(Object mTopicData, Bundle bundle,
			LayoutInflater inflater, String type) {
		// Returns without touching any view when the context is null or the data is not a
		// TopicItem, so the row keeps whatever the previous bind left on it.
		if(mContext==null||mTopicData==null||!(mTopicData instanceof TopicItem)) return;
		TopicItem data = (TopicItem) mTopicData;
		if (!TextUtils.isEmpty(data.getTitle())) {
			title.setText(data.getTitle());
			title.setVisibility(View.VISIBLE);
		}else{
			title.setVisibility(View.GONE);
		}
		// The read state is set in both directions on every call, so a recycled row never keeps
		// the read look of an earlier item.
		if (data.isIsread()) {
			title.setRead(true);
		} else {
			title.setRead(false);
		}
		if (!TextUtils.isEmpty(data.getDesc())) {
			desc.setText(data.getDesc());
			desc.setVisibility(View.VISIBLE);
		} else {
			desc.setVisibility(View.GONE);
		}
		// Both the count text view and its companion image view are passed in; the helper decides
		// how the count is shown, using the app resources.
		DataTools.getHotNum(hot, hotStirng, data.getHot(),
				mContext.getResources());
		// The caller's bundle goes straight to the loader and is not cleared here.
		GlideUtil.loadImage(mContext, data.getImg(),0.1f,0,poster, bundle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		loadTemplate104ViewId();
	}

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
