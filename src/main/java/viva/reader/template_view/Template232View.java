/*
 * Shows a block of topic items as a horizontal banner carousel that scrolls itself. getData wraps
 * the item list with a copy of the last item in front and a copy of the first item at the end,
 * then hands it to BannerPager. BannerPager builds either an ad page or an image page for each
 * position. A page-change listener keeps the wrap seamless and saves the current index into the
 * block, and AutoScrollHandler moves one page forward every 3000 ms. The loop is started and
 * stopped from getData, from visibility changes and from onDetached, and clearData tears the whole
 * thing down.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdFocusView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.home.activity.MenuActivity;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.ScaleInTransformer;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;

/**
 * 轮播图
 */
public class Template232View extends BaseTemplateView {

	private ViewPager mViewPager;
	private BannerPager bannerPager;
	private ArrayList<TopicItem> mListImg;
	private View mLine;
	private Random mRandom;
	/**
	 * Reused to pass the target width and height to GlideUtil, and cleared after each load so the
	 * next caller starts empty.
	 */
	private Bundle bundle;
	/**
	 * Each page selection writes its index back into this block's mScrollPostion, so a rebind of
	 * the same block resumes on that page.
	 */
	private TopicBlock block;
	/**
	 * The adapter index last reported by onPageSelected, including the padding copies at 0 and
	 * size-1. The scroll-state callback reads it to detect a landing on a copy.
	 */
	private int mPagerPosition = 1;

	private AutoScrollHandler handler = null;
	private int mPagerMargin = 0;
	private int mPagerHeight = 0;
	private int mPagerWidth = 0;
	
	private String mTopicInfoId = "";

	public Template232View(Context context) {
		super(context);
	}

	public Template232View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Template232View(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public void initView() {
		mViewPager = (ViewPager) findViewById(R.id.m_view_pager);
		mLine = findViewById(R.id.view_232_line);
		int screenWidth = VivaApplication.config.getWidth();
		mPagerMargin = TemplateUtils.getTempMargin(23);
		// The pager is inset by one margin on each side and uses a 936:546 aspect ratio. With a
		// 1080 px screen and a margin of 60, the width is 960 and the height is 960*546/936 = 560
		// (integer division).
		mPagerWidth = screenWidth - (2 * mPagerMargin);
		mPagerHeight = mPagerWidth*546/936;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
		params.width = mPagerWidth;
		params.height = mPagerHeight;
		mViewPager.setLayoutParams(params);
		mViewPager.setPageMargin(TemplateUtils.getTempMargin(9));
		bundle = new Bundle();
		mRandom = new Random();
		handler = new AutoScrollHandler();
		// Nothing can be queued on a handler this new, so this call only makes sure no loop is
		// running before getData decides whether one should start.
		stopLoop();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Each intercepted touch tells the home tab it may not open its menu and clears the menu
		// activity's template-scroll flag. Interception itself is left to the default behaviour.
		if(TabHome.tabHomeInstance != null){
			TabHome.tabHomeInstance.setCanOpenMenu(false);
		}
		if(getContext() != null && getContext() instanceof MenuActivity){
			((MenuActivity) getContext()).setIsTouchScrollTemplateView(false);
		}
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public void onDetached() {
		// Stops the timer so no more page-advance messages fire after the view is detached.
		stopLoop();
		if (bundle != null) {
			bundle.clear();
		}
		mContext = null;
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
	}
	@Override
	public void getData(Object object, Bundle bundle, LayoutInflater inflater, String classifyICode) {
		if (object == null || !(object instanceof TopicBlock) || mViewPager == null) {
			return;
		}
		block = (TopicBlock) object;
		List<TopicItem> list = block.getTopicItems();

		// An empty block hides the pager and leaves the old adapter and loop state untouched.
		if (list == null || list.isEmpty()) {
			mViewPager.setVisibility(View.GONE);
			return;
		}

		mViewPager.setVisibility(View.VISIBLE);
		mTopicInfoId = classifyICode;
		mListImg = new ArrayList<TopicItem>();
		// For more than one item, [A,B,C] becomes [C,A,B,C,A]. The real items sit at indices 1..3
		// and the two ends are copies used for wrapping.
		if (list.size() <= 1) {
			mListImg.addAll(list);
		}else {
			mListImg.add(list.get(list.size() - 1));
			mListImg.addAll(list);
			mListImg.add(list.get(0));
		}	
		mViewPager.setPageTransformer(true, new ScaleInTransformer());
		bannerPager = new BannerPager(mListImg);
		mViewPager.setAdapter(bannerPager);
	// A single item gets no padding, no auto-scroll and no page-change listener.
	if (list.size() <= 1) {
			stopLoop();
			return;
		}
		startLoop();
		// Keeps every page alive, so the jumps between a copy and its real page never re-inflate a
		// page.
		mViewPager.setOffscreenPageLimit(mListImg.size() - 1);
		// Zero means no saved position, so the pager opens on index 1, the first real item.
		if (block.mScrollPostion != 0) {
			mViewPager.setCurrentItem(block.mScrollPostion);
		} else {
			mViewPager.setCurrentItem(1);
		}
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mPagerPosition=position;
				if (block != null) {
					block.mScrollPostion = position;
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
							
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
		        // Dragging pauses the auto-scroll and going idle resumes it. The timer message
		        // keeps rescheduling the whole time; only the advance step is skipped.
		        case ViewPager.SCROLL_STATE_IDLE:
		        	handler.pause = false;
		            break;
		        case ViewPager.SCROLL_STATE_DRAGGING:
		        	handler.pause = true;
		            break;
		        default:
		            break;
		        }
				// With [C,A,B,C,A], landing on 0 (the copy of C) jumps without animation to 3 (the
				// real C). Landing on 4 (the copy of A) jumps to 1. This runs on every
				// scroll-state change, using the index from the latest onPageSelected.
				if (mPagerPosition == 0) {
					mViewPager.setCurrentItem(mListImg.size() - 2, false);
		        } else if (mPagerPosition == mListImg.size() - 1) {
		        	mViewPager.setCurrentItem(1, false);
		        }
			}
		});
		

	}

	class BannerPager extends PagerAdapter {

		private ArrayList<TopicItem> mListImg;

		public BannerPager(ArrayList<TopicItem> mListImg) {
			this.mListImg = mListImg;
		}

		@Override
		public int getCount() {
			if (mListImg != null && !mListImg.isEmpty()) {
				return mListImg.size();
			} else {
				return 0;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page itself as the key, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final TopicItem item = mListImg.get(position);
			// Inflated with no parent and added to the container by hand at the end. destroyItem
			// removes the same view.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.item_template_232_view_layout, null, false);
			ImageView iv_banner_img = (ImageView) view.findViewById(R.id.temp_iv_banner_img);
			LinearLayout mLlBottom = (LinearLayout) view.findViewById(R.id.temp_ll_banner_bottom);
			FrameLayout ll_banner_ad = (FrameLayout) view.findViewById(R.id.temp_iv_banner_ad);
			// An item that carries AdData becomes an ad page. The image and the bottom bar are
			// hidden and an AdFocusView fills the frame instead.
			boolean isAd= item.getAdData() != null ? true : false;
			if(isAd){
				// 显示广告
				final AdFocusView adFocusView = new AdFocusView(getContext());
				adFocusView.setWidthAndHeight(mPagerWidth, mPagerHeight);
				adFocusView.setAdData(item.getAdData());
				adFocusView.setShareListener(new OnShareListener() {
					
					@Override
					public void onShare(AdData mAdData) {
						 // Share and jump requests from the ad view go to the ad share helper and
						 // to the ad click handler, which also gets this block's classify code.
						 GetAd.instance().adShare(getContext(), mAdData);

					}
					
					@Override
					public void onJumpApp(Context mContext, AdData mAdData) {
							TopicItemClickUtil.adOnClick(getContext(),mAdData,mTopicInfoId);
					}
				});
				adFocusView.create();
				ll_banner_ad.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A tap on the frame is forwarded to the ad view with a false flag and -1
						// for the four position arguments.
						adFocusView.handlerClick(false,-1,-1,-1,-1);
					}
				});
				ll_banner_ad.addView(adFocusView);
				
				TextView iv_banner_lable = (TextView) view.findViewById(R.id.temp_iv_banner_lable);
				String lable = item.getAdData().subscript;
				// The label shows the ad's subscript text, or the fixed fallback text when the
				// subscript is empty.
				if(StringUtil.isEmpty(lable)){
					iv_banner_lable.setText("广告");
				}else {
					iv_banner_lable.setText(lable);
				}
				iv_banner_lable.setVisibility(View.VISIBLE);
				ll_banner_ad.setVisibility(View.VISIBLE);
				iv_banner_img.setVisibility(View.GONE);
				mLlBottom.setVisibility(View.GONE);
				
			}else {
				// Type 18 items get the live-stream bottom bar. The status value picks the label,
				// the count text and the icon, and an unknown status hides the bar.
				if(item.getStypeid() == 18){
					// 直播
					ImageView iv_banner_video = (ImageView) view.findViewById(R.id.temp_iv_banner_video);
					TextView tv_banner_type = (TextView) view.findViewById(R.id.temp_tv_banner_type);
					TextView tv_banner_num = (TextView) view.findViewById(R.id.temp_tv_banner_num);
					ImageView iv_banner_person = (ImageView) view.findViewById(R.id.temp_iv_banner_person);
					mLlBottom.setVisibility(View.VISIBLE);
					switch (item.getStatus()) {
					case 1:
						//直播中
						int onclickCount = (item.getIsFollowed() == 1) ? View.GONE:View.VISIBLE;
						iv_banner_video.setVisibility(onclickCount);
						tv_banner_type.setVisibility(View.VISIBLE);
						tv_banner_type.setText("正在直播");
						tv_banner_num.setVisibility(View.VISIBLE);
						// A negative subscriber count is shown as "0" rather than formatted.
						tv_banner_num.setText(item.getSubCount() >= 0 ? DataTools.getLivePersonNum(item.getSubCount()) : "0");
						iv_banner_person.setImageResource(R.drawable.live_num_img);
						break;
					case 20:
						//直播回顾
						int onclick = (item.getIsFollowed() == 1) ? View.GONE:View.VISIBLE;
						iv_banner_video.setVisibility(onclick);
						tv_banner_type.setVisibility(View.VISIBLE);
						tv_banner_type.setText("直播回顾");
						tv_banner_num.setVisibility(View.VISIBLE);
						tv_banner_num.setText(item.getSubCount() >= 0 ? DataTools.getLivePersonNum(item.getSubCount()) : "0");
						iv_banner_person.setImageResource(R.drawable.live_num_img);
						break;
					case 2:
						//直播预告
						int onclick1 = (item.getIsFollowed() == 1) ? View.GONE:View.VISIBLE;
						iv_banner_video.setVisibility(onclick1);
						tv_banner_type.setVisibility(View.VISIBLE);
						tv_banner_type.setText("直播预告");
						// For status 2 the number field holds the formatted start time instead of
						// a count, and it is hidden when the time is 0 or negative.
						if(item.getTime() > 0){
							tv_banner_num.setVisibility(View.VISIBLE);
							tv_banner_num.setText("" + DateUtil.getLiveTime(item.getTime()));
						}else{
							tv_banner_num.setVisibility(View.GONE);
						}
						iv_banner_person.setImageResource(R.drawable.live_time_img);
						break;
					// Status 5 shows only the count with the person icon. The type label and video
					// icon are hidden.
					case 5:
						iv_banner_video.setVisibility(View.GONE);
						tv_banner_type.setVisibility(View.GONE);
						tv_banner_num.setVisibility(View.VISIBLE);
						tv_banner_num.setText(item.getSubCount() >= 0 ? DataTools.getLivePersonNum(item.getSubCount()) : "0");
						iv_banner_person.setImageResource(R.drawable.live_num_img);
						break;
					default:
						mLlBottom.setVisibility(View.GONE);
						break;
					}
				}else{
					mLlBottom.setVisibility(View.GONE);
				}
				ll_banner_ad.setVisibility(View.GONE);
				iv_banner_img.setVisibility(View.VISIBLE);
				//宽高
				bundle.putInt("width",mPagerWidth );
				bundle.putInt("height", mPagerHeight);
				GlideUtil.loadRoundImage(getContext(), item.getImg(), iv_banner_img, bundle);
				bundle.clear();
				iv_banner_img.setOnClickListener(onClickListener(item));
			}
			
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}
	
	

	private OnClickListener onClickListener(final TopicItem item) {
		
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// Every non-ad page routes a tap through the focus-click helper with index 0,
				// false, and this block's classify code.
				TopicItemClickUtil.onFocusClick(item, getContext(), 0, false,mTopicInfoId);
			}
		};

	}
	
	
	public void stopLoop() {
		if (handler != null) {
			handler.stopLoop();
		}
	}

	public void startLoop() {
		if (handler != null) {
			handler.startLoop();
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only VISIBLE runs the auto-scroll. Any other visibility stops it, and becoming visible
		// again restarts it with pause reset.
		if (visibility == View.VISIBLE) {
			startLoop();
		} else {
			stopLoop();
		}
	}
	
	/**
	 * 清除数据
	 */
	public void clearData(){
		// Empties the adapter's shared list and notifies it, then drops the adapter, the handler
		// and the block. Once the handler is null, startLoop and stopLoop do nothing.
		if (mListImg != null && bannerPager != null) {
			mListImg.clear() ;
			bannerPager.notifyDataSetChanged();
			bannerPager = null;
		}
		
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		block = null;
	}
	@Override
	public AdData getAData() {
		return null;
	}

	/**
	 * 自动滚动
	 */
	class AutoScrollHandler extends Handler {
		/**
		 * Set by the drag and idle callbacks. It only suppresses the advance step and never the
		 * rescheduling.
		 */
		boolean pause = false;

		@Override
		public void handleMessage(Message msg) {
			//循环
			if (!pause) {
				// Advances one page with animation. Reaching a padding copy triggers the wrap jump
				// in the scroll-state callback.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			}
			// Re-posts the same message 3000 ms later, so one chain runs until it is removed.
			sendEmptyMessageDelayed(msg.what, 3000);
		}

		void startLoop() {
			pause = false;
			// Pending messages are removed first so repeated starts never stack up two chains that
			// would advance twice as fast.
			this.removeCallbacksAndMessages(null);
			sendEmptyMessageDelayed(1, 3000);
		}

		void stopLoop() {
			this.removeCallbacksAndMessages(null);
		}
	}






	@Override
	public int getTemplateType() {
		// The template type this view reports.
		return 232;
	}
	@Override
	public void onCreateAd() {
		
	}
}
