/*
 * Shows one banner image for a TopicItem, sized from the screen width stored in the app config.
 * getData sets the image's layout params, writes the same width and height into the caller's
 * Bundle for the image loader, and then clears the Bundle. The child views come from
 * onFinishInflate, and bottom_img is looked up but not set here.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;

public class Template115View extends LinearLayout implements TopicFragmentData {
	Context mContext;
	ImageView image;
	ImageView bottom_img;
	public Template115View(Context context) {
		super(context);
		mContext=context;
	}

	public Template115View(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

	public Template115View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
	}
	
	void loadTemplate115ViewId() {
		image = (ImageView)findViewById(R.id.template115_imageview);
		bottom_img = (ImageView)findViewById(R.id.template115_bottom_img);
	}

	@Override
	public void getData(Object mTopicData, Bundle bundle,
			LayoutInflater inflater, String type) {
		if(mContext==null||mTopicData==null||!(mTopicData instanceof TopicItem)) return;
		TopicItem data = (TopicItem) mTopicData;
		// Example for a 1080-pixel screen at density 3: the width is 1080 - 90 = 990, and the
		// height is 1080*10/23 = 469 after integer division. The height uses the full screen
		// width, not the reduced width.
		int width = VivaApplication.config.getWidth() - (int)(30 * VivaApplication.config.getDensity());
		int height = VivaApplication.config.getWidth() *10 / 23;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);	
		image.setLayoutParams(params);
		// The bundle must be non-null; it carries the target size to GlideUtil.
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		GlideUtil.loadImage(mContext, data.getImg(),0.1f,0,image, bundle);
		// Cleared after the load call so the caller's Bundle carries no size into the next bind.
		bundle.clear();
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		loadTemplate115ViewId();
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
