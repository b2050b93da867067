/*
 * Binds a TopicBlock into a row with one title, a hot counter and three equal covers. The title,
 * hot counter and read state come from the block's first item. A single item fills all three
 * covers from its img, image02 and image03. Two or more items give each of the first three items
 * one cover from its img, with a click listener that opens that item through TopicItemClickUtil.
 * The position used by that click comes from the three-argument getData, so it reflects the last
 * such call made before the tap.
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
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;
import viva.reader.util.TopicItemClickUtil;

public class Template208View extends LinearLayout implements TopicFragmentData {

	private Context mContext;

	TopicTitleTextView title;
	TextView hot;
	ImageView hotString;
	RelativeLayout sub_Hot ;
	
	ImageView coverone;
	ImageView covertwo;
	ImageView coverthree;
	private Bundle bundle;

	/**
	 * Captured at construction, so later changes to the configured width are not seen here.
	 */
	private int screenWidth = VivaApplication.config.getWidth();
	public Template208View(Context context) {
		
		super(context);
		
		mContext = context;
	}

	public Template208View(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
	}

	public Template208View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
	}
	
	private void loadTemplate1208ViewId() {
		title = (TopicTitleTextView) findViewById(R.id.template208_textview);
		hot = (TextView) findViewById(R.id.template_hot_count_textView);
		hotString = (ImageView) findViewById(R.id.template_hot_count_textViewString);
		sub_Hot = (RelativeLayout) findViewById(R.id.template208__subcom);
		
		coverone = (ImageView) findViewById(R.id.template208_imageone);
		covertwo = (ImageView) findViewById(R.id.template208_imagetwo);
		coverthree = (ImageView) findViewById(R.id.template208_imagethree);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;
		loadTemplate1208ViewId();
	}
	@Override
	protected void onDetachedFromWindow() {
		setOnClickListener(null);
		setOnLongClickListener(null);
		super.onDetachedFromWindow();
	}
	
	/**
	 * Set by the three-argument getData and read only when a cover listener fires; until that call
	 * it stays 0.
	 */
	private int position;
	/**
	 * Saved by the four-argument getData for the same click path.
	 */
	private String mTopicInfoId;
	@Override
	public void getData(Object object, int id, int readmode) {
		// The third argument is stored as the position used by cover clicks, and the object and id
		// are ignored.
		this.position = readmode;
	}
	@Override
	public void getData(Object object, Bundle bundle, LayoutInflater inflater, String mTopicInfoId) {
		
		// Constructors set the context, so this fallback fills it from getContext() only when a
		// null context was passed.
		if(mContext ==null)
		{
			Context mcontext = this.getContext();
			if(mcontext==null)
				return;
			else 
				mContext = this.getContext();
		}
		
		// Only a TopicBlock is accepted; a TopicItem here returns without touching any view.
		if (object == null ||!(object instanceof TopicBlock)) 
			return;
		this.mTopicInfoId = mTopicInfoId;
		TopicBlock TopicBlock = (TopicBlock) object;
		
		TopicItem topicItem;
		
		this.bundle = bundle;
		
		
		final Resources res = mContext.getResources();
		// Same margin sum as the other three-cover row: the list margin plus three row margins,
		// each truncated to int first.
		final int magarinwidth = (int) res.getDimension(R.dimen.magazine_list_margin)+(int)res.getDimension(R.dimen.magazine_row_left_margin)*3;
		final int realw = (screenWidth-magarinwidth)/3;
		// Covers here are taller than wide: with realw 335, 335 * 77 / 53 = 486.
		final int realh = (realw*77)/53;
		
		// An empty block leaves every view as an earlier bind left it, since both branches below
		// need at least one item.
		int picnumber = TopicBlock.getTopicItems().size();
		if(picnumber>0)
		{
			topicItem = TopicBlock.getTopicItems().get(0);
			
			if (!TextUtils.isEmpty(topicItem.getTitle())) {
				title.setText(topicItem.getTitle());
				title.setVisibility(View.VISIBLE);
			} else {
				title.setVisibility(View.GONE);
			}
			// 设置数值
			if (topicItem.getHot() > 0 && topicItem.getTime() > 0) {
				// Here the whole hot area is toggled, not the two hot views on their own.
				sub_Hot.setVisibility(View.VISIBLE);
				DataTools.getHotNum(hot, hotString,topicItem.getHot(), res);
			} else {
				// The hot area is hidden here and shown again when the item has hot and time.
				sub_Hot.setVisibility(View.GONE);
			}
			
			if(topicItem.isIsread()){
				title.setRead(true);
			}else{
				title.setRead(false);
			}
			
			
		}
		// With a single item, all three covers come from that one item: img, image02 and image03.
		// Per-image click listeners from an earlier bind are cleared in this branch, so a tap on a
		// cover reaches the row again.
		if(picnumber==1)
		{
			topicItem = TopicBlock.getTopicItems().get(0);
			coverone.setOnClickListener(null);
			coverone.setClickable(false);
			covertwo.setOnClickListener(null);
			covertwo.setClickable(false);
			coverthree.setOnClickListener(null);
			coverthree.setClickable(false);
			RelativeLayout.LayoutParams lpitem = (RelativeLayout.LayoutParams) coverone.getLayoutParams();
			lpitem.width = realw;
			lpitem.height = realh;
			coverone.setLayoutParams(lpitem);
			
			this.bundle.putInt("width",realw);
			this.bundle.putInt("height",realh);
			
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
			this.bundle.clear();
			
		}
		else if(picnumber>1)
		{
			// Items past the third are visited but match no cover, so only the first three are
			// shown.
			for(int i=0;i<picnumber;i++)
			{
				topicItem = TopicBlock.getTopicItems().get(i);
				
				if(i==0)
				{
					RelativeLayout.LayoutParams lpitem = (RelativeLayout.LayoutParams) coverone.getLayoutParams();
					lpitem.width = realw;
					lpitem.height = realh;
					coverone.setLayoutParams(lpitem);
					
					// Width and height are put once, for the first cover, and the same Bundle
					// serves the next two loads.
					this.bundle.putInt("width",realw);
					this.bundle.putInt("height",realh);
					
					GlideUtil.loadImage(mContext, topicItem.getImg(), 0.1f, 0, coverone, bundle);
					
					// Setting a listener also makes the cover clickable again, which the
					// single-item branch turned off.
					coverone.setOnClickListener(getOnClickListener(topicItem));
				}
				else if(i==1)
				{
					RelativeLayout.LayoutParams lpitem = (RelativeLayout.LayoutParams) covertwo.getLayoutParams();
					lpitem.width = realw;
					lpitem.height = realh;
					covertwo.setLayoutParams(lpitem);
					
					GlideUtil.loadImage(mContext, topicItem.getImg(), 0.1f, 0, covertwo, bundle);
					
					covertwo.setOnClickListener(getOnClickListener(topicItem));
				}
				else if(i==2)
				{
					RelativeLayout.LayoutParams lpitem = (RelativeLayout.LayoutParams) coverthree.getLayoutParams();
					lpitem.width = realw;
					lpitem.height = realh;
					coverthree.setLayoutParams(lpitem);
					
					GlideUtil.loadImage(mContext, topicItem.getImg(), 0.1f, 0, coverthree, bundle);
					
					coverthree.setOnClickListener(getOnClickListener(topicItem));
				}
			}
			// With exactly two items, the third cover is emptied and made unclickable so it shows
			// nothing from an earlier bind.
			if(picnumber==2)
			{
				coverthree.setImageDrawable(null);
				coverthree.setOnClickListener(null);
				coverthree.setClickable(false);
			}
			
			this.bundle.clear();
			
		}
		
	}
	/**
	 * Each listener keeps its own item and reads position and mTopicInfoId at tap time. It marks
	 * the item read after TopicItemClickUtil.onFocusClick returns.
	 */
	private OnClickListener getOnClickListener(final TopicItem topicItem){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TopicItemClickUtil.onFocusClick(topicItem,mContext,position,false,mTopicInfoId);
				topicItem.setIsread(true);
			}
		};
	}

	@Override
	public void getData(Object object, ArticleCommentBar bottomBar,
			XListView listview, int articleLatintId, int position,
			boolean enable, int id, int order) {
		
	}	
    
}
