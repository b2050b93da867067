/*
 * Binds a TopicItem to one card on the discovery page. getData sets the click listeners and loads
 * the avatar and image through GlideUtil, passing size hints in the caller's Bundle. It then picks
 * either the no-image layout or a single image scaled to the item's aspect ratio. setZan and
 * setCommentCount both feed showHitImg, which works with the hosting DiscoverActivity: a card
 * shows a hint image when the activity's stored index equals the item's time. performClick
 * dismisses that hint, and onDetached drops the listeners and the context.
 */
package viva.reader.template_view;

import android.app.Activity;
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

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.DiscoverActivity;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.fragment.RoundCornerDialog;
import viva.reader.util.DateUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

//发现页原创模板
@SuppressWarnings("deprecation")
public class Template230View extends BaseTemplateView {
	
	//用户头像，领袖，签名
	private ImageView mIvHeadImg,mIvFllow,mUserSign;
	private TextView mTvName, mTvType, mTvDate;

	private ImageView mIvShang;
	
	private RelativeLayout mNoImgLayout;
	//没有图片
	private ImageView mNoImgWzImg;
	private TextView mNoImgTitle;
	//一张图片
	private ImageView mWzImgTwo;
	//三张图片
	private ImageView mWzImgOne,mWzImgThree;
	//文字标题
	private TextView mTvWzTitle;

	//赞 分享
	private TextView mTvZanNum,mTvComment;
	private ImageView mIvZan,mIvShare;
	//领导人国家政策信息图片
	private ImageView hintImg;
	private boolean setLanguagePoliData;
	private boolean setLeaderPoliData;
	/**
	 * Item bound by the latest getData; it stays null until then, and onClick ignores taps while
	 * it is null.
	 */
	private TopicItem mItem;

	/**
	 * Read once when the view is built and used to turn dp sizes into pixels, e.g. 41 dp at
	 * density 2.0 gives 82.
	 */
	float density = VivaApplication.config.getDensity();
	/**
	 * Holds the titleInfo given to getData; it is passed on only when sharing.
	 */
	private String mTopicInfoId = "";
	
	public Template230View(Context context) {
		super(context);
	}

	public Template230View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public Template230View(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public void initView() {
		mIvHeadImg = (ImageView) findViewById(R.id.temp_iv_head_img);
		mIvFllow = (ImageView) findViewById(R.id.temp_iv_head_follow);
		mUserSign = (ImageView) findViewById(R.id.temp_iv_head_sign);
		mTvName = (TextView) findViewById(R.id.temp_tv_user_name);
		mTvType = (TextView) findViewById(R.id.temp_tv_pl_type);
		mTvDate = (TextView) findViewById(R.id.temp_tv_pl_time);
		mIvShang = (ImageView) findViewById(R.id.temp_iv_shang);
		
		//没有图片
		mNoImgLayout = (RelativeLayout) findViewById(R.id.temp_no_img_layout);
		mNoImgWzImg = (ImageView) findViewById(R.id.temp_iv_pl_img);
		mNoImgTitle = (TextView) findViewById(R.id.temp_tv_pl_title);
		
		//图文展示
		mWzImgOne = (ImageView) findViewById(R.id.temp_dongtai_img_one);
		mWzImgTwo = (ImageView) findViewById(R.id.temp_dongtai_img_two);
		mWzImgThree = (ImageView) findViewById(R.id.temp_dongtai_img_three);
		mTvWzTitle = (TextView) findViewById(R.id.temp_tv_dongtai_title);
		
		//点赞 分享
		mTvZanNum = (TextView) findViewById(R.id.temp_tv_pl_zan_num);
		mTvComment = (TextView) findViewById(R.id.temp_tv_comment);
		mIvZan = (ImageView) findViewById(R.id.temp_iv_pl_zan);
		mIvShare = (ImageView) findViewById(R.id.temp_iv_pl_share);

		hintImg = (ImageView)findViewById(R.id.temp_230_view_hint_img);
		//设置用户下的喊话图标
		TemplateUtils.setTextSpan(mTvName);
	}

	@Override
	public void onDetached() {

		if (mIvZan != null) {
			mIvZan.setOnClickListener(null);
		}
		if (mIvShare != null) {
			mIvShare.setOnClickListener(null);
		}
		if (mIvHeadImg != null) {
			mIvHeadImg.setOnClickListener(null);
		}
		if (mTvComment != null) {
			mTvComment.setOnClickListener(null);
		}
		if(mIvShang != null){
			mIvShang.setOnClickListener(null);
		}
		if (hintImg != null) {
			hintImg.setBackgroundResource(0);
		}
		if (mUserSign != null) {
			mUserSign.setBackgroundResource(0);
		}
		mContext = null;
	}


	@Override
	public void getData(Object data, Bundle bundle, LayoutInflater inflater,String titleInfo) {

		if (!(data instanceof TopicItem))
			return;
		mTopicInfoId = titleInfo;
		mIvZan.setOnClickListener(this);
		mIvShare.setOnClickListener(this);
		mIvHeadImg.setOnClickListener(this);
		mTvComment.setOnClickListener(this);
		mIvShang.setOnClickListener(this);

		mItem = (TopicItem) data;
		// The cast applies to the product, so a density of 2.75 gives 93.
		int width = (int) (density * 34);
		int height = (int) (density * 34);
		// The caller's Bundle carries the target size for each Glide call; it is cleared after
		// each load so one image's size is never read by the next.
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		GlideUtil.loadCircleImage(getContext(), mItem.getPortrait(), mIvHeadImg,bundle);
		bundle.clear();
		TemplateUtils.getName(getContext(), mItem, mTvName);
		//打赏只有原文显示
		mIvShang.setVisibility(mItem.getSubCount() == 9 ?View.VISIBLE:View.GONE);
		mTvDate.setText(DateUtil.formatDiscoverTime(mItem.getTime()));
		setZan();
		mTvComment.setText(String.valueOf(mItem.getCommentCount()));
		
		// Any non-zero subscribed value shows the follow badge; only 0 hides it.
		if (mItem.getSubscribed() == 0) {
			mIvFllow.setVisibility(View.GONE);
		} else {
			mIvFllow.setVisibility(View.VISIBLE);
		}
		
		// 设置图片
		  int  intscreenW = VivaApplication.config.getWidth();
		// Each image getter is trimmed before the check, so a null from any of them would throw
		// here; the no-image layout is chosen only when all three are blank.
		if (StringUtil.isEmpty(mItem.getImg().trim())&&
		StringUtil.isEmpty(mItem.getImage02().trim())&&
		StringUtil.isEmpty(mItem.getImage03().trim())) {
		//没有图片
			mNoImgLayout.setVisibility(View.VISIBLE);
			mWzImgOne.setVisibility(View.GONE);
			mWzImgTwo.setVisibility(View.GONE);
			mWzImgThree.setVisibility(View.GONE);
			mTvWzTitle.setVisibility(View.GONE);
			width = (int) (density * 41);
			height = (int) (density * 41);
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			GlideUtil.loadImage(getContext(), mItem.getImg(), 0.1f, 0, mNoImgWzImg,bundle);

			bundle.clear();
			// 设置标题
			if (!mItem.getTitle().isEmpty() && mItem.getTitle().length() > 12) {
				mNoImgTitle.setText(String.format("%s...", mItem.getTitle().substring(0, 12)));
			} else {
				mNoImgTitle.setText(mItem.getTitle());
			}
		}else {
			//图文
			mNoImgLayout.setVisibility(View.GONE);
			mWzImgOne.setVisibility(View.VISIBLE);
			mWzImgTwo.setVisibility(View.VISIBLE);
			mWzImgThree.setVisibility(View.VISIBLE);
			mTvWzTitle.setVisibility(View.VISIBLE);
			if (mItem.getTitle().isEmpty()) {
				mTvWzTitle.setVisibility(View.GONE);
			} else {
				mTvWzTitle.setVisibility(View.VISIBLE);
				mTvWzTitle.setText(mItem.getTitle());
			}
			//只显示一张图
			mWzImgOne.setVisibility(View.GONE);
			mWzImgThree.setVisibility(View.GONE);
			int num = mItem.getImgwidth();
			int num2 = mItem.getImgheight();
			// A missing width or height falls back to a 16:9 ratio, which also keeps the divisor
			// below from being zero.
			if(num == 0){
				num = 16;
			}
			if(num2 == 0){
				num2 = 9;
			}
			int width2 = intscreenW - TemplateUtils.getTempMargin(68);
			// Multiplying before dividing keeps integer precision: with 16:9 and a width of 900
			// px, 9 * 900 / 16 = 8100 / 16 = 506.
			int height2 = num2 * width2 / num;
			setImgWh(mWzImgTwo, width2, height2);
			bundle.putInt("width", width2);
			bundle.putInt("height", height2);
			GlideUtil.loadRoundImage(getContext(), mItem.getImg(), mWzImgTwo,bundle);
		}
		// Clears the bundle on both branches before the caller reuses it.
		bundle.clear();
	
	}

	@Override
	public boolean performClick() {

		//点击標志时
		if(getContext() instanceof DiscoverActivity && hintImg.getVisibility() == View.VISIBLE){
			// The activity identifies the hint's owner by item time, so the comparison is against
			// mItem.getTime().
			if(((DiscoverActivity)getContext()).getIsShowLanguagePoliDataIndex() == mItem.getTime()){
				SharedPreferencesUtil.setDiscoverLanguagePolitData(getContext(),System.currentTimeMillis());
				((DiscoverActivity)getContext()).setIsShowLanguagePoliDataIndex(-1);
			}else if(((DiscoverActivity)getContext()).getIsShowLeaderPoliDataInex() == mItem.getTime()){
				SharedPreferencesUtil.setDiscoverLeaderPolitData(getContext(),System.currentTimeMillis());
				((DiscoverActivity)getContext()).setIsShowLeaderPoliDataInex(-1);
			}
			((DiscoverActivity)getContext()).getDiscoverPolitData();
			hintImg.setVisibility(View.GONE);

			return false;
		}else{
			return super.performClick();
		}

	}

	@Override
	public void onClick(final View v) {
		if(mItem == null)
			return;
		switch (v.getId()) {
			case R.id.temp_iv_shang://打赏
				// A user who is not logged in is sent to login, but only when the context is a
				// FragmentActivity; otherwise the tap does nothing.
				if(!LoginUtil.isLogin(getContext())){
					if(getContext() instanceof FragmentActivity){
						UserLoginActivityNew.invoke((Activity) getContext());
					}
				}else if(mItem.getObjectOwnerUid() ==  Login.getLoginId(getContext())){
					ToastUtils.instance().showTextToast(R.string.do_not_reward_yourself);
				}else{
					mItem.setCurrencyType(3);//设置成钻石
					if (mItem.getCurrencyType() == 3)
					{
						GoodsBean bean = new GoodsBean(mItem.getUrl(),
								mItem.getStypeid(), 0, 18,
								mItem.getObjectOwnerUid(),mItem.getCurrencyType());
						// The reward dialog opens only when the context is a BaseFragmentActivity,
						// because it needs its support fragment manager.
						if (getContext() instanceof BaseFragmentActivity)
						{

							RoundCornerDialog.newInstance().showView(((BaseFragmentActivity)getContext()).getSupportFragmentManager(), 0,-1,bean,null);
						}
					}else {
						ToastUtils.instance().showTextToast(R.string.update_new_version_str);
					}
				}
				break;
			case R.id.temp_iv_pl_zan:
				//点赞
				if (mItem.getIsFollowed() == 0){
					// A like is sent only while getIsFollowed() is 0; a second tap shows a toast
					// instead. On success the local count rises by one, the item is marked liked
					// and setZan redraws it.
					TemplateUtils.topicLike(getContext(), mItem.getExt(),
							22, false, mItem.getUid(), new TemplateUtils.OnCustomListener() {

								@Override
								public void onSuccess(Object object) {
									// The check covers the case where no item is bound when the
									// response arrives.
									if(mItem == null)
										return;
									if (mItem.getUserInfo() != null) {
										mItem.getUserInfo().setUserCount(mItem.getUserInfo().getUserCount()+1);
									}
									mItem.setIsFollowed(1);
									setZan();
								}
							});
				}
				else
					ToastUtils.instance().showTextToast(getContext(),R.string.personal_dynamic_like);
				break;
			case R.id.temp_iv_pl_share:
				//分享
				TemplateUtils.shareState(getContext(), mItem, mTopicInfoId);
			    break;
			case R.id.temp_tv_comment:
				//评论
				TemplateUtils.comment(getContext(), mItem);
				break;
			case R.id.temp_iv_head_img:
				TemplateUtils.invoke(getContext(), mItem.getUid(),  mItem.getUserType());
				break;
		}
	}

	/**
	 * 显示领导者语言政策推荐，或者政策解读
	 * @param likeCount 用户被赞数 ≥5 显示 领导者政策推荐
	 * @param userCount 评论数 ≥3 显示 语言政策推荐
	 */
	private void showHitImg(int likeCount,int userCount){
		//发现页显示的数据显示与点赞段
		if(getContext() instanceof  DiscoverActivity){
			// Likes are tested first, so an item with 6 likes and 4 comments can claim only the
			// leader hint. A claim happens only while the activity still offers that hint, and its
			// flag is then switched off.
			if(likeCount >= 5){
				if(((DiscoverActivity)getContext()).isShowLeaderPoliData()){
					((DiscoverActivity)getContext()).setIsShowLeaderPoliDataInex(mItem.getTime());
					((DiscoverActivity)getContext()).setShowLeaderPoliData(false);
				}
			}else if(userCount >= 3 ){
				if(((DiscoverActivity)getContext()).isShowLanguagePoliData()) {
					((DiscoverActivity)getContext()).setIsShowLanguagePoliDataIndex(mItem.getTime());
					((DiscoverActivity)getContext()).setShowLanguagePoliData(false);
				}
			}
			TemplateUtils.setDiscoverHintImageShow(mUserSign,likeCount,userCount);
			// The leader index is checked before the language one, so a card matching both shows
			// the leader image; a card matching neither hides the hint.
			if (((DiscoverActivity)getContext()).getIsShowLeaderPoliDataInex() == mItem.getTime()){
				hintImg.setBackgroundResource(R.drawable.discover_user_leader_hint_img);
				hintImg.setVisibility(VISIBLE);
			}else if(((DiscoverActivity)getContext()).getIsShowLanguagePoliDataIndex() ==mItem.getTime()){
				hintImg.setBackgroundResource(R.drawable.discover_user_language_hint_img);
				hintImg.setVisibility(VISIBLE);
			}else{
				hintImg.setVisibility(GONE);
			}
		}
	}

	// 设置底部赞信息
	void setZan() {
		// Any non-zero getIsFollowed() marks the like icon as selected.
		boolean isLike = mItem.getIsFollowed() != 0;
		mIvZan.setSelected(isLike);

		// Without user info the like-count text keeps its previous value, and 0 likes are passed
		// on for the hint choice.
		if(mItem.getUserInfo() != null){
			mTvZanNum.setText(String.valueOf(mItem.getUserInfo().getUserCount()));
			showHitImg(mItem.getUserInfo().getUserCount(),mItem.getCommentCount());
		}else{
			showHitImg(0,mItem.getCommentCount());
		}
	}

	/**
	 * 设置图片的宽度和高度
	 *
	 * @param imageview
	 * @param width
	 * @param height
	 */
	protected void setImgWh(ImageView imageview, int width, int height) {
		// The cast assumes the image sits in a RelativeLayout; any other parent's params would
		// throw ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageview.getLayoutParams();
		params.width = width;
		params.height = height;
		imageview.setLayoutParams(params);
	}

	@Override
	public int getTemplateType() {
		// Identifies this card type as 230.
		return 230;
	}

	@Override
	public void onCreateAd() {
	}

	@Override
	public AdData getAData() {
		return null;
	}

	/**
	 * Updates the comment text when the view exists, but mItem must already be bound, since it is
	 * read without a check. With user info the item's stored comment count decides the hint;
	 * otherwise the argument does.
	 */
	public void setCommentCount(int commentCount) {
		if (mTvComment != null)
			mTvComment.setText(String.valueOf(commentCount));

		if(mItem.getUserInfo() != null){
			showHitImg(mItem.getUserInfo().getUserCount(),mItem.getCommentCount());
		}else{
			showHitImg(0,commentCount);
		}
	}
}
