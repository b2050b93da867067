/*
 * Shows a bottom share sheet with share targets (WX, QQ friend and zone, Sina, email, copy link),
 * report, delete and save-image actions, plus article text-size and background radio buttons. One
 * cached instance is reused by every newInstance overload until onDestroyView clears it, and the
 * ShareModel and host Activity sit in static fields so the static Handler and reportShare can
 * reach them. The usual order is newInstance, then show(), which adds the sheet over the window
 * content on the back stack; onCreate reads the arguments and ad data, and onCreateView builds the
 * buttons and starts the slide-in. A click on a share or action button runs it, and most then call
 * exitShareWindow, which pops the back stack and resumes video. Text-size and background picks are
 * saved and posted on EventBus, and the sheet stays open for them.
 */
package viva.reader.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.view.AdShareView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import viva.reader.Config;
import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.DayLabelActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.ReportActivity;
import viva.reader.activity.VPlayerGalleryActivity;
import viva.reader.activity.WBShareActivity;
import viva.reader.ad.AdShareActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.ChannelFragment;
import viva.reader.home.TabHome;
import viva.reader.home.activity.ChangDuFragmentActivity;
import viva.reader.home.activity.DiscoverActivity;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.fragment.DaySignSubmitFragment;
import viva.reader.meta.ShareModel;
import viva.reader.mine.bean.EventData;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.share.QqFriendShare;
import viva.reader.share.QqZoneShare;
import viva.reader.share.WxShare;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.MD5Util;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;
import viva.reader.wxapi.WXUtil;

/**
 * Acts as its own click listener for every button and as the listener for the content panel's
 * slide-in animation, whose end reveals the dimmed empty panel.
 */
public class ShareMenuFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener {
	private ViewGroup mContentPanel;
	private View mEmptyPanel;
	/**
	 * Static and shared by all instances. It is overwritten in onCreate, and reportShare sets it
	 * to null after a report, so code running after a report sees null.
	 */
	private static ShareModel mShareModel;
	/**
	 * Caller tag. initShareBtnView uses it to choose between the save button and the copy, email
	 * and zone buttons.
	 */
	private String comeFrom = "";
	private LinearLayout saveLayout;
	private LinearLayout emailLayout;
	private LinearLayout copyLink;
	private LinearLayout qqZoneLayout;
	private LinearLayout reportLayout;
	private LinearLayout deleteLayout;

	private RadioButton mBlack;
	private RadioButton mWhite;
	private RadioButton mBlack1;
	private RadioButton mBlack2;
	private RadioButton mBlack3;
	private RadioButton smallTv;
	private RadioButton mediumTv;
	private RadioButton lagerTv;
	private RadioButton veryTv;
	private RadioButton supressTv;
	private RadioButton hugeTv;
	/**
	 * Set in onAttach and nulled in onDestroy. The null checks in exitShareWindow and saveImage
	 * depend on this.
	 */
	private static Activity mActivity;
	
	/**
	 * Of these codes, only QQZONE and QFRIEND are written here, through setQqShareType in onClick.
	 */
	public static final int SINA = 0X01;
	public static final int QQZONE = 0X02;
	public static final int TENCENT = 0x03;
	public static final int WEIXIN = 0x04;
	public static final int QFRIEND = 0x05;
	private String tagid;
	private String mArticleId;
	/*****************
	 * 分享成功 上报;
	 * 
	 */
	
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				reportShare();
				break;
			case -3:
			case -2:
				ArticleActivity.mH5ClickId = 0;
				RecordSetActivity.mH5ClickId = 0;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Recycled and cleared in onDestroy when non-null.
	 */
	Bitmap mergeMap;
	/**
	 * Set by onClick just before shareToWX, which passes its negation to WxShare. The wx button
	 * therefore gives false and wx_friend gives true.
	 */
	private static boolean isClickedWx = false;
	/**
	 * Cached instance returned by every newInstance overload. onDestroyView resets it to null.
	 */
	private static ShareMenuFragment fragment;

	/**
	 * Arguments are stored only when no cached instance exists. Example: calling with model A and
	 * then with model B before the sheet is destroyed returns the A sheet and drops B.
	 */
	public static ShareMenuFragment newInstance(ShareModel model, String comeFrom, boolean fromSelfMedia, String tagId, String mArticleId) {
		if (fragment == null) {
			fragment = new ShareMenuFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("shareModel", model);
			bundle.putString("comeFrom", comeFrom);
			bundle.putBoolean("fromSelfMedia",fromSelfMedia);
			bundle.putString("tagid", tagId);
			bundle.putString("mArticleId", mArticleId);
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	
	/**
	 * Also stores x, y, width and height in the bundle. onCreate reads none of them.
	 */
	public static ShareMenuFragment newInstance(ShareModel model, String comeFrom, int x, int y, int width, int height) {
		if (fragment == null) {
			fragment = new ShareMenuFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("shareModel", model);
			bundle.putString("comeFrom", comeFrom);
			bundle.putInt("x", x);
			bundle.putInt("y", y);
			bundle.putInt("width", width);
			bundle.putInt("height", height);
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	
	/**
	 * This overload sets no tagid or mArticleId, so onCreate reads both as "".
	 */
	public static ShareMenuFragment newInstance(ShareModel model, String comeFrom) {
		if (fragment == null) {
			fragment = new ShareMenuFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("shareModel", model);
			bundle.putString("comeFrom", comeFrom);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// If the host is a DiscoverActivity, ChangDuFragmentActivity or VipActivity that has a
		// parent, the parent is stored instead. Transitions, clipboard access and share launches
		// then run on the outer activity.
		if (mActivity != null && activity.getParent() != null && (mActivity instanceof DiscoverActivity || mActivity instanceof ChangDuFragmentActivity || mActivity instanceof VipActivity)) {
			mActivity = activity.getParent();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
	   super.onDestroy();
	   // Nulling mActivity after the bitmap is released makes a save that finishes later skip its
	   // UI callback.
	   if (mergeMap != null) {
		   mergeMap.recycle();
		   mergeMap = null;
	   }
	   mActivity = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Disables the activity transition animation. This needs mActivity, which onAttach sets
		// before onCreate runs.
		mActivity.overridePendingTransition(0, 0);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The bundled model must be non-null, because setTagId below and initShareBtnView
			// dereference it without a check.
			mShareModel = (ShareModel) bundle.getSerializable("shareModel");
			comeFrom = bundle.getString("comeFrom", "");
			// The two-argument getString is used only above API level 12. The older branch gets
			// the same "" default through containsKey.
			if (Build.VERSION.SDK_INT > 12) {
				tagid = bundle.getString("tagid", "");
				mArticleId = bundle.getString("mArticleId", "");
			}else{
				tagid = bundle.containsKey("tagid")?bundle.getString("tagid"):"";
				mArticleId = bundle.containsKey("mArticleId")?bundle.getString("mArticleId"):"";
				
			}
			mShareModel.setTagId(tagid);
			if (comeFrom != null && (comeFrom.equals(ArticleActivity.TAG) || comeFrom.equals(PictureActivity.TAG) || comeFrom.equals(VPlayerGalleryActivity.TAG) || comeFrom.equals("BrandFragment")|| comeFrom.equals(ReflashListActivity.TAG)||comeFrom.equals("TopicDetailActivity")|| comeFrom.equals(ChannelFragment.TAG))) {
				// 自媒体动态流 热点 阅读栏目
			}else if(comeFrom != null && (comeFrom.equals("InterestActivity"))){
				// 订阅兴趣点
			}else if(comeFrom != null && (comeFrom.equals(RecordSetActivity.TAG))){
				// 作文
			}
		}
		
		// When getViodePic returns an empty value for key shareimg1, loads the bundled default
		// drawable under that key.
		if(StringUtil.isEmpty(CommonUtils.getViodePic("shareimg1"))){
			GlideUtil.loadLocalShareImg(mActivity, R.drawable.share_default_launcher, "shareimg1");
		}
		
		//for广告
		adData = GetAd.instance().getShareOrRefrshData("S_BANNER",tagid);
	}
	
	/**
	 * Finishes the live AdShareActivity only while config.isAdShare is set. onDestroyView resets
	 * that flag to false.
	 */
	public void destoryAdShare() {
		if (VivaApplication.config.isAdShare) {
			if (AdShareActivity.instance != null) {
				AdShareActivity.instance.finish();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View root = inflater.inflate(R.layout.fragment_share_menu_new, container, false);
		initView(root);
		return root;
	}

	private void initView(View root) {
		// initShareBtnView reads comeFrom and mShareModel, so initView must run after onCreate has
		// set them.
		initShareBtnView(root);
		initArticleBackgroundColor(root);
        initArticleTextSize(root);
		mContentPanel = (ViewGroup) root.findViewById(R.id.content_panel);
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.bottom_in);
		anim.setAnimationListener(this);
		mContentPanel.startAnimation(anim);
		root.findViewById(R.id.share_text_cancle).setOnClickListener(this);
		mEmptyPanel = root.findViewById(R.id.empty_panel);
		mEmptyPanel.setOnClickListener(this);

		//广告板块
		if(adData!=null){
			// The ad view is built and added only when onCreate found ad data; otherwise the
			// layout keeps its inflated visibility.
			LinearLayout adShareLayout = (LinearLayout) root.findViewById(R.id.ad_share_layout);
			AdShareView adShareView = new AdShareView(getActivity());
			adShareView.setAdData(adData);
			adShareView.create();
			adShareLayout.addView(adShareView);
			adShareLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void initArticleBackgroundColor(View root) {
		mBlack = (RadioButton) root.findViewById(R.id.black);
        mWhite = (RadioButton) root.findViewById(R.id.day);
        mBlack1 = (RadioButton) root.findViewById(R.id.black1);
        mBlack2 = (RadioButton) root.findViewById(R.id.black2);
        mBlack3 = (RadioButton) root.findViewById(R.id.black3);
        mBlack.setOnClickListener(this);
        mWhite.setOnClickListener(this);
        mBlack1.setOnClickListener(this);
        mBlack2.setOnClickListener(this);
        mBlack3.setOnClickListener(this);
	}
	
	/**
	 * Both start at -1, so the first pick always counts as a change. changeTextSize updates
	 * defaultTextSize, while onBackGroundChange only reads defaultBackgroundColor, so each
	 * background tap saves and posts.
	 */
	private int defaultTextSize = -1;
	private int defaultBackgroundColor = -1;
	private void initArticleTextSize(View root) {
		smallTv = (RadioButton) root.findViewById(R.id.text_small_img);
		mediumTv = (RadioButton) root.findViewById(R.id.text_medium_img);
		lagerTv = (RadioButton) root.findViewById(R.id.text_lager_img);
		veryTv = (RadioButton) root.findViewById(R.id.text_very_img);
		supressTv = (RadioButton) root.findViewById(R.id.text_supress_img);
		hugeTv = (RadioButton) root.findViewById(R.id.text_huge_img);
		smallTv.setOnClickListener(this);
		mediumTv.setOnClickListener(this);
		lagerTv.setOnClickListener(this);
		veryTv.setOnClickListener(this);
		supressTv.setOnClickListener(this);
		hugeTv.setOnClickListener(this);
	}
	
	private void initShareBtnView(View root) {
		root.findViewById(R.id.wx).setOnClickListener(this);
		root.findViewById(R.id.wx_friend).setOnClickListener(this);
		root.findViewById(R.id.qq_friend).setOnClickListener(this);
		root.findViewById(R.id.sina_weibo).setOnClickListener(this);
		copyLink = (LinearLayout)root.findViewById(R.id.copy_line);
		emailLayout = (LinearLayout) root.findViewById(R.id.email);
		qqZoneLayout = (LinearLayout) root.findViewById(R.id.qq_zone);
		reportLayout = (LinearLayout) root.findViewById(R.id.ll_share_menu_report);
		saveLayout = (LinearLayout) root.findViewById(R.id.day_label_download);
		deleteLayout = (LinearLayout) root.findViewById(R.id.ll_share_menu_delete);
		// The day-label and sign-in callers get the save button, and the zone, email and copy
		// buttons are hidden. All other callers get the reverse. Listeners are attached only to
		// the buttons shown.
		if(null != comeFrom && (DayLabelActivity.TAG.equals(comeFrom) || DaySignSubmitFragment.TAG.equals(comeFrom))){
			// 每日一课/签到
			saveLayout.setVisibility(View.VISIBLE);
			saveLayout.setOnClickListener(this);
			qqZoneLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.GONE);
			copyLink.setVisibility(View.GONE);
		} else{
			copyLink.setVisibility(View.VISIBLE);
			emailLayout.setVisibility(View.VISIBLE);
			qqZoneLayout.setVisibility(View.VISIBLE);
			saveLayout.setVisibility(View.GONE);
			// 非每日一课
			qqZoneLayout.setOnClickListener(this);
			emailLayout.setOnClickListener(this);
			copyLink.setOnClickListener(this);
		}
		// Share type 4 shows report and type 5 shows delete. The two checks are independent.
		if (mShareModel.getShareType() == 4) {
			// 自媒体动态流
			reportLayout.setVisibility(View.VISIBLE);
			reportLayout.setOnClickListener(this);
		} else {
			reportLayout.setVisibility(View.GONE);
		}
		if (mShareModel.getShareType() == 5) {
			// 作文列表区分自己/他人
			deleteLayout.setVisibility(View.VISIBLE);
			deleteLayout.setOnClickListener(this);
		} else {
			deleteLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationEnd(Animation e) {
	    // The visibility check keeps a later end callback from restarting the fade once the panel
	    // is shown.
	    if (mEmptyPanel != null && mEmptyPanel.getVisibility() != View.VISIBLE) {
			mEmptyPanel.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.bg_fade_in_share);
			mEmptyPanel.startAnimation(anim);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wx:
			isClickedWx = true;
			shareToWX();
			exitShareWindow();
			onPauseVideo();
			break;
		case R.id.wx_friend:
			isClickedWx = false;
			shareToWX();
			exitShareWindow();
			onPauseVideo();
			break;
		case R.id.qq_friend:
			// The config field gets the same object reference, so setQqShareType also changes
			// mShareModel.
			VivaApplication.config.shareModel = mShareModel;
			VivaApplication.config.shareModel.setQqShareType(QFRIEND);
			shareToQQFriend();
			exitShareWindow();
			onPauseVideo();
			break;
		case R.id.qq_zone:
			VivaApplication.config.shareModel = mShareModel;
			VivaApplication.config.shareModel.setQqShareType(QQZONE);
			shareToQQZone();
			exitShareWindow();
			onPauseVideo();
			break;
		case R.id.sina_weibo:
			shareToSinaWB();
			exitShareWindow();
			onPauseVideo();
			break;
		case R.id.email:
			shareToEmail();
			// Email reports right away through the static reportShare, which then nulls
			// mShareModel.
			reportShare();
			exitShareWindow();
			destoryAdShare();
			onPauseVideo();
			break;
	    case R.id.copy_line:
	    	if (mShareModel != null) {
	    		// Uses android.content.ClipboardManager with ClipData from HONEYCOMB on, and the
	    		// older android.text.ClipboardManager otherwise.
	    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	    			android.content.ClipboardManager cmb = (android.content.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
	    			ClipData clip = ClipData.newPlainText("simple text", mShareModel.link);
	    			cmb.setPrimaryClip(clip);
	    		 } else {
	    			  android.text.ClipboardManager cmb = (android.text.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
	    	          cmb.setText(mShareModel.link);
	    		 }
	            ToastUtils.instance().showTextToast(mActivity, R.string.copy_line);
	    	}
	    	// The window still closes and message 1 is still sent when the model is null.
	    	// reportShare then returns without doing anything.
	    	exitShareWindow();
	    	mHandler.sendEmptyMessage(1);
	    	destoryAdShare();
	    	if (VivaPlayerInstance.isShareControl) {
				  VivaPlayerInstance.curlDown(true);
			}
			break;
		// Tapping the dimmed area or cancel closes the sheet without sharing.
		case R.id.empty_panel:
		case R.id.share_text_cancle:
			exitShareWindow();
			destoryAdShare();
			if (VivaPlayerInstance.isShareControl) {
				  VivaPlayerInstance.curlDown(true);
			}
			break;
		case R.id.text_small_img:
			changeTextSize(Config.TEXTSIZE_SMALL);
			break;
			
		case R.id.text_medium_img:
			changeTextSize(Config.TEXTSIZE_MEDIUM);
			break;
			
		case R.id.text_lager_img:
			changeTextSize(Config.TEXTSIZE_LARGE);
			break;
		
		case R.id.text_very_img:
			changeTextSize(Config.TEXTSIZE_VERY);
			break;
			
		case R.id.text_supress_img:
			changeTextSize(Config.TEXTSIZE_SURPASS);
			break;
			
		case R.id.text_huge_img:
			changeTextSize(Config.TEXTSIZE_HUGE);
			break;
			
		// Button-to-style mapping: day is 1, black is 2, black1 is 0, black2 is 3 and black3 is 4.
		// onResume uses the same table to check the stored value.
		case R.id.day:
			onBackGroundChange(1);
			break;
			
		case R.id.black:
			onBackGroundChange(2);
			break;
			
		case R.id.black1:
			onBackGroundChange(0);
			break;
			
		case R.id.black2:
			onBackGroundChange(3);
			break;
			
		case R.id.black3:
			onBackGroundChange(4);
			break;
		case R.id.ll_share_menu_report:
			exitShareWindow();
			onPauseVideo();
			if(mShareModel != null){
				ReportActivity.invoke(mActivity, mShareModel.getId());
				VivaLog.w("TAG", "uid:" + mShareModel.getId());
			}
			break;
		case R.id.day_label_download:
			// Does not close the sheet here. The save callback closes it after the copy finishes.
			saveImage();
			break;
		case R.id.ll_share_menu_delete:
			exitShareWindow();
			onPauseVideo();
			if(mShareModel != null){
				RecordSetDialog.newInstance().showView(getFragmentManager(), 10, mShareModel.getId(), null, null);
				VivaLog.w("TAG", "uid:" + mShareModel.getId());
			}
			break;
		default:
		    mShareModel.toString();
			break;
		}
	}
	
	/**
	 * Skips repeats of the current size. Otherwise it stores the size in config and posts a
	 * READ_SETTING font-size event.
	 */
	private void changeTextSize(int fontSize) {
		if (fontSize != defaultTextSize) {
			defaultTextSize = fontSize;
			VivaApplication.config.setFontSize(fontSize);
			EventData eventData = new EventData(0L, ArticleSettingFragment.READ_SETTING_CHANGE_FONT_SIZE);
			VivaApplicationEvent<EventData> vivaAppCompatibilityEvent = new VivaApplicationEvent<>(VivaEventID.READ_SETTING, eventData);
			EventBus.getDefault().post(vivaAppCompatibilityEvent);
		}
	}
	
	/** 
	 * 切换模式
	 */
	private void onBackGroundChange(int style) {
		if (style != defaultBackgroundColor) {
			SharedPreferencesUtil.setWhiteBackgound(getActivity(), style);
			EventData eventData = new EventData(0L, ArticleSettingFragment.READ_SETTING_CHANGE_BACKGROUND);
			VivaApplicationEvent<EventData> vivaAppCompatibilityEvent = new VivaApplicationEvent<>(VivaEventID.READ_SETTING, eventData);
			EventBus.getDefault().post(vivaAppCompatibilityEvent);
		}
    }

	private void saveImage() {
		long wantTime = System.currentTimeMillis();
		// Debounced to one save per 1000 ms. lastRecentTime updates on every tap, including
		// rejected ones. Example: taps at 5000, 5600, 6400 and 7500 run only the saves at 5000 and
		// 7500.
		if (wantTime - lastRecentTime > 1000) {
			AppUtil.startUnImportTask(new Runnable() {
				
				public void run() {
					// Copies the image at AppConfig.SHARE_IMG_PATH to a name made from the MD5 of
					// the day-label URL plus the current time, or the time alone when the URL is
					// empty. Each save therefore gets a distinct file.
					File in = new File(AppConfig.SHARE_IMG_PATH);
					String path = mShareModel.getDayLabelUrl();
					String fileName;
					if (StringUtil.isEmpty(path)) {	
						fileName = Long.toString(System.currentTimeMillis());
					} else {	
						fileName = path + System.currentTimeMillis();
					}
					String outpath = FileUtil.instance().getDayLabelPicturePath(MD5Util.getMD5(fileName));
					final boolean copied = FileUtil.instance().copyFile(in, outpath);
					if (copied) {						
						// The image goes into the gallery only when the copy succeeded.
						exportToGallery(outpath);
					}
					// The toast and close run only while the sheet is still attached. A save
					// that finishes after the sheet is closed completes silently.
					if (mActivity != null) {
						mActivity.runOnUiThread(new Runnable() {
							
							public void run() {
								// getResources needs the fragment to be attached, and the sheet
								// may have been closed while the copy ran.
								if (!isAdded()) {
									return;
								}
								if (copied) {
									ToastUtils.instance().showTextToast(getResources().getString(R.string.day_label_save_success));
								} else {
									ToastUtils.instance().showTextToast(getResources().getString(R.string.day_label_save_fail));
								}
								exitShareWindow();
								onPauseVideo();
							}
						});
					}
				}
			});
		}
		
		lastRecentTime = wantTime;
	}

	/**
	 * Writes the given bytes to path[0], adds the file to the gallery and recycles the bitmap. The
	 * result comes from file.exists() after the attempt, not from whether a write threw.
	 */
	private class SaveImgTask extends AsyncTask<String, Void, Boolean> {
		private ByteArrayOutputStream baos;
		private Bitmap bitmap;
		
		public SaveImgTask(ByteArrayOutputStream baos, Bitmap bitmap) {
			this.baos = baos;
			this.bitmap = bitmap;
		}
		
		protected Boolean doInBackground(String... path) {
			File file = null;
			try {
				file = new File(path[0]);
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
				exportToGallery(file.getAbsolutePath());
				bitmap.recycle();
				bitmap = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (file.exists()) {
				return true;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				ToastUtils.instance().showTextToast(getResources().getString(R.string.day_label_save_success));
			} else {
				ToastUtils.instance().showTextToast(getResources().getString(R.string.day_label_save_fail));
			}
			exitShareWindow();
			onPauseVideo();
		}
	}
	
	/**
	 * Time of the last save tap. Starting at 0 lets the first tap through.
	 */
	private long lastRecentTime = 0;
	/**
	 * Inserts a MediaStore row with a JPEG MIME type and the file path, then broadcasts a
	 * media-scan request for the same file. Any exception returns null.
	 */
	private Uri exportToGallery(String filename) {
		try {
			ContentValues values = new ContentValues(2);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.DATA, filename);
			Uri insertUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + filename)));
			return insertUri;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void onPauseVideo() {
		VivaPlayerInstance.onViewPause();
	}
	
	private void onResumeVideo() {
		// Video stays paused when there is no model or when the model's isShowPayView is set.
		if (mShareModel != null && !mShareModel.isShowPayView) {
			VivaPlayerInstance.onViewResume();
		}
	}
	
	/*****************
	 * 分享成功 上报;
	 * 
	 */
	private static void reportShare() {
		if(mShareModel == null)return;
		if(!TextUtils.isEmpty(mShareModel.getId()) && !TextUtils.isEmpty(mShareModel.getType())){
			new HttpHelper().reportShare(mShareModel.getId(), mShareModel.getType(),mShareModel.getTagId(),mShareModel.completeType);
		}
		mShareModel = null;
	}
	
	private void shareToQQZone() {
		// When the network check returns false, the ad share activity is finished and nothing is
		// shared.
		if (!NetworkUtil.showToastIfNetDisable(mActivity)) {
			destoryAdShare();
			return;
		}
		shareQqZoneOrLoginQQ(mActivity);
	}

	private void shareToQQFriend() {
		if (!NetworkUtil.showToastIfNetDisable(mActivity)) {
			destoryAdShare();
			return;
		}
		shareQqFriendOrLoginQQ(mActivity);
	}

	private void shareToWX() {
		if (!NetworkUtil.showToastIfNetDisable(mActivity)) {
			destoryAdShare();
			return;
		}
    	shareWXOrLoginWX();
	}
	
	private void shareToSinaWB() {
		// Unlike the WX and QQ paths, Sina and email return without finishing the ad share
		// activity when the network check fails.
		if (!NetworkUtil.showToastIfNetDisable(mActivity)) {
			return;
		}
		shareOrLoginSina();  		
	}

	private void shareToEmail() {
		if (!NetworkUtil.showToastIfNetDisable(mActivity)) {
			return;
		}
		if (mShareModel == null) {
			return;
		}
		// SENDTO with mailto: data. The body is the content, a newline, then the link. If no app
		// can handle it, a long toast is shown instead.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO); 
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:")); 
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mShareModel.title); 
        emailIntent.putExtra(Intent.EXTRA_TEXT,mShareModel.getContent() + "\n" + mShareModel.link); 
        try { 
        	startActivity(emailIntent); 
        } catch (ActivityNotFoundException e) { 
        	e.printStackTrace();
        	String errorTip = mActivity.getResources().getString(R.string.fail_no_email_client);
        	ToastUtils.instance().showTextToast(errorTip, Toast.LENGTH_LONG);
        } 
	}

	private void exitShareWindow() {
		// The pop happens only while an activity is held and a fragment manager exists. isShow is
		// cleared in every case, so onDestroyView does not resume video a second time.
		if (mActivity != null) {
			if (getFragmentManager() != null) {		
				getFragmentManager().popBackStack();
			}
		}
		isShow = false;
		onResumeVideo();
	}
	
	public boolean isShow = false;
	/**
	 * isShow blocks a second add. The sheet goes over android.R.id.content on the back stack, so
	 * popBackStack or the back key removes it. Allowing state loss lets the commit run even after
	 * state is saved.
	 */
	public void show(FragmentManager fragmentManager) {
		if (isShow) return;
		isShow = true;
		fragmentManager.beginTransaction().add(android.R.id.content, this).addToBackStack(null).commitAllowingStateLoss();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 此界面销毁显示首页tab
		TabHome.show();
		VivaApplication.config.isAdShare = false;
		if (isShow) {
			onResumeVideo();
		}
		isShow = false;
		fragment = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.overridePendingTransition(0, 0);
		// Pauses the player while the sheet is visible, then checks the radio buttons that match
		// the stored style and font size. An unknown value leaves that group unchecked.
		VivaPlayerInstance.onViewPause();
    	int styleStr = SharedPreferencesUtil.getWhiteBackgound(getActivity());
		switch (styleStr) {
		case 0:
			mBlack1.setChecked(true);
			break;
		case 1:
			mWhite.setChecked(true);
			break;
		case 2:
			mBlack.setChecked(true);
			break;
		case 3:
			mBlack2.setChecked(true);
			break;
		case 4:
			mBlack3.setChecked(true);
			break;
		}
		int mTextId = VivaApplication.config.getDefaultFontSize();
		switch (mTextId) {
		case Config.TEXTSIZE_SMALL: 
			smallTv.setChecked(true);
			break;
		case Config.TEXTSIZE_MEDIUM:
			mediumTv.setChecked(true);
			break;

		case Config.TEXTSIZE_LARGE: 
			lagerTv.setChecked(true);
			break;
			
		case Config.TEXTSIZE_VERY: 
			veryTv.setChecked(true);
			break;
			
		case Config.TEXTSIZE_SURPASS: 
			supressTv.setChecked(true);
			break;
			
		case Config.TEXTSIZE_HUGE:
			hugeTv.setChecked(true);
			break;

		default:
			break;
		}
	}

	private void shareWXOrLoginWX() {
		IWXAPI api = WXUtil.getWechatAPI(VivaApplication.getInstance().getApplicationContext());
		// Counts WX as available if either check passes. Otherwise it opens a web page from the
		// application context, which needs FLAG_ACTIVITY_NEW_TASK, and finishes the ad share
		// activity.
		boolean installed = api.isWXAppInstalled() || api.isWXAppSupportAPI();
		if (!installed) {
			Intent intentWX = new Intent(Intent.ACTION_VIEW);
			intentWX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentWX.setData(Uri.parse("http://weixin.qq.com/m"));
			VivaApplication.getAppContext().startActivity(intentWX);
			destoryAdShare();
			return;
		}else{
			shareToWX(VivaApplication.getAppContext(),mShareModel);
			return;
		}
	}
	
	public void shareToWX(Context context, ShareModel shareModel) {
		// Receives the negation of isClickedWx, so the target depends on which button onClick
		// handled.
		new WxShare(context, !isClickedWx, shareModel).share();
	}

	private void shareQqZoneOrLoginQQ(Context context) {
		// Both QQ paths pass the current static model. onClick has already set its QQ share type.
		new QqZoneShare(context, mShareModel).share();
    }

	private void shareQqFriendOrLoginQQ(Context context) {
		new QqFriendShare(context, mShareModel).share();
	}

	private void shareOrLoginSina() {
		// Hands the model to WBShareActivity, started from the stored activity.
		WBShareActivity.invoke(mActivity, mShareModel);
    }
	//-------for 广告创建------//
	private AdData adData = null;
}
