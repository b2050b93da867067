/*
 * Binds one TopicItem into a card with a full-width image, title, subtitle, picture count and hot
 * counter. Constructors do not keep the context, so the first getData takes it from getContext().
 * Image height follows the item's width-to-height ratio, clamped between 300 and 780. The size
 * reaches GlideUtil.loadImage through the caller's Bundle, which is cleared afterwards.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.Resources;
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

public class Template210View  extends LinearLayout implements TopicFragmentData{
	
	private TextView template210_title;
	private TextView template210_desc;
	private ImageView tempalte210_bigimg;
	private TextView hot;
	private ImageView hotString;
	
	private LinearLayout template210_picnumber_layout;
	private TextView template210_picnumber; 
	
	private Context mContext; 
	private Bundle bundle;
	
	/**
	 * Read once at construction and used both as the image width and as the scale base for its
	 * height.
	 */
	private int screenWidth = VivaApplication.config.getWidth();
	
	public Template210View(Context context) {
		super(context);
	}
	
	public Template210View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Template210View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void loadTemplate210ViewId(){
		
		template210_title = (TextView) findViewById(R.id.template210_title);
		template210_desc = (TextView) findViewById(R.id.template210_desc);
		tempalte210_bigimg = (ImageView)findViewById(R.id.tempalte210_bigimg);
		
		hot = (TextView) findViewById(R.id.template_hot_count_textView);
		hotString = (ImageView) findViewById(R.id.template_hot_count_textViewString);
		
		template210_picnumber = (TextView) findViewById(R.id.template210_picnumber);
		template210_picnumber_layout = (LinearLayout) findViewById(R.id.template210_picnumber_layout);
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())

				return ;

		loadTemplate210ViewId();
	}
	@Override
	protected void onDetachedFromWindow() {
		setOnClickListener(null);
		setOnLongClickListener(null);
		super.onDetachedFromWindow();
	}
	@Override
	public void getData(Object object, Bundle bundle, LayoutInflater inflater, String mTopicInfoId) {
		
		// True on the first bind, since no constructor sets mContext.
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
		
		this.bundle = bundle;
		
		int realwimg = screenWidth; 
		
		int inWidth = topicItem.getImgwidth();
		int inheight = topicItem.getImgheight();
		
		// A missing width falls back to the screen width, so the height below becomes inheight
		// itself.
		if(inWidth<=0)
			inWidth = screenWidth;
		// A missing height falls back to 780, the upper clamp, so with both missing the result is
		// 780.
		if(inheight<=0)
			inheight = 780;
		
		// Scales the item's height to the screen: a 600x400 image on a 1080px screen gives 400 *
		// 1080 / 600 = 720.
		int realhimg = (inheight*screenWidth)/inWidth;
		
		// Clamped to 300..780, so 1200 becomes 780 and 150 becomes 300.
		if(realhimg>=780)
			realhimg = 780;
		else if(realhimg<300)
			realhimg = 300;
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realwimg,realhimg);
		tempalte210_bigimg.setLayoutParams(layoutParams);
		
		this.bundle.putInt("width", realwimg);
		this.bundle.putInt("height", realhimg);
		GlideUtil.loadImage(mContext, topicItem.getImg(), 0.1f, 0, tempalte210_bigimg, bundle);
		this.bundle.clear();
		
		
		if(TextUtils.isEmpty(topicItem.getTitle()))
			template210_title.setVisibility(View.GONE);
		else 
		{
			template210_title.setVisibility(View.VISIBLE);
			template210_title.setText(topicItem.getTitle());
		}
		
		if(TextUtils.isEmpty(topicItem.getSubtitle()))
			template210_desc.setVisibility(View.GONE);
		else 
		{
			template210_desc.setVisibility(View.VISIBLE);
			template210_desc.setText(topicItem.getSubtitle());
		}
		
		
		// The picture count shows only for more than one picture.
		if(topicItem.getPiccount()>1)
		{
			template210_picnumber_layout.setVisibility(View.VISIBLE);
			template210_picnumber.setText(String.valueOf(topicItem.getPiccount()));
		}
		else
		{
			template210_picnumber_layout.setVisibility(View.GONE);
		}
		
		
		final Resources resources = mContext.getResources();
		int num =  topicItem.getHot();
		DataTools.getHotNum(hot, hotString,num, resources);
		// Below 20000 the hot text is set white; at 20000 or more this method sets no color.
		if(num<20000)
			hot.setTextColor(resources.getColor(R.color.color_white));
		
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
