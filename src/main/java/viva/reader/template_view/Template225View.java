/*
 * Shows a topic block as a card with a title, an author nickname, a share icon, up to five
 * headline rows and a "more" row. initView looks up the child views once. The four-argument
 * getData must run before clicks do anything, because it stores the block, its items and the topic
 * id that onClick reads. The three-argument getData only records the list position, which is
 * passed on when a headline is opened. Each headline row maps to the item at the same index, and
 * rows beyond the list size are hidden.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.home.TabHome;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;

public class Template225View extends BaseTemplateView{
	
	private TextView mTvTitle;
	private ImageView mIvShare;
	private TextView mTvName;
	private TextView mTvNewsOne;
	private TextView mTvNewsTwo;
	private TextView mTvNewsThree;
	private TextView mTvNewsFour;
	private TextView mTvNewsFive;
	private RelativeLayout mLayoutMore;
	
	/**
	 * Items of the current block. onClick indexes into this list by row, so it must stay the same
	 * list the rows were filled from.
	 */
	private List<TopicItem> mListItem;
	private TopicBlock mBlock;
	
	private String tagId = "";
	/**
	 * Topic id handed to getData. It is forwarded to headline clicks and to the share menu, and it
	 * stays empty until the first bind.
	 */
	private String mTopicInfoId = "";
	
	/**
	 * Adapter position from the three-argument getData, handed to TopicItemClickUtil when a
	 * headline row is tapped.
	 */
	private int mPosition;
	
	public Template225View(Context context) {
		super(context);
	}
	
	public Template225View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public Template225View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void initView() {
		mTvTitle = (TextView) findViewById(R.id.temp_tv_xinwen_title);
		mIvShare = (ImageView) findViewById(R.id.temp_xinwen_iv_share);
		mTvName = (TextView) findViewById(R.id.temp_tv_xinwen_user_name);
		mTvNewsOne = (TextView) findViewById(R.id.temp_tv_xinwen_one);
		mTvNewsTwo = (TextView) findViewById(R.id.temp_tv_xinwen_two);
		mTvNewsThree = (TextView) findViewById(R.id.temp_tv_xinwen_three);
		mTvNewsFour = (TextView) findViewById(R.id.temp_tv_xinwen_four);
		mTvNewsFive = (TextView) findViewById(R.id.temp_tv_xinwen_five);
		mLayoutMore = (RelativeLayout) findViewById(R.id.temp_rl_xinwen_more);
	}

    @Override
    public void getData(Object mData, final int mType, int position) {
    	this.mPosition = position;
    }
	@Override
	public void getData(final Object mData, Bundle bundle,
			LayoutInflater mInflater, String tagId) {
		// Anything other than a TopicBlock, or a missing context, leaves the view exactly as it
		// was, including the old text and listeners.
		if(mContext == null || mData == null || !(mData instanceof TopicBlock))
			return;
		
		// Listeners are set again on every bind, and each call replaces the previous listener, so
		// rebinding does not stack them.
		mTvName.setOnClickListener(this);
		mTvTitle.setOnClickListener(this);
		mIvShare.setOnClickListener(this);
		mLayoutMore.setOnClickListener(this);
		mTvNewsOne.setOnClickListener(this);
		mTvNewsTwo.setOnClickListener(this);
		mTvNewsThree.setOnClickListener(this);
		mTvNewsFour.setOnClickListener(this);
		mTvNewsFive.setOnClickListener(this);
		
		mTopicInfoId = tagId;
		
		mBlock = (TopicBlock) mData;
		// An empty title or nickname clears the previous text, so a recycled view does not show the
		// last block's values.
		if(!StringUtil.isEmpty(mBlock.getTitle()))
			mTvTitle.setText(mBlock.getTitle());
		else
			mTvTitle.setText("");
		
		if(!StringUtil.isEmpty(mBlock.getNickname()))
			mTvName.setText(mBlock.getNickname());
		else
			mTvName.setText("");
		
		// An absent or empty item list hides all five rows and stops here. mListItem keeps that
		// value, so onClick then ignores every tap.
		mListItem = mBlock.getTopicItems();
		if(mListItem == null || mListItem.isEmpty()){
			mTvNewsOne.setVisibility(View.GONE);
			mTvNewsTwo.setVisibility(View.GONE);
			mTvNewsThree.setVisibility(View.GONE);
			mTvNewsFour.setVisibility(View.GONE);
			mTvNewsFive.setVisibility(View.GONE);
			return;
		}
         // Row i (0 to 4) shows item i's title only when the list has more than i entries. For
         // example, three items show rows one to three and hide rows four and five. Items past the
         // fifth are never shown.
         if(mListItem.size()>=1){
             mTvNewsOne.setVisibility(View.VISIBLE);
             mTvNewsOne.setText(mListItem.get(0).getTitle());
         }else{
             mTvNewsOne.setVisibility(View.GONE);
         }
         if(mListItem.size()>=2){
             mTvNewsTwo.setVisibility(View.VISIBLE);
             mTvNewsTwo.setText(mListItem.get(1).getTitle());
         }else{
        	 mTvNewsTwo.setVisibility(View.GONE);
         }
         if(mListItem.size()>=3){
             mTvNewsThree.setVisibility(View.VISIBLE);
             mTvNewsThree.setText(mListItem.get(2).getTitle());
         }else{
        	 mTvNewsThree.setVisibility(View.GONE);
         }
         if(mListItem.size()>=4){
             mTvNewsFour.setVisibility(View.VISIBLE);
             mTvNewsFour.setText(mListItem.get(3).getTitle());
         }else{
        	 mTvNewsFour.setVisibility(View.GONE);
         }
         if(mListItem.size()>=5){
             mTvNewsFive.setVisibility(View.VISIBLE);
             mTvNewsFive.setText(mListItem.get(4).getTitle());
         }else{
        	 mTvNewsFive.setVisibility(View.GONE);
         }
	}

	@Override
	public void onClick(View v) {
		// The context is taken from the view itself if the base class left it unset.
		if(mContext == null)
			mContext = getContext();
    	
    	// With no items, no child reacts to a tap, including the title, share, name and more
    	// views.
    	if(mListItem == null || mListItem.isEmpty()) return;
    	
    	switch (v.getId()) {
			case R.id.temp_tv_xinwen_title:
				// The title opens the record set screen for this block, built from the block id
				// and its user type.
				RecordSetActivity.invoke(mContext, new RecordInovkeBean(String.valueOf(mBlock.getId()), mBlock.getUserType(), false));
				break;
			case R.id.temp_xinwen_iv_share:
                TabHome.hide();
                ShareModel model = new ShareModel(1);
                model.setId(String.valueOf(mBlock.getId()));
                model.setType(String.valueOf(mBlock.getUserType()));
                // The share link is the block's link plus extra query parameters. The first
                // parameter starts with '?' unless the link already has a query, in which case '&'
                // is used. For example, a link ending in "page" becomes
                // "page?installversion=<version>&type=<userType>&action=120&assembleId=<id>&share=true".
                StringBuilder sb=new StringBuilder(mBlock.getLinkUrl());
                if(mBlock.getLinkUrl().contains("?")){
                	sb.append("&installversion=");
                }else{
                	sb.append("?installversion=");
                }
                sb.append(String.valueOf(VivaApplication.sVersion));
                sb.append("&type=");
                sb.append(String.valueOf(mBlock.getUserType()));
                sb.append("&action=");
                sb.append("120");
                sb.append("&assembleId=");
                sb.append(String.valueOf(mBlock.getId()));
                sb.append("&share=true");
                model.link=sb.toString();
                sb.setLength(0);
                model.title = mBlock.getTitle();
                model.setContent(mBlock.getName());
                model.setTagId(mTopicInfoId);
                // The cast requires the view to live in a FragmentActivity, whose support fragment
                // manager hosts the share menu.
                ShareMenuFragment.newInstance(model, RecordSetActivity.TAG, false, mTopicInfoId, String.valueOf(mBlock.getId())).show(((FragmentActivity) mContext).getSupportFragmentManager());
				break;
				
			case R.id.temp_tv_xinwen_user_name:
				// getUid is cast to int before the call, so only its low 32 bits reach
				// TemplateUtils.invoke.
				TemplateUtils.invoke(mContext, (int)mBlock.getUid(), mBlock.getUserType());
				break;
				
			case R.id.temp_tv_xinwen_one:
				// Each headline row opens the item at its own index. A row is visible only when
				// that index exists, and a hidden row gets no taps, so the lookup stays inside the
				// list.
				TopicItemClickUtil.onFocusClick(mListItem.get(0), mContext, mPosition, false,mTopicInfoId);
				break;
				
			case R.id.temp_tv_xinwen_two:
				TopicItemClickUtil.onFocusClick(mListItem.get(1), mContext, mPosition, false,mTopicInfoId);
				break;
				
			case R.id.temp_tv_xinwen_three:
				TopicItemClickUtil.onFocusClick(mListItem.get(2), mContext, mPosition, false,mTopicInfoId);
				break;
				
			case R.id.temp_tv_xinwen_four:
				TopicItemClickUtil.onFocusClick(mListItem.get(3), mContext, mPosition, false,mTopicInfoId);
				break;
				
			case R.id.temp_tv_xinwen_five:
				TopicItemClickUtil.onFocusClick(mListItem.get(4), mContext, mPosition, false,mTopicInfoId);
				break;
				
			case R.id.temp_rl_xinwen_more:
				// The more row opens the record set with type 2 when the block's user type is 2,
				// and with type 20 for any other user type.
				if(mBlock.getUserType() == 2){
					RecordSetActivity.invoke(mContext, new RecordInovkeBean(String.valueOf(mBlock.getId()), 2, false));
				}else{
					RecordSetActivity.invoke(mContext, new RecordInovkeBean(String.valueOf(mBlock.getId()), 20, false));
				}
				break;
	
			default:
				break;
		}
	}

	@Override
	public int getTemplateType() {
		return 225;
	}

	@Override
	public AdData getAData() {
		// No advert belongs to this template, so there is no ad data and the ad hooks below do
		// nothing.
		return null;
	}

    @Override
    public void onCreateAd() {

    }

    @Override
    public void onDetached() {

    }
}
