/*
 * Binds a TopicItem to a list row with a thumbnail, a title, a hot count and, for picture sets, a
 * picture-count badge. onFinishInflate finds the children. getData hides the badge and shows it
 * again only for stypeid 3, then sends a density-scaled target size through the caller's Bundle to
 * GlideUtil. It finishes by setting the read state, title and hot count. The other two getData
 * overloads are empty.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;
import viva.reader.util.StringUtil;

public class Template120View extends RelativeLayout implements TopicFragmentData {
	Context mContext;
	ImageView image;
	TopicTitleTextView title;
	TextView hot;
	TextView makeTop;
	/**
	 * Taken from the app config when the view is built and reused for every bind.
	 */
	float density=VivaApplication.config.getDensity();
	ImageView hotString;
	LinearLayout leftContainer;
	TextView pictureCount;
	public Template120View(Context context) {
		super(context);
		mContext=context;
	}

	public Template120View(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

	public Template120View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
	}
	void loadTemplate120ViewId() {
		image = (ImageView)findViewById(R.id.template120_imageview);
		title = (TopicTitleTextView)findViewById(R.id.template120_title);
		hot = (TextView)findViewById(R.id.template_hot_count_textView);
		makeTop = (TextView)findViewById(R.id.template_make_top);
		hotString=(ImageView)findViewById(R.id.template_hot_count_textViewString);
		leftContainer=(LinearLayout)findViewById(R.id.tempate120_picture_containter);
		pictureCount=(TextView)findViewById(R.id.template120_picnumber);
	}

	@Override
	public void getData(Object mTopicData, Bundle bundle,
			LayoutInflater inflater, String type) {
		// Nothing is changed for a null context or for data that is not a TopicItem. A non-null
		// bundle is required further down.
		if(mContext==null||mTopicData==null||!(mTopicData instanceof TopicItem)) return;
		TopicItem item = (TopicItem) mTopicData;
		// Hidden first so a recycled row loses the badge of an earlier picture set.
		leftContainer.setVisibility(View.GONE);
		switch (item.getStypeid()) {
		case 3:
			leftContainer.setVisibility(View.VISIBLE);
			pictureCount.setText("" + String.valueOf(item.getPiccount()));
			break;			
		case 1:
		case 2:
		default:
			leftContainer.setVisibility(View.GONE);
			break;
		}
		// Density keeps its fraction, so at 2.75 the width is 291. The height is computed the
		// same way.
		int width = (int) (106*density);
		int height = (int) (67*density);
		// Only the Bundle carries this size. The image view's layout params are left as inflated,
		// unlike in Template115View and Template119View.
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		GlideUtil.loadImage(mContext, item.getImg(),0.1f,0,image, bundle);
		// Emptied after the load call so the size does not carry into the caller's next use of the
		// Bundle.
		bundle.clear();
		if (item.isIsread()) {
			title.setRead(true);
		} else {
			title.setRead(false);
		}
		// An empty title hides the view instead of leaving a blank line above the hot count.
		if(StringUtil.isEmpty(item.getTitle())){
			title.setVisibility(View.GONE);
		}else{
			title.setVisibility(View.VISIBLE);
			title.setText(item.getTitle());
		}
		// The hot value goes through the shared helper along with the companion image view
		// hotString.
		DataTools.getHotNum(hot, hotString, item.getHot(),mContext.getResources());
		
		
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		loadTemplate120ViewId();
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
