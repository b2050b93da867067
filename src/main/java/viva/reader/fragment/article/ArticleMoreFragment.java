/*
 * Builds the footer shown under an article or picture page: a source and channel row, up to six
 * related items, the first comments, a heat counter with optional ad views, and a bottom banner
 * ad. onCreate reads the arguments from newInstance, and onCreateView then inflates a layout
 * chosen by comeFrom, fills each section and starts the comment request. A long press or tap on
 * the heat ad starts a 50 ms timer that calls setHotNum, which raises hotTapCount on the main
 * thread. When the press ends, showAnimation plays the counter animation, sends the count through
 * heat and shows a toast chosen by toastStage. Lifecycle callbacks stop the ads, the timer output
 * and the sound pool, and isStop blocks new counting while the fragment is stopped.
 */
package viva.reader.fragment.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdHotView.OnHotAdViewListener;
import com.solnorix.view.AdHotView.OnShowPopupListener;
import com.solnorix.view.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.WebActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.article.CommentAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.article.ArticleModel;
import viva.reader.meta.article.ArticleMoreMetaInterface;
import viva.reader.meta.article.ArticleTagLib;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.ContentFootVo;
import viva.reader.meta.article.GalleryMeta;
import viva.reader.meta.article.NewsMeta;
import viva.reader.meta.guidance.Subscription;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.CommonUtils.CommonAction;
import viva.reader.util.DateUtil;
import viva.reader.util.OpenQQMttLoader;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.HeatButton;
import viva.reader.widget.HeatNumberView;

/**
 * 文章底部：相关推荐、评论、热度与广告
 */
@SuppressLint("ResourceAsColor")
public class ArticleMoreFragment extends BaseFragment implements OnClickListener, OnItemClickListener, Callback {
	/**
	 * Bundle key for hasAnimated, so the scroll-triggered heat animation is not replayed after the
	 * state is restored.
	 */
	private static final String KEY_HAS_ANIMATED = "has_animated";
	private static final String TAG = ArticleMoreFragment.class.getSimpleName();
	private View mLayout;
	private boolean isMoreMargin;
	private ArticleMoreMetaInterface mArticleMoreMeta;
	private  ViewGroup mRelativeContainer;
	private HeatNumberView mHeatLabel;
	private  HeatButton mHeatButton;
	private  LinearLayout bottom_left_share;
	private  LinearLayout bottom_center_share;
	private  LinearLayout bottom_right_share;
	/**
	 * Becomes true once onScrollChanged has played the heat entrance animation, and it is saved in
	 * onSaveInstanceState.
	 */
	private boolean hasAnimated;
	/**
	 * Compared with ArticleActivity.TAG and PictureActivity.TAG to pick the layout, night colours
	 * and comment styling.
	 */
	private String comeFrom="";
	private TextView from;
	private ImageView to_Subscribe;
	private TextView source_address;
	private TextView channel_category;
	private TextView channel_address;
	private LinearLayout con;
	private Toast toast;
	private Handler handler;
	private TextView toastNum ;
	private TextView toastNumD ;
	/**
	 * Holds the count last passed to heat(), which HeatTask reads on its background thread when it
	 * sends the request.
	 */
	private int numCount;
	/**
	 * Number of heat ticks in the current press, from 0 to at most 100. It is cleared by
	 * longClickStart and again when the counter animation ends.
	 */
	private int hotTapCount;
	/**
	 * Running 1-based position given to each related NewsMeta. It is never reset, so a second
	 * showRelativeNews call keeps counting from where the first stopped.
	 */
	private int position=0;
	private LinearLayout con_linear_new;
	/**
	 * Only ever assigned 1 in this class, so the first-stage toast appears once per fragment
	 * instance.
	 */
	private int toastStage;//提示阶段：0 表示第一阶段，1 表示第二阶段
	/**
	 * Comment text colours for the picture page, indexed by
	 * SharedPreferencesUtil.getBlackBackgound in onResume, so that value must be 0 to 4.
	 */
	private String[] black =   {"#2e2e2e","#392e2b","#3c3a33","#2e2f39","#2e2e2e"} ;

	private LinearLayout llCommentContainer;
	private ExpandableListView commentListView;
	public CommentAdapter mCommentAdapter;

	/**
	 * Collects every comment item returned by onSucceed.
	 */
	public List<CommentListNewModel.CommentListNewModelItem> newModelItems = new ArrayList<CommentListNewModel.CommentListNewModelItem>();

	private String mArticleId;
	private String mArticleType;
	private PictureActivity pictureActivity;

	/**
	 * Set when the host activity showed its own heat tip, and it stops the fragment's toast from
	 * appearing on top of it.
	 */
	private boolean taskTipShow=false;

	private ContentFootVo mContentFootVo; // 栏目尾板 信息Vo
	private LinearLayout rlIntoChannel;
	private TextView channelNameTv;
	private String tagid = "";

	private boolean isADImage = false; // 是否是广告

	private boolean isAll = false;

	private SoundPool sp;//声明一个SoundPool
	private int music;//定义一个整型用load（）；来设置suondID
	/**
	 * inScreen starts true, so clicks pass the onClick guard before any scroll. The first
	 * onScrollChanged forces it to false so the entrance animation can still run.
	 */
	boolean inScreen=true;
	int indexScreen = 0;
	/**
	 * Stream id returned by sp.play. It stays -1 until the first play, so pauseMusic has nothing
	 * to pause before then.
	 */
	int getMusic=-1;
	/**
	 * isPlay allows the looping heat sound to start once, and resume is set by pauseMusic so the
	 * next setHotNum resumes that stream instead.
	 */
	boolean isPlay=true;
	boolean resume=false;

	ViewGroup popularizeContainer;//底部bannel容器

	private RelativeLayout rlHeatContainer;//容器，可能是热点容器或长方形的图片容器

	/**
	 * 标识：为 true 时优先使用 GetAd 中已缓存的广告列表
	 */
	private boolean isFromZQ = false;
	/**
	 * 标识：是否加载了热度广告
	 */
	private boolean isAdShow;
	int resId;

	/**
	 * Set by the ad's popup listener. While it is true the fragment's own toast is suppressed, and
	 * it is cleared at the end of the counter animation.
	 */
	private boolean isAdPopViewShow; // 点击按钮后是否出弹出窗口

	private AdView adView = null; // AD热点广告

	private AdHotView adHotView = null; // AD热点广告

	AdView adBannerView = null;
	private TimerTask mAdTask;
	/**
	 * The timer ticks every 50 ms during a press. limit counts those ticks, and the timer cancels
	 * itself after 100 of them.
	 */
	private Timer mAdTimer;
	private int limit;
	/**
	 * lastShowTime is the reference time for isFastDoubleClick. isStop is true between onStop and
	 * onResume, and while it is set setHotNum and showAnimation do nothing.
	 */
	private long lastShowTime;
	private boolean isStop;

	/**
	 * Packs every constructor value into the arguments Bundle under the keys that onCreate reads
	 * back. The meta object must be Serializable for Bundle.putSerializable.
	 */
	public static ArticleMoreFragment newInstance(ArticleMoreMetaInterface moremeta, boolean islarge, String comeFrom, String title, String source,final String tagid, boolean isFromZQ) {
		ArticleMoreFragment fragment = new ArticleMoreFragment();
		Bundle bundle=new Bundle();
        bundle.putSerializable("articleRelativeMeta",moremeta);
        bundle.putBoolean("moreMargin", islarge);
        bundle.putString("comeFrom", comeFrom);
		bundle.putString("newsTitle",title);
		bundle.putString("newsSource",source);
		bundle.putString("tagid",tagid);
		bundle.putBoolean("isFromZQ", isFromZQ);
		fragment.setArguments(bundle);
		return fragment;
	}

	 @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
    	return super.getLayoutInflater(savedInstanceState);
    }
	 /**
	  * Returns the root inflated in onCreateView, or null before that.
	  */
	 public View getLayout()
		{
			return mLayout;
		}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adHotView = null;
		adView = null;
		if (savedInstanceState != null) {
			hasAnimated = savedInstanceState.getBoolean(KEY_HAS_ANIMATED);
		}
		Bundle bundle=getArguments();
		if(bundle!=null)
		{
			mArticleMoreMeta= (ArticleMoreMetaInterface) bundle.getSerializable("articleRelativeMeta");
			isMoreMargin=bundle.getBoolean("moreMargin");
			comeFrom=bundle.getString("comeFrom");
			newsTitle = bundle.getString("newsTitle");
			newsSource = bundle.getString("newsSource");
			tagid = bundle.getString("tagid");
			isFromZQ = bundle.getBoolean("isFromZQ");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment is the handler's Callback, but handleMessage returns false, so this handler
		// is used only to run posted Runnables, including the one handed to mHeatButton.
		handler=new Handler(this);

		// Only these two origins inflate a layout, and every findViewById call below depends on
		// mLayout being set.
		if(comeFrom!=null)
		{
			if(comeFrom.equals(ArticleActivity.TAG))
				mLayout=inflater.inflate(R.layout.article_more, container, false);
			else if(comeFrom.equals(PictureActivity.TAG))
				mLayout=inflater.inflate(R.layout.article_more_pictrue, container, false);
		}

		con = (LinearLayout) mLayout.findViewById(R.id.source_uri_container);
		from = (TextView) mLayout.findViewById(R.id.label_relative_mag);
		to_Subscribe = (ImageView) mLayout.findViewById(R.id.label_relative_dingtye);
		articleTag = (LinearLayout) mLayout.findViewById(R.id.ll_article_tag);
		source_address = (TextView) mLayout.findViewById(R.id.source_uri);
		channel_address = (TextView) mLayout.findViewById(R.id.tv_channel_uri);
		channel_category = (TextView) mLayout.findViewById(R.id.tv_channel_category);
		con_linear_new = (LinearLayout) mLayout.findViewById(R.id.label_relative_linear);

		llCommentContainer = (LinearLayout)mLayout.findViewById(R.id.article_comment_container_ll);
		commentListView = (ExpandableListView)mLayout.findViewById(R.id.article_comment_list_lv);

		rlHeatContainer = (RelativeLayout)mLayout.findViewById(R.id.image_ad);
		bottom_left_share = (LinearLayout)mLayout.findViewById(R.id.bottom_left_share);
		bottom_center_share =  (LinearLayout)mLayout.findViewById(R.id.bottom_center_share);
		bottom_right_share = (LinearLayout)mLayout.findViewById(R.id.bottom_right_share);

		rlIntoChannel = (LinearLayout) mLayout.findViewById(R.id.article_channel_linalayout);
		channelNameTv = (TextView) mLayout.findViewById(R.id.article_channel_name);

		// The channel footer is shown and clickable only when the foot info has a positive id. Its
		// click opens InterestActivity with that id.
		if(mArticleMoreMeta.getContentFootVo()!=null){
			mContentFootVo = mArticleMoreMeta.getContentFootVo();
			if(mContentFootVo.getId() > 0){
				rlIntoChannel.setVisibility(View.VISIBLE);
				rlIntoChannel.setOnClickListener(this);
				channelNameTv.setText(mContentFootVo.getName()+"频道");
			}
		}

		setShareMenuSize();

		mArticleId=null;
		mArticleType=null;
		// The article id and type come only from a PictureActivity host. For any other host they
		// stay null and are passed that way to HttpTask.
		if(getActivity() != null && getActivity() instanceof PictureActivity) {
			pictureActivity = (PictureActivity) getActivity();
			mArticleId = ((PictureActivity) getActivity()).getArticleId();
			mArticleType = ((PictureActivity) getActivity()).getArticleType();
		}

		if(comeFrom.equals(PictureActivity.TAG)){
			mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
		}

		mHeatButton=(HeatButton) mLayout.findViewById(R.id.button_heat);
		articleTag.setVisibility(View.VISIBLE);
		/**
		 * 号与频道行
		 */
		ArticleTagLib tagLib = mArticleMoreMeta.getArticleTagLib();
		// With a valid tag library, each label shows only when it has text. If there is no priurl
		// the source link hides, and the compound drawables are removed from whichever channel
		// label is now last in the row. If neither label is visible, the whole row is hidden.
		if(tagLib!=null && tagLib.getId()>0) {
			if(!TextUtils.isEmpty(tagLib.getClassifyName())){
				channel_category.setVisibility(View.VISIBLE);
				channel_category.setText(tagLib.getClassifyName());
			}else{
				channel_category.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(tagLib.getName()) && tagLib.getId() != 0){
				channel_address.setText(tagLib.getName() + "频道");
				channel_address.setVisibility(View.VISIBLE);
			}else{
				channel_address.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(mArticleMoreMeta.getPriurl())) {
				source_address.setVisibility(View.GONE);
				if (channel_address.getVisibility() == View.VISIBLE) {
					channel_address.setCompoundDrawables(null, null, null, null);
				} else if (channel_category.getVisibility() == View.VISIBLE) {
					channel_category.setCompoundDrawables(null, null, null, null);
				} else {
					con.setVisibility(View.GONE);
				}
			} else {
				source_address.setVisibility(View.VISIBLE);
			}
			source_address.setOnClickListener(this);
			channel_address.setOnClickListener(this);
		}
		else
		{
			//无频道标签：无 priurl 时隐藏整行，否则只显示来源
			if(TextUtils.isEmpty(mArticleMoreMeta.getPriurl()))
			{
				    con.setVisibility(View.GONE);
			}
			else
			{
					channel_category.setVisibility(View.GONE);
					channel_address.setVisibility(View.GONE);
					source_address.setVisibility(View.VISIBLE);
					source_address.setOnClickListener(this);
			}
		}
		//是否是大间距
		if(isMoreMargin) {
			LayoutParams lp = (LayoutParams) con.getLayoutParams();
			float scale = getActivity().getResources().getDisplayMetrics().density;
			lp.topMargin = (int) (50 * scale);
			con.setLayoutParams(lp);
		}
		mLayout.findViewById(R.id.button_heat).setOnClickListener(this);
		mRelativeContainer=(ViewGroup) mLayout.findViewById(R.id.relative_list_container);
		toastNum = (TextView)mLayout.findViewById(R.id.label_heat_degree_textview);
		toastNumD = (TextView)mLayout.findViewById(R.id.label_heat_degree_textview_da);

		// isAdShow is set by addSdkHeatView, which runs later in this method, so this check sees
		// the value left from any earlier view. The pool allows two streams on the system audio
		// stream, and load returns the sound id kept in music.
		if(!isAdShow) {
			if (AppUtil.hasLollipop()) {
				SoundPool.Builder builder = new SoundPool.Builder();
				builder.setMaxStreams(2);
				AudioAttributes.Builder aBuilder = new AudioAttributes.Builder();
				aBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
				builder.setAudioAttributes(aBuilder.build());
				sp = builder.build();
			} else {
				sp = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
			}
			music = sp.load(getActivity(), R.raw.hott, 1);
		}

		mHeatButton.setBoolean(isADImage);
		mHeatButton.setHandler(handler);
		//当前用户的默认热度值
		int userDef = mArticleMoreMeta.getHot();
		int loginId = Login.getLoginId(getActivity());
		int userDefHot = DAOFactory.getUserDAO().getUser(loginId).getDefHotCount();

		mHeatButton.setHot(userDef,userDefHot);
		mHeatButton.setOnClickListener(this);
		mHeatLabel=(HeatNumberView) mLayout.findViewById(R.id.label_heat_degree);
		mHeatLabel.setTotalNumber(mArticleMoreMeta.getHot());

		// The banner is built before the relative list and the comment request. addSdkHeatView
		// runs last because it can switch mHeatButton into ad mode and sets isAdShow.
		addSdkArticleBannerView();

		showRelative(true);

		//获取文章评论
		AppUtil.startTask(new HttpTask(), new Void[]{});

		addSdkHeatView();
		return mLayout;
	}

	private  void setShareMenuSize() {
		bottom_left_share.setOnClickListener(this);
		bottom_center_share.setOnClickListener(this);
		bottom_right_share.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		isStop=false;

		if(comeFrom!=null)
		{
			if(comeFrom.equals(ArticleActivity.TAG)) {
				String bg = CommonUtils.getArticleThemeBackGroundColor(getActivity());
				mLayout.setBackgroundColor(Color.parseColor(bg));
				if(mCommentAdapter!=null) {
					mCommentAdapter.setArticleColor(Color.parseColor(bg));
				}
			}
			else if(comeFrom.equals(PictureActivity.TAG)) {
				int bg = SharedPreferencesUtil.getBlackBackgound(getActivity());
				mLayout.setBackgroundColor(Color.parseColor("#212121"));
				if (mCommentAdapter != null) {
					mCommentAdapter.setArticleColor(Color.parseColor(black[bg]));
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_HAS_ANIMATED, hasAnimated);
	}

	/**
	 * Called by the host's scroll view. The animation fires once, when the heat label's window y
	 * is strictly between 0 and the screen height while inScreen is false. Moving the label off
	 * screen sets inScreen false again.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		if(indexScreen==0) {
			inScreen=false;
			indexScreen++;
		}
		if (mHeatLabel == null || hasAnimated)  return;
		
		int[] locations = new int[2];
		mHeatLabel.getLocationInWindow(locations);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int scrnH = metrics.heightPixels;
		
		if(locations[1] > 0 && locations[1] < scrnH){
			if(!inScreen) {
				mHeatButton.setAnimDuration(1500);
				mHeatButton.startAnimation();
				mHeatLabel.perfromWholeAnim();
				inScreen = true;
				hasAnimated = true;
			}
		}else {
			inScreen = false;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored only when the animation has not yet run and the label is off screen.
		if(!hasAnimated&&!inScreen)
			return;
		switch (v.getId()){
			case R.id.news_relative_item_container:
				forwardArticle((NewsMeta)v.getTag());
				break;
			case R.id.tv_channel_uri:
				ArticleTagLib tagLib = mArticleMoreMeta.getArticleTagLib();
				if(tagLib != null){
					// Tag type 10 opens a personal home page and any other type opens the interest
					// page for the tag id.
					if(tagLib.getType() == 10){
						PersonalHomePageActivity.invoke(getActivity(), tagLib.getId(),20);
					}else{
						InterestActivity.invoke(getActivity(), tagLib.getId(), mArticleMoreMeta.getType(), Login.getLoginId(getActivity()),108,"",tagLib.getName(),true);
					}
				}
				break;
			case R.id.source_uri:
				VivaPlayerInstance.onViewPause(); // 浏览器打开，暂停当前文章播放
				linkUrl(mArticleMoreMeta.getPriurl());
				break;
			case R.id.article_channel_linalayout:
				InterestActivity.invoke(getActivity(), mContentFootVo.getId(), mArticleMoreMeta.getType(), Login.getLoginId(getActivity()),108,"",mContentFootVo.getName(),true);
				break;
			case R.id.label_relative_dingtye:
				// The brand id is parsed with Integer.parseInt, so it must be numeric. A state of
				// 1 raises the local subscriber count, but the icon is moved right and disabled
				// whatever the result.
				if(!TextUtils.isEmpty(mArticleMoreMeta.getNewMeta_Brand_Mag().getId()))
				{
					Subscription subscription=VivaApplication.getUser(getActivity()).newSubscription(Integer.parseInt(mArticleMoreMeta.getNewMeta_Brand_Mag().getId()),2, Login.getLoginId(getActivity()));
			    	int state=  VivaApplication.getUser(getActivity()).subscribe(subscription,getActivity(),getActivity().getSupportFragmentManager());
			    	if(state == 1)
                    {
			    		subscription.setSubcount(subscription.getSubcount()+1);
                    }
			    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		    		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,R.id.relative_mag_linear);
		    		to_Subscribe.setLayoutParams(layoutParams);
		    		to_Subscribe.setEnabled(false);
				}
				break;
			case R.id.bottom_left_share:
			case R.id.bottom_center_share:
			case R.id.bottom_right_share:
				if(getActivity() != null && getActivity() instanceof ArticleActivity){
					((ArticleActivity) getActivity()).shareAction(true, v.getId());
				}else if(getActivity() != null && getActivity() instanceof PictureActivity){
					((PictureActivity) getActivity()).intentToShare(true, v.getId());
				}
				break;
		}
	}
	/**
	 * 做赞动画
	 * @param hott
	 */
	private void heat(int hott) {
		// The article's stored heat always rises by exactly 1, while the label and the server
		// receive the full count. For example, after 37 ticks the label handles 37, HeatTask sends
		// "37" and getHot() grows by 1.
		numCount = hott;
		int heatCount = 1;
		mArticleMoreMeta.setHot(mArticleMoreMeta.getHot()+heatCount);
		mHeatButton.setAnimDuration(800);
		mHeatButton.heat();

		mHeatLabel.handleHeat(hott);

		AppUtil.startTask(new HeatTask(), new Void[]{});
	}
	/**
	 * Sends the heat count with the article id, type and tagid, and ignores the response.
	 */
	private class HeatTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			HttpHelper helper = new HttpHelper();
			helper.heat(mArticleMoreMeta.getId(),
					String.valueOf(mArticleMoreMeta.getType()), numCount + "", tagid);
			return null;
		}
	}
	@Override
	public void onStop(){
		super.onStop();
		isStop=true;

		if(toastNumD!=null&&toastNum!=null){
			if(toastNumD.isShown()){
				toastNumD.setVisibility(View.GONE);
			}
			if(toastNum.isShown()){
				toastNum.setVisibility(View.GONE);
			}
		}

		if(adHotView != null){
			adHotView.stop();
		}

		if(adView != null){
			adView.stop();
		}

		if(adBannerView != null){
			adBannerView.stop();
		}
	}
	/**
	 *  展示相关图文
	 * @param isLatest 
	 */
	private void showRelative(boolean isLatest) {
		// Category 1 shows news and category 2 shows galleries, while other categories leave the
		// container empty. News type 4 is drawn as a picture grid instead of a list.
		switch(mArticleMoreMeta.getCategory()) {
		case 1:
			int mType = mArticleMoreMeta.getType();
			try {
				if (mType == 4) {
					showRelativeNews(isLatest, true);
				}else {
					showRelativeNews(isLatest, false);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			showRelativeGallery(isLatest);
			break;
		}
	}

	/**
	 * Takes at most the first six items, and the source list must be non-null. When nothing is
	 * left, the header and divider are hidden, but a grid or an empty container is still added.
	 */
	private void showRelativeNews(boolean isLatest, boolean isNewsPic) {
		mRelativeContainer.removeAllViews();
		List<NewsMeta> news = null;
		if(isLatest) {
			news = mArticleMoreMeta.getRelativeLatest();
		}else {
			news = mArticleMoreMeta.getRelativeHotest();
		}
		
		ArrayList<NewsMeta> list = new ArrayList<NewsMeta>();
		if(news.size() > 6) {
			for(int i=0; i<6; i++)
				list.add(news.get(i));
		}else {
			list.addAll(news);
		}
		if(list.size() == 0){
			mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
			mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
			con_linear_new.setVisibility(View.GONE);
		}
		if(isNewsPic) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GridView gridView = (GridView) inflater.inflate(R.layout.article_relative_pic_layout, mRelativeContainer, false);
			gridView.setOnItemClickListener(this);
			gridView.setAdapter(new GridAdapter(list));
			mRelativeContainer.addView(gridView);
		}else {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			for (NewsMeta news_i : list) {
				View relativeItem = inflater.inflate(R.layout.article_relative_layout, mRelativeContainer, false);
				news_i .setPosition(++position);
				relativeItem.setTag(news_i);
				relativeItem.setOnClickListener(this);
				TextView title = (TextView) relativeItem.findViewById(R.id.relative_list_item_title);
				title.setText(news_i.getTitle());
				TextView subtitle = (TextView) relativeItem.findViewById(R.id.relative_list_item_subtitle);
				subtitle.setText(DateUtil.getDistanceTimeForList(news_i.getTime()));
				ImageView imageView = (ImageView) relativeItem.findViewById(R.id.relative_imageview);
				// Any origin other than ArticleActivity gets the night placeholder and night text
				// colours.
				if (!comeFrom.equals(ArticleActivity.TAG)) {
					imageView.setImageResource(R.drawable.night_default_image);
					title.setTextColor(getActivity().getResources().getColor(R.color.night_139));
					subtitle.setTextColor(getActivity().getResources().getColor(R.color.night_140));
				}
				// Items without an image hide the thumbnail, so the title row takes the full
				// width.
				if (StringUtil.isEmpty(news_i.getImg())) {
					imageView.setVisibility(View.GONE);
				} else {
					imageView.setVisibility(View.VISIBLE);
					GlideUtil.loadImage(ArticleMoreFragment.this, news_i.getImg(), .1F, 0, imageView, null);
				}
				mRelativeContainer.addView(relativeItem);
			}
		}
	}
	
	/**
	 * Galleries always use the two-column grid, with the same six-item cap and empty-list hiding
	 * as the news list.
	 */
	private void showRelativeGallery(boolean isLatest) {
		mRelativeContainer.removeAllViews();
		List<GalleryMeta> galleryes = null;
		if(isLatest) {
			galleryes = mArticleMoreMeta.getRelativeLatest();
		}else {
			galleryes = mArticleMoreMeta.getRelativeHotest();
		}
		List<GalleryMeta> list = new ArrayList<GalleryMeta>();
		if(galleryes.size() > 6) {
			for(int i=0; i<6; i++)
				list.add(galleryes.get(i));
		}else {
			list.addAll(galleryes);
		}
		if(list.size() == 0){
			mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
			mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
			con_linear_new.setVisibility(View.GONE);
		}
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		GridView gridView = (GridView) inflater.inflate(R.layout.article_relative_pic_layout, mRelativeContainer, false);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(new GridAdapter(list));
		mRelativeContainer.addView(gridView);
	}
	
	/**
	 * Only one of the two lists is set, chosen by the constructor, and getCount, getItem and
	 * getView branch on which list is non-null. The constructor is picked by the argument's
	 * declared type, which is ArrayList<NewsMeta> for news and List<GalleryMeta> for galleries.
	 */
	class GridAdapter extends BaseAdapter {
		
		private List<GalleryMeta> mGalleryMeta;
		private List<NewsMeta> mNewsMeta;
		LayoutInflater inflater;
		private int itemHeight;
		private int itemWidth;
		
		public GridAdapter(List<GalleryMeta> galleryMeta) {
			this.mGalleryMeta = galleryMeta;
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			float scale = getActivity().getResources().getDisplayMetrics().density;
			itemHeight = (int) (105 * scale);
			DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
			// Cell width is half of the screen width minus two 25 dp side margins and one 10 dp
			// gap. For example, 1080 px at density 3 gives (1080 - 150 - 30) / 2 = 450 px, with a
			// height of 105 × 3 = 315 px.
			itemWidth = (metrics.widthPixels - (int)(25*scale)*2 - (int)(10*scale))/2;
		}

		public GridAdapter(ArrayList<NewsMeta> list) {
			this.mNewsMeta = list;
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			float scale = getActivity().getResources().getDisplayMetrics().density;
			itemHeight = (int) (105 * scale);
			DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
			itemWidth = (metrics.widthPixels - (int)(25*scale)*2 - (int)(10*scale))/2;
		}

		@Override
		public int getCount() {
			if(mGalleryMeta != null)
				return mGalleryMeta.size();
			else if(mNewsMeta != null)
				return mNewsMeta.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if(mGalleryMeta != null)
				return  mGalleryMeta.get(position);
			else if(mNewsMeta != null)
				return  mNewsMeta.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder{
			TextView titleView;
			TextView subtitleView;
			ImageView coverView;
			RelativeLayout play_layout;
			TextView play_text;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if(convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.article_relative_pic_item, parent, false);
				holder.coverView = (ImageView) view.findViewById(R.id.imageview);
				holder.titleView = (TextView) view.findViewById(R.id.title);
				holder.play_layout = (RelativeLayout)view.findViewById(R.id.play_layout);
				holder.subtitleView = (TextView) view.findViewById(R.id.time);
				holder.play_text = (TextView)view.findViewById(R.id.play_text);
				view.setTag(holder);
			}
			if(!comeFrom.equals(ArticleActivity.TAG)){
				holder.coverView.setBackgroundResource(R.drawable.night_default_image);
				holder.titleView.setTextColor(getActivity().getResources().getColor(R.color.night_139));
				holder.subtitleView.setTextColor(getActivity().getResources().getColor(R.color.night_140));
			}

			if(mGalleryMeta != null) {
				holder.play_layout.setVisibility(View.GONE);
				GalleryMeta gallery = mGalleryMeta.get(position);
				holder.titleView.setText(gallery.getTitle());
				 if(gallery.getTime()>0)
					holder.subtitleView.setText(DateUtil.getDistanceTime(gallery.getTime()));

				Bundle bundle = new Bundle();
				bundle.putInt("width", itemWidth);
				bundle.putInt("height", itemHeight);
				GlideUtil.loadImage(ArticleMoreFragment.this, gallery.getCover(), 0.1F, 0, holder.coverView, bundle);
				view.setOnClickListener(getOnGalleryClickListener(gallery, position));
			} else if (mNewsMeta != null) {
				holder.play_layout.setVisibility(View.VISIBLE);
				NewsMeta newsMeta = mNewsMeta.get(position);
				holder.titleView.setText(newsMeta.getTitle());
				if(newsMeta.getTime()>0)
					holder.subtitleView.setText(DateUtil.getDistanceTime(newsMeta.getTime()));
				holder.play_text.setTextColor(Color.parseColor("#ffffff"));
				holder.play_text.setText(AndroidUtil.parserTimeLongToHMS(newsMeta.getVideo_duration()));

				Bundle bundle = new Bundle();
				bundle.putInt("width", itemWidth);
				bundle.putInt("height", itemHeight);
				GlideUtil.loadImage(ArticleMoreFragment.this, newsMeta.getImg(), 0.1F, 0, holder.coverView, bundle);
				view.setOnClickListener(getOnGalleryClickListener(newsMeta, position));
			}
			return view;
		}
		
	}
	
	/**
	 * A GalleryMeta opens PictureActivity. A NewsMeta is wrapped in a VivaVideo and opened as a
	 * video article, after VivaPlayerInstance.onBackInit.
	 */
	private OnClickListener getOnGalleryClickListener(final Object content, final int pos) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (content != null && content instanceof GalleryMeta) {
					GalleryMeta gallery = (GalleryMeta) content;
					PictureActivity.invoke(getActivity(), String.valueOf(gallery.getId()),
							String.valueOf(gallery.getType()), true, tagid);
				} else if (content != null && content instanceof NewsMeta) {
					NewsMeta news = (NewsMeta) content;
					VivaVideo item = new VivaVideo();
					item.videoSource = news.getVideo_id();
					item.videoCoverUrl = news.getImg();
					item.videoDuration = news.getVideo_duration();
					item.videoTitle = news.getTitle();
					VivaPlayerInstance.onBackInit();
					ArticleModel model = ArticleModel.videoArticle(news.getId(),news.getType(),news.getResouce(),tagid,news.getUrl(),item,false,false);
					ArticleActivity.invoke(getActivity(), model,null);
				}
			}
		};
	}
	
	/**
	 * The static ArticleActivity.SOURCE is set before invoke so the new page reads it. The
	 * fragment's own newsSource is used, not the item's, and a read is reported with code 101.
	 */
	private void forwardArticle(NewsMeta news) {
		ArticleActivity.SOURCE = "1";
		ArticleModel model = ArticleModel.normalArticle(news.getId(),news.getType(),newsSource,tagid,news.getUrl(),"");
		ArticleActivity.invoke(getActivity(), model, null);
		new HttpHelper().reportRead(news.getId(), String.valueOf(101),"");
	}
	
	/**
	 * An empty url is ignored. Otherwise the page opens in the external browser when
	 * OpenQQMttLoader finds one, and in WebActivity if not.
	 */
	private void linkUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
		if(OpenQQMttLoader.isBrowserInstalled(getActivity())){
            OpenQQMttLoader.loadUrl(getActivity(), url, null);
        } else {
            WebActivity.invoke(getActivity(), url, "");
        }
				
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onDetach() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		if(handler!=null)
		{
			handler.removeCallbacksAndMessages(null);
		}
		isAll = false;
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(popularizeContainer != null){
			popularizeContainer.removeAllViews();
		}
		if(adBannerView != null){
			adBannerView.stop();
		}
		if(rlHeatContainer != null){
			rlHeatContainer.removeAllViews();
		}
		if(sp!=null)
		{
			sp.release();
		}
	}

	@Override
	public void onPause() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		if(adBannerView != null){
			adBannerView.stop(); // Banner
		}
		super.onPause();
	}

	/**
	 * 长按结束后显示累计热度并弹出提示
	 */
	public void showAnimation() {
		if (toastNum == null || toastNumD == null || getActivity() == null) {
			return;
		}
		handler.postDelayed(new Runnable() {
			public void run() {
				//置为默认
				toastNum.setVisibility(View.GONE);
				toastNumD.setVisibility(View.GONE);
				if(hotTapCount==0||isStop) {
					return;
				}
				taskTipShow = false;
				if(isAdPopViewShow){
					CommonUtils.getCommonInstance().setIfAdShow(true);
				}
				if (getActivity() instanceof ArticleActivity) {
					if(true==((ArticleActivity)getActivity()).showArticleAnimation(CommonAction.common_heat))
						taskTipShow = true;
				} else if (getActivity() instanceof PictureActivity) {
					if(true == ((PictureActivity)getActivity()).showPicAnimation(CommonAction.common_heat))
						taskTipShow = true;
				}
				CommonUtils.getCommonInstance().setIfAdShow(false);
				if(isAdPopViewShow){
					taskTipShow = false;
				}
				toastNum.setVisibility(View.GONE);
				toastNumD.setVisibility(View.VISIBLE);
				if(getActivity() != null){
					// The count is committed only when the animation ends: heat(hotTapCount) runs
					// there, followed by the toast and the reset of the press state.
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hot_num_long);
					toastNumD.setAnimation(anim);
					anim.setFillAfter(true);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							toastNumD.setVisibility(View.GONE);
							toastNum.setVisibility(View.GONE);
							heat(hotTapCount);
							if (toast != null) {
								toast.cancel();
								toast = null;
							}
							// 100 is the highest reachable count, because setHotNum stops adding
							// once hotTapCount is above 99. That count shows the third toast
							// image, whatever the toastStage is.
							if(hotTapCount==100){
								LayoutInflater inflater = getActivity().getLayoutInflater();
								View toastRoot = inflater.inflate(R.layout.toast_font, null);
								ImageView three = (ImageView) toastRoot.findViewById(R.id.toast_font_imageview_three);
								ImageView two = (ImageView) toastRoot.findViewById(R.id.toast_font_imageview_two);
								ImageView one = (ImageView) toastRoot.findViewById(R.id.toast_font_imageview);
								if(three.getVisibility()==View.GONE){
									three.setVisibility(View.VISIBLE);
								}
								if(three.getVisibility()==View.VISIBLE){
									two.setVisibility(View.GONE);
									one.setVisibility(View.GONE);
								}
								if (taskTipShow  || isAdPopViewShow) {
									taskTipShow = false;
								} else {
									toast = new Toast(getActivity());
									toast.setDuration(Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.setView(toastRoot);
									toast.show();
								}
								toastStage = 1;

							}
				            else if(toastStage==0){
								LayoutInflater inflater = getActivity().getLayoutInflater();
								View toastRoot = inflater.inflate(R.layout.toast_font, null);
								if (taskTipShow || isAdPopViewShow) {
									taskTipShow = false;
								} else {
									toast = new Toast(getActivity());
									toast.setDuration(Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.setView(toastRoot);
									toast.show();
								}
								toastStage=1;
							}else if(toastStage==1){
								LayoutInflater inflater = getActivity().getLayoutInflater();
								View toastRoot = inflater.inflate(R.layout.toast_font, null);
								ImageView three = (ImageView) toastRoot.findViewById(R.id.toast_font_imageview_three);
								ImageView two = (ImageView) toastRoot.findViewById(R.id.toast_font_imageview_two);
								ImageView one = (ImageView) toastRoot.findViewById(R.id.toast_font_imageview);
								if(two.getVisibility()==View.GONE){
									two.setVisibility(View.VISIBLE);
								}
								if(two.getVisibility()==View.VISIBLE){
									three.setVisibility(View.GONE);
									one.setVisibility(View.GONE);
								}
								if (taskTipShow || isAdPopViewShow) {
									taskTipShow = false;
								} else {
									toast = new Toast(getActivity());
									toast.setDuration(Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.setView(toastRoot);
									toast.show();
								}
							}
							isAdPopViewShow = false;
							hotTapCount = 0;
						}
					});
				}
				toastNum.setVisibility(View.GONE);
			}
		}, 30L);

	}
	/**
	 * Called on the timer thread. The increment and text updates are posted to the main thread.
	 * Font size grows from 26 for one tick to 29 for four ticks, then stays at that size.
	 */
	public void setHotNum() {
		if (hotTapCount > 99 || isStop) {
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				hotTapCount++;
				if(hotTapCount<5){
					toastNum.setTextSize(hotTapCount+25);
				}
				if(!toastNum.isShown()){
					toastNum.setVisibility(View.VISIBLE);
				}
				toastNum.setText(hotTapCount + "");
				toastNumD.setText(hotTapCount + "");
			}
		});
		// Without a heat ad, the first tick starts the sound looping (loop -1 repeats without
		// end), and a tick after pauseMusic resumes that same stream.
		if(!isAdShow) {
			if (isPlay) {
				isPlay = false;
				getMusic = sp.play(music, 1, 1, 0, -1, 1);
			}
			if (resume) {
				resume = false;
				sp.resume(getMusic);
			}
		}
	}
	/**
	 * Pauses the heat sound only if it has started, and flags the next setHotNum to resume it.
	 */
	public void pauseMusic(){
		resume = true;
		if (sp != null && getMusic != -1) {
			sp.pause(getMusic);
		}
	}
	/**
	 * Returns true if less than 8000 ms have passed since lastShowTime. lastShowTime moves forward
	 * only when the call returns false, so a run of calls stays blocked until 8 s after the last
	 * accepted one.
	 */
	private boolean isFastDoubleClick() {
		boolean ret = false;
		long time = System.currentTimeMillis();
		long timeD = time - lastShowTime;
		if (0 < timeD && timeD < 8000) {
			ret = true;
		} else {
			lastShowTime = time;
		}
		return ret;
	}

	/**
	 * Returns 0 before the heat label exists.
	 */
	public int getHeatNumber(){
		return mHeatLabel == null ? 0 : mHeatLabel.getTotalNumber();
	}

	/**
	 * Requests the article's comments with fixed paging arguments. Code 0 counts as success, and
	 * anything else, including a null result, goes to onError.
	 */
	class HttpTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Result<CommentListNewModel> doInBackground(Void... params) {
			HttpHelper helper = new HttpHelper();
			return helper.getCommentList(mArticleId, mArticleType,"0","5", 3);
		}
		
		@Override
		protected void onPostExecute(Result<CommentListNewModel> result) {
			if (result != null && result.getCode() == 0) {
				onSucceed(result);
			} else {
				onError();
			}
		}
	}

	/**
	 * Returns early if the fragment is detached. The comment count is reported to a
	 * PictureActivity host even when it is 0, and the list appears only when items were returned.
	 */
	private void onSucceed(Result<CommentListNewModel> result) {
		if(getActivity() == null)
			return;
		CommentListNewModel newModel = result.getData();
		int commentCount = 0;
		if (newModel != null) {
			commentCount = newModel.getCommentCount();
		}
		if(getActivity() != null && getActivity() instanceof PictureActivity) {
			((PictureActivity) getActivity()).setCommentCount(commentCount);
		}
		if (newModel != null && newModel.getListNewModelItems().size() > 0) {
			llCommentContainer.setVisibility(View.VISIBLE);
			newModelItems.addAll(newModel.getListNewModelItems());
			// Only a PictureActivity host creates the adapter here. The setAdapter and
			// setArticleFlag calls below use the public mCommentAdapter field as it stands.
			if(getActivity() != null && getActivity() instanceof PictureActivity) {
				pictureActivity.newModel.setListNewModelItems(newModel.getListNewModelItems());
				mCommentAdapter = new CommentAdapter(getActivity(), pictureActivity.newModel.getListNewModelItems(), null);
			}
			commentListView.setAdapter(mCommentAdapter);
			mCommentAdapter.setArticleFlag(true);
			if(!comeFrom.equals(ArticleActivity.TAG)) {
				mCommentAdapter.setFromPicture(true);
			}

			// Returning true consumes the click, so groups never expand or collapse. A picture
			// host opens its comment page instead.
			commentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
					if (getActivity() != null && getActivity() instanceof PictureActivity) {
						((PictureActivity) getActivity()).intentToComment(false);
					}
					return true;
				}
			});
		}
	}

	private void onError() {
	}

	/**
	 * 增加热度广告
	 */
	private void addSdkHeatView() {
		isAdShow = false;
		isAdPopViewShow = false;

		if(getActivity() == null){
			return;
		}
		if(isFromZQ && GetAd.instance().getmHotViewList() != null && GetAd.instance().getmHotViewList().size() > 0){
			adHotView = new AdHotView(getActivity());
			adHotView.setAdData(GetAd.instance().getmHotViewList().get(0));
			adHotView.create();

			adHotView.setListener(new OnShowPopupListener() {
				@Override
				public void onPopupShow(View view) {
					if(view != null){
						isAdPopViewShow = true;
					}
				}
			}, new OnHotAdViewListener() {

				@Override
				public void onLongClickStart() {
					// 长按事件开始
					longClickStart();
				}

				@Override
				public void onLongClickEnd() {
					// 长按事件结束
					longClickEnd();
				}

				@Override
				public void onClick() {
					// 点击事件
					longClickStart();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							longClickEnd();
						}
					}, 50);
				}
			});
		}else{
			adView = GetAd.instance().getHotView(getActivity(), tagid, new OnShowPopupListener() {

				@Override
				public void onPopupShow(View view) {
					if(view != null){
						isAdPopViewShow = true;
					}
				}
			}, new OnHotAdViewListener() {

				@Override
				public void onLongClickStart() {
					// 长按事件开始
					longClickStart();
				}

				@Override
				public void onLongClickEnd() {
					// 长按事件结束
					longClickEnd();
				}

				@Override
				public void onClick() {
					// 点击事件
					longClickStart();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							longClickEnd();
						}
					}, 50);
				}
			});
		}

		// The container stays hidden unless an ad view is added. Adding one also switches
		// mHeatButton into ad mode and sets isAdShow.
		rlHeatContainer.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		if(adHotView!=null){
			adHotView.setShareListener(new OnShareListener() {
				@Override
				public void onShare(AdData adData) {
					GetAd.instance().adShare(getActivity(), adData);
				}

				@Override
				public void onJumpApp(Context context, AdData arg1) {
				}
			});
		}else if(adView!=null){
			adView.setShareListener(new OnShareListener() {
				@Override
				public void onShare(AdData adData) {
					GetAd.instance().adShare(getActivity(), adData);
				}

				@Override
				public void onJumpApp(Context context, AdData arg1) {
				}
			});
		}

		if(adHotView!=null){
			rlHeatContainer.addView(adHotView, lp);
			rlHeatContainer.setVisibility(View.VISIBLE);
			mHeatButton.setBoolean(true);
			isAdShow = true;
		}else if(adView!=null){
			rlHeatContainer.addView(adView, lp);
			rlHeatContainer.setVisibility(View.VISIBLE);
			mHeatButton.setBoolean(true);
			isAdShow = true;
		}
	}


	/**
	 * 底部Banner广告，文章中
	 */
	private void addSdkArticleBannerView(){
		if(getActivity() == null){
			return;
		}
		popularizeContainer = (ViewGroup)mLayout.findViewById(R.id.popularize_container);
		popularizeContainer.setVisibility(View.GONE);  // 默认隐藏，有广告时再显示

		adBannerView = null;
		List<AdData> banList = null;
		if(isFromZQ && GetAd.instance().getmBannerViewList() != null){
			banList = GetAd.instance().getmBannerViewList();
		}else{
			banList = GetAd.instance().getAdDataByChannelAndTypeV2(getActivity(), tagid,"FOOT_BAN");
		}

		AdData adData = null;
		if(banList != null && banList.size() > 0 && banList.get(0) != null){
			adData = banList.get(0);
			adBannerView = AdView.getAdViewByAdViewType(getActivity(), adData.type);
			if(adBannerView != null){
				adBannerView.setAdData(adData);
				adBannerView.setShareListener(new OnShareListener() {
					@Override
					public void onShare(AdData adData) {
						GetAd.instance().adShare(getActivity(), adData);
					}
					@Override
					public void onJumpApp(Context context, AdData arg1) {
						TopicItemClickUtil.adOnClick(getActivity(), arg1, "");
					}
				});
				adBannerView.create();
			}

		}
		// 放置
		if(adBannerView!=null){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			popularizeContainer.addView(adBannerView,lp);
			popularizeContainer.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Cancels any running timer and resets both counters before scheduling a new task that runs
	 * immediately and then every 50 ms. After 100 ticks, about 5 s, the task cancels the timer
	 * itself.
	 */
	private void longClickStart() {
		VivaLog.d(TAG, "longClickStart(). current time: " + System.currentTimeMillis());
		if (mAdTimer != null) {
			mAdTimer.cancel();
			mAdTimer = null;
		}
		hotTapCount = 0;
		limit = 0;
		mAdTimer = new Timer();

		mAdTask = new TimerTask() {
			@Override
			public void run() {
				setHotNum();
				limit++;
				if (limit > 99) {
					mAdTimer.cancel();
					mAdTimer = null;
				}
			}
		};
		mAdTimer.schedule(mAdTask, 0, 50);
	}

	/**
	 * Starts showAnimation first. Ticks that land before the cancel are still posted and counted,
	 * because showAnimation reads hotTapCount only after its 30 ms delay.
	 */
	private void longClickEnd() {
		VivaLog.d(TAG, "longClickEnd(). current time: "  + System.currentTimeMillis());
		showAnimation();
		if (mAdTimer != null) {
			mAdTimer.cancel();
			mAdTimer = null;
		}
	}

	/**
	 * Both are filled from the arguments in onCreate, and newsSource becomes the source for
	 * related articles opened through forwardArticle.
	 */
	private String newsTitle;
	private String newsSource;

	private LinearLayout articleTag;
}
