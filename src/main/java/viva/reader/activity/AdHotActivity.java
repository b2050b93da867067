/*
 * Shows a full-screen splash when the app is reopened. It asks the ad manager for an opening ad,
 * then either shows a default welcome image or embeds an ad view, and finishes after a delay. One
 * static Handler holds every delayed close, and finish and the back key clear all of its pending
 * posts. The clickedAdView flag links the timer, the ad click listener and onResume: if the timer
 * fires while an ad was clicked or the app is in the background, the flag is set so that the next
 * resume closes the screen instead.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnorix.listeners.OnGetDataListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.view.AdOpenView;
import com.solnorix.view.AdView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.home.activity.GuidanceExActivity;
import viva.reader.util.AndroidUtil;
import viva.reader.util.TopicItemClickUtil;

public class AdHotActivity extends BaseFragmentActivity {

	private ImageView welcome_img;
	/**
	 * Set after the ad was opened, or when the timer fired while the app was in the background;
	 * onResume then finishes the screen and clears it.
	 */
	private boolean clickedAdView = false;
	private AdManager manager;
	/**
	 * Static, so every instance shares it; removeCallbacksAndMessages(null) in finish drops all
	 * posts on it, not only this instance's.
	 */
	private static Handler mHandler = new Handler();
	// 停留时间，默认为4秒
	private int mDelayMillis = 4000;

	/**
	 * Timed close for the ad case. While the app is in the background it does not finish; it
	 * defers the close to onResume through the flag.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (!clickedAdView && !VivaApplication.config.isBackground) {
				AdHotActivity.this.finish();
			} else {
				clickedAdView = true;
			}
		}
	};

	private void initView() {
		welcome_img = (ImageView) findViewById(R.id.welcome_img);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window feature and fullscreen flag are set before setContentView, since features cannot
		// be requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_splash);
		manager = GetAd.instance().getAdManager();
		// With no ad manager, the bottom layout is shown and the screen closes after 900 ms.
		if (manager != null) {
			manager.getOpenView(this, new OnGetDataListener() {
				@Override
				public void onGetData(AdData data) {
					// No ad data: falls back to the default splash background with the head icon
					// and an entry animation, and closes after 2 seconds.
					if (data == null) {
						initView();
						findViewById(R.id.bottom_layout).setVisibility(
								View.GONE);
						findViewById(R.id.splash_half).setBackgroundResource(
								R.drawable.default_welcome_splash);
						VivaApplication.config.loadHeadIcon(AdHotActivity.this,
								welcome_img);
						welcome_img.setVisibility(View.VISIBLE);
						Animation welcome_anima = AnimationUtils
								.loadAnimation(AdHotActivity.this,
										R.anim.welcome_anima);
						welcome_img.setAnimation(welcome_anima);

						// 停留默认2秒
						mHandler.postDelayed(new Runnable() {
							public void run() {
								AdHotActivity.this.finish();
							}
						}, 2000);

					} else {
						setGifImage();
						FrameLayout view = (FrameLayout) findViewById(R.id.splash_half);
						AdOpenView surface = new AdOpenView(AdHotActivity.this);
						surface.setIsHotOpen(true);
						surface.setAdData(data);
						surface.create();
						boolean half = surface.isHalfOpenTheme();
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						// Half-screen themes keep the bottom layout visible, and its touch
						// listener returns true so touches on that area are consumed there.
						if (half) {
							findViewById(R.id.bottom_layout).setVisibility(
									View.VISIBLE);
							findViewById(R.id.bottom_layout).setOnTouchListener(
									new View.OnTouchListener() {

										@Override
										public boolean onTouch(View v,
												MotionEvent event) {
											return true;
										}
									});
						} else {
							findViewById(R.id.bottom_layout).setVisibility(
									View.GONE);
						}
						surface.setCustomerClickListener(new AdView.OnCustomerClickListener() {
							@Override
							public void onCustomerClick(AdData data) {
								// 这里是AdHotActivity对象，而不是AdDetailActivity的

								OnShareListener adShareListener = getOnShareListener();
								// Called with false first; only when that returns true is the
								// screen finished, the call repeated with true, and the timer
								// cancelled. On false the flag is cleared and the timer keeps
								// running.
								if (GetAd.instance().forwardAdDetail(
										AdHotActivity.this, data,
										adShareListener, false)) {
									// 这里finish之后还会继续调用下面的代码才跳转到AdDetail的
									finish();
									GetAd.instance().forwardAdDetail(
											AdHotActivity.this, data,
											adShareListener, true);
									clickedAdView = true;

									// 主线程已经跳转到AdDetailActivity了，所以需要把这个handler给停止掉
									mHandler.removeCallbacks(runnable);
								} else {
									clickedAdView = false;
								}
							}
						});
						// Skip or jump closes at once and cancels the pending timer.
						surface.setJumpListener(new AdOpenView.OnJumpListener() {
							@Override
							public void onJump() {
								mHandler.removeCallbacks(runnable);
								AdHotActivity.this.finish();
							}
						});
						view.addView(surface, params);
						// Delay comes from the ad's second field, in seconds, capped at 4000 ms.
						// For example, second 3 gives 3000, and second 6 gives 6000, then 4000.
						// Zero or below keeps the default 4000.
						if (surface.getAdData() != null
								&& surface.getAdData().second > 0) {
							mDelayMillis = surface.getAdData().second * 1000;
						}
						if (mDelayMillis > 4000) {
							mDelayMillis = 4000;
						}
						// MP4 ads post the timer with no delay, overriding the value computed
						// above.
						if (surface.getAdData() != null
								&& surface.getAdData().style_code
										.equals("MP4")) {
							mDelayMillis = 0;
						}

						mHandler.postDelayed(runnable, mDelayMillis);
					}
				}
			});
		} else {
			findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					AdHotActivity.this.finish();
				}
			}, 900);
		}

		if (AndroidUtil.checkHasBottomBar(this)) {
			AndroidUtil.hidebottomBar(getWindow());
		}

	}

	private OnShareListener getOnShareListener() {
		return new OnShareListener() {
			@Override
			public void onShare(AdData data) {
				GetAd.instance().adShare(AdHotActivity.this, data);
			}

			@Override
			public void onJumpApp(Context mContext, AdData data) {
				TopicItemClickUtil.adOnClick(mContext, data, null);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reached when returning after an ad click, or after the timer fired while in the
		// background.
		if (clickedAdView) {
			this.finish();
			clickedAdView = false;
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		// Runs after every finish: timer, jump, ad-click and no-ad paths alike.
		GuidanceExActivity.invoke(this);
	}

	/**
	 * Clears pending closes so that no timer fires after leaving by back.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	public static void invoke(Activity context) {
		context.startActivity(new Intent(context, AdHotActivity.class));
	}

	GifDrawable gifDrawable = null;
	LinearLayout layout = null;

	/**
	 * 根据id设置gif图片
	 */
	private void setGifImage() {
		layout = (LinearLayout) findViewById(R.id.logo);
		try {
			gifDrawable = new GifDrawable(getResources(),R.drawable.logo_6_3);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(gifDrawable == null){
			return;
		}
		// Starts the logo GIF at frame 100 and plays it once. If decoding fails, the method
		// returns early and the logo layout keeps its existing children.
		gifDrawable.seekToFrame(100);
		gifDrawable.setLoopCount(1);
		ImageView img = new ImageView(this);
		img.setImageDrawable(gifDrawable);
		layout.removeAllViews();
		layout.addView(img);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the GIF's native bitmap unless it is already recycled, and detaches the image view
		// from the logo layout.
		if(gifDrawable!=null&&!gifDrawable.isRecycled()){
			gifDrawable.recycle();
		}
		if(layout!=null)
			layout.removeAllViews();
	}
}
