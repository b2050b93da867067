/*
 * Displays a magazine show page by page in a ViewPager, built from layout XML downloaded over
 * HTTP. When FROMCOMMUNITY is set (as invoke sets it), MagShowDetailsTask first fetches the show
 * details, checks type and privacy, then loads the XML path they name; otherwise a
 * MagshowMagzineItem extra supplies the XML path directly. MagzineXmlTask downloads and parses the
 * XML into magzineContent, then addPages builds the cover, template and back-cover fragments and
 * setupViewPager binds them and the page counter. Network failures hide the pager behind
 * failedView, whose retry controls rerun the same path. shareModel is filled on either path and
 * opened by the share button.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import viva.reader.R;
import viva.reader.adapter.MagshowMakeAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.magshow.MagShowDetails;
import viva.reader.bean.magshow.MagshowMagzineItem;
import viva.reader.bean.magshow.MagshowPage;
import viva.reader.bean.magshow.MagzineContent;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.magshow.MagshowBackCoverFragment;
import viva.reader.fragment.magshow.MagshowCoverFragment;
import viva.reader.fragment.magshow.template.MagshowTemp01;
import viva.reader.fragment.magshow.template.MagshowTemp02;
import viva.reader.fragment.magshow.template.MagshowTemp03;
import viva.reader.fragment.magshow.template.MagshowTemp04;
import viva.reader.fragment.magshow.template.MagshowTemp05;
import viva.reader.fragment.magshow.template.MagshowTemp06;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.NetHelper;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.XmlUtil;
import viva.reader.widget.ToastUtils;

public class MagshowCheckActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Passed to ShareMenuFragment to identify this screen as the source of a share.
	 */
	public static final String TAG = MagshowCheckActivity.class.getSimpleName();
	
	private LinearLayout pageNumLayout;
	private TextView netErrorFlushText;
	private ViewPager viewPager;
	TextView pageNumText;
	private MagshowMakeAdapter pagerAdapter;
	/**
	 * Pages in pager order: optional cover, one page per recognised template, then the back cover.
	 * Only addPages appends here, and its size is the denominator of the page counter.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	// 滑动状态
	private int scrollState;
	private MagzineContent magzineContent;
	// 顶部bar
	TextView backButton;
	TextView shareButton;
	public RelativeLayout top_bar;
	// 无法打开时的提示页
	private LinearLayout defaultView;
	private TextView defaultViewText;

	// 翻页提示
	RelativeLayout firstEnterTip;
	private boolean tipShown;
	/**
	 * Static reference, assigned in onCreate to the most recently created instance.
	 */
	public static MagshowCheckActivity instance = null;
	// 社区进入
	String magShowId = "";
	String magShowTitle = "";
	String magShowImg = "";
	Boolean fromCommunity = false;
	// 列表进入
	String xmlPath = "";
	MagshowMagzineItem magzineItem = new MagshowMagzineItem();

	/**
	 * Looked up by the logged-in id. handleDetails compares its id with the show's creator to
	 * decide whether a status-1 show may open.
	 */
	UserInfoModel userInfo;

	/** 加载失败页面 */
	private RelativeLayout failedView;
	// 网络加载失败
	private ImageView netErrorImage;
	private View signProgress;
	// 分享窗口
	ShareModel shareModel = new ShareModel(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme);
		setContentView(R.layout.activity_magshow_check);
		instance = this;
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));

		pageNumText = (TextView) findViewById(R.id.mag_page_num);
		pageNumLayout = (LinearLayout) findViewById(R.id.mag_page_num_lay);

		backButton = (TextView) this.findViewById(R.id.back);
		shareButton = (TextView) this.findViewById(R.id.share);
		// background
		top_bar = (RelativeLayout) this.findViewById(R.id.top_bar);
		// Alpha 175 out of 255 leaves the top bar about 69% opaque over the pages.
		top_bar.getBackground().setAlpha(175);

		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		signProgress = (View) this.findViewById(R.id.sign_progressbar);
		defaultView = (LinearLayout) findViewById(R.id.activity_magshowcheck_default_view);
		defaultViewText = (TextView) findViewById(R.id.activity_magshowcheck_default_view_text);
		failedView = (RelativeLayout) findViewById(R.id.activity_magshowcheck_failed);
		netErrorImage = (ImageView) findViewById(R.id.discover_net_error_image);
		netErrorFlushText = (TextView) findViewById(R.id.discover_net_error_flush_text);

		netErrorImage.setOnClickListener(this);
		netErrorFlushText.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.magshow_make_viewpager);
		fromCommunity = getIntent().getBooleanExtra(
				"FROMCOMMUNITY", false);
		// The community path has only an id, so details must be fetched before the XML path is
		// known. With no network, the failure view shows at once.
		if (fromCommunity) {
			magShowId = getIntent().getStringExtra("magShowId");
			magShowTitle = getIntent().getStringExtra(
					"magShowTitle");
			magShowImg = getIntent()
					.getStringExtra("magShowImg");
			if (NetworkUtil.isNetConnected(MagshowCheckActivity.this)) {
				AppUtil.startTask(new MagShowDetailsTask(magShowId));
			} else {
				viewPager.setVisibility(View.GONE);
				signProgress.setVisibility(View.GONE);
				failedView.setVisibility(View.VISIBLE);
			}
		} else {
			magzineItem = (MagshowMagzineItem) getIntent()
					.getSerializableExtra("MagshowMagzineItem");
			// When the extra is missing, this branch neither loads anything nor shows the failure
			// view.
			if (magzineItem != null) {
				xmlPath = magzineItem.getmXmlPath();
				shareModel.setId("" + magzineItem.getId());
				shareModel.setType("" + magzineItem.getType());
				shareModel.title = magzineItem.getmMagTitle();
				shareModel.content = VivaApplication.config.adShareDefaultContent;
				// No local picture exists on this path, so the share relies on imageUrl from the
				// item.
				shareModel.picPath = "";
				shareModel.link = magzineItem.getmSharePath();
				shareModel.imageUrl = magzineItem.getmLogoUrl();
				loadMagzineXml(xmlPath);
			}
		}
		firstEnterTip = (RelativeLayout) findViewById(R.id.first_enter_cover_tip);
		AppUtil.showBlackBackground(this);
	}

	private void showFirstEnterTipIfNeeded() {
		// 0 and 8 are View.VISIBLE and View.GONE. An INVISIBLE tip leaves tipShown as it was.
		if (firstEnterTip.getVisibility() == 0) {
			tipShown = true;
		} else if (firstEnterTip.getVisibility() == 8) {
			tipShown = false;
		}
		if (tipShown) {
			Handler handler = new Handler();
			Runnable r = new HideFirstEnterTipRunnable(this);
			// Hides the tip after 5000 ms through HideFirstEnterTipRunnable.
			handler.postDelayed(r, 5000);
			// Stores the flag that handleXml reads through getIsFirstCheckMagshow before it makes
			// the tip visible.
			SharedPreferencesUtil.setIsFirstCheckMagshow(this);
		}
	}

	/**
	 * Starts the community path. The three strings become the extras that onCreate reads when
	 * FROMCOMMUNITY is true.
	 */
	public static void invoke(Context context, String magShowId,
			String magShowTitle, String magShowImg) {
		Intent intent = new Intent(context, MagshowCheckActivity.class);
		intent.putExtra("magShowId", magShowId);
		intent.putExtra("magShowTitle", magShowTitle);
		intent.putExtra("magShowImg", magShowImg);
		intent.putExtra("FROMCOMMUNITY", true);
		context.startActivity(intent);
	}

	private void loadMagzineXml(String magzineXmlPath) {
		if (NetworkUtil.isNetConnected(MagshowCheckActivity.this)) {
			// Cancelling the previous task keeps its onPostExecute from running. Only the newest
			// download reaches handleXml, so a retry during a pending download cannot build the
			// pages twice.
			if(contentTask!= null){
				contentTask.cancel(true);
			}
			contentTask = new MagzineXmlTask();
			AppUtil.startTask(contentTask, magzineXmlPath);
		} else {
			viewPager.setVisibility(View.GONE);
			signProgress.setVisibility(View.GONE);
			failedView.setVisibility(View.VISIBLE);
		}
	}
	private MagzineXmlTask contentTask;

	/**
	 * 添加封面、内容页和封底
	 * 
	 * @param template
	 * @param pageItem
	 */
	private void addPages(int template, List<MagshowPage> pageItem) {
		// A null page list becomes empty, so the pager then holds at most the cover and the back
		// cover.
		if (pageItem == null) {
			pageItem = new ArrayList<MagshowPage>();
		}

		// The cover is added only when its background string is non-empty.
		if (!TextUtils.isEmpty(magzineContent.getCover().getBackground())) {
			fragments.add(MagshowCoverFragment.getInstance(magzineContent
					.getCover()));
		}
		for (int i = 0; i < pageItem.size(); i++) {
			MagshowPage base = pageItem.get(i);

			// Integer.valueOf throws NumberFormatException for a non-numeric template. Numbers
			// outside 1 to 6 add no fragment, so that page is skipped.
			switch (Integer.valueOf(base.getTemplate())) {
			case 1:
				fragments.add(MagshowTemp01.getInstance(base));
				break;
			case 2:
				fragments.add(MagshowTemp02.getInstance(base));
				break;
			case 3:
				fragments.add(MagshowTemp03.getInstance(base));
				break;
			case 4:
				fragments.add(MagshowTemp04.getInstance(base));
				break;
			case 5:
				fragments.add(MagshowTemp05.getInstance(base));
				break;
			case 6:
				fragments.add(MagshowTemp06.getInstance(base));
				break;
			}

		}

		// The back cover is always appended last. Example: a cover with a background and pages
		// with templates 1, 7 and 3 give cover, Temp01, Temp03 and back cover, which is 4
		// fragments.
		fragments.add(MagshowBackCoverFragment.getInstance());

	}

	/**
	 * addPage 之后 ViewPager 设置数据
	 */
	private void setupViewPager() {

		viewPager.setOnPageChangeListener(this);
		pagerAdapter = new MagshowMakeAdapter(getSupportFragmentManager());
		pagerAdapter.setDataList(fragments);
		viewPager.setAdapter(pagerAdapter);
		// The current item starts at 0, so the example above shows 1/4.
		pageNumText.setText((viewPager.getCurrentItem() + 1) + "/"
				+ fragments.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// A drag that settles while still on page 0 means the user swiped back past the first
		// page. That closes the screen, and the flag and tip are still updated after finish is
		// called.
		if (scrollState == 1 && state == 0 && viewPager.getCurrentItem() == 0) {
			this.finish();
			SharedPreferencesUtil.setIsFirstCheckMagshow(this);
			firstEnterTip.setVisibility(View.GONE);
		}
		// Settling on the last page only dismisses the tip and stores the flag; it does not close
		// the screen.
		if (scrollState == 1 && state == 0
				&& viewPager.getCurrentItem() == fragments.size() - 1) {
			SharedPreferencesUtil.setIsFirstCheckMagshow(this);
			firstEnterTip.setVisibility(View.GONE);
		}
		scrollState = state;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// position is zero-based, hence the +1 in the counter.
		pageNumText.setText((position + 1) + "/" + fragments.size());

	}

	@Override
	protected void onResume() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard when returning to this screen, but only when some view holds
		// focus.
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 顶部bar
		case R.id.back:
			finish();
			// After finish, ends this app's whole process, not only this screen.
			android.os.Process.killProcess(android.os.Process.myPid());

			break;
		case R.id.first_enter_cover_tip:
			firstEnterTip.setVisibility(View.GONE);
			tipShown = false;
			SharedPreferencesUtil.setIsFirstCheckMagshow(this);
			break;
		case R.id.share:
			ShareMenuFragment.newInstance(shareModel, TAG).show(getSupportFragmentManager());
			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// Retry hides the failure view, shows progress and reruns whichever load path opened
			// the screen.
			if (NetworkUtil.isNetConnected(this)) {
				failedView.setVisibility(View.GONE);
				signProgress.setVisibility(View.VISIBLE);
				if (fromCommunity) {
					if (NetworkUtil.isNetConnected(MagshowCheckActivity.this)) {
						AppUtil.startTask(
								new MagShowDetailsTask(magShowId));
					} else {
						viewPager.setVisibility(View.GONE);
						signProgress.setVisibility(View.GONE);
						failedView.setVisibility(View.VISIBLE);
					}
				} else {

					loadMagzineXml(xmlPath);
				}
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取口袋杂志的所用信息
	 * */
	private class MagShowDetailsTask extends
			AsyncTask<Void, Void, Result<MagShowDetails>> {
		/**
		 * Keeps its own copy of the id, so the request uses the id the task was created with.
		 */
		String magShowId = "";

		public MagShowDetailsTask(String magShowId) {
			this.magShowId = magShowId;
		}

		@Override
		protected Result<MagShowDetails> doInBackground(Void... params) {
			return requestDetails(params);
		}

		@Override
		protected void onPostExecute(Result<MagShowDetails> result) {
			handleDetails(result);
		}

		protected Result<MagShowDetails> requestDetails(Void... params) {
			return new HttpHelper().getMagshowListDetails(magShowId);
		}

		/**
		 * 口袋杂志信息获取
		 * */
		protected void handleDetails(Result<MagShowDetails> result) {
			// Code 0 with data means success. A null result or any other code shows failedView
			// instead.
			if (result != null && result.getCode() == 0) {
				if (result.getData() != null) {
					MagShowDetails magShowDetails = new MagShowDetails();
					magShowDetails = result.getData();
					// Only types 1 to 4 are accepted; any other type shows click_type_not_find.
					if (magShowDetails.getType() == 1
							|| magShowDetails.getType() == 2
							|| magShowDetails.getType() == 3
							|| magShowDetails.getType() == 4) {
						// A status-1 show opens only for its creator; any other status opens for
						// everyone.
						if (magShowDetails.getStatus() == 1
								&& magShowDetails.getCreatorUid() != userInfo
										.getId()) {
							signProgress.setVisibility(View.GONE);
							defaultView.setVisibility(View.VISIBLE);
							defaultViewText
									.setText(R.string.magshow_cannot_open);
						} else {
							// The XML load starts first, and shareModel is then filled with the
							// share link from the details, the title and image from the Intent,
							// and the config's default content.
							loadMagzineXml(magShowDetails.getmXmlPath());

							shareModel.setId(magShowId);
							shareModel.setType("" + magShowDetails.getType());
							shareModel.title = magShowTitle;
							shareModel.content = VivaApplication.config.adShareDefaultContent;
							shareModel.picPath = "";
							shareModel.link = magShowDetails.getSharePath();
							shareModel.imageUrl = magShowImg;
						}
					} else {
						signProgress.setVisibility(View.GONE);
						defaultView.setVisibility(View.VISIBLE);
						defaultViewText
								.setText(R.string.click_type_not_find);
					}
				} else {
					// 请求数据为空
					signProgress.setVisibility(View.GONE);
					defaultView.setVisibility(View.VISIBLE);
					defaultViewText.setText(R.string.magshow_cannot_open);
				}
			}else{
				signProgress.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				failedView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 获取Xml Task
	 */
	private class MagzineXmlTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return downloadXml(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleXml(result);
		}

		protected String downloadXml(String... params) {
			// Only the first argument is used; AppUtil.startTask supplies the XML path here.
			String downloadPath = params[0];
			String downloadResult = null;
			if (!TextUtils.isEmpty(downloadPath)) {
				try {
					HttpClient httpClient = (HttpClient) NetHelper.getHttpClient(VivaApplication
							.getAppContext());
					HttpGet httpGet = new HttpGet(downloadPath);
					HttpResponse response = httpClient.execute(httpGet);
					// Only a 200 response is read; any other status leaves the result null.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						byte[] data = EntityUtils.toByteArray(response
								.getEntity());
						// The bytes are decoded with the platform default charset.
						downloadResult = new String(data);
					}
				} catch (Exception e) {
					// Any exception, like an empty path or a non-200 status, returns null, and
					// handleXml then shows failedView.
					e.printStackTrace();
				}
			}
			return downloadResult;
		}

		protected void handleXml(String result) {
			// Progress is hidden first, so it disappears in every outcome.
			signProgress.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(result)) {
				try{
				magzineContent = XmlUtil.toBean(result, MagzineContent.class);
				}catch(Exception e){
					viewPager.setVisibility(View.GONE);
					failedView.setVisibility(View.VISIBLE);
				}
				if (magzineContent != null) {
					pageNumLayout.setVisibility(View.VISIBLE);
					viewPager.setVisibility(View.VISIBLE);
					failedView.setVisibility(View.GONE);
					// The cover type is parsed here and passed to addPages. Non-numeric text
					// throws NumberFormatException.
					int template = Integer
							.valueOf(magzineContent.getCover().getType());
					List<MagshowPage> pageItem = magzineContent.getPagelist()
							.getPage();
					addPages(template, pageItem);
					setupViewPager();
					// The tip shows only while the stored flag reads false, and it is then timed
					// to hide by showFirstEnterTipIfNeeded.
					if (!SharedPreferencesUtil
							.getIsFirstCheckMagshow(MagshowCheckActivity.this)) {
						firstEnterTip.setVisibility(View.VISIBLE);
						tipShown = true;
					}
					
					// The tip's click listener is attached only once pages exist. Tapping the tip
					// dismisses it through onClick.
					firstEnterTip.setOnClickListener(MagshowCheckActivity.this);
					showFirstEnterTipIfNeeded();
				} else {
					viewPager.setVisibility(View.GONE);
					failedView.setVisibility(View.VISIBLE);

				}
			} else {
				viewPager.setVisibility(View.GONE);
				failedView.setVisibility(View.VISIBLE);

			}
		}
	}

}
