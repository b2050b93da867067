/*
 * Binds one TopicItem into a row with a title, a hot counter and three equal covers filled from
 * the item's img, image02 and image03. onFinishInflate looks up the child views once. getData, the
 * only TopicFragmentData method with a body, then sizes the covers from the screen width and
 * margin dimensions and starts each image load. The caller's Bundle carries the target width and
 * height to GlideUtil.loadImage and is emptied afterwards.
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

public class Template203View extends LinearLayout implements TopicFragmentData {

	Context mContext;

	TopicTitleTextView title;
	TextView hot;
	ImageView hotString;
	RelativeLayout sub_Hot ;
	
	ImageView coverone;
	ImageView covertwo;
	ImageView coverthree;
	
	public Template203View(Context context) {
		
		super(context);
		
		mContext = context;
	}

	public Template203View(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
	}

	public Template203View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
	}
	
	/**
	 * Must run before getData, since getData dereferences every field set here; onFinishInflate
	 * calls it once the XML children exist.
	 */
	void loadTemplate203ViewId() {
		
		title = (TopicTitleTextView) findViewById(R.id.template_zixunthree_textview);
		
		hot = (TextView) findViewById(R.id.template_hot_count_textView);
		hotString = (ImageView) findViewById(R.id.template_hot_count_textViewString);
		sub_Hot = (RelativeLayout) findViewById(R.id.template_zixunthree__subcom);
		
		coverone = (ImageView) findViewById(R.id.template_zixunthree_imageone);
		covertwo = (ImageView) findViewById(R.id.template_zixunthree_imagetwo);
		coverthree = (ImageView) findViewById(R.id.template_zixunthree_imagethree);		
	}
	
	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		// In the layout editor the child lookups are skipped, so the fields stay null there.
		if (isInEditMode())
			return;
		
		loadTemplate203ViewId();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Click and long-click listeners set on this row are removed on detach, so a caller that
		// reattaches the row must set them again.
		setOnClickListener(null);
		setOnLongClickListener(null);
		super.onDetachedFromWindow();
	}
	
	@Override
	public void getData(Object object, Bundle bundle, LayoutInflater inflater, String mTopicInfoId) {
		
		if (mContext == null || object == null)
			return;
	
		if (object instanceof TopicItem) {

			Resources res = mContext.getResources();
			// Both dimensions are truncated to int before the row margin is tripled; for example,
			// a 30px list margin and a 15px row margin give 30 + 45 = 75.
			int magarinwidth = (int) res.getDimension(R.dimen.magazine_list_margin)+(int)res.getDimension(R.dimen.magazine_row_left_margin)*3;
			// Each cover gets a third of what is left: on a 1080px screen, (1080 - 75) / 3 = 335.
			int realw = (VivaApplication.config.getWidth()-magarinwidth)/3;
			// Height keeps a 106:67 width-to-height ratio with integer division: 335 * 67 / 106 =
			// 211.
			int realh = (realw*67)/106;
			
			TopicItem topicItem = (TopicItem) object;
			// 设置标题
			if (!TextUtils.isEmpty(topicItem.getTitle())) {
				title.setText(topicItem.getTitle());
				title.setVisibility(View.VISIBLE);
			} else {
				title.setVisibility(View.GONE);
			}
			// 设置数值
			if (topicItem.getHot() > 0 && topicItem.getTime() > 0) {

				// Reached only when hot and time are both positive; otherwise both hot views are
				// hidden below.
				DataTools.getHotNum(hot, hotString,topicItem.getHot(), res);
				
				hot.setVisibility(View.VISIBLE);
				hotString.setVisibility(View.VISIBLE);
				
			} else {
				hot.setVisibility(View.GONE);
				hotString.setVisibility(View.GONE);
			}			
			
			// Read state is set in both directions on each bind, so a reused row does not keep the
			// flag of an earlier item.
			if(topicItem.isIsread()){
				title.setRead(true);
			}else{
				title.setRead(false);
			}
			
			
			RelativeLayout.LayoutParams lpitem = (RelativeLayout.LayoutParams) coverone.getLayoutParams();
			lpitem.width = realw;
			lpitem.height = realh;
			coverone.setLayoutParams(lpitem);
			
			// One Bundle serves all three loads, since every cover has the same size.
			bundle.putInt("width",realw);
			bundle.putInt("height",realh);
			
			GlideUtil.loadImage(mContext, topicItem.getImg(), 0.1f, 0, coverone, bundle);
			
			lpitem = (RelativeLayout.LayoutParams) covertwo.getLayoutParams();
			lpitem.width = realw;
			lpitem.height = realh;
			covertwo.setLayoutParams(lpitem);
			
			GlideUtil.loadImage(mContext, topicItem.getImage02(), 0.1f, 0, covertwo, bundle);
			
			lpitem = (RelativeLayout.LayoutParams) coverthree.getLayoutParams();
			lpitem.width = realw;
			lpitem.height = realh;
			coverthree.setLayoutParams(lpitem);
			
			GlideUtil.loadImage(mContext, topicItem.getImage03(), 0.1f, 0, coverthree, bundle);
			
			// Emptied after the loads, so the caller's Bundle leaves without the width and height
			// keys.
			bundle.clear();
			
		}
		
	}

	@Override
	public void getData(Object object, ArticleCommentBar bottomBar, XListView listview, int articleLatintId, int position,boolean enable, int id, int order) {
		
	}

	@Override
	public void getData(Object object, int id, int orderId) {
		
	}
    
	
}
