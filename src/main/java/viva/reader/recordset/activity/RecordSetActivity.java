/*
 * Shows a record set as swipeable pages (cover, catalog, article pages and back cover) and drives
 * the menu bar, paywall, comments, rewards, following, collecting and editing around those pages.
 * onCreate builds the views and reads the RecordInovkeBean from the intent, then asks the
 * presenter for local or network data. That data comes back through setData, which runs
 * hasMagazinePay to choose between the full list and a shortened paid-content list before building
 * or resetting the adapter and positioning the pager. The hasPay flag decides which list getBean
 * and the page listener read, and pagerCurrentItem holds the page most actions work on. Menu bar
 * callbacks, EventBus events (payment, following, music, reading settings), a share broadcast and
 * activity results feed back into the same state, so EventBus and the receiver are registered
 * during creation and released in onDestroy.
 */
package viva.reader.recordset.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.bean.ContactsInfo;
import viva.reader.comment.activity.CommentActivity;
import viva.reader.comment.bean.CommentActivityBean;
import viva.reader.db.DAOFactory;
import viva.reader.download.util.DownloadMagazineUtil;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.CommentFragment;
import viva.reader.meta.CommentModel;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.mine.bean.EventData;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pay.activity.MagazinePayActivity;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.fragment.PayDialog;
import viva.reader.recordset.adapter.RecordSetPageAdapter;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.Article;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.recordset.bean.RecordSeMenuBean;
import viva.reader.recordset.bean.RecordSetBean;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.recordset.fragment.RecordSetEditTextPaeFragemnt;
import viva.reader.recordset.fragment.RecordSetMenuFragment;
import viva.reader.recordset.fragment.RewardDialog;
import viva.reader.recordset.presenter.RecordSetActivityPersenter;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.PicChooseUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VideoHelper;
import viva.reader.util.VivaLog;
import viva.reader.widget.AndroidBug5497Workaround;
import viva.reader.widget.ArticleCommentBarNew;
import viva.reader.widget.ArticleMenuBar;
import viva.reader.widget.ToastUtils;

/**
 * 杂志
 * **/
public class RecordSetActivity extends NewBaseFragmentActivity<RecordSetActivityPersenter> implements View.OnClickListener,PicChooseUtil.onCompressCompletedListener {

	public static final int			ARTICLE			= 1;

	public static final int			VIDEO_ARTICLE	= 4;
	/**
	 * Page type codes compared with RecordSetBean.getType(). isArticleType treats every type other
	 * than COVER, CATALOG and BACKCOVER as an article, so ARTICLE and VIDEO_ARTICLE pages both
	 * take the article branches.
	 */
	public static final int			COVER			= 101;
	// 目录
	public static final int			CATALOG			= 102;
	public static final int			BACKCOVER		= 103;

	private final String MAX_PAGENUM = "99";
	public static final String TAG = "RecordSetActivity";
	/**
	 * Fallback tag id that getTagId returns when neither the bean's tag id nor the invoke bean's
	 * blockId is set.
	 */
	public static final String	ARTICLE_TAGID		= "-404";


	
	public static int	mH5ClickId	= 0;
	/**
	 * Read once when the activity is constructed and used only to place the arrow buttons. Their
	 * top margin is 590/720 of the width, so a 1080 px wide screen gives 885 px.
	 */
	int						screenWidth		= VivaApplication.config.getWidth();
	private ViewPager					pager;
	private RecordSetPageAdapter mAdaper;
	private ImageView					ivLast;
	private ImageView					ivNext;
	private LinearLayout				container;
	private ArticleMenuBar				menuBar;
	private RecordInovkeBean			recordInovkeBean;
	private TopicItem					item;
	public int							mOldPosition	= -1;
	/**
	 * Index of the page last reported by onPageSelected. Most actions read this instead of asking
	 * the pager. It indexes data while hasPay is true and noPayData otherwise.
	 */
	public int							pagerCurrentItem = 0;
	private LinearLayout	mAniGold;
	private LinearLayout	mAniExp;
	private TextView		mGoldNum;
	private TextView		mExpNum;
	/**
	 * Uid of the author or set last followed or shown. setViewGone marks article pages with the
	 * same uid as followed, and orderFunction sends it to the follow request.
	 */
	private String			lastUid;
	// 杂志页数据集合
	private ArrayList<RecordSetBean>data;
	/**
	 * Subscription and collection state of the whole set. Both are seeded from the first bean in
	 * setData and copied onto each page's bean as pages are shown, so a change made on one page
	 * carries to the others.
	 */
	private boolean isOrder;
	private boolean isCollect;
	//记录当前位置索引，退出时用
	private int currentItemIndex;
	//当前文章id，跳转用
	private String currentArticleId;
	/**
	 * Target id of the last reward dialog. Event 10025 refreshes the page only when its message
	 * equals this id.
	 */
	private String articleOrRecordSetId;
	/**
	 * Starts true so getBean reads the full list. It becomes false only when hasMagazinePay finds
	 * an unpurchased priced set long enough to need a shortened list.
	 */
	private boolean hasPay = true;
	/**
	 * Position of the purchase placeholder page inside noPayData, computed as 2 + probationNum.
	 * Unpaid navigation is clamped to it.
	 */
	private int payPageIndex;
	/**
	 * Id of the article last saved as the reading position by setJumpValue. It is handed to the
	 * edit page.
	 */
	private String jumpArticleId;
	private ImageView editTextButton;
	/**
	 * Shortened page list shown while the set is unpurchased. It stays null while the full list is
	 * shown, which is the value hasMagazinePay returns on.
	 */
	private ArrayList<RecordSetBean> noPayData = null;
	private RecordimationReceiver mAniReceiver;
	/**
	 * True while the edit fragment is on the back stack. onBackPressed then routes through
	 * dialogBack instead of normal back handling.
	 */
	boolean isEdittextModel = false;
	RecordSetEditTextPaeFragemnt editFragment = null;

	/**
	 * One-shot flag for the gold/experience animation. It is set by showRecordsetAnimation and
	 * cleared by showAnim after a read animation plays.
	 */
	private boolean showAnim;
	/**
	 * Set by paySuccess so that the next setData jumps to page 1 and redraws the menu for that
	 * page.
	 */
	private boolean payChange;
	/**
	 * Page to return to after a refresh. It is saved when the edit page opens or an article is
	 * added.
	 */
	private int pageIndex;
	/**
	 * Comment being replied to. comStateData plays the comment animation only when this is null or
	 * a level-1 comment, then clears it.
	 */
	CommentModel comdel;
	private addArticleInterface articleInterface;

	//评论界面
	private CommentFragment fragment = null;
	/**
	 * True while the comment panel is not shown. onResume, onBackPressed, showFragment and
	 * hideFragment test and flip it.
	 */
	boolean isHide = true;
	/**
	 * Comment counts per article id. A page revisited later gets its count back from here in
	 * onPageSelected.
	 */
	HashMap<String , Integer> map = new HashMap<>();
	/**
	 * Comment count currently shown on the menu bar for currentArticleId.
	 */
	int countn = 0;
	/**
	 * 选择文章后的回调，由 onActivityResult 转发
	 */
	public interface addArticleInterface {
		void addArticle(Article article);
	}

	
	
	
	public RecordSetEditTextPaeFragemnt getRecordSetEditTextPaeFragemnt() {
		return editFragment;
	}
	
	

	@Override
	protected RecordSetActivityPersenter getPresenter() {
		// A new presenter is built around this activity, and the rest of the class reaches it
		// through mPresenter.
		return new RecordSetActivityPersenter(this);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordset);
		//页面初始化
		initView();
		//数据初始化
		initData();
		// Registered after the views and data setup so onEvent never runs before they exist. It is
		// registered even when initData stopped early on an empty id, which keeps the unregister
		// in onDestroy balanced.
		EventBus.getDefault().register(this);
	}



	private void initView() {
		pager = (ViewPager)findViewById(R.id.record_pager);
		ivLast = (ImageView)findViewById(R.id.recore_iv_last);
		ivNext = (ImageView)findViewById(R.id.recore_iv_next);
		container = (LinearLayout)findViewById(R.id.record_progress_container);
		menuBar = (ArticleMenuBar)findViewById(R.id.record_menubar);
		editTextButton = (ImageView)findViewById(R.id.record_edittext);
		editTextButton.setOnClickListener(this);
		// 设置事件
		ivLast.setOnClickListener(this);
		ivNext.setOnClickListener(this);
		container.setOnClickListener(this);
		// With a 720 px wide screen both arrows sit 590 px from the top.
		setMargins(ivLast, 0, screenWidth * 590 / 720, 0, 0);
		setMargins(ivNext, 0, screenWidth * 590 / 720, 0, 0);
		mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
		mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
		mGoldNum = (TextView) findViewById(R.id.me_layout_ani_gold_number);
		mExpNum = (TextView) findViewById(R.id.me_layout_ani_exp_number);
		
		//设置menuBar
		setMenuBar();
		// Theme background color. changeBackGround repeats this when the reading setting changes.
		findViewById(R.id.record_activity).setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
		
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				//翻页时更新当前页相关的显示
				RecordSetBean bean = null;
				// Stored first so that getBean(-1), setViewGone and the menu actions all see the
				// newly selected page.
				pagerCurrentItem = position;
				// Paid or full-list mode reads data, counts reading tasks and restores comment
				// counts. The unpaid branch only reads noPayData and redraws the page chrome.
				if (hasPay) {
					if (data != null) {
						bean = data.get(position);
						if (bean != null) {
							setViewGone(bean, position);
							// Reading progress is counted only when the selected bean is still the
							// current page, its content has finished loading, and the set is
							// not local. The countTask return value decides whether the animation
							// runs.
							if (isCurrentItem(bean, mAdaper.getContentLoaded(position) == ArticleActivity.CONTENT_STATE_FINISH) && !recordInovkeBean.islocal) {
								if (isArticleType(bean.getType())) {
									if (!CommonUtils.getCommonInstance().countTask(RecordSetActivity.this,CommonUtils.TaskType.task_read)) {
										showRecordsetAnimation(CommonUtils.CommonAction.common_read);
									}
								}
							}
						}
					}

					if (!recordInovkeBean.islocal) {
						// If an earlier showRecordsetAnimation found no article page to play on,
						// the flag is still set, and the animation plays here once an article page
						// is selected.
						showAnim(CommonUtils.CommonAction.common_read);
						if (bean != null) {
							// currentArticleId was just set by setViewGone for paid article pages,
							// so the cached count belongs to the page now shown.
							if (isArticleType(bean.getType()) && map != null && map.containsKey(currentArticleId)) {
								setCommentCount(currentArticleId, map.get(currentArticleId), false);
							}
						}
					}
				}else {
					if (noPayData != null) {
						// Here position indexes the shortened list, where the page after
						// payPageIndex is the real back cover.
						bean = noPayData.get(position);
						if (bean != null) {
							setViewGone(bean, position);
						}
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

		//阅读分享动画接收器
		IntentFilter filter = new IntentFilter("share_ani_action");
		// Unregistered in onDestroy. The "share_ani_action" broadcast triggers the share version
		// of the reward animation.
		mAniReceiver = new RecordimationReceiver();
		registerReceiver(mAniReceiver,filter);

	}

	/**
	 * 当前的view能够被显示
	 * @param bean
	 * @param isContentLoaded
	 * @return
	 */
	public boolean isCurrentItem(RecordSetBean bean,boolean isContentLoaded) {
		// Matches the bean by list position (indexOf uses equals and returns the first match), so
		// a bean that is no longer on screen does not count as read.
		return bean != null 
				&& pager != null
				&& data != null
				&& pagerCurrentItem == data.indexOf(bean)
				&& isContentLoaded;
	}

	/**
	 * 显示动画
	 * @param action
	 */
	public void showRecordsetAnimation(CommonUtils.CommonAction action) {
		// The flag is set before showAnim so the animation can also play later from onPageSelected
		// if the current page is not an article yet.
		showAnim = true;
		showAnim(action);
	}

	/**
	 * Plays only when the flag is set and the current page is an article. A read action clears the
	 * flag so it plays once. A share leaves it set.
	 */
	private void showAnim(CommonUtils.CommonAction action) {
		if (pager != null) {
			RecordSetBean bean = getBean(-1);
			if (showAnim && bean != null && isArticleType(bean.getType())) {
				mGoldNum.setText("+1");
				mExpNum.setText("+1");
				CommonUtils.getCommonInstance().aniCommonAction(this, action, mAniGold, mAniExp);
				if (action != CommonUtils.CommonAction.common_share) {
					showAnim = false ;
				}
			}
		}
	}

	public void setHot() {
		if (mAdaper != null && pager != null) {
			mAdaper.setHot(pagerCurrentItem);
		}
	}

	/**
	 * Reloads the current page, hides the keyboard, drops cached page fragments and refetches in
	 * refresh mode. It also leaves edit mode, so the edit fragment reference is released.
	 */
	public void reload() {
		if (mAdaper != null && pager != null) {
			mAdaper.reloadPage(pagerCurrentItem);
			AndroidUtil.hideSoftInput(this, pager);

			mAdaper.removeCacheFragemnt();
		}

		getData(true);
		isEdittextModel = false;
		editFragment = null;
	}
	/**
	 * Same refetch as reload, but it keeps cached fragments and the edit state.
	 */
	public void refresh() {
		if (mAdaper != null && pager != null) {
			mAdaper.reloadPage(pagerCurrentItem);
		}
		getData(true);
	}

	/**
	 * 如果翻页追更，直接设置当前页
	 * @param currentItem
	 */
	public void loadCurrentItem(int currentItem,boolean isTrace) {
		// isTrace jumps to the last page. Otherwise, when unpaid, the target is clamped to the pay
		// page: with payPageIndex 4, a request for 3 goes to 3 and a request for 6 goes to 4.
		if (pager != null && mAdaper != null) {
			if(isTrace){
				pager.setCurrentItem(mAdaper.getCount() - 1,false);
			}else {
				if (hasPay) {
					pager.setCurrentItem(currentItem,false);
				}else {
					//需过滤收费杂志
					if (payPageIndex > currentItem) {
						pager.setCurrentItem(currentItem,false);
					}else {
						pager.setCurrentItem(payPageIndex,false);
					}
				}
			}
		}
	}

	/**
	 * 设置一些页面显示隐藏问题
	 * @param bean
	 */
	private void setViewGone(RecordSetBean bean , int checkNumber) {
		// Redraws the chrome for the selected page. Cover, catalog and back cover hide the arrows
		// and label the menu "目录". A paid article page shows the arrows, sets currentArticleId and
		// shows "position+1/count", so index 4 of 10 pages reads "5/10". The purchase placeholder
		// hides the arrows and bottom bar. Local sets stop before any subscription state is
		// touched.
		if (bean == null) {
			return;
		}
		int beanType = bean.getType();
		menuBar.setMenuViewGone(beanType , recordInovkeBean.type , bean.isDownloadable() , recordInovkeBean.islocal,bean.hasPay);
		switch (beanType) {
			case COVER:
			case CATALOG:
			case BACKCOVER:
				setShowHide(bean);
				menuBar.setmMenuMagMenuText("目录");
				break;

			default:
				if(bean.hasPay) {
					ivLast.setVisibility(View.VISIBLE);
					ivNext.setVisibility(View.VISIBLE);
					editTextButton.setVisibility(View.GONE);
					currentArticleId = bean.getId();
					menuBar.setmMenuMagMenuText((checkNumber + 1) + "/" + mAdaper.getCount());
					if (recordInovkeBean.islocal) {
						return;
					}
					// The 50 dp bottom margin keeps the pager clear of the bottom bar. It is set
					// only when the bar was hidden, which pairs with the zero margin set for the
					// placeholder page.
					if (menuBar.getmMenuBottomBarVisible() != View.VISIBLE) {
						menuBar.setmMenuBottomBarVisible(View.VISIBLE);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)pager.getLayoutParams();
						lp.bottomMargin = AndroidUtil.dip2px(this, 50f);
					}

				}else {
					ivLast.setVisibility(View.GONE);
					ivNext.setVisibility(View.GONE);
					menuBar.setmMenuBottomBarVisible(View.GONE);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)pager.getLayoutParams();
					lp.bottomMargin = 0;
				}
				break;
		}
		if (recordInovkeBean.islocal) {
			return;
		}

		// Copies the set-level subscription state onto the page's bean before the menu reads it
		// back.
		bean.setSubscribed(isOrder);
		//更新当前界面menu收藏标识
		isCollectOrOrder(beanType, bean.isSubscribed(), bean.isCollected());
		//遍历,相同的文章都是关注的状态
		if (!StringUtil.isEmpty(lastUid) && lastUid.equals(bean.getUid()) && isArticleType(beanType)) {
			bean.setSubscribed(1);
			mAdaper.loadAPPtoH5_followAll(checkNumber);
		}
	}

	/**
	 * Runs for cover, catalog and back cover. Progress is saved from currentItemIndex, and
	 * setJumpValue ignores indexes at or below 0 and non-article pages. The edit button appears
	 * only for the creator of a type-20 set.
	 */
	private void setShowHide(RecordSetBean bean) {
		//保存阅读进度
		if (currentItemIndex != -1) {
			setJumpValue(currentItemIndex);
		}
		if ( recordInovkeBean.isCreat && recordInovkeBean.type == 20) {
			editTextButton.setVisibility(View.VISIBLE);
		}
		ivLast.setVisibility(View.GONE);
		ivNext.setVisibility(View.GONE);

		if (recordInovkeBean.islocal) {
			return;
		}

		bean.setCollected(isCollect);
		if (menuBar.getmMenuBottomBarVisible() != View.VISIBLE) {
			menuBar.setmMenuBottomBarVisible(View.VISIBLE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)pager.getLayoutParams();
			lp.bottomMargin = AndroidUtil.dip2px(this, 50f);
		}	
	}

	/**
	 * Stores the new state and posts PERSONAL_OREDER_ACTION. This activity is itself subscribed,
	 * so its onEvent also updates the menu for matching pages.
	 */
	public void setOrder(boolean isOrder, String uid) {
		this.isOrder = isOrder;
		EventData eventData = new EventData(AndroidUtil.parseInt(uid), isOrder);
		EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.PERSONAL_OREDER_ACTION, eventData));
		lastUid = uid;
	}

	//切换订阅或收藏
	private void isCollectOrOrder(int type , boolean isSubscribed , boolean isCollected) {
		boolean isArticle = isArticleType(type);
		if (!isArticle) {
			menuBar.setmMenuMagOrderStatus(isSubscribed);
		}
		menuBar.setCollected(isCollected,isArticle);
	}

	/**
	 * Margins are applied only to RelativeLayout or LinearLayout params. Any other params are set
	 * back unchanged. Calling setLayoutParams makes the change take effect.
	 */
	private void setMargins (View v, int l, int t, int r, int b) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if (params instanceof RelativeLayout.LayoutParams ) {
			((RelativeLayout.LayoutParams) params).setMargins(l,t,r,b);
		}else if (params instanceof LinearLayout.LayoutParams ) {
			((LinearLayout.LayoutParams) params).setMargins(l,t,r,b);
		}
		v.setLayoutParams(params);
	}
	
	
	
	//处理menuBarClick事件
	private void setMenuBar() {
		menuBar.setMenuBgColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
		menuBar.setCustomerClick(new ArticleMenuBar.CustomerClick() {
			@Override
			public void back() {
				// canBack may move to the catalog instead of closing, so a first back from an
				// inner article page returns to page 1.
				if (!canBack(true)) {
					return ;
				}
				RecordSetActivity.this.finish();
			}

			@Override
			public void share() {
				shareAction(false, -1);
			}

			@Override
			public void shang() {
				shangAction();
			}

			@Override
			public void collect() {
				collectAction();
			}

			@Override
			public void commentCount() {
				commentCountAction();
			}

			@Override
			public void order() {
				orderAction();
			}

			@Override
			public void menu() {
				openMenuAction();
			}

			@Override
			public void comment() {
				commentAction();
			}

			@Override
			public void download() {
				downloadAction();
			}

			@Override
			public void local_check() {
				localCheckAction();
			}

			@Override
			public void addArticleToAlbum() {

			}

			@Override
			public void editArticle() {

			}

			@Override
			public void deleteArticle() {

			}

		});

		// Starts in the not-collected, article-style state until setData reads the real state from
		// the first bean.
		menuBar.setCollected(false, true);
	}
	
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing bean is replaced by an empty one so later field reads do not fail. An
			// empty id then shows the error view and stops loading.
			recordInovkeBean = (RecordInovkeBean) intent.getSerializableExtra("bean");
		}

		if (recordInovkeBean == null) {
			recordInovkeBean = new RecordInovkeBean();
		}

		item = recordInovkeBean.item;
		if (StringUtil.isEmpty(recordInovkeBean.id)) {
			onErrorM();
			return;
		}
		//进入，获取数据之前，寻找到该杂志的进度
		currentItemIndex = SharedPreferencesUtil.getBookmark(this,VivaApplication.getUser(this).getUid(),recordInovkeBean.id);
		if ( !recordInovkeBean.isCreat) {
			editTextButton.setVisibility(View.GONE);
		}

		//设置MenuBar
		menuBar.setRecordSetMenuStatus(recordInovkeBean.type , recordInovkeBean.islocal);
		//处理网络或本地杂志

		if (recordInovkeBean.islocal) {
			// Local sets are read from the magazine directory instead of the network.
			mPresenter.getLocalData(recordInovkeBean.id , FileUtil.instance().getVmagDir().getPath());
		}else {

			getData(false);
		}
	}
	
	
	
	
	
	
	/**
	 * 返回当前文章id
	 * **/
	public String getArticleId() {
		if (recordInovkeBean != null) {
			return recordInovkeBean.articleId;
		}
		return "";
	}
	
	
	/**
	 * 返回当前网络杂志的type
	 * **/
	public int getType(){
		if (recordInovkeBean != null) {
			return recordInovkeBean.type;
		}
          // Same type code that setShowHide and rewardAuthor test for.
          return 20;
	} 
	
	/**
	 * getRecordSeMenu
	 * 
	 */
	public ArrayList<RecordSeMenuBean> getRecordSeMenuBeans(){
		return mPresenter.getRecordSeMenuBeans();
	}
	
	
	private void getData(boolean isRefresh) {
		//判断数据连接状态，如果无网络就直接显示无网络界面
		boolean isConnect = NetworkUtil.isNetConnected(this);
		// Without a connection, the error view with its retry button is shown instead of
		// requesting data.
		if (!isConnect) {
			ToastUtils.instance().showTextToast(this, R.string.network_not_available);
			onErrorM();
			return ;
		}
		
		//id 可能带有页码，格式为 id:页码
		int [] checkNumber = {0};
		// On first load the id may carry a page as "id:page". For "123:5" the id becomes "123" and
		// the page 5, and a non-numeric page leaves 0. The id is rewritten, so later refreshes
		// send only "123".
		if (!isRefresh && recordInovkeBean.id.contains(":")) {
			String [] str = recordInovkeBean.id.split(":");
			if (str != null && str.length > 1) {
				recordInovkeBean.id = str[0];
				try {
					checkNumber[0] = Integer.parseInt(str[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Request key is id and type joined by an underscore, such as "123_20". The page sits in a
		// one-element array that setData receives back.
		mPresenter.getData(isRefresh, recordInovkeBean.id + "_" + recordInovkeBean.type , checkNumber);
	}
	
	/**
	 * 获取数据成功后设置数据，设置适配器
	 * @param data2
	 * @param isRefresh
	 * @param checkNumber
	 */
	public void setData(ArrayList<RecordSetBean> data2 , boolean isRefresh,int[] checkNumber) {
		this.data = data2;
		// An empty list shows the error view.
		if (data != null && data.size() <= 0) {
			onErrorM();
			return ;
		}
		
		// Local sets skip the pay check, the set-state seeding and the page positioning.
		if (recordInovkeBean.islocal) {
			container.setVisibility(View.GONE);
			setDataAdapter(data);
			return ;
		}
		
		RecordSetBean bean = getBean(0);

		if (bean != null) {
			if (isRefresh) {
				// Posts the set's id, title, image and page count joined by "___". The count is
				// the list size minus three, floored at 0, so 10 beans give 7 and 2 beans give 0.
				int count_num = data.size() - 3;
				EventBus.getDefault().post(new VivaApplicationEvent<String>(VivaEventID.EDIT_RECORDSET_SUCCESS,"SUCCESS" ,recordInovkeBean.id + "___" + bean.getTitle() + "___" + bean.getImg() + "___" +  (count_num <= 0 ? 0 : count_num)));
			}
			isCollect = bean.isCollected();
			isOrder = bean.isSubscribed();
			isCollectOrOrder(bean.getType(), isOrder, isCollect);
			menuBar.setCreateduid(bean.getUid());
		}
		// A true result means the full list is used. On false, hasMagazinePay has already
		// installed the shortened list and positioned the pager.
		if (hasMagazinePay(isRefresh, checkNumber)) {
			setDataAdapter(data);
			loadCurrentData(hasPay,isRefresh , checkNumber);
			if (isRefresh) {
				pager.setCurrentItem(pageIndex,false);
			}
			// After a payment the pager moves to page 1, provided the list has at least two
			// entries.
			if (payChange && data.size() >= 2) {
				pager.setCurrentItem(1, false);
			}
			
			if (payChange) {
				bean = getBean(pagerCurrentItem);
				// Called directly because setCurrentItem to the page already shown does not fire
				// onPageSelected, and the menu must reflect the new paid state.
				setViewGone(bean, pagerCurrentItem);
				payChange = false;
			}
		}
		container.setVisibility(View.GONE);
		//从支付入口进入时直接跳到付费页
		if (recordInovkeBean.isInPayPage) {
			if (pager != null) {
				pager.setCurrentItem(payPageIndex , false);
				ToastUtils.instance().showTextToast(R.string.purchase_magazine_download_str);
				recordInovkeBean.isInPayPage =false;
			}
		}
	}

	//当是用户从分享的链接中判断进入哪页
	private void loadCurrentData(boolean isPay ,boolean isRefresh, int[] checkNumber) {
		// Applies only on first load, when opened from a cover or back-cover topic item or from
		// H5. A page number is honoured. When unpaid, a page past payPageIndex falls back to 0
		// (payPageIndex 4, page 6 → 0).
		if (((item != null && (item.getAction() == COVER || item.getAction() == BACKCOVER)) || recordInovkeBean.fromH5) && !isRefresh) {
			if (checkNumber[0] != 0) {
				if (isPay) {
					pager.setCurrentItem(checkNumber[0],false);
				}else {
					pager.setCurrentItem(checkNumber[0] > payPageIndex ? 0 : checkNumber[0],false);
				}
			} else if (!recordInovkeBean.fromH5) {
				// With no page number and not from H5, the topic item is dispatched again with
				// docs 0 and this activity closes.
				if (item != null) {
					item.setDocs(0);
					TopicItemClickUtil.onFocusClick(item, this, -1,false , recordInovkeBean.blockId);
					finish();
				}
				return;
			}
		}
	}

	/**
	 * 判断该杂志是否收费,收费后该如何显示
	 * @param isRefresh
	 * @param checkNumber
	 * @return
	 */
	private boolean hasMagazinePay(boolean isRefresh,int[] checkNumber) {
		// Only a first load changes the pay state. A refresh leaves hasPay and noPayData as they
		// were and just reports them. Bean 0 holds the purchase flag and prices.
		RecordSetBean bean;
		bean = data.get(0);
		menuBar.setmMenuMagDownloadVisible(bean != null && bean.isDownloadable());
		if (bean != null && !isRefresh) {
			//没购买过的杂志
			if (bean.getIsPurchased() == 0) {
				// A set counts as priced when the price field for its currency is positive: type 2
				// uses priceVZ, 1 uses priceRMB and 3 uses price.
				if (((bean.getCurrencyType() == 2) && bean.getPriceVZ() > 0) || 
						((bean.getCurrencyType() == 1) && bean.getPriceRMB() > 0) ||
						((bean.getCurrencyType() == 3) && bean.getPrice() > 0)) {
					int docCount = data.size();
					// With 12 beans and probationNum 3, payPageIndex is 5 and endPageIndex 11.
					// noPayData then holds beans 0–4, a placeholder at index 5 and bean 11, seven
					// entries in all.
					payPageIndex = 2 + bean.probationNum;
					int endPageIndex = docCount - 1;
					if (endPageIndex > payPageIndex) {
						noPayData = new ArrayList<RecordSetBean>();
						for (int i = 0 ; i < payPageIndex ; i++) {
							noPayData.add(data.get(i));
						}
						RecordSetBean bean2 = new RecordSetBean();
						bean2.setPrice(bean.getPrice());
						bean2.setPriceRMB(bean.getPriceRMB());
						bean2.setPriceVZ(bean.getPriceVZ());
						bean2.hasPay = false;
						noPayData.add(bean2);
						noPayData.add(data.get(endPageIndex));
						setDataAdapter(noPayData);
						hasPay = false;
						loadCurrentData(hasPay, false, checkNumber);
					}else if (endPageIndex == payPageIndex) {
						noPayData = new ArrayList<RecordSetBean>();
						noPayData.addAll(data);
						setDataAdapter(noPayData);
						hasPay = false;
						loadCurrentData(hasPay, false, checkNumber);
					}
				}else {
					hasPay = true;
					if (noPayData != null) {
						noPayData.clear();
						noPayData = null;
					}
				}
			}else {
				hasPay = true;
				if (noPayData != null) {
					noPayData.clear();
					noPayData = null;
				}
			}
		}
		// True means the full list should be shown.
		return noPayData == null;
	}





	/**
	 * 设置数据，都由回调来实现这个方法
	 * **/
	private void setDataAdapter(ArrayList<RecordSetBean> recordBean) {
		
		// The error view appears only when there is neither a list nor an existing adapter. The
		// first list creates the adapter, and later ones replace its data.
		if (recordBean == null && mAdaper == null) {
			onErrorM();
			return ;
		}
		if (mAdaper == null) {
			mAdaper = new RecordSetPageAdapter(getSupportFragmentManager(), recordBean, recordInovkeBean.id , recordInovkeBean.isCreat , this);
			pager.setAdapter(mAdaper);
		} else {
			mAdaper.resetData(recordBean);
			mAdaper.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Replaces the container content with the network error layout, whose image and text route to
	 * the retry branch of onClick. The top padding is density × 43.3 plus a header dimension, so
	 * density 3 gives 129 px plus that dimension.
	 */
	public void onErrorM(){
		if (isFinishing()) {
			return;
		}
		container.removeAllViews();
		if (!container.isShown()) {
			container.setVisibility(View.VISIBLE);
		}
		final View netErrView = this.getLayoutInflater().inflate(R.layout.net_connection_failed, this.container,false);
		ImageView mErrImage = (ImageView) netErrView.findViewById(R.id.discover_net_error_image);
		TextView mErrText = (TextView) netErrView.findViewById(R.id.discover_net_error_flush_text);
		
		mErrImage.setOnClickListener(this);
		mErrText.setOnClickListener(this);
		container.setBackgroundColor(getResources().getColor(R.color.color_white));
		container.addView(netErrView);
		container.setPadding(0, (int)((VivaApplication.config.getDensity() * 43.3)) + (int)getResources().getDimension(R.dimen.new_me_layout_new_header_experience), 0, 0);
	}
	
	
	/**
	 * 退出该杂志判断能否退出,例如目录中的articles
	 * @return
	 */
	private boolean canBack(boolean isPageFinished){
		// Returns false, keeping the activity open, when the current page is past index 1 and is
		// not the catalog or cover. On back, it jumps to page 1 and saves the position. For the
		// menu (isPageFinished false), it saves the position unless on the back cover. For
		// example, back from article page 6 goes to page 1 with 6 saved, and a second back
		// finishes.
		if (data !=null && pager != null) {
			RecordSetBean bean = getBean(pagerCurrentItem);
			int currentCheckIndex = pagerCurrentItem ;
			if (bean != null) {
				if (currentCheckIndex > 1) {
					int beanType = bean.getType();
					if (beanType != CATALOG  && beanType != COVER) {
						if (isPageFinished) {
							pager.setCurrentItem(1 , false);
							setJumpValue(currentCheckIndex);
							currentItemIndex = currentCheckIndex;
						}else  if (beanType != BACKCOVER){
							setJumpValue(currentCheckIndex);
							currentItemIndex = currentCheckIndex;
						}
						return false;
					}
				}
			}
		}
		return true;

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//非全屏且评论框隐藏时显示底部菜单
		if (!VideoHelper.isDetailPageFullScreen && isHide) {
			RecordSetBean bean = getBean(pagerCurrentItem);
			if (bean != null && bean.hasPay) {
				menuBar.setmMenuBottomBarVisible(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.recore_iv_last:
				// Arrows step one page with animation. onPageSelected then updates the chrome.
				pager.setCurrentItem(pagerCurrentItem - 1, true);
				break;
			case R.id.recore_iv_next:
				pager.setCurrentItem(pagerCurrentItem + 1, true);
				break;
			case R.id.record_edittext:
				if (mAdaper == null) {
					return;
				}
				// Editing waits until the current page's content has finished loading.
				if (!ArticleActivity.isContentLoaded(this, mAdaper.getContentLoaded(pagerCurrentItem))) {
					return ;
				}
				showEditTextPage();
				break;
			case R.id.discover_net_error_image:
			case R.id.discover_net_error_flush_text:
				// The retry only refetches network sets with an id. The error layout is swapped
				// for a loading layout, and the container's padding is reset.
				if (recordInovkeBean.islocal) {
					return;
				}
				if (StringUtil.isEmpty(recordInovkeBean.id)) {
					return ;
				}

				//判断网络状态
				boolean isConnect = NetworkUtil.isNetConnected(this);
				if (!isConnect) {
					ToastUtils.instance().showTextToast(R.string.network_not_available);
					return ;
				}
				getData(false);
				if (container != null) {
					container.removeAllViews();
					final View mLoadingView = this.getLayoutInflater().inflate(R.layout.loading_layout, container , false);
					container.addView(mLoadingView);
					container.setPadding(0, 0, 0, 0);
					container.setVisibility(View.VISIBLE);
				}
				break;
		}
		
	}
	
	/**
	 * Toggles following on a background task. It sends 0 when currently following and 1 otherwise.
	 * The result is handled on the UI thread, where code 0 flips isOrder and broadcasts it, and
	 * codes -9205 and -9206 show their own toasts.
	 */
	private void orderFunction() {
		boolean isConnect = NetworkUtil.isNetConnected(this);
		if (!isConnect) {
			ToastUtils.instance().showTextToast(R.string.network_not_available);
			return ;
		}
		RecordSetBean bean = getBean(-1);
		if (bean != null) {
			try {
				lastUid = bean.getUid();
				AppUtil.startUnImportTask(new Runnable() {

					@Override
					public void run() {
						final int magid = Integer.parseInt(lastUid);
						final Result result = new HttpHelper().follow(isOrder ? 0 : 1, magid);
						if (result != null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									int code = result.getCode();
									if (code == 0) {
										if (isOrder) {
											isOrder = false;
											menuBar.setmMenuMagOrderStatus(false);
										}else {
											isOrder = true;
											menuBar.setmMenuMagOrderStatus(true);
										}
										EventData eventData = new EventData(magid, isOrder);
										EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.PERSONAL_OREDER_ACTION, eventData));
									} else if(code == -9205){
										ToastUtils.instance().showTextToast(R.string.vcomm_follow_ok);
									}else if(code == -9206){
										ToastUtils.instance().showTextToast(R.string.vcomm_follow_cancel);
									}else {
										ToastUtils.instance().showTextToast(RecordSetActivity.this,R.string.sub_fail);
									}
								}
							});
						}
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	
	
	/**
	 * 显示编辑页面
	 */
	public void showEditTextPage() {

		// Only paid sets can be edited. The edit fragment goes on the back stack with state loss
		// allowed, and the page is saved so a later reload can return to it.
		if (data != null && hasPay) {
			RecordSetBean bean = data.get(pagerCurrentItem);
			if (bean != null) {

				editFragment = RecordSetEditTextPaeFragemnt.invoke(recordInovkeBean.id ,bean.getEditurl() , bean.getType(),jumpArticleId);
				getSupportFragmentManager().beginTransaction().add(R.id.record_edittext_page, editFragment).addToBackStack(null).commitAllowingStateLoss();
				isEdittextModel = true;
				pageIndex = pagerCurrentItem;
			}
		}		
	}
	
	
	
	public void isloadEditFontNumber(boolean isload){
		if (editFragment!= null) {
			editFragment.isloadEditFontNumber(isload);
		}
	}
	
	
	

	/**
	 * 通知编辑页加载添加文章的 js
	 */
	public void loadAddArticleJs() {
		if (editFragment != null) {
			editFragment.loadAddArticleJs();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Listeners are dropped when finishing so the views no longer call back into this
		// activity, and the comment bar's draft text is cleared.
		editTextButton.setOnClickListener(null);
		container.setOnClickListener(null);
		ivLast.setOnClickListener(null);
		ivNext.setOnClickListener(null);
		ArticleCommentBarNew.clearText(this);
	}
	
	@Override
	public void onBackPressed() {
		// Handled in order: leave video full screen, then leave edit mode through the presenter's
		// dialog, then the fragment back stack and comment panel, and finally canBack, which may
		// move to the catalog instead of closing.
		if(VideoHelper.isDetailPageFullScreen){
			//当前为全屏则退出全屏
			mAdaper.zoomIn(pagerCurrentItem);
			return;
		}
		if (isEdittextModel) {
			dialogBack(0);
			isEdittextModel = false;
			editFragment = null;
			return ;
		}else {
			//判断是否为评论页
			if (!AppUtil.back(getSupportFragmentManager())) {
				// When AppUtil.back returns false, an open comment panel is closed and back stops
				// here.
				if (fragment != null && !isHide) {
					showOrHideMenuBar();
					isHide = true;
					fragment.HideInputManager();
				}
				return ;
			}
			fragment = null;
			//当回退不可用时
			if (!canBack(true)) {
				return ;
			}
			super.onBackPressed();
		}
	}
	
	
	@Override
	protected void onDestroy() {

		// Listeners and caches are released here. The broadcast receiver registered in initView is
		// unregistered last.
		if (data != null) {
			data.clear();
		}
		if (mAdaper != null) {
			mAdaper.clearCache();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		AndroidBug5497Workaround.ins(this).clearListener();
		if (container != null) {
			container.removeAllViews();
		}
		
		if (map != null) {
			map.clear();
		}
		if (menuBar != null) {
			menuBar.setCustomerClick(null);
		}
		fragment = null;

		unregisterReceiver(mAniReceiver);
	}

	public void showOrHideMenuBar() {
		if (menuBar != null) {
			menuBar.setmMenuBottomBarVisible();
		}
	}

	/**
	 * The comment fragment is created once, bound to the current article. Later openings reuse it
	 * through showFragment with new arguments.
	 */
	public void initCommentFragment(CommentModel model) {
		if (fragment == null) {
			fragment = CommentFragment.newInstance(currentArticleId,model);
			fragment.showFragment(R.id.record_comment,getSupportFragmentManager());
		}else {
			showFragment(model);
		}
		isHide = false;
	}


	/**
	 * Only acts when the panel is hidden. It replaces the arguments with the current article id
	 * and reply model before showing it again.
	 */
	private void showFragment(CommentModel model) {
		if (fragment != null && isHide) {
			isHide = false;
			Bundle bundle = new Bundle();
			bundle.putString("articleId", currentArticleId);
			bundle.putSerializable("model", model);
			fragment.setArguments(bundle);
			fragment.showFragment(R.id.record_comment,getSupportFragmentManager());
		}
	}

	/**
	 * Closes the panel only when it is showing, then hides the keyboard and pops the back stack.
	 */
	public void hideFragment() {
		if (fragment != null && !isHide) {
			isHide = true;
			fragment.HideInputManager();
			fragment.removeView();
			AppUtil.back(getSupportFragmentManager());
		}
	}

	/**
	 * Keeps the reply target and opens the panel, creating it if needed. The menu bar is toggled
	 * in either case.
	 */
	public void setCommentMsg(CommentModel comdel) {
		if (fragment != null && comdel != null) {
			this.comdel = comdel;
			showFragment(this.comdel);
		}else if (comdel != null){
			initCommentFragment(comdel);
			this.comdel = comdel;
		}
		showOrHideMenuBar();
	}

	public void clickCommit(String comment , int commentlVl) {
		// Comments are sent only while the panel exists and the set is paid. The current page's
		// bean and the reply target go along.
		if (fragment != null && hasPay) {
			mPresenter.clickCommit(this, comment , fragment.getAtContactsList() , getBean(pagerCurrentItem) , comdel ,commentlVl);
		}
	}

	/**
	 * Runs after a comment is sent. It closes the panel, clears the draft and the given contacts
	 * list, plays the animation for top-level comments, and resets the panel to level 1.
	 */
	public void comStateData(List<ContactsInfo> contactsList) {
		hideFragment();
		showOrHideMenuBar();
		ArticleCommentBarNew.clearText(this);
		if (contactsList != null) {
			contactsList.clear();
		}
		if (comdel == null || comdel.lvl  == 1) {
			CommonUtils.getCommonInstance().aniCommonAction(this, CommonUtils.CommonAction.common_comment, mAniGold, mAniExp);
		}
		comdel = null;
		if (fragment != null) {
			fragment.setCommentLvl(1);
		}
	}

	public void loadAppToH5(String articleId , String status , String commentCount) {
		if (mAdaper != null) {
			mAdaper.loadAppToH5(articleId, status, commentCount, comdel, pagerCurrentItem);
			// A successful comment adds to the current count instead of replacing it.
			setCommentCount(currentArticleId, 1, true);
		}
	}

	/**
	 * Needs a connection and loaded page content. Article pages share the page's own URL. Cover,
	 * catalog and back cover share the set's description and title from bean 0, with its image or,
	 * if none, the page URL.
	 */
	public void shareAction(boolean isVedio , int sharePosition){
		//判断网络状态
		boolean isConnect = NetworkUtil.isNetConnected(this);
		if (!isConnect) {
			ToastUtils.instance().showTextToast(R.string.network_not_available);
			return ;
		}
		if (mAdaper == null) {
			return ;
		}
		if (!ArticleActivity.isContentLoaded(this, mAdaper.getContentLoaded(pagerCurrentItem))) {
			return ;
		}
		RecordSetBean bean = getBean(-1);
		if (bean != null) {
			if (isArticleType(bean.getType())){
			 mPresenter.shareArticle(isVedio,sharePosition,bean, null, mAdaper.getShareUrl(pagerCurrentItem),null, this);
			} else {
				RecordSetBean bean2 = getBean(0);
				if (bean2 != null) {
					mPresenter.shareArticle(isVedio,sharePosition,bean2, bean2.getDesc(), StringUtil.isEmpty(bean2.getImg()) ? mAdaper.getShareUrl(pagerCurrentItem) : bean2.getImg(), bean2.getTitle() , this);
				}
			}
		} else {
			ToastUtils.instance().showTextToast(this,R.string.share_fail);
		}
	}
	public void downloadAction(){
		//判断网络状态
		boolean isConnect = NetworkUtil.isNetConnected(this);
		if (!isConnect) {
			ToastUtils.instance().showTextToast(R.string.network_not_available);
			return ;
		}
		if (mAdaper == null) {
			return ;
		}
		if (!ArticleActivity.isContentLoaded(this, mAdaper.getContentLoaded(pagerCurrentItem))) {
			return ;
		}
		if (!LoginUtil.isLogin(this)) {
			UserLoginActivityNew.invoke(this);
			return ;
		}
		// An unpaid set cannot be downloaded, so the pager moves to the pay page with a hint.
		if (hasPay) {
			DownloadMagazineUtil.downloadMag(this,recordInovkeBean.id,recordInovkeBean.type);
		}else {
			if (pager != null) {
				pager.setCurrentItem(payPageIndex , false);
				ToastUtils.instance().showTextToast(R.string.purchase_magazine_download_str);
			}
		}
	}

	public void orderAction(){
		if (LoginUtil.isLogin(this)) {
			orderFunction();
		} else {
			UserLoginActivityNew.invoke(this);
		}
	}
	/**
	 * Article pages need loaded content and an adapter flag allowing rewards. Other pages reward
	 * the set itself under the set's type.
	 */
	public void shangAction() {
		RecordSetBean bean = getBean(-1);
		if (bean != null) {
			if (isArticleType(bean.getType())) {
				if (!ArticleActivity.isContentLoaded(this, mAdaper.getContentLoaded(pagerCurrentItem))) {
					return ;
				}
				if (mAdaper.isReceiveReward(pagerCurrentItem)) {
					rewardAuthor(bean.getId() ,String.valueOf(bean.getType()), AndroidUtil.parseLong(bean.getUid()));
				}else {
					ToastUtils.instance().showTextToast(getResources().getString(R.string.article_menubar_shang));
				}
			}else {
				rewardAuthor(bean.getId() ,String.valueOf(recordInovkeBean.type), AndroidUtil.parseLong(bean.getUid()));
			}
		}
	}

	public void commentAction() {
		// The keyboard-resize listener is cleared before the comment panel opens.
		AndroidBug5497Workaround.ins(this).clearListener();
		//判断网络状态
		boolean isConnect = NetworkUtil.isNetConnected(this);
		if (!isConnect) {
			ToastUtils.instance().showTextToast(R.string.network_not_available);
			return ;
		}
		if (mAdaper == null) {
			return ;
		}
		if (!ArticleActivity.isContentLoaded(this, mAdaper.getContentLoaded(pagerCurrentItem))) {
			return ;
		}
		if (!LoginUtil.isLogin(this)) {
			LoginUtil.loginMethod(this);
		}else {
			initCommentFragment(null);
			showOrHideMenuBar();
		}
	}
	public void localCheckAction(){
		boolean connect = NetworkUtil.isNetConnected(this);
		if (!connect) {
			ToastUtils.instance().showTextToast(R.string.network_not_available);
			return;
		}
		// Opens this activity again for the same set id, with type 2 and false passed to the
		// invoke bean.
		RecordSetActivity.invoke(this, new RecordInovkeBean(recordInovkeBean.id , 2,false));
	}

	public void openMenuAction(){
		//判断回退是否可行
		canBack(false);
		// The menu fragment receives the saved position, the current page, and whether the current
		// page is the last one.
		AppUtil.addFrament(R.id.record_set_menu, getSupportFragmentManager(),
				RecordSetMenuFragment.invoke(currentItemIndex , pagerCurrentItem ,  pagerCurrentItem == (mAdaper.getCount() - 1)) , true);
	}

	public void commentCountAction() {
		RecordSetBean bean = getBean(-1);


		if (bean != null) {
			// Magazine-type beans open the full comment screen. Others ask the page's web content
			// to jump to its comment area.
			if (bean.getMagazineType()) {
				CommentActivity.invoke(this, new CommentActivityBean(currentArticleId, ARTICLE, getCurrentArticleType(), bean.getAuthor(),
						AndroidUtil.parseInt(getTagId(bean.getTagid())), bean.getTitle()));
			}else {
				if (mAdaper == null) {
					return ;
				}
				if (!ArticleActivity.isContentLoaded(this, mAdaper.getContentLoaded(pagerCurrentItem))) {
					return ;
				}
				mAdaper.loadJparea(pagerCurrentItem);
			}
		}
	}
	//当前页是否显示付费view
	public boolean  isShowPayView(){
		return mAdaper.isShowPayView(pagerCurrentItem);
	}
	
	// 收藏
	private void collectAction() {
		
		boolean isConnect = NetworkUtil.isNetConnected(this);
		if (!isConnect) {
			ToastUtils.instance().showTextToast(R.string.network_not_available);
			return ;
		}
		if (mAdaper == null) {
			return ;
		}
		if (!ArticleActivity.isContentLoaded(this, mAdaper.getContentLoaded(pagerCurrentItem))) {
			return ;
		}
		if (!LoginUtil.isLogin(this)) {
			LoginUtil.loginMethod(RecordSetActivity.this);
			return;
		} 
		
		RecordSetBean bean = getBean(-1);
		// The request is the opposite of what the menu bar shows. Users cannot collect their own
		// article or set, which is checked by comparing uids as strings.
		boolean collected = !menuBar.isCollected();
		if (bean != null) {
			if (isArticleType(bean.getType())) {
				if (String.valueOf(mAdaper.getUid(pagerCurrentItem)).equals(String.valueOf(Login.getLoginId(RecordSetActivity.this)))) {
					ToastUtils.instance().showTextToast(this,R.string.article_unable_collect);
					return;
				}else {
					CommonUtils.handleCollect(this, menuBar.getmMenuCollect(), collected, bean.getId(), String.valueOf(bean.getType())
							, true, 1, getTagId(bean.getTagid()));
					bean.setCollected(collected);
				}
			}else {
				if (bean.getUid().equals(String.valueOf(Login.getLoginId(this)))) {
					ToastUtils.instance().showTextToast(this,R.string.record_set_unable_collect);
					return;
				}else {
					CommonUtils.handleCollect(this, menuBar.getmMenuCollect(), collected, recordInovkeBean.id, String.valueOf(recordInovkeBean.type)
							, false, 1, getTagId(bean.getTagid()));
					bean.setCollected(collected);
					// For the whole set, the activity-level flag is also updated, so pages shown
					// later inherit the new state.
					isCollect = collected;
				}
			}
		}
	}

	/**
	 * 当前杂志文章，相同articleId评论总数一样
	 * @param articleId
	 * @param commentCount
	 * @param isAdd
     */
	public void setCommentCount(String articleId , int commentCount , boolean isAdd) {
		// A count for any other article is only cached. For the current article it replaces the
		// shown count, or adds to it when isAdd is true, and both the menu bar and the cache are
		// updated.
		if (StringUtil.isEmpty(articleId) || !articleId.equals(currentArticleId)) {
			map.put(articleId, commentCount);
			return;
		} else {
			if (isAdd) {
				countn += CommonUtils.getCount(commentCount);
			} else {
				countn = CommonUtils.getCount(commentCount);
			}
			menuBar.setmMenuCountText(countn);
			map.put(articleId, countn);
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		/**选择图片/视频的结果交给编辑页处理*/
		if (requestCode  == PicChooseUtil.FILE_CHOOSER_RESULT_CODE 
				|| requestCode == PicChooseUtil.GET_PIC_RESULT_CODE
				||requestCode == PicChooseUtil.GET_CROP_RESULT_CODE ) {
			if (editFragment != null) {
				editFragment.onActivityResult(requestCode, resultCode, intent);
			}
		}else {
			if (resultCode == RESULT_OK){
				if ((requestCode == RecordSetAddArticleActivity.REQUEST_EDIT_PAGE || requestCode == RecordSetAddArticleActivity.REQUEST_RECORD_SET) && intent != null) {
				 	Article article = (Article) intent.getSerializableExtra("article");

					// A picked article goes to the edit page's listener or, for the record-set
					// request, to the presenter. The page is saved so the later refresh can return
					// to it.
					if(requestCode == RecordSetAddArticleActivity.REQUEST_EDIT_PAGE && articleInterface != null){
						articleInterface.addArticle(article);
					}else if(requestCode == RecordSetAddArticleActivity.REQUEST_RECORD_SET){
						mPresenter.addAricle(this, article);
					}

					pageIndex = pagerCurrentItem;
				}
				if(requestCode == 210){
					ToastUtils.instance().showTextToast(this,R.string.topic_tuijian);
				}
				return;
			}else if (resultCode == 100) {// @联系人选择结果
				if (intent == null) {
					return;
				}
				List<ContactsInfo> atList = null;
				Serializable serializable = intent.getSerializableExtra("selected_contacts");
				if (serializable != null) {
					atList = (List<ContactsInfo>) serializable ;
				}
				if (fragment != null) {
					fragment.setCommentText(atList);
				}
			}
		}
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//当横屏时隐藏当前系统栏
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			VideoHelper.isDetailPageFullScreen = true;
			VideoHelper.hideSystemUi(this, null);
			container.setVisibility(View.GONE);
			menuBar.setmMenuBottomBarVisible(View.GONE);
			menuBar.setmMenuTopBarVisible(View.GONE);
			ivLast.setVisibility(View.GONE);
			ivNext.setVisibility(View.GONE);
			setMargins(pager,0,0,0,0);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			VideoHelper.isDetailPageFullScreen = false;
			container.setVisibility(View.GONE);
			if (pager == null || data == null) {
			}else {
				// In portrait, the arrows come back only on pages other than 0, 1 and the last
				// one, and the pager gets back its 34.333 dp top and 46 dp bottom margins.
				if (pagerCurrentItem == 0 || pagerCurrentItem == 1 || pagerCurrentItem == (data.size() - 1) ) {
				}else {
					ivLast.setVisibility(View.VISIBLE);
					ivNext.setVisibility(View.VISIBLE);
				}
			}
			showOrHideMenuBar();
			menuBar.setmMenuTopBarVisible(View.VISIBLE);
			setMargins(pager,0,AndroidUtil.dip2px(this, 34.333f) ,0 ,AndroidUtil.dip2px(this, 46f));
		}
	}


	public void setArticleInterface(addArticleInterface articleInterface){
		this.articleInterface = articleInterface;
	}
	
	public class RecordimationReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only while the current page is an article. The amount text is set before
			// showAnim plays the share action.
			if(pager!=null){
				RecordSetBean bean = getBean(-1);
				if ("share_ani_action".equals(intent.getAction()) && bean != null && isArticleType(bean.getType())) {
					mGoldNum.setText("+" + 3);
					mExpNum.setText("+" + 3);
					showAnim(CommonUtils.CommonAction.common_share);
				}
				
			}
		}
	}

	/**
	 * Called after the edit page saves. It leaves edit mode, pops the edit fragment and shows the
	 * bottom bar again.
	 */
	public void saveRecordSet() {
		isEdittextModel = false;
		AppUtil.back(getSupportFragmentManager());
		menuBar.setmMenuBottomBarVisible(View.VISIBLE);
		editFragment = null;
	}

	public void deleteRecordSet() {
		isEdittextModel = false;
	}

	public void dialogBack(int type){
		mPresenter.dialogBack(type);
	}

	@Override
	protected void setStatusbarPaddingTop() {
	}

	public void deleteArticleDialogBack(){
		// Confirmation dialog whose right button asks the edit page to run its delete script.
		RecordSetDialog.newInstance().showView(getSupportFragmentManager(),1,getResources().getString(R.string.record_set_delete_article),null
		,new RecordSetDialog.OnDialogRightButtonListener() {
				@Override
				public void onClickRightButton(AlbumSet albumSet) {
					if (editFragment != null) {
						editFragment.deleteArticleJs();
					}
				}
			});
	}
	public String getJumpArticleId() {
		return jumpArticleId;
	}
	
	/**
	 * Records a position only for indexes above 0 that land on an article page. It stores the
	 * article id, tells the adapter, and saves the bookmark under the logged-in user's id and this
	 * set's id.
	 */
	private void setJumpValue(int currentIndex) {
		if (currentIndex > 0) {
			RecordSetBean bean = getBean(currentIndex);
			if (bean != null) {
				int type = bean.getType();
				if (!isArticleType(type)) {
					return;
				}else {
					jumpArticleId = bean.getId();
					mAdaper.loadReadId(1,jumpArticleId);
					SharedPreferencesUtil.setBookmark(this, DAOFactory.getUserDAO().getUser(Login.getLoginId(this)).getId(),recordInovkeBean.id,currentIndex);
					currentItemIndex = currentIndex;
				}
			}
		}
	}

	public String getId() {
		if (recordInovkeBean != null) {
			return recordInovkeBean.id;
		}
		return "";
	}
	public boolean isIslocal(){
		return recordInovkeBean.islocal;
	}

	/**
	 * 当文章没有tagId时使用blockId，两者都没有时为-404
	 * @param tagId
	 * @return
     */
	public String getTagId(String tagId){
		if (StringUtil.isEmpty(tagId)) {
			if (StringUtil.isEmpty(recordInovkeBean.blockId)) {
				return ARTICLE_TAGID;
			}else {
				return recordInovkeBean.blockId;
			}
		}
		return tagId;
	}

	/**
	 * True only when the current page is the cover, catalog or back cover.
	 */
	public boolean showTaskDaiLog() {
		boolean isShow = false;
		if (pager != null && data != null) {
			if (data.size() > pagerCurrentItem) {
				RecordSetBean bean = getBean(-1);
				if (bean != null) {
					int type = bean.getType();
					if (!isArticleType(type)) {
						isShow = true;
					}
				}
			}
		}
		return isShow;
	}


	public static void invoke(Context context, RecordInovkeBean bean) {
		Intent intent = new Intent(context, RecordSetActivity.class);
		// NEW_TASK lets callers without an activity context start this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("bean", bean);
		context.startActivity(intent);
	}
	public static Intent getInvokeIntent(Context context, RecordInovkeBean bean) {
		Intent intent = new Intent(context, RecordSetActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("bean", bean);
		return intent;
	}

	@Override
	public void onCompressCompleted(List<byte[]> imgs, int count) {
		// Compressed images are uploaded, and the callback below handles the result.
		PicChooseUtil.uploadPic(this,imgs,count,getUpLoadFileCallBack());
	}
	private PicChooseUtil.UpLoadFileCallBack getUpLoadFileCallBack(){
		return new PicChooseUtil.UpLoadFileCallBack() {
			@Override
			public void UploadFileFial() {

			}
			@Override
			public void UpLoadFileCallBack(JSONObject jsonObject) {
				if(jsonObject != null){
					// Code 0 carries a list of URLs, each passed to the edit page. The temporary
					// picture files are then removed. Every failure path hides loading and shows
					// the upload-failed tip.
					if(jsonObject.optInt("code") == 0){
						try {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							for(int i= 0 ; i < jsonArray.length() ;i++){
								String url = jsonArray.getString(i);
								VivaLog.w("TAG","给h5传的url：" + url);
								if(editFragment != null){
									editFragment.onReceiveUrl(url);
									hideLoading();
								}
							}
							PicChooseUtil.deletePicTempFile();
						}catch (Exception e){
							hideLoading();
							PicChooseUtil.showTipMessage(RecordSetActivity.this,R.string.record_set_upload_failed);
							e.printStackTrace();
						}
					}else{
						hideLoading();
						PicChooseUtil.showTipMessage(RecordSetActivity.this,R.string.record_set_upload_failed);
					}
				}else{
					hideLoading();
					PicChooseUtil.showTipMessage(RecordSetActivity.this,R.string.record_set_upload_failed);
				}
			}
		};
	}
	private void hideLoading(){
		// Posted to the UI thread so the upload callback can call it from whichever thread it runs
		// on.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(editFragment != null){
					editFragment.hideLoading();
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// In video full screen, move events are swallowed so the pager cannot be swiped.
		if(ev.getAction() == MotionEvent.ACTION_MOVE && VideoHelper.isDetailPageFullScreen){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}


	/**
	 * 字号更换
	 */
	private void changeFontSize() {
	}
	
	/**
	 * 背景更换
	 */
	private void changeBackGround() {
		findViewById(R.id.record_activity).setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
		menuBar.setMenuBgColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
	}

	@Subscribe
	public void onEvent(VivaApplicationEvent cevent) {
		if(cevent == null)
			return ;
		switch (cevent.getEventId()) {
			case VivaEventID.UPDATE_MUSIC_DATA:
			case VivaEventID.UPDATE_MUSIC_NOTIFY:
				if (mAdaper != null && pager != null) {
					mAdaper.sdk_H5toAPP_State(pagerCurrentItem , false , false);
				}
				break;
			case VivaEventID.UPDATE_MUSIC_PLAYSTATUS:
				if (mAdaper != null && pager != null) {
					mAdaper.sdk_H5toAPP_State(pagerCurrentItem , false , true);
				}
				break;
			// Refreshes the page only when the message matches the id of the last reward target.
			case 10025:
				if (mAdaper != null && pager != null) {
					String articleorrecordsetId = cevent.getEventMessage();
					if(!StringUtil.isEmpty(articleOrRecordSetId) && !StringUtil.isEmpty(articleorrecordsetId) && articleorrecordsetId.equals(articleOrRecordSetId))
						mAdaper.APPtoH5_LgSuccess(pagerCurrentItem);
				}
				break;
			case VivaEventID.READ_SETTING:
				//阅读设置变化：0 为背景，1 为字号
				Object settingData = cevent.getData();
				if (settingData instanceof EventData) {
					int eventInt = ((EventData) settingData).getEventInt();
					if (eventInt == 0) {
						changeBackGround();
					} else if (eventInt == 1) {
						changeFontSize();
					}
				}
				break;
			case VivaEventID.LOADED:
				paySuccess();
				break;
			// A message equal to this set's id triggers a full reload. Any other id marks the
			// current page's bean as purchased and tells the adapter that page's video was paid.
			case 10030:
				String articleId = cevent.getEventMessage();
				if (!StringUtil.isEmpty(recordInovkeBean.id) && recordInovkeBean.id.equals(articleId)) {
					paySuccess();
				}else {
					if (!StringUtil.isEmpty(articleId)) {
						int index = pagerCurrentItem;
						mAdaper.payVideoSucess(articleId, index);
						data.get(index).setIsPurchased(1);
					}
				}
				break;
			case VivaEventID.PERSONAL_OREDER_ACTION:

				Object obj = cevent.getData();
				// The local variable shadows the field, so this.data is the page list. Only a uid
				// matching the current page's uid updates the subscription state and the menu.
				if(obj != null && obj instanceof EventData){
					EventData data = (EventData) obj;
					if (this.data != null) {
						RecordSetBean bean = getBean(pagerCurrentItem);
						lastUid = bean.getUid();
						if (!StringUtil.isEmpty(lastUid) && lastUid.equals(String.valueOf(data.getUid()))) {
							isOrder = data.getIsSubscribed();
							//设置订阅关注状态
							menuBar.setmMenuMagOrderStatus(isOrder);
							//当前订阅，该杂志下所有相同文章都为关注状态
							if (isArticleType(bean.getType()) && data.getIsSubscribed()) {
								mAdaper.loadAPPtoH5_followAll(pagerCurrentItem); 
							}
							bean.setSubscribed(data.getIsSubscribed() ? 1 : 0);
						}
					}
				}
				break;

			default:
				break;
		}
	}
	/**
	 * Drops cached pages and refetches as a first load, so hasMagazinePay reruns. payChange makes
	 * setData move to page 1 afterwards.
	 */
	private void paySuccess() {
		//清除缓存页面后重新拉取数据
		if (mAdaper != null) {
			mAdaper.removeCacheFragemnt();
		}

		getData(false);
		payChange = true;
	}
	/**
	 * VIP users go to page 1. Paid sets only show a toast. Unpaid sets jump to the pay page.
	 */
	public void forwardPayPage() {
		
		UserInfoModel userInfo = VivaApplication.getUser(this).getmUserInfo();
		if (userInfo != null) {
			if (userInfo.getVip() == 1) {
				if (pager != null) {
					pager.setCurrentItem(1,false);
				}
				return ;
			}
		}
		if (hasPay) {
			ToastUtils.instance().showTextToast(R.string.haspay);
			return ;
		}else {
			if (pager != null) {
				pager.setCurrentItem(payPageIndex , false);
			}
			return ;
		}
	}
	/**
	 * Requires login. Purchase details come from the first bean of the shortened list, and a uid
	 * that fails to parse as a long is caught and logged.
	 */
	public void payFunction(){
		if (!LoginUtil.isLogin(RecordSetActivity.this)) {
			UserLoginActivityNew.invoke(RecordSetActivity.this);
			return;
		}
		
		
		if (hasPay) {
			ToastUtils.instance().showTextToast(R.string.haspay);
		}else {
			if (noPayData != null && !noPayData.isEmpty()) {

				RecordSetBean bean = noPayData.get(0);
				if (bean != null) {
					GoodsBean goodsBean;
					try {
						goodsBean = new GoodsBean(String.valueOf(recordInovkeBean.id),
								recordInovkeBean.type,
								bean.getAuthor(),
								bean.getImg(),
								bean.getTitle(),
								1,
								bean.getPriceRMB(),
								bean.getPriceVZ(),
								Long.parseLong(bean.getUid()),
								bean.getCurrencyType());
						MagazinePayActivity.invoke(RecordSetActivity.this, goodsBean);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * @param articleOrRecordSetId
	 * @param TYPE-从那个页面走的
	 * @param uid-作者的id
	 */
	public void rewardAuthor(String articleOrRecordSetId , String TYPE , long uid) {
		// Stops without a connection, without login, or when the author is the user. For types 2
		// and 20, the extra id is "1" on a cover, "2" on a back cover and empty elsewhere. Other
		// types pass the set id instead.
		boolean isConnect = NetworkUtil.isNetConnected(this);
		if (!isConnect) {
			ToastUtils.instance().showTextToast(R.string.network_not_available);
			return ;
		}
		if (!LoginUtil.isLogin(this)) {
			LoginUtil.loginMethod(this);
			return ;
		}
		if (uid == Login.getLoginId(this)) {
			ToastUtils.instance().showTextToast(R.string.do_not_reward_yourself);
			return;
		}
		String id = "";
		int type = 0;
		this.articleOrRecordSetId = articleOrRecordSetId;
		if (!StringUtil.isEmpty(TYPE)) {
			type = Integer.valueOf(TYPE);
			if (type == 2 || type == 20) {
				int articleType= getCurrentArticleType();
				if (articleType == COVER) {
					id = "1";
				}else if (articleType == BACKCOVER) {
					id = "2";
				}
				PayDialog.newInstance().showView(getSupportFragmentManager(), articleOrRecordSetId,Integer.parseInt(TYPE),uid,id);
			}else {
				PayDialog.newInstance().showView(getSupportFragmentManager(), articleOrRecordSetId,Integer.parseInt(TYPE),uid,recordInovkeBean.id);
			}
		}
	}

	public void rewardUserList(String id, String count) {
		// The count is parsed as an int. An empty count shows nothing.
		if (!StringUtil.isEmpty(count)) {
			RewardDialog.newInstance().showView(getSupportFragmentManager(),id,Integer.parseInt(count));
		}
		
	}
	/**
	 * 获取当前文章type
	 * @return
	 */
	public int getCurrentArticleType() {
		// Returns -1 when no page bean is available.
		RecordSetBean bean = getBean(-1);
		if (bean!=null) {
			return bean.getType();
		}
		return -1;
	}
	
	/**
	 * Passing -1 means the current pager position. The lookup follows hasPay: it reads data when
	 * true and noPayData when false. An index past the end gives the last bean rather than
	 * failing, and an empty full list gives null. It returns null before any data
	 * arrives or when pager is null.
	 */
	private RecordSetBean getBean(int checkNumber) {
		RecordSetBean bean = null;
		if (pager == null) {
			return null;
		}

		if (checkNumber == -1) {
			checkNumber = pagerCurrentItem;
		}
		if (hasPay) {
			if (data != null && !data.isEmpty()) {
				int count = data.size();
				bean = count > checkNumber ? data.get(checkNumber) : data.get(count - 1);
			}
		}else {
			if (noPayData != null) {
				bean = noPayData.size() > checkNumber ? noPayData.get(checkNumber) : noPayData.get(noPayData.size() - 1);
			}
		}
		return bean;
	}

	public TopicItem getItem() {
		return item;
	}

	/**
	 * 设置当前页是否允许滑动
	 * @param isAllowGlide
	 */
	public void isAllowGlide(boolean isAllowGlide) {
		// Forwards the swipe permission to the current page's fragment through the adapter.
		if (mAdaper != null) {
			mAdaper.isAllowGlide(isAllowGlide, pagerCurrentItem);
		}
	}

	public void setPlayePayView(int currentPosition) {
		if (mAdaper == null || pager == null) {
			return ;
		}
		mAdaper.setPlayPayView(pagerCurrentItem, currentPosition);
	}

	public RecordInovkeBean getRecordInovkeBean() {
		return recordInovkeBean;
	}
	
	public static boolean isArticleType(int type) {
		// Anything other than the three non-article page codes counts as an article, including
		// unknown types.
		return type != CATALOG && type != COVER && type != BACKCOVER;
	}
}
