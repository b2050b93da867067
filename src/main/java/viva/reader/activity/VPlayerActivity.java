/*
 * Shows one magazine issue, fetched online or read from a local file, as a swipeable pager of
 * pages built by ZineAdapter over a PageMapping. A background load task prepares a per-issue work
 * directory, fetches the issue details, ads and news model, then builds the Zine, and only after
 * that does setupPager wire the menus, comment bar and pager. Page selection drives the chrome:
 * the page type decides which bars and buttons show, the page number label and the collect state.
 * Several fields (articleId, pageIndex, contentType, commentCount) are shared between click
 * handlers, background tasks and JavaScript callbacks, so each of them reads whatever the last
 * caller stored. finish() returns the reading position to the caller and writes a bookmark.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.DownloadService;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.SelfMediaActivity;
import viva.reader.magazine.ChangerPage;
import viva.reader.magazine.JsInterface;
import viva.reader.magazine.PageMapping;
import viva.reader.magazine.TaskThread;
import viva.reader.magazine.VPlayerPageFragment;
import viva.reader.magazine.VmagHelper;
import viva.reader.magazine.Zine;
import viva.reader.magazine.ZineAdapter;
import viva.reader.magazine.ZineException;
import viva.reader.magazine.newmag.NewZine;
import viva.reader.magazine.oldmag.FileVMagReader;
import viva.reader.magazine.oldmag.HttpVMagReader;
import viva.reader.magazine.oldmag.OldZine;
import viva.reader.magazine.oldmag.VMagReader;
import viva.reader.meta.AdModel;
import viva.reader.meta.Login;
import viva.reader.meta.PushMessageModel;
import viva.reader.meta.ShareModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.NewsModel;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.CollectMenu;
import viva.reader.widget.CustomViewPager;
import viva.reader.widget.ToastUtils;
import android.os.Message;
import java.lang.ref.WeakReference;
import viva.reader.bean.ContactsInfo;
import viva.reader.util.CollectionUtil;
import viva.reader.util.DataTools;

/**
 * One object serves as the pager listener, click and touch listener, theme listener, and
 * page-change and JavaScript callback target, because `this` is handed to the adapter and to the
 * setting panel.
 */
public class VPlayerActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener, ArticleSettingFragment.OnThemeChangedListener, ChangerPage, JsInterface {

	public static final String TAG = VPlayerActivity.class.getSimpleName();
	public static final String KEY_MAGAZINE_PATH = "magazine_path";
	public static final String KEY_VMAG_ID = "vmag_id";
	public static final String KEY_PAGE_NUM = "page_num";
	public static final String KEY_TAGID = "tagid";
	public static final String KEY_MAGAZINE_ITEM = "magazine_item";
	public static final String KEY_ONLINE = "online";
	public static final String FromWhere = "from_where";//标记杂志来源的字段，true表示从本人主页点击而来
	/**
	 * These are compared with MagazineItem.getVmagtype(). Only MAG_TYPE_VX2 selects NewZine, the
	 * asset copy and the newer share URL, and any other value takes the older-format path.
	 */
	public static final int MAG_TYPE_UNKOWN = 0;
	public static final int MAG_TYPE_VMAG = 1;
	public static final int MAG_TYPE_VX2 = 2;
	
	private String magazinePath;
	private CustomViewPager viewPager;
	private TextView moreBtn;
	private TextView pageNumText;
	private TextView pageCountText;
	private LinearLayout pageNumLayout;
	private View topView;
	private View bottomView;
	public ZineAdapter mAdapter;
	ArticleCommentBar commentBar;
	CollectMenu collectMenu;
	private ViewGroup commentBarContainer;
	private ViewGroup bottomBarContainer;
	LinearLayout bottomMenuLayout;
	private TextView shareBtn;
	private TextView downloadBtn;
	private PopupWindow moreMenuPopup;
	/**
	 * Built during construction on the main thread, so posted runnables and comment results run on
	 * the UI thread. PlayerHandler keeps only a weak reference to the activity.
	 */
	Handler handler = new PlayerHandler(this);
	/**
	 * SOURCE is static, so it is shared by every instance and survives the activity. The invoke
	 * helpers set it and finish() resets it to "-1" once a magazine has loaded.
	 */
	public static String SOURCE ="-1";
	public static String PUSH_SOURCE ="-1";
	String articleId;
	private TextView catalogBtn;
	private TextView settingBtn;
	private TextView backBtn;
	boolean isOnline;
	
	private String odpAction;
	private boolean openedFromPush;

	/**
	 * pushMessage is static and is read in finish() together with PUSH_SOURCE, then cleared there.
	 */
	public static PushMessageModel pushMessage=null;
	/**
	 * Accepts "id" or "id:page". For example, "123:5" gives id "123" and page 5, and "123:x" gives
	 * id "123" with page 0 because the parse failure is swallowed.
	 */
	public static Intent genIntent(Context c, String vmagId, String tagid) {
		int pageNum = 0;
		String id = "";
		// A bare ":" only shows a toast, and the intent is still built with an empty id and page
		// 0.
		if(vmagId.equals(":")){
			ToastUtils.instance().showTextToast("url error");
		}else{
		String[] parts = vmagId.split(":");
		id = parts[0];
		if(parts.length > 1)
			try{
				pageNum = Integer.parseInt(parts[1]);
			}catch(Exception e){
				
			}
		}
		Intent i = new Intent(c, VPlayerActivity.class);
		i.putExtra(KEY_ONLINE, true);
		i.putExtra(KEY_VMAG_ID, id);
		i.putExtra(KEY_PAGE_NUM, pageNum);
		i.putExtra(KEY_TAGID, tagid);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Any caller that goes through invokeOnline overwrites this value with "0" right after the
		// intent is built.
		SOURCE = "2";
		return i;
	}

	/**
	 * Starts the online player with request code 3, the same code the other invoke helpers use.
	 * Opening from SelfMediaActivity sets the from-where flag, and couldShare travels as
	 * "isFromZQ" to the adapter.
	 */
	public static void invokeOnline(Activity caller, String vmagId, String tagid,boolean couldShare) {
		Intent i = VPlayerActivity.genIntent(caller, vmagId, tagid);
		if(caller instanceof SelfMediaActivity)
			i.putExtra(FromWhere, true);
		i.putExtra("isFromZQ", couldShare);
		if(i != null) {
			caller.startActivityForResult(i, 3);
		}
		VPlayerActivity.SOURCE = "0";
	}
	
	/**
	 * Here the item is passed whole, so onCreate takes the id from the item and the load task
	 * skips the detail request.
	 */
	public static void invokeOnline(Activity caller, MagazineItem magazineItem) {
		Intent i = new Intent(caller, VPlayerActivity.class);
		if(caller instanceof SelfMediaActivity)
			i.putExtra(FromWhere, true);
		i.putExtra(KEY_ONLINE, true);
		i.putExtra(KEY_MAGAZINE_ITEM, magazineItem);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		caller.startActivityForResult(i, 3);
		VPlayerActivity.SOURCE = "0";
	}

	/**
	 * Local playback needs both the item and the file path, because onCreate reads the id from the
	 * item and initZine opens the path.
	 */
	public static void invokeLocal(Activity caller, MagazineItem magazineItem, String magFilePath, int pageNum) {
		VPlayerActivity.SOURCE = "1";
		Intent i = new Intent(caller, VPlayerActivity.class);
		if(caller instanceof SelfMediaActivity)
			i.putExtra(FromWhere, true);
		i.putExtra(KEY_ONLINE, false);
		i.putExtra(KEY_MAGAZINE_ITEM, magazineItem);
		i.putExtra(KEY_MAGAZINE_PATH, magFilePath);
		i.putExtra(KEY_PAGE_NUM, pageNum);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		caller.startActivityForResult(i, 3);
	}

	private File workDir;
	MagazineItem magazineItem;

	String vmagId;
	Zine zine;
	public CommentListNewModel newModel = new CommentListNewModel();
	private NewsModel newsModel;
	private AdModel adModel;
	private PageMapping pageMapping;
	private int initialPageNum;

	int startPage = -1;

	/**
	 * Holds the pager position last passed to onPageSelected, not a zine page index. finish,
	 * onClick, onResume, CPage and onThemeChanged all read it.
	 */
	int pageIndex = 0;
	int pageCount = 0;
	private TextView goldNumText;
	private TextView expNumText;
	private VPlayAnimationReceiver  animationReceiver;
	private BackgroundChangedReceiver backgroundReceiver;
	/**
	 * The cached white-background preference, refreshed by BackgroundChangedReceiver and passed to
	 * the comment bar.
	 */
	private int whiteBackground = 0;
	/**
	 * The article ids that the collect button shows as collected. UnImportTask fills it and
	 * toggleCollect keeps it in step with each successful toggle.
	 */
	ArrayList<String> collectedArticleIds = new ArrayList<String>();
	String userNickname = null;
	/**
	 * While this is false, intentToComment only shows a waiting toast.
	 */
	public Boolean mHotFinish = false;

	 private boolean fromWhere = false;//true为从个人主页点而来
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The odp action is only recorded when the application was not already running. finish()
		// uses it with openedFromPush to open the interest page instead of returning to nothing.
		if(!VivaApplication.isRunning){
			odpAction = "viva.intent.action.odp_view";
		}
		// The transition is set before super.onCreate so that it applies to this activity's entry.
		overridePendingTransition(R.anim.page_forward_in, R.anim.page_forward_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vplayer);
		
		Intent i = getIntent();
		isOnline = i.getBooleanExtra(KEY_ONLINE, true);
		fromWhere = i.getBooleanExtra(FromWhere, false);
		openedFromPush = i.getBooleanExtra("content_open_from_push", false);
		// The current field value, false by default, serves as the fallback when the extra is
		// absent.
		fromZQ = i.getBooleanExtra("isFromZQ",fromZQ);
		if (isOnline) {
			magazineItem = (MagazineItem) i.getSerializableExtra(KEY_MAGAZINE_ITEM);
			if(magazineItem == null) {
	    		vmagId = i.getStringExtra(KEY_VMAG_ID);
	    	} else {
	    		vmagId = magazineItem.getId();
	    	}
			tagId = i.getStringExtra(KEY_TAGID);
		} else {
			// The offline path requires the magazine item extra, since its id is read without a
			// null check.
			magazinePath = i.getStringExtra(KEY_MAGAZINE_PATH);
			magazineItem = (MagazineItem) i.getSerializableExtra(KEY_MAGAZINE_ITEM);
			vmagId = magazineItem.getId();
		}
		initialPageNum = i.getIntExtra(KEY_PAGE_NUM, 0);
		// The page-id code depends only on whether the issue opens at page 0.
		pageID = initialPageNum == 0 ? "01132" : "01129";
		
		// The loading work runs off the UI thread, and the pager and menus exist only after its
		// onPostExecute succeeds.
		AppUtil.startTask(new MagazineLoadTask(), vmagId);
		IntentFilter shareFilter = new IntentFilter("share_ani_action");
		IntentFilter backgrondChanged =  new IntentFilter("broadcast.action.backgroud.changed");
		animationReceiver = new VPlayAnimationReceiver () ;
		backgroundReceiver = new BackgroundChangedReceiver();
		// The background receiver is registered with LocalBroadcastManager and the share receiver
		// globally. onDestroy must unregister each with the same manager.
		LocalBroadcastManager.getInstance(this).registerReceiver(backgroundReceiver, backgrondChanged);
		registerReceiver(animationReceiver, shareFilter);
		
		AppUtil.showBlackBackground(this);
	}
	
	private void startUnImportTask() {
		AppUtil.startUnImportTask(new UnImportTask(this));
	}

	/**
	 * Returns true when the Zine is initialised and ready for setupPager. On false,
	 * loadErrorMessage holds the toast text, which is either the default network message, the
	 * server message or the init error.
	 */
	private class MagazineLoadTask extends AsyncTask<String, Integer, Boolean> {
		private String loadErrorMessage;

		public MagazineLoadTask(){
			super();
			this.loadErrorMessage = "网络连接失败，请稍后再试";
		}

		/**
		 * This runs at construction, before onPreExecute, so the dialog instance exists by the
		 * time it is shown.
		 */
		LoadingDialogFragment loadingDialog = LoadingDialogFragment.getLoadingDialogInstance();
		@Override
		protected void onPreExecute() {
			loadingDialog.show(getSupportFragmentManager(), "mag_loading");	
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String id = params[0];
			// The work directory is named after the issue id under the shared vmag directory.
			workDir = new File(FileUtil.instance().getVmagDir(), id);
			if(!workDir.exists()) {
				workDir.mkdirs();
				createNoMediaFile();
			} else if (isOnline){
				FileUtil.deleteFileTree(workDir);
				workDir.mkdirs();
				createNoMediaFile();
			}
			// Ads are fetched in both branches. The magazine details are requested only when no
			// item came with the intent, and a non-zero result code aborts the load with the
			// server's message.
			if (NetworkUtil.isNetConnected(VPlayerActivity.this) && isOnline) {
				if (magazineItem == null) {
					List<AdData> adData = GetAd.instance().getMagData(VPlayerActivity.this, id);
					if(adData != null && adData.size()>0){
						adModel = new AdModel(adData);
					}
					Result<MagazineItem> result = new HttpHelper().getMagDetail(id, null);
					if (result.getCode() == 0) {
						magazineItem = result.getData();
						// brandName is set only on this path, so shares from issues opened with an
						// item never use the brand title.
						brandName = magazineItem.getBrandname();
					} else {
						loadErrorMessage = result.getMsg();
						return false;
					}
				} else {
					List<AdData> adData = GetAd.instance().getMagData(VPlayerActivity.this, id);
					if(adData != null&& adData.size()>0){
						adModel = new AdModel(adData);
					}
				}
			}
			// Offline with no network, or online with a failed fetch, leaves no item, and the load
			// then fails with the default message.
			if(magazineItem == null) {
				return false;
			} else {
				if (magazineItem.getVmagtype() == MAG_TYPE_VX2) {
					// VX2 issues need their bundled assets copied into the work directory before
					// the Zine reads it.
					VmagHelper.copyX2Assets(workDir);
				}
				initZine();
				try {
					// Initialisation errors turn into a failed load rather than an exception on
					// the UI thread.
					zine.onInit();
				} catch (ZineException e1) {
					loadErrorMessage = "杂志初始化出错";
					return false;
				}
			}

			// The news model is optional. When this fails, newsModel stays null and the adapter
			// receives null.
			if (NetworkUtil.isNetConnected(VPlayerActivity.this) && isOnline)  {
				Result<NewsModel> result = new HttpHelper().getMagazineModel(magazineItem.getId());
				if (result != null && result.getData() != null && result.getCode() == 0) {
					newsModel = result.getData();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed in both outcomes before any UI work starts.
			if(loadingDialog != null){
				loadingDialog.dismissAllowingStateLoss1();
			}
			if (result) {
				setupPager();
				// The collected-article sync runs only online with a network, so an offline issue
				// starts with an empty collected list.
				if (NetworkUtil.isNetConnected(VPlayerActivity.this) && isOnline) {
					magazineItem.getType();
					magazineItem.getId();
					startUnImportTask();
				}
			} else {
				ToastUtils.instance().showTextToast(loadErrorMessage);
			}
		}
	}

	/**
	 * An empty ".nomedia" file keeps the platform media scanner from indexing the extracted
	 * images. A creation failure is only logged.
	 */
	private void createNoMediaFile() {
		File f = new File(workDir, ".nomedia");
		if(f.exists())
			return;
		try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	
	
	/**
	 * The reader source follows isOnline, which is the item URL over HTTP or the local file. The
	 * Zine subtype follows the vmag type.
	 */
	private void initZine() {
		VMagReader reader;
		if (isOnline) {
			reader = new HttpVMagReader(magazineItem.getUrl());
		} else {
			File f = new File(magazinePath);
			reader = new FileVMagReader(f);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Zine.DisplayInfo info = new Zine.DisplayInfo();
		info.widthPixels = dm.widthPixels;
		// The density is truncated to an int, so 2.75 becomes 2.
		info.density = (int) dm.density;
		if (magazineItem.getVmagtype() == MAG_TYPE_VX2) {
			zine = new NewZine(reader, workDir, info);
		} else {
			zine = new OldZine(reader, workDir, info);
		}
	}
	
	/**
	 * Requires a loaded zine. The page count shown in the label comes from the mapping's magazine
	 * page count, and the same mapping is shared by TaskThread and the adapter.
	 */
	private void setupPager() {
		pageMapping = new PageMapping(zine, adModel);
		pageCount = pageMapping.getMagPageCount();
		TaskThread tt = new TaskThread(pageMapping, zine);
		pageNumLayout = (LinearLayout)findViewById(R.id.article_pagenum);
		pageNumLayout.setVisibility(View.VISIBLE);
		// An alpha of 178 out of 255 makes the page-number background about 70 percent opaque.
		pageNumLayout.getBackground().setAlpha(178);
		pageNumText = (TextView)pageNumLayout.findViewById(R.id.txt_pagenum);
		pageCountText = (TextView)pageNumLayout.findViewById(R.id.txt_pagecount);

		topView =findViewById(R.id.vplayer_top_view);
		bottomView = findViewById(R.id.vplayer_bottom_view);
		topView.setBackgroundColor(Color.parseColor("#a8a8a8"));
		pageNumText.setTextColor(Color.parseColor("#ffffff"));
		pageCountText.setTextColor(Color.parseColor("#ffffff"));
		if (isOnline){
			bottomView.setBackgroundColor(Color.parseColor("#a8a8a8"));
		} else {
			bottomView.setVisibility(View.GONE);
		}
		// The preference is read here so that initCommentBar can style the bar with it.
		whiteBackground = SharedPreferencesUtil.getWhiteBackgound(this);
		
		goldAnimLayout = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
		expAnimLayout = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
		goldNumText = (TextView) findViewById(R.id.me_layout_ani_gold_number);
		expNumText = (TextView) findViewById(R.id.me_layout_ani_exp_number);
		
		bottomBarContainer = (ViewGroup) findViewById(R.id.bottom_bar_container);
		// Online issues get the full menu and the comment bar, and local issues get the reduced
		// menu only. Later code keys on isOnline before touching commentBar, shareBtn and the
		// other online-only views.
		if (isOnline) {
			initOnlineMenu();
			initCommentBar();
		} else {
			
			initOldMenu();
		}
		
		viewPager = (CustomViewPager)findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(this);
		// The adapter receives this activity as its callback target together with the shared zine,
		// mapping worker, ads and news model.
		mAdapter = new ZineAdapter(getSupportFragmentManager(), this, tt, viewPager, zine, adModel, magazineItem, articleId, isOnline, newsModel,fromZQ);
		viewPager.setAdapter(mAdapter);
		// The requested page number is mapped to a pager position because ads and catalog pages
		// shift positions away from page numbers.
		int position = pageMapping.mapPositionByPageNum(initialPageNum);
		viewPager.setCurrentItem(position);
		if (isOnline) {
			playCommonAnimation(CommonUtils.CommonAction.common_read);
		}
	}
	/**
	 * Rounds to the nearest pixel. For example, 10dip at density 2.0 gives 20 + 0.5 = 20.5, which
	 * truncates to 20.
	 */
	public static int dip2px(Context context, float dipValue) { 
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int) (dipValue * scale + 0.5f); 
    }

	private void initOnlineMenu() {
		// The collected state is read from the old menu before its views are removed, so a rebuild
		// after a theme change keeps it.
		boolean collected=false;
		if(collectMenu!=null&&collectMenu.isCollected()){
			collected=true;
		}
		bottomBarContainer.removeAllViews();
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.article_bottom_menu_new_change, bottomBarContainer, true);
		
		// The collect and setting buttons live in a separate popup layout, not in the bottom bar,
		// and are looked up from vg.
		View vg = inflater.inflate(R.layout.fragment_more_setting, null);
		moreMenuPopup = new PopupWindow(vg, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		moreMenuPopup.setFocusable(true);
		moreMenuPopup.setOutsideTouchable(true);
		// The popup gets a background drawable so that touches outside it can dismiss it on older
		// platform versions.
		moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());

		bottomMenuLayout = (LinearLayout)findViewById(R.id.article_bottom_linearlayout);
		bottomMenuLayout.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));
		if(tintManager!=null)
			tintManager.setStatusBarTintColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));
		collectMenu = (CollectMenu) vg.findViewById(R.id.collect);
		collectMenu.setCollected(collected, false);
		shareBtn = (TextView)findViewById(R.id.share);
		downloadBtn = (TextView)findViewById(R.id.download);
		moreBtn = (TextView)findViewById(R.id.more);
		moreBtn.setOnClickListener(this);
		settingBtn = (TextView)vg.findViewById(R.id.setting);
		catalogBtn = (TextView)findViewById(R.id.catalog);
		backBtn = (TextView)findViewById(R.id.back);
		if (!isOnline) {
			downloadBtn.setEnabled(false);
			downloadBtn.setSelected(true);
		}
		collectMenu.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		catalogBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}
	
	/**
	 * Inflates the local-issue bar, which has its own ids (old_catalog, old_back) handled by the
	 * same onClick switch.
	 */
	private void initOldMenu() {
		if(collectMenu!=null){
			collectMenu.isCollected();
		}
		bottomBarContainer.removeAllViews();
		bottomBarContainer.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.article_bottom_menu_new_change_oldzine, bottomBarContainer, true);
		bottomMenuLayout = (LinearLayout)findViewById(R.id.old_article_bottom_linearlayout);
		bottomMenuLayout.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));
		settingBtn = (TextView)findViewById(R.id.setting);
		catalogBtn = (TextView)findViewById(R.id.old_catalog);
		backBtn = (TextView)findViewById(R.id.old_back);
		settingBtn.setOnClickListener(this);
		catalogBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}
	
	/**
	 * The bar is recreated each time, so any typed text is lost. The click listener routes send
	 * and count taps back to sendComment and intentToComment.
	 */
	private void initCommentBar() {
		commentBarContainer = (ViewGroup) findViewById(R.id.vp_comment_bar_container);
		commentBarContainer.removeAllViews();
		commentBar = (ArticleCommentBar)getLayoutInflater().inflate(R.layout.article_comment_menu, null, false);
		commentBarContainer.addView(commentBar);
		
		commentBar.setData(whiteBackground, articleId,0,this,CommonUtils.getArticleMenuThemeBackGroundColor(this));
		commentBar.setCommentOnClickListener(new CommentClickListener(this));
	}

	@Override
	public void finish() {
		// endTime must be set before any duration is computed by the pingbacks below.
		endTime = System.currentTimeMillis();
		// Both flags are cleared before launching, so the interest page opens only once even if
		// finish runs again.
		if (openedFromPush && !TextUtils.isEmpty(odpAction)) {
			openedFromPush = false;
			odpAction = null;
			InterestPageFragmentActivity.invokeFromOdp(this);
		}
		CommentActivity.clearUserInput(this);
		// Result, bookmark and pingbacks need a fully loaded issue. A failed or unfinished load
		// skips them and the static sources are not reset.
		if (magazineItem != null &&zine!=null&& viewPager!=null&&pageMapping!=null) {
			
			Intent i = new Intent();
			i.putExtra("id", magazineItem.getId());
			int pageNum = viewPager.getCurrentItem();
			int pageCount = zine.getPageCount() + zine.getCatalogCount();
			// The pager position is turned into a 1-based page number, and position 0 stays 0.
			int pageIndex = pageNum == 0 ? 0 : pageMapping.getPageIndexFromPosition(pageNum) + 1;
			// The last page wraps to 0. For example, with 10 pages an index of 4 is kept, while an
			// index of 9 is not below 9 and becomes 0.
			pageIndex = pageIndex < pageCount - 1 ? pageIndex : 0;
			i.putExtra("page_num", pageIndex);
			i.putExtra("page_count", pageCount);
			this.setResult(101, i);
			// The bookmark is keyed by the logged-in user's id and the magazine id, so a user
			// record must exist for the login id.
			SharedPreferencesUtil.setBookmark(this, DAOFactory.getUserDAO().getUser(Login.getLoginId(this)).getId(), magazineItem.getId(), pageIndex);
			if (isOnline && !TextUtils.isEmpty(magazineItem.getBrandname())) {
			}
			articleId = zine.getArticleId(pageIndex);
			
			// The duration extra is the milliseconds between the last onStart and this finish,
			// clamped to zero.
			if (fromWhere) {
				PingBackBean pb = new PingBackBean("00021015", "", "", "");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e42", TextUtils.isEmpty(magazineItem.getId())?"":magazineItem.getId());
				extra.setMap("e43", articleId);
				extra.setMap("e28", getTimeDuration()+"");
				pb.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(pb, this);
			}
			if(pushMessage!=null&&PUSH_SOURCE.equals("2")){
				PingBackBean pb = new PingBackBean("00021010", "", "", "");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e65", String.valueOf(pushMessage.getId()));
				extra.setMap("e44", pushMessage.getTitle());
				extra.setMap("e28", getTimeDuration()+"");
				pb.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(pb, this);
			}
			// Resetting the shared statics here keeps the next opening from inheriting this one's
			// source.
			SOURCE = "-1";
			PUSH_SOURCE = "-1";
			pushMessage=null;
		}
		
		// The exit transition has to follow super.finish for it to apply to this close.
		super.finish();
		overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out);
		
		PingBackBean pb = null;
		// This uses the field pageIndex, the last selected pager position, not the local page
		// index computed above.
		if (pageIndex == 0) {
			pb = new PingBackBean("011330002", "", "01132", "");
		} else {
			pb = new PingBackBean("011300001", "", "01129", "");
		}
		if(pb != null){
			PingBackUtil.JsonToString(pb, this);
		}
	}
	
	private long startTime;
	private long endTime;
	LinearLayout goldAnimLayout;
	LinearLayout expAnimLayout;
	
	/**
	 * Returns 0 when endTime is earlier than startTime, for example when finish has not run since
	 * the last onStart.
	 */
	public long getTimeDuration() {
		long d = endTime - startTime;
		if (d < 0) {
			d = 0;
		}
		return d;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the reading clock on every start, so the duration covers only the last visible
		// stretch.
		startTime = System.currentTimeMillis();
	}
	
	private String tagId;
	private int commentCount;
	private boolean fromZQ;
	@Override
	public void onClick(View v) {
		int collect = 0;
		// The page code uses the same rule as onCreate, based on whether the current position is
		// 0.
		String param = pageIndex == 0 ? "01132" : "01129";
		String id = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			return;
		case R.id.old_back:
			finish();
			return;
		case R.id.collect:
			if(moreMenuPopup != null  &&  moreMenuPopup.isShowing()){
				moreMenuPopup.dismiss();
			}
			toggleCollect();
			id = "011300006";
			// The state is read after toggleCollect, so +1 is shown only when the article ends up
			// collected. Removing it instead sets collect to 1 for the pingback.
			if(collectMenu.isCollected()){
				goldNumText.setText("+1");
				expNumText.setText("+1");
				playCommonAnimation(CommonUtils.CommonAction.common_collect);
			}else {
				collect=1;
			}
			break;
		case R.id.more:
			if(moreMenuPopup != null  &&  moreMenuPopup.isShowing()){
				moreMenuPopup.dismiss();
			}else{
				if(moreMenuPopup!=null){
					int[] pos = new int[2];
					bottomBarContainer.getLocationOnScreen(pos);
					// The popup is anchored just right of the bottom bar and above it, using the
					// bar's screen location.
					moreMenuPopup.showAtLocation(v, Gravity.NO_GRAVITY, pos[0]+bottomBarContainer.getWidth(),pos[1]-moreMenuPopup.getHeight());
				}
			}
			break;
		case R.id.share:
		case R.id.old_share:
			intentToShare(false,0);
			id = "011300007";
			break;
		case R.id.download:
			PingBackBean pb = new PingBackBean("00021001", "", "", "");
			PingBackExtra extra = new PingBackExtra();
			extra.setMap("e42", magazineItem.getId());
			extra.setMap("e54", "3");
			pb.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(pb, this);
			DownloadService.startDownload(this, magazineItem);
			id =  "011300008";
			break;
		case R.id.setting:
			showSettingPanel(true);
			if(moreMenuPopup != null  &&  moreMenuPopup.isShowing()){
				moreMenuPopup.dismiss();
			}
			id = "011300002";
			break;
		case R.id.catalog:
		case R.id.old_catalog:
			// Jumps straight to the catalog position without a scroll animation.
			int position = pageMapping.getCatalogIndex();
			viewPager.setCurrentItem(position, false);
			id = "011300003";
			break;
		default:
			break;
		}

		// Opening from the self-media page sends a single pingback with the tag or magazine id and
		// the collect flag. Any other opening sends the per-button id chosen above, which is null
		// for buttons without one.
		if (fromWhere) {
			PingBackBean pb = new PingBackBean("00021016", "", "", "");
			PingBackExtra extra = new PingBackExtra();
			extra.setMap("e42", TextUtils.isEmpty(tagId)?(TextUtils.isEmpty(magazineItem.getId())?"":magazineItem.getId()):tagId);
			extra.setMap("e43", articleId);
			if(collectMenu != null && collectMenu.isCollected()){
				extra.setMap("e81", collect+"");
			}else {
				extra.setMap("e81", collect+"");
			}
			pb.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(pb, this);
		}else{
			PingBackUtil.JsonToString(new PingBackBean(id, "", param, ""), this);
		}
	}

	@Override
	protected void onResume() {
		if (pageMapping != null) {
			int pageType = pageMapping.getPageType(pageIndex);
			// pageMapping is null until the load finishes, so the first resume skips this. Page
			// types 1 and 7, which take the hide-chrome paths, never load a count.
			if (pageType != 1 && pageType != 7 && isOnline) {
				loadCommentCount();
			} 
		}
		if (goldAnimLayout != null) {
			goldAnimLayout.clearAnimation();
			goldAnimLayout.setVisibility(View.INVISIBLE);
		}
		
		if (expAnimLayout != null) {
			expAnimLayout.clearAnimation();
			expAnimLayout.setVisibility(View.INVISIBLE);
		}
		super.onResume();
	}

	/**
	 * Opens the comment list for the current page once its content has loaded. sameCause is passed
	 * through and is true after a successful post from PlayerHandler.
	 */
	public void intentToComment(boolean sameCause) {
		int position = viewPager.getCurrentItem();
		if(ArticleActivity.isContentLoaded(this, mAdapter.getContentState(position))) {
			// Comments are blocked until mHotFinish is true, and the user gets a waiting toast.
			if(!mHotFinish){
				ToastUtils.instance().showTextToast(R.string.wait_loading_content);
				return;
			}
			int pageNum = pageMapping.getPageIndexFromPosition(position) + 1;
			articleId = zine.getArticleId(pageNum - 1);
			String contentType = String.valueOf(magazineItem.getType());
			// Content type 6 is reported as "2" for comments, and sendComment does the same.
			if (Integer.parseInt(contentType) == 6) {
				contentType = "2";
			}
			if(TextUtils.isEmpty(mAdapter.getShareTitle())){
				// The title is the brand name joined with either the page number or the share
				// title. Vmag type 3 leaves out the caption suffix that every other type appends.
				if (magazineItem.getVmagtype() == 3) {
					CommentActivity.invoke(this, articleId, contentType, magazineItem.getBrandname()+"-第"+pageNum+"页", ""+magazineItem.getId(), ""+pageNum, "", sameCause, "", newModel, 3,fromWhere);
				}else {
					CommentActivity.invoke(this, articleId, contentType, magazineItem.getBrandname()+"-第"+pageNum+"页-"+magazineItem.getCatpion(), ""+magazineItem.getId(), ""+pageNum, "", sameCause, "", newModel, 3,fromWhere);
				}
			}else{
				if (magazineItem.getVmagtype() == 3) {
					CommentActivity.invoke(this, articleId, contentType, magazineItem.getBrandname()+"-"+mAdapter.getShareTitle(), ""+magazineItem.getId(), ""+pageNum, "", sameCause, "", newModel, 3,fromWhere);
				}else {
					CommentActivity.invoke(this, articleId, contentType, magazineItem.getBrandname()+"-"+mAdapter.getShareTitle()+"-"+magazineItem.getCatpion(), ""+magazineItem.getId(), ""+pageNum, "", sameCause, "", newModel, 3,fromWhere);
				}
			}
		}
	}

	final void sendComment() {
		final String content = commentBar.getContent();
		// Blank or whitespace-only input stops here with a prompt toast.
		if(TextUtils.isEmpty(content.trim())||content==null){
			ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
			return;
		}
		
		int position = viewPager.getCurrentItem();
		// articleId and contentType are stored on the activity because ShareCommentTask reads them
		// from its fields when it runs.
		if(ArticleActivity.isContentLoaded(this, mAdapter.getContentState(position))) {
			int pageNum = pageMapping.getPageIndexFromPosition(position) + 1;
			articleId = zine.getArticleId(pageNum - 1);
			this.contentType = String.valueOf(magazineItem.getType());
			Cursor cursor = null;
			try{
				String uid = Login.getLoginId(VivaApplication.getAppContext())+"";
				// The nickname comes from the user table for the current login id. A missing row
				// keeps the previous value, and the cursor is closed in every case.
				cursor = this.getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{uid}, null);
				if (cursor!=null&&cursor.moveToFirst()){
					userNickname = cursor.getString(cursor.getColumnIndex("nickname"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor!=null) {
					cursor.close();
				}
			}
			if (Integer.parseInt(this.contentType) == 6) {
				this.contentType = "2";
			}
			final String shareTitle = mAdapter.getShareTitle();
			// The post runs on a plain thread, and its result comes back through handler as
			// MSG_COMMENT_RESULT.
			new Thread(new ShareCommentTask(this,content,shareTitle,pageNum)).start();
		}
	}

	/*
	 * 由收藏图标点击行为所处理的收藏响应。
	 */
	private void toggleCollect() {
		int list_position = viewPager.getCurrentItem();
		if(ArticleActivity.isContentLoaded(this, mAdapter.getContentState(list_position))) {
			int pageIndexFromPosition = pageMapping.getPageIndexFromPosition(list_position);
			articleId = zine.getArticleId(pageIndexFromPosition);
			// The collect key points at the article's first page in 1-based form. For example,
			// magazine "123" with a first page index of 6 gives "123:7".
			int firstPageNum = zine.getArticleFirstPageNum(articleId) + 1;
			String contentType = String.valueOf(magazineItem.getType());
			String contentItems = magazineItem.getId() + ":" + firstPageNum;
			boolean isChecked = collectMenu.isCollected();
			// The requested new state is the inverse of what the button shows now.
			boolean success = CommonUtils.handleCollect(this, collectMenu, !isChecked, contentItems, contentType, getSupportFragmentManager(),false, 0, "", false);
			PingBackBean pb = new PingBackBean("00021004", "", "", "");
			PingBackExtra extra = new PingBackExtra();
			extra.setMap("e42", magazineItem.getId());
			extra.setMap("e43", articleId);
			if(isChecked){
				extra.setMap("e44", "已收藏");
			}else {
				extra.setMap("e44", "取消收藏");
			}
			pb.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(pb, this);
			
			// The local list changes only when handleCollect reports success, so a failed toggle
			// leaves the list unchanged.
			if(success) {
				if (isChecked) {
					if(collectedArticleIds.contains(articleId))
						collectedArticleIds.remove(articleId);
				} else {
					if(!collectedArticleIds.contains(articleId))
						collectedArticleIds.add(articleId);
				}
			}
		}
	}
	String contentType = "";
	private String brandName = "";

	/**
	 * Builds the share model for the article on the current page. sameCause shares straight away
	 * through CommonUtils, otherwise the share menu fragment is shown.
	 */
	public void intentToShare(boolean sameCause, int ActivityTag) {
		int position = viewPager.getCurrentItem();
		if(ArticleActivity.isContentLoaded(this, mAdapter.getContentState(position))) {
			if (magazineItem == null || zine == null || pageMapping == null) {
				return;
			}
			ShareModel model = new ShareModel(1);
			int pageIndex = pageMapping.getPageIndexFromPosition(position);
			articleId = zine.getArticleId(pageIndex);
			model.setId(articleId);
			model.setType(String.valueOf(magazineItem.getType()));
			int pageType = pageMapping.getPageType(position);
			// Page types 3 and 4 use the brand name when one was fetched, and every other case
			// uses the adapter's share title.
			if(!TextUtils.isEmpty(brandName) && (pageType == 3 || pageType == 4)) {
				model.title = brandName;
			} else {
				model.title = mAdapter.getShareTitle();
			}
			if(TextUtils.isEmpty(magazineItem.getDesc())){
				model.content = VivaApplication.config.adShareDefaultContent;
			} else {
			    model.content = magazineItem.getDesc();
			}
			model.picPath = mAdapter.getSharePicPath();
			
			// The share flag is appended to whichever URL buildShareUrl produced.
			model.link = buildShareUrl() + "&share=true";
			String blabel = "";
			if(!TextUtils.isEmpty(magazineItem.getId())){
				blabel = magazineItem.getId();
			}
			if (sameCause) {
				CommonUtils.share(model, this,ActivityTag);
			} else {
				ShareMenuFragment fragment = ShareMenuFragment.newInstance(model, TAG,fromWhere,blabel,articleId);
				fragment.show(getSupportFragmentManager());
			}
		}
	}
	  
	/**
	 * VX2 issues link by magazine id and 1-based page number. Older issues use a different
	 * endpoint that takes the id and a page number.
	 */
	private String buildShareUrl() {
		int position = viewPager.getCurrentItem();
		String url;
		int pageIndex = pageMapping.getPageIndexFromPosition(position);
		if (magazineItem.getVmagtype() == MAG_TYPE_VX2) {
			articleId = zine.getArticleId(pageIndex);
			int pageNum = pageIndex + 1;
			url = "https://wap.magreader-net.example/x1-wap/newMag.jsp?magid="+magazineItem.getId()+"&pagenum="+pageNum;
		} else {
			int magId;
			try {
				magId = Integer.parseInt(magazineItem.getId());
			} catch (NumberFormatException e) {
				magId = -1;
			}
			// For numeric ids above 107 the page number is shifted back by one. For example, index
			// 4 gives page 4 for id "120" and page 5 for id "100". A non-numeric id becomes -1 and
			// is not shifted.
			if (magId > 107) {
				pageIndex = pageIndex - 1;
			}
			url = "http://wap.magreader.example/u.ashx?i=fenxiang;"+magazineItem.getId()+";" + (pageIndex + 1);
		}
		return url;
	}
	
	/**
	 * 弹出设置面板
	 * @param show
	 */
	private void showSettingPanel(boolean show){
		// This is the pager position, used only to check that its content has loaded.
		int pageIndex = viewPager.getCurrentItem();
		if(ArticleActivity.isContentLoaded(this, mAdapter.getContentState(pageIndex))) {
			ArticleSettingFragment.showSettingPanel(show, getSupportFragmentManager(), this, TAG);
		}
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * The adapter is told about the pause only once the pager exists.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mAdapter!=null)
		mAdapter.onActivityPause();
	}

	@Override
	protected void onStop() {
		
		if(goldAnimLayout != null){
			goldAnimLayout.clearAnimation();
			goldAnimLayout.setVisibility(View.INVISIBLE);
		}
		
		if(expAnimLayout != null){
			expAnimLayout.clearAnimation();
			expAnimLayout.setVisibility(View.INVISIBLE);
		}
		
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Each receiver is unregistered with the manager it was registered with in onCreate.
		unregisterReceiver(animationReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(backgroundReceiver);
		if(handler != null){
			// Dropping pending callbacks stops page switches, delayed animations and comment
			// results from reaching a destroyed activity.
			handler.removeCallbacksAndMessages(null);
		}
		if(bottomBarContainer != null){
			bottomBarContainer.removeAllViews();
		}
		if(commentBarContainer != null){
			commentBarContainer.removeAllViews();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The current page gets the key first, and only unconsumed keys reach the default
		// handling.
		if (mAdapter != null && mAdapter.notifyKeyDown(viewPager.getCurrentItem(), keyCode, event)) {
			Log.d(TAG, "consumed");
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPageSelected(int position) {
		// The position is stored for later callers before anything else, because onThemeChanged
		// replays it.
		this.pageIndex = position;
		int pageNumFromPosition = 0;
		// Position 0 shows page 0, and any other position shows its mapped zine index plus one.
		if(position == 0){
			pageNumFromPosition = position;
			updatePageNumber(pageNumFromPosition, pageCount);
		} else {
			pageNumFromPosition = pageMapping.getPageIndexFromPosition(position) + 1;
			updatePageNumber(pageNumFromPosition, pageCount);
		}
		mAdapter.onPageSelected(position);
		
		mAdapter.getCommentCountOfCurFragment();
		
		// Leaving a page hides the keyboard and discards any draft in the comment bar.
		if (isOnline) {
			commentBar.HideInputManager();
			commentBar.clearText();
		}
		
		// The page type decides the chrome. Types 1 and 7 hide it, 2, 3 and 4 show it and refresh
		// the comment count, and any other type leaves it as it was.
		switch (pageMapping.getPageType(position)) {
		case 1:
			hideChromeCover();
			break;
		case 3:
			showChromeText(position);
			refreshCommentCount();
			break;
		case 4:
			showChromeDefault(position);
			refreshCommentCount();
			break;
		case 2:
			showChromeImage(position);
			refreshCommentCount();
			break;
		case 7:
			hideChromeAd();
			break;
		}
		// Only online reading reports the displayed page number to the server.
		if (isOnline) {
			new HttpHelper().reportRead(magazineItem.getId(), String.valueOf(magazineItem.getType()), String.valueOf(pageNumFromPosition));
		}
		
		PingBackBean pb = new PingBackBean("011300009", "", position == 0 ? "01132" : "01129", "");
		PingBackExtra extras = new PingBackExtra();
		extras.setMap("e42", magazineItem.getId());
		pb.setJsonBeanExtra(extras);
		PingBackUtil.JsonToString(pb, this);
	}
	
	/**
	 * Without a network this shows the last cached count instead of requesting a new one.
	 */
	private void refreshCommentCount() {
		if(isOnline) {
			if(NetworkUtil.isNetConnected(this)) {
				loadCommentCount();
			} else {
				commentBar.setCount(commentCount);
			}
		}
	}
	
	/**
	 * Online issues hide the comment bar, page label, bottom view and all menu buttons, and local
	 * issues hide only the page label, catalog and setting buttons.
	 */
	private void hideChromeCover() {
		if (isOnline) {
			commentBarContainer.setVisibility(View.GONE);
			pageNumLayout.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
			catalogBtn.setVisibility(View.GONE);
			shareBtn.setVisibility(View.GONE);
			collectMenu.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.GONE);
			moreBtn.setVisibility(View.GONE);
		} else {
			pageNumLayout.setVisibility(View.GONE);
			catalogBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Besides showing the chrome, it syncs the collect button with collectedArticleIds for the
	 * article on this page, which also updates articleId.
	 */
	private void showChromeText(int position) {
		if (isOnline) {
			commentBarContainer.setVisibility(View.VISIBLE);
			pageNumLayout.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			catalogBtn.setVisibility(View.VISIBLE);
			shareBtn.setVisibility(View.VISIBLE);
			collectMenu.setVisibility(View.VISIBLE);
			downloadBtn.setVisibility(View.VISIBLE);
			moreBtn.setVisibility(View.VISIBLE);
			int pageIndexFromPosition = pageMapping.getPageIndexFromPosition(position);
			articleId = zine.getArticleId(pageIndexFromPosition);
			if (collectedArticleIds.contains(articleId)) {
				collectMenu.setCollected(true, false);
			} else {
				collectMenu.setCollected(false, false);
			}
		} else {
			pageNumLayout.setVisibility(View.VISIBLE);
			catalogBtn.setVisibility(View.VISIBLE);
			settingBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void showChromeDefault(int position) {
		if (isOnline) {
			commentBarContainer.setVisibility(View.VISIBLE);
			pageNumLayout.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			catalogBtn.setVisibility(View.VISIBLE);
			shareBtn.setVisibility(View.VISIBLE);
			collectMenu.setVisibility(View.VISIBLE);
			downloadBtn.setVisibility(View.VISIBLE);
			moreBtn.setVisibility(View.VISIBLE);
			int pageIndexFromPosition = pageMapping.getPageIndexFromPosition(position);
			articleId = zine.getArticleId(pageIndexFromPosition);
			if (collectedArticleIds.contains(articleId)) {
				collectMenu.setCollected(true, false);
			} else {
				collectMenu.setCollected(false, false);
			}
		} else {
			pageNumLayout.setVisibility(View.VISIBLE);
			catalogBtn.setVisibility(View.VISIBLE);
			settingBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void showChromeImage(int position) {
		if (isOnline) {
			// This variant also re-enables the collect and share buttons before showing them.
			collectMenu.setEnabled(true);
			shareBtn.setEnabled(true);
			commentBarContainer.setVisibility(View.VISIBLE);
			pageNumLayout.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			catalogBtn.setVisibility(View.VISIBLE);
			shareBtn.setVisibility(View.VISIBLE);
			collectMenu.setVisibility(View.VISIBLE);
			downloadBtn.setVisibility(View.VISIBLE);
			moreBtn.setVisibility(View.VISIBLE);
			int pageIndexFromPosition = pageMapping.getPageIndexFromPosition(position);
			articleId = zine.getArticleId(pageIndexFromPosition);
			if (collectedArticleIds.contains(articleId)) {
				collectMenu.setCollected(true, false);
			} else {
				collectMenu.setCollected(false, false);
			}
		} else {
			pageNumLayout.setVisibility(View.VISIBLE);
			catalogBtn.setVisibility(View.VISIBLE);
			settingBtn.setVisibility(View.VISIBLE);
		}
	
	}
	
	private void hideChromeAd() {
		if (isOnline) {
			commentBarContainer.setVisibility(View.GONE);
			pageNumLayout.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
			catalogBtn.setVisibility(View.GONE);
			shareBtn.setVisibility(View.GONE);
			collectMenu.setVisibility(View.GONE);
			downloadBtn.setVisibility(View.GONE);
			moreBtn.setVisibility(View.GONE);
		} else {
			pageNumLayout.setVisibility(View.GONE);
			catalogBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Does nothing when offline, so the shown count keeps its old value.
	 */
	private void loadCommentCount() {
		if (NetworkUtil.isNetConnected(this)) {
			AppUtil.startTask(new CommentCountTask());
		}
	}

	/**
	 * Fetches the first page of comments for the shared articleId and sets the bar's count from
	 * it. A null result or null data counts as 0.
	 */
	class CommentCountTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result<CommentListNewModel> doInBackground(Void... params) {
			int sortMode = 1;
			int page = 1;
			HttpHelper httpHelper = new HttpHelper();
			// articleId is read when the task runs, so it reflects the page most recently stored
			// by another method.
			Result<CommentListNewModel> localResult = httpHelper.getCommentList(articleId, getArticleType(), String.valueOf(sortMode), String.valueOf(page), 3);
			return localResult;

		}

		@Override
		protected void onPostExecute(Result<CommentListNewModel> result) {
			int count = 0;
			if (result != null && result.getData() != null) {
				CommentListNewModel cmtListNewModel = result.getData();
				count = cmtListNewModel.getCommentCount();
			}
			// The raw count is passed through CommonUtils.getCount and cached in commentCount for
			// offline refreshes.
			commentCount = CommonUtils.getCount(count);
			commentBar.setCount(commentCount);
		}

	}
	/**
	 * Switches the pager without animation. It is posted through handler so that the change
	 * happens on the UI thread.
	 */
	class PageSwitchTask implements Runnable {
		private int pageIndex;
		public PageSwitchTask(int pageIndex) {
			this.pageIndex = pageIndex;
		}
		@Override
		public void run() {
			viewPager.setCurrentItem(pageIndex, false);
		}
	}
	
	@Override
	@JavascriptInterface
	public void actionForwardPage(String pageId) {
		// Callbacks marked JavascriptInterface run on a WebView thread, which is why the page
		// switch below is posted to the handler.
		PingBackUtil.JsonToString(new PingBackBean("011330001", "", "01132", ""), this);
		int id = zine.getPageIndex(pageId);
		// The zine index is 0-based while the mapping expects a page number, hence the + 1.
		final int item = pageMapping.mapPositionByPageNum(id + 1);
		PageSwitchTask pageSwitchTask = new PageSwitchTask(item);
		handler.post(pageSwitchTask);
	}
	/**
	 * Opens the gallery on the tapped image. Paths are built from the zine workspace and an id
	 * supplied by the page script.
	 */
	@JavascriptInterface
	@Override
	public void actionPopPictures(String imageId) {
		PingBackUtil.JsonToString(new PingBackBean("011300004", "", "01129", ""), this);
		File workSpace = zine.getWorkSpace();
		String imagePath = workSpace.getAbsolutePath() + File.separator + imageId;
		// Ids that resolve outside the workspace, for example through "..", are ignored.
		if (!isInsideDir(workSpace, imagePath)) {
			return;
		}
		String[] filterArticleImages = VmagHelper.getFilterArticleImages(imagePath); 
		int curItem = 0;
		// When the path is absent from the filtered list, the gallery opens at item 0.
		for(int i = 0; i < filterArticleImages.length; i++) {
			if(filterArticleImages[i].equals(imagePath)) {
				curItem = i;
				break;
			}
		}
		Intent intent = new Intent(this, VPlayerGalleryActivity.class);
		intent.putExtra("cur_item", curItem);
		intent.putExtra("image_paths", filterArticleImages);
		intent.putExtra("share_title", mAdapter.getShareTitle());
		intent.putExtra("share_link", buildShareUrl());
		startActivity(intent);
	}

	/**
	 * Canonical paths resolve "." and ".." first. Requiring the base plus a separator keeps
	 * "/a/bc" from matching base "/a/b", and an IO error counts as outside.
	 */
	private static boolean isInsideDir(File dir, String path) {
		try {
			String base = dir.getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * ACTION_CALL dials straight away and needs the call-phone permission.
	 */
	@Override
	public void call(String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));  
		startActivity(intent);
	}

	/**
	 * Counts every pager item, including any non-article pages, unlike the page count shown in the
	 * label.
	 */
	public int getPageCount() {
		return pageMapping.getItemCount();
	}
	
	public PageMapping getPageMapping() {
		return pageMapping;
	}

	@Override
	public void onThemeChanged(boolean show) {
		if (isOnline) {
			// The menu is rebuilt so that its colours follow the new theme, and this resets the
			// button visibility that onPageSelected then corrects.
			initOnlineMenu();
			if(NetworkUtil.isNetConnected(this)) {
				loadCommentCount();
			} else {
				commentBar.setCount(commentCount);
			}
		} else {
			initOldMenu();
		}
		
		getSupportFragmentManager().popBackStack();
		showSettingPanel(false);
		// Replaying the current position reapplies the page-type chrome and collect state to the
		// new views.
		onPageSelected(pageIndex);
	}
	
	private void playCommonAnimation(CommonUtils.CommonAction action) {
		CommonUtils.getCommonInstance().aniCommonAction(this,action,goldAnimLayout,expAnimLayout);
		
	}

	/**
	 * Action 1 steps back one position and 2 steps forward, both changing pageIndex before the
	 * post, and 3 only hides the keyboard. Posting runs the switch on the UI thread.
	 */
	@Override
	public void CPage(int action) {
		if(action==1){
			handler.post(new PageSwitchTask(--pageIndex));
			if(isOnline){
				CommentActivity.clearUserInput(this);
			}
		}
		else if(action==2){
			handler.post(new PageSwitchTask(++pageIndex));
			if(isOnline){
				CommentActivity.clearUserInput(this);
			}
		}
		if(action==3){
			if(isOnline){
				commentBar.HideInputManager();
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
			// Only online issues with a comment bar take part, and everything else gets default
			// dispatch.
			if (commentBar == null || !isOnline) {
				return super.dispatchTouchEvent(ev);
			}
			EditText editText = commentBar.getEditText();
			if (editText != null) {
				try {
					int [] alocation = new int[2];
					editText.getLocationOnScreen(alocation);
					// Any touch above the top edge of the edit field hides the keyboard, and the
					// event is still dispatched normally.
					if (ev.getY() < alocation[1]) { 
						commentBar.HideInputManager();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
				
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Plays the share reward animation with +3 labels for each "share_ani_action" broadcast.
	 */
	public class VPlayAnimationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("share_ani_action".equals(action)) {
				goldNumText.setText("+3");
				expNumText.setText("+3");
				playCommonAnimation(CommonUtils.CommonAction.common_share);
			}
		}
		
	}
	
	/**
	 * Returns the result of CommonUtils.aniCommonAction on the same gold and experience layouts as
	 * playCommonAnimation.
	 */
	public boolean showVplAnimation(CommonUtils.CommonAction action) {
		return CommonUtils.getCommonInstance().aniCommonAction(this, action, goldAnimLayout, expAnimLayout);
	}
	
	/**
	 * Re-reads the background preference and restyles the comment bar and bottom menu, and local
	 * issues restyle the menu only.
	 */
	private class BackgroundChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			whiteBackground = SharedPreferencesUtil.getWhiteBackgound(VPlayerActivity.this);
			if (isOnline) {
				commentBar.setBackGround(whiteBackground, CommonUtils.getArticleMenuThemeBackGroundColor(VPlayerActivity.this));
				commentBar.setLocation(whiteBackground);
				bottomMenuLayout.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(VPlayerActivity.this)));
			} else {
				bottomMenuLayout.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(VPlayerActivity.this)));
			}
			
		}
		
	}

	/**
	 * A zero or negative count skips the update, so nothing is shown before the mapping has a page
	 * count. For example, (4, 30) shows "4/" and "30".
	 */
	private void updatePageNumber(int pageNum, int pageCount) {
		if (pageNum >= 0 && pageCount > 0) {
			pageNumText.setText(pageNum + "/");
			pageCountText.setText(pageCount+"");
		}
	}
	
	
	/**
	 * Returns false before the zine is loaded and otherwise whatever the zine reports.
	 */
	public boolean isOldMagazine() {
		return zine == null ? false : zine.getCatalogPagesName();
	}
	
	/**
	 * As a side effect this overwrites the shared articleId, and it returns null before the zine
	 * is loaded.
	 */
	public String getArticleId(int position) {
		return zine == null ? null : (articleId = zine.getArticleId(position));
	}
	
	public String getArticleType() {
		return "2";
	}
	
	public MagazineItem getMagezineItem(){
		return magazineItem;
	}
	
	public void setCommentListNewModel() {
		// Without an adapter this sets newModel to null, replacing the empty model created at
		// construction.
		newModel =  mAdapter == null ? null : mAdapter.getCommentListNewModels();
	}
	
	public void setCommentCount() {
		if (mAdapter != null) {
			// The adapter's count for the current fragment goes through the same getCount
			// normalisation as CommentCountTask.
			int commentCount2 = mAdapter.getCommentCountOfCurFragment();
			commentCount = CommonUtils.getCount(commentCount2);
			commentBar.setCount(commentCount);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	

	public String getArticleId() {
		return articleId;
	}
	
	public void showAnimation(){
		final Fragment fragment = mAdapter.getVplayrePageFragment();
		if(fragment != null && fragment instanceof VPlayerPageFragment){
			// The 30 ms delay lets the page fragment lay out before its animation starts.
			handler.postDelayed(new AnimationRunnable(this,fragment), 30);
		}
	}
	public void setHotNum(){
		final Fragment fragment = mAdapter.getVplayrePageFragment();
		if(fragment != null && fragment instanceof VPlayerPageFragment){
			((VPlayerPageFragment)fragment).setHotNum();
		}
	}
	public void pauseMusic(){
		final Fragment fragment = mAdapter.getVplayrePageFragment();
		if(fragment != null && fragment instanceof VPlayerPageFragment){
			((VPlayerPageFragment)fragment).pauseMusic();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 carries the selected contacts for the comment text. A missing extra
		// passes null to the bar.
		if(resultCode == 100){
			List contacts = null;
			if(data != null){
				Serializable s = data.getSerializableExtra("selected_contacts");
				if(s != null){
					contacts = (List) s;
				}
			}
			commentBar.setCommentText(contacts);
		}
	}
	

	/** Receives the result of ShareCommentTask on the main thread (what MSG_COMMENT_RESULT). */
	static class PlayerHandler extends Handler {
		static final int MSG_COMMENT_RESULT = 1;
		/**
		 * The weak reference keeps a pending message from holding on to a finished activity.
		 */
		private final WeakReference<VPlayerActivity> ref;

		PlayerHandler(VPlayerActivity activity) {
			ref = new WeakReference<VPlayerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			VPlayerActivity activity = ref.get();
			// Results that arrive after the activity has gone or started finishing are dropped.
			if (activity == null || activity.isFinishing() || msg.what != MSG_COMMENT_RESULT) {
				return;
			}
			Result<?> result = (Result<?>) msg.obj;
			// A null result maps to Integer.MIN_VALUE, which falls through to the generic failure
			// toast.
			int code = result == null ? Integer.MIN_VALUE : result.getCode();
			// Success and the two special codes -1605 and -1611 clear the draft. Any other failure
			// keeps the text so that the user can retry.
			if (code == 0 || code == -1605 || code == -1611) {
				activity.commentBar.HideInputManager();
				activity.commentBar.clearText();
			}
			// After a successful post the comment list opens with sameCause true.
			if (code == 0) {
				activity.intentToComment(true);
			} else {
				ToastUtils.instance().showTextToast(code == -1605 ? R.string.commentbanned : code == -1611 ? R.string.commentcannot : R.string.commentfail);
			}
		}
	}

	/** Comment bar: send posts the comment, the count opens the comment list. */
	static class CommentClickListener implements ArticleCommentBar.CommentOnClickListener {
		private final VPlayerActivity activity;

		CommentClickListener(VPlayerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void setCommentOnClickListener(int id) {
			// The send id posts the comment, and the count id opens the list and then hides the
			// keyboard.
			if (id == R.id.comment_menu_commit) {
				activity.sendComment();
			} else if (id == R.id.comment_menu_commit_num_l) {
				activity.intentToComment(false);
				activity.commentBar.HideInputManager();
			}
		}
	}

	/** Posts the comment for the current page and hands the result to the handler. */
	static class ShareCommentTask implements Runnable {
		private final VPlayerActivity activity;
		private final String content;
		private final String shareTitle;
		private final int pageNum;
		private final List<ContactsInfo> atContacts;

		ShareCommentTask(VPlayerActivity activity, String content, String shareTitle, int pageNum) {
			this.activity = activity;
			this.content = content;
			this.shareTitle = shareTitle;
			this.pageNum = pageNum;
			// The @ contacts are taken at construction on the UI thread, before the bar can be
			// cleared.
			this.atContacts = activity.commentBar.getAtContactsList();
		}

		@Override
		public void run() {
			// With no contacts the metadata is an empty string.
			String contentMeta = atContacts == null ? "" : DataTools.getContentMeta(atContacts, content);
			Result<String> result = new HttpHelper().commitComment(activity.articleId, activity.contentType, activity.userNickname,
					content, shareTitle, activity.magazineItem.getId(), String.valueOf(pageNum), "", 1, activity.tagId, 0, "", "", contentMeta);
			// The result goes back to the main thread through the activity's handler even when it
			// is null.
			activity.handler.obtainMessage(PlayerHandler.MSG_COMMENT_RESULT, result).sendToTarget();
		}
	}

	/** Loads which articles the user has collected, so the collect button shows the right state. */
	static class UnImportTask implements Runnable {
		private final VPlayerActivity activity;

		UnImportTask(VPlayerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// A null result leaves the current list unchanged.
			final List<String> ids = CollectionUtil.checkIsCollection(activity);
			if (ids != null) {
				// The list is replaced on the UI thread, where toggleCollect and the chrome
				// methods also read and change it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.collectedArticleIds.clear();
						activity.collectedArticleIds.addAll(ids);
					}
				});
			}
		}
	}

	/** Starts the page fragment's entry animation once it is laid out. */
	static class AnimationRunnable implements Runnable {
		private final Fragment fragment;

		AnimationRunnable(VPlayerActivity activity, Fragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Runs after the delay set in showAnimation and assumes the fragment is still a
		 * VPlayerPageFragment, which showAnimation checked before posting.
		 */
		@Override
		public void run() {
			((VPlayerPageFragment) fragment).showAnimation();
		}
	}
}
