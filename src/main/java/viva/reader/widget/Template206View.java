/*
 * Binds one TopicItem into a card with a title, a subtitle, a wide image and a hot counter.
 * onFinishInflate resolves the children, and getData fills them. Template 207 hides both texts,
 * while any other template shows each text only when it is non-empty. The image size comes from
 * the screen width and density and is passed to GlideUtil.loadImage through the caller's Bundle,
 * which is cleared afterwards.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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

public class Template206View extends LinearLayout implements TopicFragmentData{

	private TopicTitleTextView template206_title;
	private TopicTitleTextView template206_desc;
	private ImageView tempalte206_bigimg;
	private TextView hot;
	private ImageView hotString;

	private Context mContext;
	private Bundle bundle;
	
	/**
	 * Screen width is read once, when the view is constructed.
	 */
	private int screenWidth = VivaApplication.config.getWidth();
	public Template206View(Context context) {
		super(context);
		mContext = context;
	}
	
	public Template206View(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public Template206View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	private void loadTemplate206ViewId(){
		
		template206_title = (TopicTitleTextView) findViewById(R.id.template206_title);
		template206_desc = (TopicTitleTextView) findViewById(R.id.template206_desc);
		tempalte206_bigimg = (ImageView)findViewById(R.id.tempalte206_bigimg);
		
		hot = (TextView) findViewById(R.id.template_hot_count_textView);
		hotString = (ImageView) findViewById(R.id.template_hot_count_textViewString);
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())

				return ;

		loadTemplate206ViewId();
	}
	@Override
	protected void onDetachedFromWindow() {
		setOnClickListener(null);
		setOnLongClickListener(null);
		super.onDetachedFromWindow();
	}
	@Override
	public void getData(Object object, Bundle bundle, LayoutInflater inflater, String mTopicInfoId) {
		
		// The constructors store the context, so this fallback to getContext() only matters if a
		// null one was passed in.
		if(mContext ==null)
		{
			Context mcontext = this.getContext();
			if(mcontext==null)
				return;
			else 
				mContext = this.getContext();
		}
		
		if(object==null || !(object instanceof TopicItem))
			return;
		
		TopicItem topicItem = (TopicItem) object;
		
		// For template 207 only the image and hot counter show, and the read state of the texts is
		// left as it was.
		if(topicItem.getTemplate()==207)
		{
			template206_title.setVisibility(View.GONE);
			template206_desc.setVisibility(View.GONE);
		}
		else
		{
			if(TextUtils.isEmpty(topicItem.getTitle()))
				template206_title.setVisibility(View.GONE);
			else
			{
				template206_title.setVisibility(View.VISIBLE);
				template206_title.setText(topicItem.getTitle());
			}
			
			if(TextUtils.isEmpty(topicItem.getSubtitle()))
				template206_desc.setVisibility(View.GONE);
			else
			{
				template206_desc.setVisibility(View.VISIBLE);
				template206_desc.setText(topicItem.getSubtitle());
			}
			
			// Read state is applied to title and subtitle together.
			if(topicItem.isIsread()){
				template206_title.setRead(true);
				template206_desc.setRead(true);
			}else{
				template206_title.setRead(false);
				template206_desc.setRead(false);
			}
		}
		
		this.bundle = bundle;
		
		// Width is the screen minus 30dp: on a 1080px screen at density 3, 1080 - 90 = 990.
		int realw = screenWidth - (int)(30*VivaApplication.config.getDensity());
		// Height is 24/55 of the full screen width, not of realw: 24 * 1080 / 55 = 471 after
		// integer division, with the multiplication done first.
		int realh = 24 * screenWidth/55;
		// A new RelativeLayout.LayoutParams holds no layout rules, so it replaces any rules the
		// XML gave this image along with its size.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realw,realh);
		tempalte206_bigimg.setLayoutParams(layoutParams);
		
		this.bundle.putInt("width", realw);
		this.bundle.putInt("height", realh);
		GlideUtil.loadImage(this.mContext, topicItem.getImg(), 0.1f, 0, tempalte206_bigimg, bundle);
		this.bundle.clear();
		
		// The hot counter is filled on each bind, with no visibility check on hot or time.
		DataTools.getHotNum(hot, hotString,topicItem.getHot(), mContext.getResources());
		
		return;
		
	}

	@Override
	public void getData(Object object, ArticleCommentBar bottomBar,
			XListView listview, int articleLatintId, int position,
			boolean enable, int id, int order) {
		
	}
	@Override
	public void getData(Object object, int id, int orderId) {
		
	}
}
