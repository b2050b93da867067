/*
 * Binds one topic item into a card with a title, a hot count, a row of up to three equal square
 * covers and a strip of users who recommended the item. onFinishInflate looks up the child views.
 * The four-argument getData uses those views without null checks and fills them afterwards. Cover
 * size is derived on each bind from the screen width minus three scaled gaps, stored in mCloWidth
 * and mCloHeight, and written into each cover's layout params and into the image bundle before
 * loading. The other getData overloads are empty.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.UserListActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.LikeUserImg;
import viva.reader.bean.UserInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;

/**
 * 专题 三图+文字标题 ---热度
 * 
 */
public class Template149View extends LinearLayout implements TopicFragmentData {

	/**
	 * Set by every constructor; getData returns at once while it is null.
	 */
	Context mContext;

	TopicTitleTextView title;
	TextView hot;
	TextView makeTop;
	ImageView hotString;
	RelativeLayout relaCover;
	ViewGroup sub_Hot, relaUser;
	ImageView coverone, covertwo, coverthree;
	int mLayoutMargin;
	/**
	 * Cover width in pixels from the last bind; mCloHeight holds the same value, so each cover is
	 * square.
	 */
	int mCloWidth;
	int mCloHeight;
	CircularImage img1, img2, img3, img4;
	TextView tvNum, tv;

	public Template149View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public Template149View(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public Template149View(Context context) {
		super(context);
		mContext = context;
	}

	void loadTemplate149ViewId() {
		relaCover = (RelativeLayout) findViewById(R.id.template149_linearlayout);
		title = (TopicTitleTextView) findViewById(R.id.template149_textview);
		hot = (TextView) findViewById(R.id.template_hot_count_textView);
		hotString = (ImageView) findViewById(R.id.template_hot_count_textViewString);// hot

		makeTop = (TextView) findViewById(R.id.template_make_top);
		sub_Hot = (ViewGroup) findViewById(R.id.template149_subcom);
		coverone = (ImageView) findViewById(R.id.template149_imageone);
		covertwo = (ImageView) findViewById(R.id.template149_imagetwo);
		coverthree = (ImageView) findViewById(R.id.template149_imagethree);

		relaUser = (ViewGroup) findViewById(R.id.template149_user_rela);
		img1 = (CircularImage) findViewById(R.id.tem146_user_img1);
		img2 = (CircularImage) findViewById(R.id.tem146_user_img2);
		img3 = (CircularImage) findViewById(R.id.tem146_user_img3);
		img4 = (CircularImage) findViewById(R.id.tem146_user_img4);
		tvNum = (TextView) findViewById(R.id.tem146_user_num);
		tv = (TextView) findViewById(R.id.tem146_user_text);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Layout previews skip the lookups, leaving the view fields null.
		if (isInEditMode()) {
			return;
		}
		loadTemplate149ViewId();
	}

	@Override
	protected void onDetachedFromWindow() {
		setOnClickListener(null);
		setOnLongClickListener(null);
		super.onDetachedFromWindow();
	}

	@SuppressWarnings("static-access")
	@Override
	public void getData(Object obj, Bundle imageBundle, LayoutInflater mInfalert, String url) {

		if (mContext == null) {
			return;
		}

		if (obj != null && obj instanceof TopicItem) {
			Resources res = mContext.getResources();
			// The covers are sized from the full screen width in display metrics, not from this
			// view's measured width.
			int layoutWidth = res.getDisplayMetrics().widthPixels;

			// PX / 当前分辨率宽 = x / xml里的宽度
			int mHspacing = VivaApplication.config.getWidth() * 38 / 720;

			// The gap is 38 px at a 720 px reference width, scaled with integer math. With both
			// widths at 1080, the gap is 1080*38/720 = 57 and each cover is (1080 - 3*57)/3 = 303
			// px. The gap comes from VivaApplication.config, while the width comes from display
			// metrics.
			int cowWidth = (layoutWidth - mHspacing * 3) / 3;
			// Height equals width, so the covers are square.
			int cowHeight = cowWidth * 1 / 1;
			mCloWidth = cowWidth;
			mCloHeight = cowHeight;

			final TopicItem object = (TopicItem) obj;

			title.setText(object.getTitle());

			int hotnum = object.getHot();// 获取HOT值
			// The hot row shows only when both the hot value and the item time are positive;
			// either at 0 or below hides it.
			if (hotnum <= 0 || object.getTime() <= 0) {
				sub_Hot.setVisibility(View.GONE);
			} else {
				sub_Hot.setVisibility(View.VISIBLE);
				DataTools.getHotNum(hot, hotString, hotnum, res);
			}
			
			if(object.isIsread()){
				title.setRead(true);
			}else{
				title.setRead(false);
			}

			// getImg, getImage02 and getImage03 must be non-null here. The cover row hides only
			// when all three are empty; an empty one among others is still passed to the loader.
			if (object.getImg().isEmpty() && object.getImage02().isEmpty() && object.getImage03().isEmpty()) {// 没图片
				relaCover.setVisibility(View.GONE);
			} else {
				relaCover.setVisibility(View.VISIBLE);
				// Each cover's layout params get the computed size; the cast requires the covers
				// to sit in a RelativeLayout.
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) coverone
						.getLayoutParams();
				params.width = mCloWidth;
				params.height = mCloHeight;
				coverone.setLayoutParams(params);
				// The size keys are put once and reused for all three loads, then cleared after
				// the third so they do not stay in the caller's bundle; imageBundle must be
				// non-null.
				imageBundle.putInt("width", mCloWidth);
				imageBundle.putInt("height", mCloHeight);
				GlideUtil.loadImage(mContext, object.getImg(), 0.1f, 0, coverone,imageBundle);

				RelativeLayout.LayoutParams paramsfirst = (android.widget.RelativeLayout.LayoutParams) covertwo
						.getLayoutParams();
				paramsfirst.width = mCloWidth;
				paramsfirst.height = mCloHeight;
				covertwo.setLayoutParams(paramsfirst);
				GlideUtil.loadImage(mContext, object.getImage02(), 0.1f, 0, covertwo, imageBundle);

				RelativeLayout.LayoutParams paramssecond = (android.widget.RelativeLayout.LayoutParams) coverthree
						.getLayoutParams();
				paramssecond.width = mCloWidth;
				paramssecond.height = mCloHeight;
				coverthree.setLayoutParams(paramssecond);
				GlideUtil.loadImage(mContext, object.getImage03(), 0.1f, 0, coverthree, imageBundle);

				imageBundle.clear();
			}
			//好友推荐
			final UserInfo userInfo = object.getUserInfo();
			// A null UserInfo or a user count of 0 or less hides the strip.
			if(userInfo !=null && userInfo.getUserCount()>0){
				relaUser.setVisibility(View.VISIBLE);
				ArrayList<LikeUserImg> likeUserList = userInfo.getLikeUserList();
				if (likeUserList != null && likeUserList.size() > 0) {
					int count = likeUserList.size();
					if (count > 0) {
						img1.setVisibility(View.GONE);
						img2.setVisibility(View.GONE);
						img3.setVisibility(View.GONE);
					}
					// Only indexes 0 to 2 get an avatar, so a list of 6 still shows three.
					for (int i = 0; i < count; i++) {
						if(i == 0){
							img1.setVisibility(View.VISIBLE);
							GlideUtil.loadUserImg(mContext, likeUserList.get(i).getHeadIcon(), 1, img1, likeUserList.get(i).getStatus());
						}else if(i == 1){
							img2.setVisibility(View.VISIBLE);
							GlideUtil.loadUserImg(mContext, likeUserList.get(i).getHeadIcon(), 1, img2, likeUserList.get(i).getStatus());
						}else if(i == 2){
							img3.setVisibility(View.VISIBLE);
							GlideUtil.loadUserImg(mContext, likeUserList.get(i).getHeadIcon(), 1, img3, likeUserList.get(i).getStatus());
						}
					}
				}
				int userCount = userInfo.getUserCount();
				// A count above 99 shows "99+", while 12 shows "12".
				if(userCount > 99){
					tvNum.setText("99+");
				}else{
					tvNum.setText(String.valueOf(userCount));
				}
				// img4 follows the user count, showing whenever it is above three regardless of
				// list length.
				if(userCount > 3){
					img4.setVisibility(View.VISIBLE);
				}else{
					img4.setVisibility(View.GONE);
				}
				if(userInfo.getType() == 1){
					tv.setText("位好友向您推荐这篇文章");
				}else{
					tv.setText("位同兴趣用户向您推荐这篇文章");
				}
				// Type 1 maps to user-list type 3 and anything else to 4; the URL comes from this
				// call's object.
				final int userlistType = userInfo.getType() == 1 ? 3 : 4;
				relaUser.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						UserListActivity.invoke(mContext, userlistType, ""+object.getUrl());
					}
				});
			}else{
				relaUser.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void getData(Object mobj, int position, int offset) {
	}

	@Override
	public void getData(Object mTitle, ArticleCommentBar mbar, XListView mList, int mPosition, int mTmp, boolean mFlag, int mOffsetY,
			int mHeightY) {

	}

}
