/*
 * Template154View shows one topic item as a card with its title, a rounded 16:9 image, a collect
 * toggle, a read marker and, for stypeid 18, a live-stream status bar chosen by the item's status.
 * Child views are looked up once in onFinishInflate, so getData only works on an inflated view.
 * getData keeps the item, bundle and topic id in fields, and onClick reads them later. On a click,
 * the part of the topic id before its first underscore goes to both the collect and share paths as
 * a time value. Collecting requires login and only runs inside a fixed set of host activities,
 * while sharing builds a ShareModel and opens ShareMenuFragment.
 */
package viva.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.MoreSearchResultActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.SearchActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.AudiovisualActivity;
import viva.reader.home.TabHome;
import viva.reader.home.activity.ChangDuFragmentActivity;
import viva.reader.home.activity.DiscoverActivity;
import viva.reader.home.activity.MenuActivity;
import viva.reader.home.activity.VipActivity;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.member.activity.MagPayTypeListActivity;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.activity.PurchasedListActivity;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VideoHelper;

public class Template154View extends LinearLayout implements View.OnClickListener, TopicFragmentData{
	/**
	 * Set to null on detach and restored from getContext() in getData; the share click returns
	 * early while it is null.
	 */
	private Context mContext;
	private TopicTitleTextView title;
	private ImageView bigImg;
	/**
	 * Set by getData; the share and collect handlers read its url, stypeid, image and title, and
	 * collecting writes its follow flag back.
	 */
	private TopicItem item;
	private ImageView play_Img;
	private TextView live_state_text;//正在直播  or 直播预告  ...
	private TextView live_person_text;//正在直播的在线人数 或者 直播预告开始的时间
	private TextView template_live_state_or_hot_text;//直播结束  直播状态
	private ImageView live_person_iv;//在线人数图标或者时间
	private LinearLayout template_share_button,template_collect_button;
	private CollectMenu template_collect;
	private RelativeLayout template154_relativelayout;
	private ImageView template_live_state_or_hot_img;
	/**
	 * Caller's bundle from the last getData, used only to pass the image size to the loader.
	 */
	private Bundle bundle;
	private LinearLayout live_state_linealayout,live_person_linealayout;
	private View mLine;//分割线
	/**
	 * Topic id from getData; onClick splits it on "_" and uses the first part, so "abc_1" gives
	 * "abc".
	 */
	private String mTopicInfoId;
	private TextView live_record_duration;//录播时长
	public Template154View(Context context) {
		super(context);
		mContext = context;
	}

	public Template154View(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public Template154View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		// Edit mode returns early, so a layout preview never looks up children or registers the
		// click listeners.
		loadTemplate154ViewId();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dropping the context here lets a recycled, rebound row pick up its current context in
		// getData instead.
		mContext = null;
	}
	 /**
	  * Every id must exist in the inflated layout; only the collect and share buttons get this
	  * view as their click listener.
	  */
	 private void loadTemplate154ViewId() {
		title = (TopicTitleTextView)findViewById(R.id.template154_title);
		bigImg = (ImageView)findViewById(R.id.template154_img);
 		play_Img = (ImageView)findViewById(R.id.tempalte154_play_button);
 		template_share_button = (LinearLayout)findViewById(R.id.template_share_button);
 		template_collect_button = (LinearLayout)findViewById(R.id.template_collect_button);
 		template_collect = (CollectMenu)findViewById(R.id.template_collect);
 		template_live_state_or_hot_text = (TextView)findViewById(R.id.live_state_or_hot_text);
 		template_live_state_or_hot_img = (ImageView)findViewById(R.id.live_state_or_hot_img);
 		live_person_iv = (ImageView)findViewById(R.id.live_person_iv);
	    live_state_linealayout = (LinearLayout)findViewById(R.id.live_state_linealayout);
	    live_person_linealayout = (LinearLayout)findViewById(R.id.live_person_linealayout);
	    live_state_text = (TextView)findViewById(R.id.live_state_text);
	    live_person_text = (TextView)findViewById(R.id.live_person_text);
	    live_record_duration = (TextView)findViewById(R.id.live_record_duration);
	    template154_relativelayout = (RelativeLayout)findViewById(R.id.template154_relativelayout);
	    mLine = findViewById(R.id.view_154_line);
	    template_collect_button.setOnClickListener(this);
	    template_share_button.setOnClickListener(this);
	 }
	 /**
	  * Returns with nothing bound when no context is available or the item is not a TopicItem.
	  * Otherwise it overwrites the fields that onClick uses.
	  */
	 @Override
	public void getData(Object item, Bundle bundle, LayoutInflater inflater,String mTopicInfoId) {
		 if (mContext == null) {
				if (getContext() == null) {
					return;
				}
				mContext = getContext();
			}
			if (mContext == null)
				return;
			if(item == null || !(item instanceof TopicItem))
				return;
			this.bundle = bundle;
			this.mTopicInfoId = mTopicInfoId;
			this.item = (TopicItem)item;
			if(!TextUtils.isEmpty(this.item.getTitle().trim())){
				title.setText(this.item.getTitle());
				title.setVisibility(View.VISIBLE);
			}else{
				title.setVisibility(View.GONE);
			}
			
			// Width is the screen width minus the template margin, and height is 9/16 of it with
			// the multiply done first. For example, 1080 - 40 = 1040 gives 1040*9/16 = 585.
			int imgw = VivaApplication.config.getWidth() - TemplateUtils.getTempMargin();
			int imgh = imgw * 9/16;//固定图片大小
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgw,imgh);
			bigImg.setLayoutParams(params);
			// The size travels to GlideUtil in the shared bundle, which is cleared right after so
			// no keys carry over to the next bind.
			bundle.putInt("width", imgw);
			bundle.putInt("height", imgh);
			GlideUtil.loadRoundImage(mContext,this.item.getImg(), bigImg ,bundle);
			bundle.clear();
			
			//设置是否收藏
			if (this.item.getIsFollowed() == 0) {
				template_collect.setCollected(false, true);
			}else if (this.item.getIsFollowed() == 1) {
				template_collect.setCollected(true,true);
			}
			//该文章是否阅读过
			title.setRead(false);
			if(this.item.isIsread()){
				title.setRead(true);
			}else{
				title.setRead(false);
			}
			
			//直播相关
			if (this.item.getStypeid() == 18) {
				//显示播放按钮，live_person_text为空则不显示bar为正在直播，有数值为观看人数，直播图标为在线人数图标
				//bar正在直播，直播图标为直播中全红色图标
				if (this.item.getStatus() == 1) {
					if (this.item.getSubCount() < 0) {
						live_person_text.setVisibility(View.GONE);
					}else {
						live_person_text.setVisibility(View.VISIBLE);
						live_person_text.setText(DataTools.getLivePersonNum(this.item.getSubCount()));//传递直播人数
					}
					if (this.item.getFollowCount() == 1) {//是否点播使用中
						play_Img.setVisibility(View.GONE);
					}else {
						play_Img.setVisibility(View.VISIBLE);
					}
					live_person_iv.setImageResource(R.drawable.live_num_img);//直播人数图标
					live_record_duration.setVisibility(View.GONE);
					live_state_linealayout.setVisibility(View.GONE);
					template_live_state_or_hot_text.setText("直播中");
					template_live_state_or_hot_text.setTextSize(12);
					template_live_state_or_hot_text.setTextColor(mContext.getResources().getColor(R.color.orderCountColor));
					template_live_state_or_hot_img.setVisibility(View.VISIBLE);
					template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_liveing);
				}
				//bar为直播预告：未开始，直播图标为灰色图标
				else if (this.item.getStatus() == 2) {
					// Status 2, preview: the start time is shown only when it is positive, and the
					// play button is always hidden.
					if (this.item.getTime() > 0) {
						live_person_text.setVisibility(View.VISIBLE);
						live_person_text.setText(""+DateUtil.getLiveTime(this.item.getTime()));//传递时间
					}else {
						live_person_text.setVisibility(View.GONE);
					}
					play_Img.setVisibility(View.GONE);
					live_person_iv.setImageResource(R.drawable.live_time_img);//直播预告图标
					live_state_linealayout.setVisibility(View.VISIBLE);
					live_state_text.setText("直播预告");
					live_record_duration.setVisibility(View.GONE);
					template_live_state_or_hot_text.setTextColor(mContext.getResources().getColor(R.color.color_6e9dd0));
					template_live_state_or_hot_text.setTextSize(12);
					template_live_state_or_hot_text.setText("未开始");
					template_live_state_or_hot_img.setVisibility(View.VISIBLE);
					template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_trailer);
				}
				//bar为收录中
				else if (this.item.getStatus() == 5) {
					if (this.item.getSubCount() < 0) {
						live_person_text.setVisibility(View.GONE);
					}else {
						live_person_text.setVisibility(View.VISIBLE);
						live_person_text.setText(DataTools.getLivePersonNum(this.item.getSubCount()));//传递直播人数
					}
					play_Img.setVisibility(View.GONE);
					live_person_iv.setImageResource(R.drawable.live_num_img);//直播人数图标
					live_state_linealayout.setVisibility(View.GONE);
					live_record_duration.setVisibility(View.GONE);
					live_state_linealayout.setVisibility(View.GONE);
					template_live_state_or_hot_text.setText("收录中");
					template_live_state_or_hot_text.setTextSize(12);
					template_live_state_or_hot_text.setTextColor(mContext.getResources().getColor(R.color.color_999999));
					template_live_state_or_hot_img.setVisibility(View.VISIBLE);
					template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_recording);
				}else if (this.item.getStatus() == 6) {
					if (this.item.getSubCount() < 0) {
						live_person_text.setVisibility(View.GONE);
					}else {
						live_person_text.setVisibility(View.VISIBLE);
						live_person_text.setText(DataTools.getLivePersonNum(this.item.getSubCount()));//传递直播人数
					}
					play_Img.setVisibility(View.GONE);
					live_person_iv.setImageResource(R.drawable.live_num_img);//直播人数图标
					live_state_linealayout.setVisibility(View.VISIBLE);
					live_state_text.setText("直播回顾");
					live_record_duration.setVisibility(View.GONE);
					template_live_state_or_hot_text.setTextColor(mContext.getResources().getColor(R.color.color_999999));
					template_live_state_or_hot_text.setText("已结束");
					template_live_state_or_hot_text.setTextSize(12);
					template_live_state_or_hot_img.setVisibility(View.VISIBLE);
					template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_review);
				}else if (this.item.getStatus() == 20) {
					if (this.item.getSubCount() < 0) {
						live_person_text.setVisibility(View.GONE);
					}else {
						live_person_text.setVisibility(View.VISIBLE);
						live_person_text.setText(DataTools.getLivePersonNum(this.item.getSubCount()));//传递直播人数
					}
					if (this.item.getFollowCount() == 1) {//是否点播使用中
						play_Img.setVisibility(View.GONE);
						live_record_duration.setVisibility(View.GONE);
					}else {
						play_Img.setVisibility(View.VISIBLE);
						//录播时长，ext为毫秒
						String str = this.item.getExt();
						if (!StringUtil.isEmpty(str)) {
							// ext holds milliseconds and must parse as a number; it is rounded up
							// to whole seconds, so "125400" becomes 125.4 and then 126 before HMS
							// formatting.
							long timeN = (long) Math.ceil((Double.parseDouble(str)/1000));
							String time = AndroidUtil.parserTimeLongToHMS(timeN);
							live_record_duration.setVisibility(View.VISIBLE);
							live_record_duration.setText(time);
						}else {
							live_record_duration.setVisibility(View.GONE);
						}
					}
					live_person_iv.setImageResource(R.drawable.live_num_img);//直播人数图标
					live_state_linealayout.setVisibility(View.VISIBLE);
					live_state_text.setText("直播回顾");
					template_live_state_or_hot_text.setTextColor(mContext.getResources().getColor(R.color.color_999999));
					template_live_state_or_hot_text.setTextSize(12);
					template_live_state_or_hot_text.setText("已结束");
					template_live_state_or_hot_img.setVisibility(View.VISIBLE);
					template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_review);
				}
			}
	}
	/**
	 * Handles only the collect and share buttons. Clicks are ignored while a feed video is full
	 * screen.
	 */
	@Override
	public void onClick(View v) {
		if(VideoHelper.isFeedFullScreen) return; // 列表播放全屏时，屏蔽所有点击
		String time = "";
		// If mTopicInfoId is null the exception is caught and time stays empty; an id with no
		// underscore is used whole.
		try {
			time = mTopicInfoId.split("_")[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		int id = v.getId();
		if (id == R.id.template_collect_button) {
			//点击时判定登录
			if (!LoginUtil.isLogin(getContext())) {
				LoginUtil.loginMethod(getContext());
			}else {
				collect(time);
			}
		} else if (id == R.id.template_share_button) {
			if(mContext == null) return;
			// Hides the home tab bar before the share menu opens.
			TabHome.hide();
			ShareModel model = new ShareModel(1);
			BitmapUtil.getVideoShareImg(item.getImg() , item.getUrl());
			model.setId(item.getUrl());//分享的id为获取点播的url
			model.setType(String.valueOf(item.getStypeid()));
			// The query parameters are appended with "&" directly onto the item's file url;
			// duration reuses the subCount value.
			model.link = item.getFileurl() + "&installversion="
					+ VivaApplication.sVersion+"&type="+String.valueOf(item.getStypeid())
					+ "&action=101" + "&vvideoId=" + item.getChannels()
					+ "&duration=" + item.getSubCount()+"&share=true";
			model.title = item.getTitle();
			model.imageUrl = item.getImg();
			//设置分享小图
			model.picPath = CommonUtils.getViodePic(String.valueOf(item.getUrl()));
			// The cast needs the stored context to be a FragmentActivity so the dialog can use its
			// fragment manager.
			ShareMenuFragment.newInstance(model,ArticleActivity.TAG,false,time,item.getUrl()).show(((FragmentActivity)mContext).getSupportFragmentManager());
		}
	}
	/**
	 * Toggles from the collect menu's current state, not from the item flag. In any host activity
	 * not listed here the click does nothing.
	 */
	private void collect(String time) {
		//仅在以下页面处理收藏
		if (getContext() == null) {
			return;
		} else {
			boolean collected = template_collect.isCollected();
			if (getContext() instanceof ChangDuFragmentActivity || getContext() instanceof DiscoverActivity
					|| getContext() instanceof MenuActivity || getContext() instanceof AudiovisualActivity
					|| getContext() instanceof ReflashListActivity || getContext() instanceof SearchActivity
					|| getContext() instanceof MoreSearchResultActivity || getContext() instanceof PersonalHomePageActivity || getContext() instanceof PurchasedListActivity
					|| getContext() instanceof VipActivity || getContext() instanceof MagPayTypeListActivity) {
				if (collected) {
					setCollectFalse(collected, time);
				} else {
					setCollectTrue(collected, time);
				}
				
			}
		}
	}

	/**
	 * Passes !collected (true here) and 1 to handleCollect, then marks the item followed so a
	 * later getData shows it as collected.
	 */
	void setCollectTrue(boolean collected, String time) {
		CommonUtils.handleCollect((Activity) getContext(), template_collect, !collected, item.getUrl(), String.valueOf(item.getStypeid()), true,1,time);
		item.setIsFollowed(1);
	}

	/**
	 * Mirror of setCollectTrue: passes 0 and clears the item's follow flag.
	 */
	void setCollectFalse(boolean collected, String time) {
		CommonUtils.handleCollect((Activity) getContext(), template_collect, !collected, item.getUrl(), String.valueOf(item.getStypeid()), true,0,time);
		item.setIsFollowed(0);
	}
	/**
	 * This template binds only through the Bundle overload of getData; this overload does nothing.
	 */
	@Override
	public void getData(Object item, int color, int togPosition) {
		
	}
	/**
	 * Unused overload for this template; it binds nothing.
	 */
	@Override
	public void getData(Object item, ArticleCommentBar bar, XListView listview,
			int position, int cellcount, boolean refreshTimeShow,
			int topicTabType, int fromRows) {
		
	}

}
