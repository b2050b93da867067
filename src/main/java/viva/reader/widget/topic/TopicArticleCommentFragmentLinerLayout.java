/*
 * Renders one topic comment as a list row: the author's header, the comment text with tappable
 * user mentions, a like strip and up to the returned replies, plus a "view all" footer when there
 * are many. onFinishInflate binds the child views and creates the inflater, so it must run before
 * getData fills the row from a CommentListNewModelItem. Taps on content, replies, the comment
 * button and the footer are forwarded through onCommentButtonListener; avatar and name taps open
 * activities directly. A like runs the network call on a background thread and posts the result to
 * a Handler, which updates the shared LikeInfo in place and rebuilds the like strip.
 */
package viva.reader.widget.topic;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.UserListActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.glideutil.GlideUtil;
import viva.reader.indexLib.SpannableTextView;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel.CommentListNewModelItem;
import viva.reader.meta.article.CommentListNewModel.ContentMeta;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityUserModel;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.CircularImage;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class TopicArticleCommentFragmentLinerLayout extends LinearLayout implements TopicFragmentData,android.view.View.OnClickListener{

	/**
	 * Last item passed to getData; kept across calls when a later call passes an object of another
	 * type, and read by every click handler.
	 */
	private CommentListNewModelItem mData = null;
	private LinearLayout fragment_topic_article_comment_radiogroup;
	private RelativeLayout fragment_topic_article_comment_head_layout;
	private RelativeLayout fragment_topic_article_comment_relativelayout;
	private ImageView fragment_topic_article_comment_img,fragment_topic_article_comment_upper_miter,
	fragment_topic_article_comment_middle_milter,fragment_topic_article_comment_hint;
	private TextView fragment_topic_article_comment_title,fragment_topic_article_comment_content,fragment_topic_article_comment_time;
	private CircularImage headicon;
	private MasterTextView fragment_topic_article_comment_mastertextview;
	private CircleProgressBar fragment_topic_article_comment_experience;
	private FrameLayout fragment_topic_aticle_comment_zan;
	private ArticleCommentBar mBar = null;
	private XListView mScrollview = null;
	int grade;//点赞、评论
	private  onCommentButtonListener onCommentButton;//评论、点赞、评论完
	private RelativeLayout community_square_tacomment_layout;
	/**
	 * Static, so one value is shared by every instance: the last screen offset computed when a
	 * comment button was tapped.
	 */
	static int scrollY;
	/**
	 * Set from mData.getPosition() just before each callback, so the footer callback sends
	 * whatever position the last click stored.
	 */
	private int mPosition;
	
	/**
	 * Callback to the host list: CommentButtonListener gets the tapped view id, the item, a grade
	 * (2 for the content or comment button, 3 for a reply row, the current grade field for the
	 * footer), the reply container, the reply index (-1 when not a reply), a nickname and the item
	 * position; zanButton(1) fires once a like finishes.
	 */
	public interface onCommentButtonListener{
		public void CommentButtonListener(int viewId,CommentListNewModelItem data,int grade,LinearLayout fragment_topic_article_comment_radiogroup, int position, String nickname, int mPosition);
		public void zanButton(int i);
	}
	
	public TopicArticleCommentFragmentLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Binds every child view by id; only the header layout gets its click listener here, the rest
	 * are wired in getData and initZan.
	 */
	public void autoLoad_fragment_topic_article_comment(){
		fragment_topic_article_comment_relativelayout=(RelativeLayout)this.findViewById(R.id.fragment_topic_article_comment_relativelayout);
		fragment_topic_article_comment_title=(TextView)this.findViewById(R.id.fragment_topic_article_comment_title);
		fragment_topic_article_comment_hint=(ImageView)this.findViewById(R.id.fragment_topic_article_comment_hint);
		fragment_topic_article_comment_time = (TextView)this.findViewById(R.id.fragment_topic_article_comment_time);
		fragment_topic_article_comment_img=(ImageView)this.findViewById(R.id.fragment_topic_article_comment_img);
		fragment_topic_article_comment_content=(TextView)this.findViewById(R.id.fragment_topic_article_comment_content);
		fragment_topic_aticle_comment_zan = (FrameLayout)this.findViewById(R.id.fragment_topic_aticle_comment_zan);
		fragment_topic_article_comment_radiogroup = (LinearLayout)this.findViewById(R.id.fragment_topic_article_comment_radiogroup);
		fragment_topic_article_comment_head_layout=(RelativeLayout)this.findViewById(R.id.fragment_topic_article_comment_head_layout);
		fragment_topic_article_comment_upper_miter=(ImageView)this.findViewById(R.id.fragment_topic_article_comment_upper_miter);
		fragment_topic_article_comment_middle_milter=(ImageView)this.findViewById(R.id.fragment_topic_article_comment_middle_milter);
		fragment_topic_article_comment_mastertextview=(MasterTextView)this.findViewById(R.id.fragment_topic_article_comment_mastertextview);
		fragment_topic_article_comment_experience=(CircleProgressBar)this.findViewById(R.id.fragment_topic_article_comment_experience);
		headicon = (CircularImage)this.findViewById(R.id.fragment_topic_article_comment_icon);
		fragment_topic_article_comment_head_layout.setOnClickListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor the binding is skipped, leaving inflayout null so initZan and
		// addComment return early.
		if (isInEditMode())
			return;
		inflayout = LayoutInflater.from(getContext());
		autoLoad_fragment_topic_article_comment();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	/**
	 * Created in onFinishInflate; initZan and addComment check it before inflating.
	 */
	private LayoutInflater inflayout = null;
	/**
	 * @param isLikeDown 是否点赞完成
	 */
	private void initZan(LikeInfo likeInfo ,boolean isLikeDown){
		fragment_topic_aticle_comment_zan.removeAllViews();
		// Before inflation has finished the container is left empty.
		if(inflayout == null){
			return;
		}
		View view = inflayout.inflate(R.layout.fragment_topic_article_zan, null, false);
		CircularImage fragment_topic_article_zan_imgone = view.findViewById(R.id.fragment_topic_article_zan_imgone);
		CircularImage fragment_topic_article_zan_imgtwo = view.findViewById(R.id.fragment_topic_article_zan_imgtwo);
		CircularImage fragment_topic_article_zan_imgthree = view.findViewById(R.id.fragment_topic_article_zan_imgthree);
		fragment_topic_article_zan_imgone.setOnClickListener(this);
		fragment_topic_article_zan_imgtwo.setOnClickListener(this);
		fragment_topic_article_zan_imgthree.setOnClickListener(this);
		ImageView fragment_topic_article_zan_button = (ImageView)view.findViewById(R.id.fragment_topic_article_zan_button);
		TextView fragment_topic_article_zan_text = (TextView)view.findViewById(R.id.fragment_topic_article_zan_text);
		ImageView fragment_topic_article_zan_comment_button = (ImageView)view.findViewById(R.id.fragment_topic_article_zan_comment_button);
		fragment_topic_article_zan_button.setOnClickListener(this);
		fragment_topic_article_zan_comment_button.setOnClickListener(this);
		fragment_topic_article_zan_text.setOnClickListener(this);
		if(!fragment_topic_aticle_comment_zan.isShown()){
			fragment_topic_aticle_comment_zan.setVisibility(View.VISIBLE);
		}
		fragment_topic_aticle_comment_zan.addView(view);
		// With no LikeInfo the freshly inflated strip stays with its layout defaults and no count
		// or avatars.
		if(likeInfo == null||getContext() == null){
			return;
		}
		// A just-finished like disables the button, swaps its drawable, plays the animation and
		// notifies the listener; otherwise the button is only disabled when the server already
		// reports it liked.
		if(isLikeDown){
			//点赞完成
			fragment_topic_article_zan_button.setEnabled(false);
			fragment_topic_article_zan_button.setBackgroundResource(R.drawable.comment_zan_button);
			// 动画
			Animation loadText = AnimationUtils.loadAnimation(getContext(),R.anim.comment_zan_button);
			loadText.setFillBefore(true);
			fragment_topic_article_zan_button.setAnimation(loadText);
			loadText.start();
			if(onCommentButton != null){
				onCommentButton.zanButton(1);
			}
		}else{
			if(likeInfo.getLiked()){
				//已点赞
				fragment_topic_article_zan_button.setEnabled(false);
				fragment_topic_article_zan_button.setBackgroundResource(R.drawable.comment_zan_button);
			}
		}
		
		if(likeInfo.getLikeCount() == 0){
			//没有人点赞显示
			fragment_topic_article_zan_text.setVisibility(View.GONE);
		}else{
			int zan = likeInfo.getLikeCount();
			String zanStr = "";
			// Counts of 10000 and over use one decimal in units of ten thousand, rounding the
			// tenth up. 12345: remainder 2345, 2345/1000+1 = 3, giving 1.3. 19500: remainder 9500
			// is at least 9000, so the tenth is fixed at .9 rather than reaching 10, giving 1.9.
			if(zan >= 10000){
				int va = zan % 10000;
				if(va >= 9000){
					zanStr = zan / 10000+".9"+"万";
				}else{
					zanStr = zan / 10000+"."+(va/1000 + 1)+"万";
				}
			}else if(zan < 10000){
				zanStr = zan + "";
			}
			fragment_topic_article_zan_text.setText(zanStr+"人赞过");
		}
		//显示赞过人的头像
		List<LikeUser> likeUserList=likeInfo.getLikeUser();
		// All three avatar slots are hidden first, then one is shown per liker; entries beyond the
		// third are ignored, so a list of two shows two slots and five shows three.
		if(likeUserList != null && likeUserList.size() > 0){
			int len = likeUserList.size();
			fragment_topic_article_zan_imgone.setVisibility(View.GONE);
			fragment_topic_article_zan_imgtwo.setVisibility(View.GONE);
			fragment_topic_article_zan_imgthree.setVisibility(View.GONE);
			for(int i = 0 ; i < len ; i++){
				if(i == 0){
					fragment_topic_article_zan_imgone.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(getContext(), likeUserList.get(i).getHeadIcon(), 1f, fragment_topic_article_zan_imgone,likeUserList.get(i).getStatus());
				}else if(i== 1){
					fragment_topic_article_zan_imgtwo.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(getContext(), likeUserList.get(i).getHeadIcon(), 1f, fragment_topic_article_zan_imgtwo,likeUserList.get(i).getStatus());
				}else if(i == 2){
					fragment_topic_article_zan_imgthree.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(getContext(), likeUserList.get(i).getHeadIcon(), 1f, fragment_topic_article_zan_imgthree,likeUserList.get(i).getStatus());
				}			
			}
			
		}else{
			fragment_topic_article_zan_imgone.setVisibility(View.GONE);
			fragment_topic_article_zan_imgtwo.setVisibility(View.GONE);
			fragment_topic_article_zan_imgthree.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Inflates one reply row and appends it to the reply container; count is passed in but not
	 * read here.
	 */
	private void addComment(CommentList item,int count,int index){
		if( getContext() == null || inflayout == null){
			return ;
		}
		CommentLineLayout view = (CommentLineLayout) inflayout.inflate(R.layout.community_square_listview_three, null);
		// The row receives the whole reply list and the parent item as well as its own entry and
		// index.
		view.setCommentList(mData.getCommunityCommentInfo().getCommentList());
		view.setCommentListNewModelItem(mData);
		view.getData(item, -1,index);
		community_square_tacomment_layout = view.findViewById(R.id.community_square_tacomment_layout);
		community_square_tacomment_layout.setPadding(10, 10, 10, 0); 
		// Only the first reply row shows the community_square_tacomment_view child.
		if(index == 0){
			view.findViewById(R.id.community_square_tacomment_view).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.community_square_tacomment_view).setVisibility(View.GONE);
		}
		community_square_tacomment_layout.setOnClickListener(this);
		// This anonymous listener replaces the one set on the line above, so taps on the row go to
		// the callback with grade 3 and the reply's own nickname.
		community_square_tacomment_layout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mBar != null && onCommentButton != null){
					// index is the position of this reply in the item's comment list, so the
					// nickname is that reply author's.
					String nickname = mData.getCommunityCommentInfo().getCommentList().get(index).getNickName();
					mPosition =mData.getPosition();
					onCommentButton.CommentButtonListener(v.getId(), mData, 3,fragment_topic_article_comment_radiogroup,index,nickname,mPosition);
				}
			}
		});
		fragment_topic_article_comment_radiogroup.addView(view);
	}

	@Override
	public void getData(Object obj, ArticleCommentBar bar, XListView scoll,
			int firstVisibleItem, int visibleItemCount,
			boolean isFirstTime ,int uid,int mUserType) {
		// A null or differently typed object keeps the previous mData, and the method stops only
		// when no item was ever set.
		if (obj != null && obj instanceof CommentListNewModelItem) {
			mData = (CommentListNewModelItem) obj;
		}
		if(mData == null){
			return;
		}
	
		// bar and scroll are replaced only when non-null; the comment-button handler needs both to
		// have been set at least once.
		if (null != bar) {
			mBar = bar;
		}
		if (scoll != null) {
			mScrollview = scoll;
		}
		CommunityUserModel communityUser = mData.getCommunityUser();
		if(getContext() != null){
			GlideUtil.loadUserImg(getContext(), communityUser.getHeadIcon(), 1f, headicon,communityUser.getStatus());
			GlideUtil.loadUserGoods(getContext(), communityUser.getGoods(), fragment_topic_article_comment_upper_miter, fragment_topic_article_comment_middle_milter);
		}
		setCircleProgress(fragment_topic_article_comment_mastertextview, fragment_topic_article_comment_experience, communityUser);
		
		if(!TextUtils.isEmpty(communityUser.getNickName())){
			if(!fragment_topic_article_comment_title.isShown()){
				fragment_topic_article_comment_title.setVisibility(View.VISIBLE);
			}
			fragment_topic_article_comment_title.setText(communityUser.getNickName());
			fragment_topic_article_comment_title.setOnClickListener(this);
			// The author badge appears only when the commenter's uid equals the passed uid and
			// mUserType is 0; otherwise the background is cleared.
			if(communityUser.getUid() == uid && mUserType == 0)
				fragment_topic_article_comment_hint.setBackgroundResource(R.drawable.topic_author_day);
			else
				fragment_topic_article_comment_hint.setBackgroundResource(0);
		}else{
			fragment_topic_article_comment_title.setVisibility(View.GONE);
		}
		
		// setCommentStamp yields a drawable resource id; 0 means no stamp and hides the image.
		if(CommonUtils.setCommentStamp(mData.getStamp()) != 0){
			if(!fragment_topic_article_comment_img.isShown()){
				fragment_topic_article_comment_img.setVisibility(View.VISIBLE);
			}
			fragment_topic_article_comment_img.setBackgroundResource(CommonUtils.setCommentStamp(mData.getStamp()));
		}else{
			fragment_topic_article_comment_img.setVisibility(View.GONE);
		}
		
		// When the distance-time text is empty, the time view keeps whatever text it already had.
		if(!TextUtils.isEmpty(DateUtil.getDistanceTime(mData.getCreatedAt()))){
			fragment_topic_article_comment_time.setText(DateUtil.getDistanceTime(mData.getCreatedAt()));
		}
		
		if(!TextUtils.isEmpty(mData.getContent())){
			List<ContentMeta> contentMetas=mData.getContentMeta();
			if(contentMetas != null&& contentMetas.size()> 0){
				SpannableString sb = new SpannableString(mData.getContent());
				VivaLog.d("SpannableString", sb);
				int length = sb.length();
				for (ContentMeta contentMeta : contentMetas) {
					int start = contentMeta.getStartIndex();
					// endIndex is inclusive, so one is added to get the exclusive span end. With
					// content length 10: start 2, endIndex 4 spans characters 2 to 4; endIndex 10
					// gives end 11, which exceeds 10, so that mention is skipped.
					int end = contentMeta.getEndIndex() + 1;
					if (start > length || end > length) {
						continue;
					}
					sb.setSpan(new CommentClickableSpan(contentMeta, Color.parseColor("#2C7CC6")),start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Highlight colour 0 makes the tap highlight transparent.
				fragment_topic_article_comment_content.setHighlightColor(0);
				// A link movement method is needed for ClickableSpan taps to reach onClick.
				fragment_topic_article_comment_content.setMovementMethod(SpannableTextView.CustomLinkMovementMethod.getInstance());
				fragment_topic_article_comment_content.setText(sb);
			}else{
				fragment_topic_article_comment_content.setText(mData.getContent());
			}
			fragment_topic_article_comment_content.setOnClickListener(this);
		}else{
			fragment_topic_article_comment_content.setText("");
		}
		
		
		// On the first pass both the like strip and the reply area are hidden; they are built only
		// on later calls.
		if(!isFirstTime){
			//点赞区域
			initZan(mData.getLikeInfo(),false);
		}else{
			fragment_topic_aticle_comment_zan.setVisibility(View.GONE);
		}
		
		//评论区域
		if(null != mData.getCommunityCommentInfo()  && null != mData.getCommunityCommentInfo().getCommentList()
				&& !isFirstTime){
			if (!fragment_topic_article_comment_radiogroup.isShown()) {
				fragment_topic_article_comment_radiogroup.setVisibility(View.VISIBLE);
			}
			// Existing rows are cleared first because getData can run again for the same view.
			fragment_topic_article_comment_radiogroup.removeAllViews();
			List<CommentList> communityCommentList = mData.getCommunityCommentInfo().getCommentList();
			int len = communityCommentList.size();
			int count = mData.getCommunityCommentInfo().getCommentCount()  ;
			for(int i = 0; i < len; i++){
				addComment(communityCommentList.get(i),count,i);
			}

			//显示查看全部评论
			if(count > 10 && fragment_topic_article_comment_radiogroup != null){
				View view = LayoutInflater.from(getContext()).inflate(R.layout.community_square_listview_five, null, false);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				view.findViewById(R.id.linearLayout_all).setLayoutParams(params);
				// Uses the current theme colour; setBackGround reapplies it on theme changes.
				view.findViewById(R.id.linearLayout_all).setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(getContext())));
				TextView textView2 = (TextView) view.findViewById(R.id.textView_all);
				textView2.setText("查看"+ count + "条评论");
				view.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCommentButton != null) {
							onCommentButton.CommentButtonListener(v.getId(), mData,grade,fragment_topic_article_comment_radiogroup,-1,null,mPosition);
						}
					}
				});
				fragment_topic_article_comment_radiogroup.addView(view);
			}
		}else{
			fragment_topic_article_comment_radiogroup.setVisibility(View.GONE);
		}
	}

	@Override
	public void getData(Object obj, int firstVisibleItem, int visibleItemCount) {

	}


	@Override
	public void getData(Object obj, Bundle bundle, LayoutInflater inflate,
			String QrUrl) {
		
	}

	/**
	 * Dispatches every click this view registered on itself, by view id; reply rows and the footer
	 * use their own listeners instead.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.fragment_topic_article_comment_head_layout||view.getId() == R.id.fragment_topic_article_comment_title) {
			if(getContext() == null){
				return ;
			}
			// Both the header and the nickname open the commenter's personal page.
			PersonalHomePageActivity.invoke(getContext(), mData.getCommunityUser().getUid(),20);
		}else if(view.getId() == R.id.fragment_topic_article_comment_content){
			grade = 2;
			mPosition =mData.getPosition();
			if(onCommentButton != null){
				onCommentButton.CommentButtonListener(view.getId(), mData,grade,fragment_topic_article_comment_radiogroup,-1,mData.getCommunityUser().getNickName(),mPosition);
			}
		}else if(view.getId() == R.id.fragment_topic_article_zan_imgone
				||view.getId() == R.id.fragment_topic_article_zan_imgtwo
				||view.getId() == R.id.fragment_topic_article_zan_imgthree
				||view.getId() == R.id.fragment_topic_article_zan_text){
			if(getContext() == null){
				return ;
			}
			// Any of the three liker avatars or the count text opens the liker list for this
			// comment id.
			UserListActivity.invoke(getContext(), UserListActivity.TYPE_LIKE, mData.getId());

		}else if(view.getId() == R.id.fragment_topic_article_zan_button){
			// Without a connection a toast is shown; with one, a like is sent only when the item
			// is not already liked.
			if(!NetworkUtil.isNetConnected(getContext())){
				ToastUtils.instance().showTextToast(getResources().getString(R.string.network_not_available));
				return;
			}
			LikeInfo likeInfo = mData.getLikeInfo();
			if(likeInfo != null){
				if(!likeInfo.getLiked()){
					//点赞
					topicLike();
				}
			}	
		}else if(view.getId() == R.id.fragment_topic_article_zan_comment_button){
			// Needs a bar, list and item; otherwise the tap does nothing, not even the callback.
			if(mBar == null || mScrollview == null || mData == null){
				return;
			}
			grade = 2;
			mPosition = mData.getPosition();
			if (onCommentButton != null) {
				onCommentButton.CommentButtonListener(view.getId(), mData, grade,fragment_topic_article_comment_radiogroup,-1,mData.getCommunityUser().getNickName(),mPosition);
			}
			int[] loc = new int[2];
			view.getLocationOnScreen(loc);
			final int y = loc[1];
			// Stores the button's screen y minus half the configured height. A button at y 1500
			// with height 1920 gives 1500 − 960 = 540.
			scrollY = y - VivaApplication.config.getHeight() / 2;
			// The list is moved to mPosition + 1 after the callback has run.
			mScrollview.setSelection(mPosition + 1);
		}
	}
	
	/**
	 * Runs subLike off the UI thread and hands the result code to mHanlder, tagging the message
	 * with the "zan" action name.
	 */
	private void topicLike() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(mData != null){
					String commentId = mData.getId();
					HttpHelper httpServer = new HttpHelper();
					Result<Boolean> result = httpServer.subLike(commentId);
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("actionName", "zan");
					msg.setData(bundle);
					msg.what = result.getCode();
					mHanlder.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created by the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs this view.
	 */
	private Handler mHanlder = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Only result code 0 with the "zan" action updates the view; any other code is ignored
			// with no message to the user.
			if(msg.what == 0){
				if(mData != null){
					Bundle bundle = msg.getData();
					if(bundle != null){
							String action = bundle.getString("actionName");
							if(!TextUtils.isEmpty(action) && action.equals("zan")){
								LikeInfo likeInfo = mData.getLikeInfo();
								setLikeImg(likeInfo);
							}
					}
				}
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Applies a successful like locally instead of reloading: count +1, liked set, and the current
	 * user inserted first in the liker list, then the strip is redrawn in its liked-and-animated
	 * state.
	 */
	private void setLikeImg(LikeInfo likeInfo){
		// Returning when already liked keeps a repeated success from counting the same user twice.
		if(likeInfo ==null || likeInfo.getLiked() || getContext() == null){
			return;
		}
		int loginId = Login.getLoginId(getContext());
		// When the logged-in user is not found in the local user store, nothing is changed, not
		// even the count.
		UserInfoModel user = DAOFactory.getUserDAO().getUser(loginId);
		if(user != null){
			if(!TextUtils.isEmpty(user.getUser_image())){
				likeInfo.setLikeCount(likeInfo.getLikeCount() + 1);
				likeInfo.setLiked(true);
				LikeUser likeUser = new LikeUser();
				likeUser.setHeadIcon(user.getUser_image());
				likeUser.setUid(loginId);
				likeUser.setStatus(user.getUser_type());
				// The new user is inserted only when the like info carries a liker list.
				if(likeInfo.getLikeUser() != null){
					likeInfo.getLikeUser().add(0,likeUser);
				}
				initZan(mData.getLikeInfo(),true);
			}else{
				// Same update with an empty head icon for users who have no saved image.
				likeInfo.setLikeCount(likeInfo.getLikeCount() + 1);
				likeInfo.setLiked(true);
				LikeUser likeUser = new LikeUser();
				likeUser.setHeadIcon("");
				likeUser.setUid(loginId);
				likeUser.setStatus(user.getUser_type());
				if(likeInfo.getLikeUser() != null){
					likeInfo.getLikeUser().add(0,likeUser);
				}
				initZan(mData.getLikeInfo(),true);
			}
		}
	}
	
	/**
	 * Span over one mentioned user in the comment text; it colours the text without underline and
	 * opens that user's page on tap.
	 */
	class CommentClickableSpan extends ClickableSpan {
		
		private Object obj;
		private ContentMeta contentMeta;
		private int textColor;

		/**
		 * Colour 0 falls back to black, in this constructor and the ContentMeta one.
		 */
		public CommentClickableSpan(Object data ,int color){
			obj=data;
			textColor=color;
			if(textColor ==0){
				textColor = Color.BLACK;
			}
		}
		
		/**
		 * getData builds every span with this constructor, so contentMeta is set for all spans it
		 * adds.
		 */
		public CommentClickableSpan(ContentMeta data ,int color){
			contentMeta=data;
			textColor=color;
			if(textColor ==0){
				textColor = Color.BLACK;
			}
		}
		
		public CommentClickableSpan(Object data){
			obj=data;
			textColor = Color.BLUE;
		}
			
			@Override
		public void onClick(View widget) {
				// The mention's uid is narrowed to int before opening the page.
				int userId = (int) contentMeta.getUid();
				PersonalHomePageActivity.invoke(getContext(), userId, 20);
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(textColor);
			ds.setUnderlineText(false);
		}

	}
	
	/**
	 * A non-empty title is shown as is; otherwise users with status at or below 1 get a fixed
	 * label and everyone else hides it. Status at or below 1 also fixes the ring at 50 with -1
	 * passed to the text; higher statuses take a colour from their level.
	 */
	private void setCircleProgress(MasterTextView masterTextView,CircleProgressBar  circleProgressBar, CommunityUserModel communityUser){
		if(!TextUtils.isEmpty(communityUser.getTitle())){
			masterTextView.setText(communityUser.getTitle());
			masterTextView.setVisibility(View.VISIBLE);
		}else if(communityUser.getStatus() <= 1){
			masterTextView.setText("畅读达人");
			masterTextView.setVisibility(View.VISIBLE);
		}else{
			masterTextView.setVisibility(View.GONE);
		}
		if(communityUser.getStatus() <= 1){
			circleProgressBar.setCircleProgress(50,true);
			masterTextView.setProgressNotUi(-1);
		}else{
			circleProgressBar.setSignleColor(CommonUtils.getCurColor(communityUser.getLvl()), false);
			masterTextView.setProgressNotUi(CommonUtils.getCurColor(communityUser.getLvl()));
		}
	}
	
	/**
	 * Hides replies only if at least one reply row was inflated, since that is what sets
	 * community_square_tacomment_layout.
	 */
	public void hideComment(){
		if(community_square_tacomment_layout != null){
			fragment_topic_article_comment_radiogroup.setVisibility(GONE);
		}
	}
	
	/**
	 * Re-tints the reply rows and any RelativeLayout child, such as the footer, with the current
	 * theme colour; other child types are left unchanged.
	 */
	public void setBackGround(){
	       if(fragment_topic_article_comment_radiogroup != null && fragment_topic_article_comment_radiogroup.getChildCount() > 0){
	    	   for(int i = 0 ;i < fragment_topic_article_comment_radiogroup.getChildCount() ;i++){
	    		   View comment = fragment_topic_article_comment_radiogroup.getChildAt(i);
	    		   if(comment != null && comment instanceof CommentLineLayout){
	    			  ((CommentLineLayout)comment).setBackGround(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(getContext())));
	    		   }else if(comment != null && comment instanceof RelativeLayout){
	    			   ((RelativeLayout)comment).setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(getContext())));
	    		   }
	    	   }
	       }
	   }
	/**
	 * Without a listener, content, reply, footer and comment-button taps only update local state,
	 * and a finished like still redraws but notifies no one.
	 */
	public void setonCommentButtonListener(onCommentButtonListener onCommentButtonListener) {
		this.onCommentButton = onCommentButtonListener;
	}
	
}
