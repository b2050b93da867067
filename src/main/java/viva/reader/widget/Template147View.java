/*
 * Binds one topic item into a text-only list card: a title with read state, an optional summary, a
 * hot count, a collect button and a strip of users who recommended the item. onFinishInflate fills
 * the view fields from the inflated layout. The four-argument getData uses those fields without
 * null checks, so it can only run after that. getData stores the TopicItem in topicItem, then sets
 * visibility and text on each child. The other two getData overloads are empty, and the collect
 * button's click handler comes from setCollectOnClickListener.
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

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.UserListActivity;
import viva.reader.bean.LikeUserImg;
import viva.reader.bean.UserInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;

public class Template147View extends RelativeLayout implements TopicFragmentData{

	private TopicTitleTextView title;//题目
	private TextView hot;
	private TextView desc;//摘要
	private ImageView hotstring;
	private CollectionTextView template103_collect;
	private Context mContext;
	/**
	 * Item last bound by getData; the user-strip click reads this field when clicked rather than
	 * when bound, so it opens the list for whichever item was bound most recently.
	 */
	private TopicItem topicItem;
	private RelativeLayout relaUser;
	private CircularImage img1, img2, img3, img4;
	private TextView tvNum, tv,makeTop;

	/**
	 * Each constructor keeps the context in mContext, which getData needs for resources, image
	 * loading and starting the user list.
	 */
	public Template147View(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public Template147View(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
	}
	
	public Template147View(Context context){
		super(context);
		mContext = context;
	}
	
	
	/**
	 * 加载subview 的view id
	 */
	private void loadTemplate103ViewId() {
		
		title = (TopicTitleTextView) findViewById(R.id.template147_title);
		hot = (TextView) findViewById(R.id.template_hot_count_textView);
		makeTop = (TextView) findViewById(R.id.template_make_top);
		hotstring = (ImageView) findViewById(R.id.template_hot_count_textViewString);
		template103_collect = (CollectionTextView) findViewById(R.id.template147_collect);
		desc = (TextView) findViewById(R.id.template147_desc);
		relaUser = (RelativeLayout) findViewById(R.id.template147_user_rela);
		img1 = (CircularImage) findViewById(R.id.tem146_user_img1);
		img2 = (CircularImage) findViewById(R.id.tem146_user_img2);
		img3 = (CircularImage) findViewById(R.id.tem146_user_img3);
		img4 = (CircularImage) findViewById(R.id.tem146_user_img4);
		tvNum = (TextView) findViewById(R.id.tem146_user_num);
		tv = (TextView) findViewById(R.id.tem146_user_text);
	}
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		loadTemplate103ViewId();
	}
	
	@Override
	protected void onDetachedFromWindow(){
		setOnClickListener(null);
		setOnLongClickListener(null);
		if(template103_collect !=null )
			template103_collect.setOnClickListener(null);
		super.onDetachedFromWindow();
	}
	
	@SuppressWarnings("static-access")
	@Override
	public void getData(Object obj, Bundle imageBundle,LayoutInflater mInfalert, String url) {
		// Falls back to getContext() when mContext is unset; with neither, there is nothing to
		// load resources or images with, so binding stops.
		if(mContext == null){
			if (getContext() != null) {
				mContext = getContext();
			} else {
				return;
			}
		}
		// Null or anything other than a TopicItem returns early and leaves the card showing its
		// previous contents.
		if (obj == null || !(obj instanceof TopicItem)) {
			return;
		}
		topicItem = (TopicItem) obj;
		if (topicItem.isShowCollect()) {
			template103_collect.setVisibility(View.VISIBLE);
		} else {
			template103_collect.setVisibility(View.GONE);
		}
		template103_collect.setCollect(topicItem.isCollect());
		title.setText(topicItem.getTitle());
		// The title state follows the read flag of the item being bound.
		if (topicItem.isIsread()) {
			title.setRead(true);
		} else {
			title.setRead(false);
		}
		
		//如果没有摘要，就隐藏摘要
		if(TextUtils.isEmpty(topicItem.getDesc())){
			desc.setVisibility(View.GONE);
		}else{
			desc.setVisibility(View.VISIBLE);
		}
		
		// The text is set even when the view is hidden; TextUtils.isEmpty treats both null and an
		// empty string as empty.
		desc.setText(topicItem.getDesc());
		
		int hotnum = topicItem.getHot();//获取HOT值
		DataTools.getHotNum(hot, hotstring, hotnum,mContext.getResources());

		final UserInfo userInfo = topicItem.getUserInfo();
		// The strip shows only when UserInfo is non-null and its user count is positive; a count
		// of zero or less hides it.
		if(topicItem.getUserInfo() !=null && topicItem.getUserInfo().getUserCount()>0){
			relaUser.setVisibility(View.VISIBLE);
			ArrayList<LikeUserImg> likeUserList = userInfo.getLikeUserList();
			if (likeUserList != null && likeUserList.size() > 0) {
				int count = likeUserList.size();
				if (count > 0) {
					img1.setVisibility(View.GONE);
					img2.setVisibility(View.GONE);
					img3.setVisibility(View.GONE);
				}
				// Only the first three avatars are used: entries at index 3 and up are skipped, so
				// a list of 5 still fills just img1 to img3.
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
			
			// The count text is capped: 42 shows "42", while 150 shows "99+".
			if(userCount > 99){
				tvNum.setText("99+");
			}else{
				tvNum.setText(String.valueOf(userCount));
			}
			
			// img4 depends on the count and ignores the list: with userCount 4 it shows even if
			// the list holds fewer than four entries.
			if(userCount > 3){
				img4.setVisibility(View.VISIBLE);
			}else{
				img4.setVisibility(View.GONE);
			}
			
			if(topicItem.getUserInfo().getType() == 1){
				tv.setText("位好友向您推荐这篇文章");
			}else{
				tv.setText("位同兴趣用户向您推荐这篇文章");
			}
			// User type 1 maps to list type 3 and any other type to 4; this value is fixed at bind
			// time, while the URL is read from the field at click time.
			final int userlistType = topicItem.getUserInfo().getType() == 1 ? 3 : 4;
			relaUser.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					UserListActivity.invoke(mContext, userlistType, topicItem.getUrl() + "");
				}
			});
		}else{
			relaUser.setVisibility(View.GONE);
		}
	}


	@Override
	public void getData(Object mobj,int position,  int offset) {
	}

	@Override
	public void getData(Object mTitle, ArticleCommentBar mbar, XListView mList, int mPosition,
			int mTmp, boolean mFlag, int mOffsetY, int mHeightY) {
		
		
	}
	
	/**
	 * Has no effect if called before onFinishInflate or in edit mode, since the button field is
	 * still null then.
	 */
	public void setCollectOnClickListener(OnClickListener on) {
		if (template103_collect != null) {
			template103_collect.setOnClickListener(on);
		}
	}

}
