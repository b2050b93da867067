/*
 * Renders a section header whose layout depends on a numeric template code. After inflation,
 * onFinishInflate looks up the child views and installs a click handler on the "more" area.
 * getData(Object, Bundle, ...) then reads title, template, id, url and type from the bundle,
 * stores them in fields and shows or hides views for that code. The click handler reads those same
 * fields later, so what a tap opens depends on the latest getData call that got past its checks.
 * Detaching from the window resets the background to transparent.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.home.activity.PageantListActivity;
import viva.reader.home.activity.TopicListActivity;
import viva.reader.home.phb.activity.PhbCategoryListActivity;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.member.activity.CourseSortListActivity;
import viva.reader.member.activity.MagPayTypeListActivity;
import viva.reader.member.bean.SortAndTagBean;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;

public class BlockTitleView extends LinearLayout implements TopicFragmentData {
	
	/**
	 * Template code from the last bundle. It stays 0 until getData parses one, and a value of 0 or
	 * 270 makes the "more" click do nothing.
	 */
	int type = 0;
	@Override
	public void getData(Object data, ArticleCommentBar articleCommentBar,XListView mlistView, int toatlArtilceSize,int sumListItemCount, boolean hasMoreData, int firstVisibileItem, int visibleItemCount) {

	}

	@Override
	public void getData(Object data, int flags, int i) {

	}
	public BlockTitleView(Context context) {
		super(context);
	    mContext = context;
	}

	public BlockTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mContext = context;
        
	}

	public BlockTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
  
	}
	Context mContext;
	/**
	 * Main title view
	 */
	TextView mTvTitle;
	/**
	 * Hint shown below the title for template 275
	 */
	TextView hint275;
	
	TextView checkMoreBtn;
	
	TextView seeMoreBtn;
	
	RelativeLayout normalTitleViewLayout;

	TextView mTv252Title;

	TextView mTv10010Title;
	
	/**
	 * Stays -1 until getData parses the bundle id; a type 250 click opens the pay list only once
	 * this has been set.
	 */
	private long blockId = -1;
	
	private String title;
	RelativeLayout mLayoutMore;

	/**
	 * Holds the bundle "type" value; 6 selects the ranking-list call that also passes the parsed
	 * device type.
	 */
	private int competeType;

	private int xgzdeviceType;
	
	/**
	 * Must run before getData, which dereferences every view found here. The hint starts hidden,
	 * so only the 275 branch can show it.
	 */
	void loadBlockTitleView() {
		normalTitleViewLayout = (RelativeLayout) findViewById(R.id.template_normal_title_view);
		mLayoutMore = (RelativeLayout) findViewById(R.id.temp_rl_ht_ad_more);
		checkMoreBtn = (TextView) findViewById(R.id.temp_tv_ht_ad_more);
		mTvTitle = (TextView) findViewById(R.id.temp_tv_ht_ad_title);
		
		mTv252Title = (TextView)findViewById(R.id.temp_252_tv_title);
		mTv10010Title = (TextView)findViewById(R.id.template10010_search_txt);
		seeMoreBtn = (TextView)findViewById(R.id.see_more_btn);
		hint275 = (TextView)findViewById(R.id.temp_tv_hint_title);
		hint275.setVisibility(View.GONE);

		mLayoutMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mContext == null)
					return;
				
				// Branch order matters: type 250 opens its list only when blockId was parsed, and
				// any other code falls through to the topic list.
				if(type == 0 || type ==270){
					return;
				}else if (type == 272) {
					// Compete type 6 uses the overload that also takes xgzdeviceType and false;
					// every other value passes only the block id and compete type.
					if (competeType == 6) {
						PhbCategoryListActivity.invoke(mContext, blockId, competeType, xgzdeviceType, false);	
					}else {
						PhbCategoryListActivity.invoke(mContext, blockId, competeType);
					}
				}else if (type == 237) {
					if(NetworkUtil.isNetConnected(mContext)){
						PageantListActivity.invoke(mContext,"","");	
					}else{
						ToastUtils.instance().showTextToast(R.string.network_not_available);
					}
				} else if(type == 250 && blockId != -1){
					MagPayTypeListActivity.invoke(mContext,1, blockId, title);
				}else{
					TopicListActivity.invoke(mContext);
				}
			}
		});
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// In the layout editor preview the views are not looked up and no click handler is
		// attached.
		if (isInEditMode()) {
			return;
		}
		loadBlockTitleView();
	}
	
	@Override
	public void getData(Object data, Bundle bundle,LayoutInflater inflater, String deviceType) {
		if(bundle == null)
			return ;
		
		final String title = bundle.getString("title");
		String template = bundle.getString("template");
		String id = bundle.getString("id");
		final String url = bundle.getString("url");
		// This is assigned before the empty-field check, so it changes even when getData returns
		// early and type, blockId and title keep their previous values.
		competeType = bundle.getInt("type");
		
		if(StringUtil.isEmpty(title) || StringUtil.isEmpty(template) || StringUtil.isEmpty(id))
			return;
		
		// Long.parseLong throws NumberFormatException if id is not numeric; nothing here catches
		// it.
		blockId = Long.parseLong(id);
		type = AndroidUtil.parseInt(template);
		
		this.title = title;

		// The device type is parsed only for compete type 6, matching the click handler, which
		// uses it only in that case.
		if (competeType == 6) {
			xgzdeviceType = AndroidUtil.parseInt(deviceType);
		}
		
		// This branch returns before the white background and zero padding below, so it keeps
		// whatever padding the view already had.
		if(type == 100001){
			checkMoreBtn.setVisibility(View.GONE);
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(title);
			mTvTitle.setTextSize(15);
			setBackgroundColor(getResources().getColor(R.color.transparent1));
			return;
		}
		
		setBackgroundColor(getResources().getColor(R.color.color_white));
		setPadding(0, 0, 0, 0);
		// Types 252 and 265 differ only in label and sort type. A 265 tap opens
		// CourseSortListActivity with sort type 2 and a 252 tap uses 0, and both pass the title
		// and url.
		if (type == 252 || type == 265) {
			normalTitleViewLayout.setVisibility(View.VISIBLE);
			mLayoutMore.setVisibility(View.GONE);
			mTvTitle.setVisibility(View.GONE);
			mTv252Title.setVisibility(View.VISIBLE);
			mTv252Title.setText(title);
			seeMoreBtn.setVisibility(View.VISIBLE);
			if (type == 265) {
				seeMoreBtn.setText(R.string.see_all_str);	
			}else {
				seeMoreBtn.setText(R.string.seacher_more);
			}
			seeMoreBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SortAndTagBean sortAndTagBean = new SortAndTagBean();
					sortAndTagBean.setName(title);
					sortAndTagBean.setId(url);
					
					int sortType = type == 265 ? 2 : 0;
					
					CourseSortListActivity.invoke(getContext(), sortType, sortAndTagBean);
				}
			});
		} else if (type == 270) {
			mLayoutMore.setVisibility(View.VISIBLE);
			normalTitleViewLayout.setVisibility(View.GONE);
			checkMoreBtn.setVisibility(View.GONE);
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(title);
			mTvTitle.setTextSize((float) 17.333);
			mTvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		} else if (type == 10010) {
			normalTitleViewLayout.setVisibility(View.GONE);
			seeMoreBtn.setVisibility(View.GONE);
			mLayoutMore.setVisibility(View.GONE);
			mTvTitle.setVisibility(View.GONE);
			mTv10010Title.setVisibility(View.VISIBLE);
			mTv10010Title.setText(title);	
		} else if (type == 272) {
			normalTitleViewLayout.setVisibility(View.GONE);
			checkMoreBtn.setVisibility(View.VISIBLE);
			checkMoreBtn.setText("查看更多");
			checkMoreBtn.setTextSize((float) 11.333);
			checkMoreBtn.setTextColor(getResources().getColor(R.color.color_999999));
			mLayoutMore.setVisibility(View.VISIBLE);
			checkMoreBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.temp_272_more_right, 0);
			mTvTitle.setGravity(Gravity.CENTER);
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(title);
			mTvTitle.setTextSize(20);
			mTvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// An 80 px top padding and a light grey background set the ranking header apart; its
			// click goes to PhbCategoryListActivity.
			int margin = 80;
			setPadding(0, margin, 0, 0);
			setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
		} else if (type == 275) {
			checkMoreBtn.setVisibility(View.GONE);
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(title);
			mTvTitle.setTextSize(20);
			// The hint appears only for block id 51. This branch is the only place after loading
			// that changes hint275, so other codes leave it as it was.
			if (AndroidUtil.parseInt(id) == 51) {
				hint275.setText("（选票增长最快前6名，4小时更新一次）");
				hint275.setVisibility(View.VISIBLE);
			}else {
				hint275.setVisibility(View.GONE);
			}
		} else {
			// Default layout: a "more" label with an arrow and an 18 sp bold title. Its click
			// opens the topic list unless the code is 237 or 250.
			mLayoutMore.setVisibility(View.VISIBLE);
			checkMoreBtn.setVisibility(View.VISIBLE);
			checkMoreBtn.setText("更多");
			checkMoreBtn.setTextSize(16);
			checkMoreBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.temp_ht_ad_more_right, 0);
			checkMoreBtn.setTextColor(getResources().getColor(R.color.color_666666));
			mTvTitle.setVisibility(View.VISIBLE);

			mTvTitle.setText(title);
			mTvTitle.setTextSize(18);
			mTvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	
	
}
