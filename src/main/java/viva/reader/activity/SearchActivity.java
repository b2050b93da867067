/*
 * Hosts a search box above one fragment container that shows either a keyword page or a result
 * page, with page recording which one is up. Typing, the IME search key, the search button or a
 * keyword-item click all go through search(), which runs an HttpTask on the box text; a successful
 * result makes success() swap in the result fragment. Back from the result page returns to a fresh
 * keyword page, otherwise the screen finishes. The views are bound in initSearch, so it must run
 * before initFragment or search.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.search.SearchKeyExFragment;
import viva.reader.fragment.search.SearchResultExFragment;
import viva.reader.meta.search.SearchResultModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

public class SearchActivity extends BaseFragmentActivity implements
		View.OnClickListener, SearchKeyExFragment.SearchKeyItemClickListener {
	public static final int SEARCH_RESULT_PAGE = 2;
	public static final int SEARCH_KEY_PAGE = 1;
	/**
	 * Holds SEARCH_KEY_PAGE or SEARCH_RESULT_PAGE once onCreate has run; the 0 start value matches
	 * neither.
	 */
	private int page = 0;// 当前页面
	private EditText editText;// 输入框
	private TextView search_activity_search;// 搜索按钮
	private TextView search_activity_inputkeyword_left;// 全部
	private RelativeLayout search_activity_inputkeyword_layout;// 输入框布局
	/**
	 * Labels shown by the tag popup; the adapter indexes this array directly by list position.
	 */
	private String[] tag = {"全部","频道","杂志","自媒体","文章","图集","话题"};
	private PopupWindow popupWindow;// 全部标签弹窗
	public static final String SEARCH_AD_ID = "ad_id";
	public static final String SEARCH_AD_SHOW_URL = "ad_show_url";
	private static final String SEARCH_AD = "search_ad";
	/**
	 * Only the latest request is kept; search cancels the previous one before starting another.
	 */
	private HttpTask httpTask;
	private int width;
	SearchKeyExFragment searchKeyFragment;
	SearchResultExFragment searchResultExFragment;
	private String text = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		Intent intent = getIntent();
		if (intent != null) {
			text = intent.getStringExtra("text");
			// A launch without pageType defaults to 1, the keyword page; the ad invoke overload
			// never sets it, so it always opens the keyword page.
			page = intent.getIntExtra("pageType", 1);
		}
		// Must come before the switch, because both branches use editText, which is bound in
		// initSearch.
		initSearch(text);
		switch (page) {
		case SEARCH_KEY_PAGE:
			initFragment();
			break;
		case SEARCH_RESULT_PAGE:
			search();
			break;
		default:
			break;
		}
	}

	/**
	 * 广告启动 搜索引擎
	 * @param context
	 * @param search_ad
	 * @param ad_id
	 * @param ad_show_url
	 */
	public static void invoke(Context context, String search_ad,String ad_id,String ad_show_url) {
		// The ad extras are only added when search_ad is non-null; onCreate does not read them.
		Intent intent = new Intent();
		intent.setClass(context, SearchActivity.class);
		if(search_ad!=null){
			intent.putExtra(SEARCH_AD, search_ad);
			intent.putExtra(SEARCH_AD_ID, ad_id);
			intent.putExtra(SEARCH_AD_SHOW_URL, ad_show_url);
		}
		context.startActivity(intent);
	}
	
	/**
	 * 用户自动搜索
	 * @param context
	 * @param text
	 * @param pageType
	 */
	public static void invoke(Context context, String text,int pageType) {
		Intent intent = new Intent();
		intent.setClass(context, SearchActivity.class);
		intent.putExtra("text", text);
		intent.putExtra("pageType", pageType);
		context.startActivity(intent);
	}

	/**
	 * 初始化搜索页面
	 */
	public void initFragment() {
		editText.setFocusable(true);
		editText.requestFocus();
		searchKeyFragment = SearchKeyExFragment.newInstance();
		AppUtil.replaceFrament(R.id.search_fragment,
				getSupportFragmentManager(), searchKeyFragment, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (page == SEARCH_RESULT_PAGE) {
			page = SEARCH_KEY_PAGE;
			// A new keyword fragment instance replaces the result fragment instead of popping back
			// to the earlier one.
			searchKeyFragment = SearchKeyExFragment.newInstance();
			AppUtil.replaceFrament(R.id.search_fragment,
					getSupportFragmentManager(), searchKeyFragment, false);
		} else {
			if (searchKeyFragment != null) {
				// Stops the keyword fragment's own work before the activity finishes.
				searchKeyFragment.cancelTask();
			}
			this.finish();
		}
	}

	/**
	 * 初始化搜索
	 * 
	 * @param str
	 *            输入框的初始文字，为空时不设置
	 */
	public void initSearch(String str) {
		// Screen width in pixels, saved for sizing the tag popup.
		width =getResources().getDisplayMetrics().widthPixels;
		findViewById(R.id.search_back).setOnClickListener(this);
		search_activity_inputkeyword_layout = (RelativeLayout) findViewById(R.id.search_activity_inputkeyword_layout);
		editText = (EditText) findViewById(R.id.search_activity_inputkeyword);
		editText.setOnClickListener(this);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideSoftInput();
					search();
					return true;
				}
				return false;
			}
		});
		search_activity_search = (TextView) findViewById(R.id.search_activity_search);
		search_activity_search.setOnClickListener(this);
		findViewById(R.id.search_delete).setOnClickListener(this);
		// Only non-empty text is filled in, and because the watcher is added afterwards, this
		// initial text does not update the search button's selected state.
		if (!TextUtils.isEmpty(str)) {
			editText.setText(str);
		}
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The button is shown as selected whenever the box holds any characters, including
				// only spaces.
				if (!editText.getText().toString().equals("")) {
					search_activity_search.setSelected(true);
				} else {
					search_activity_search.setSelected(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	/**
	 * 返回、搜索、清空输入框及显示光标
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_activity_inputkeyword:
			editText.setCursorVisible(true);
			break;
		case R.id.search_back:
			onBackPressed();
			break;
		case R.id.search_activity_search:
			search();
			break;
		case R.id.search_delete:
			editText.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onSearchKeyItemClick(String text) {
		editText.setText(text);
		// Moves the cursor to the end of the inserted keyword before running the search.
		editText.setSelection(editText.getText().toString().length());
		search();
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 2);
		}
	}

	/**
	 * 开始搜索
	 */
	private void search() {
		if (NetworkUtil.isNetConnected(SearchActivity.this)) {
			// The emptiness check uses the trimmed text, so "  " shows the empty-input toast, but
			// the untrimmed text is what gets sent to the task.
			if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
				editText.setCursorVisible(false);
				hideSoftInput();
				if (httpTask != null) {
					httpTask.cancel(true);
				}
				httpTask = new HttpTask();
				// The box text becomes param[0] in doInBackground.
				AppUtil.startTask(httpTask, editText.getText().toString());
			} else {
				ToastUtils.instance().showTextToast(
						SearchActivity.this, R.string.error_search_edittext);
			}
		} else {
			ToastUtils.instance().showTextToast(
					SearchActivity.this, R.string.error_net);
		}
	}

	private void success(Result<SearchResultModel> result) {
		// Switching page to the result page here is what makes the next back press return to the
		// keyword page.
		page = SEARCH_RESULT_PAGE;
		// The result fragment receives the response data and the current box text.
		searchResultExFragment = SearchResultExFragment.newInstance(
				result.getData(), editText.getText().toString());
		AppUtil.replaceFrament(R.id.search_fragment,
				getSupportFragmentManager(), searchResultExFragment, true);
	}

	/**
	 * 弹出弹窗
	 */
	private void showPopupWindow() {
		if (popupWindow == null) {
			View inflate = LayoutInflater.from(SearchActivity.this).inflate(R.layout.activity_search_popup_window, null);
			ListView ll = (ListView) inflate.findViewById(R.id.search_tag_list);
			ll.setAdapter(new SearchTagAdapter());
			// 创建PopupWindow窗口，宽度为屏幕宽度的三分之一
			popupWindow = new PopupWindow(inflate, (int)(width*0.33), ViewGroup.LayoutParams.WRAP_CONTENT, false);
			// Focusable, a transparent background and outside touch together let the list take
			// item clicks and let a tap outside dismiss the popup.
			popupWindow.setFocusable(true);//设置true可点击item
			popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent)); 
			popupWindow.setOutsideTouchable(true);
			// 显示PopupWindow，其中：第一个参数是PopupWindow的锚点，第二和第三个参数分别是PopipWindow相对锚点的x、y偏移
			popupWindow.showAsDropDown(search_activity_inputkeyword_layout,-20,0);
			ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					search_activity_inputkeyword_left.setText(tag[position]);
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
		} else {
			// After creation each call toggles the popup between shown and dismissed.
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(search_activity_inputkeyword_layout);
			} else {
				popupWindow.dismiss();
			}
		}

	}

	class SearchTagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tag.length;
		}

		@Override
		public Object getItem(int position) {
			return tag[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			Item item;
			// Reuses a recycled row and its cached TextView holder, inflating and tagging a new
			// one only when none is given.
			if (convertView == null) {
				item = new Item();
				v = LayoutInflater.from(SearchActivity.this).inflate(
						R.layout.activity_search_popup_window_item, null);
				item.tv = (TextView) v.findViewById(R.id.search_tag_item);
				v.setTag(item);
			} else {
				v = convertView;
				item = (Item) v.getTag();
			}
			// Clears any selected state left on a reused row before binding its label.
			item.tv.setSelected(false);
			item.tv.setText(tag[position]);
			return v;
		}

		class Item {
			TextView tv;
		}
	}

	/**
	 * 请求数据
	 * 
	 */
	class HttpTask extends AsyncTask<Object, Void, Result<SearchResultModel>> {

		@Override
		protected void onPreExecute() {
			VivaApplication.config.showDialogP(R.string.search_now, SearchActivity.this);
		}

		@Override
		protected Result<SearchResultModel> doInBackground(Object... param) {
			String text = (String) param[0];
			HttpHelper helper = new HttpHelper();
			// Asks for results for the text with both numeric arguments set to 0.
			return helper.getSearchResult(text,0,0);
		}

		@Override
		protected void onPostExecute(Result<SearchResultModel> result) {
			// The progress dialog opened in onPreExecute is closed before the result is checked.
			VivaApplication.config.dismissDialogP();
			// Any non-zero code is shown as a network error; only code 0 reaches success.
			if (result.getCode() != 0) {
				ToastUtils.instance().showTextToast(
						SearchActivity.this, R.string.error_net);
			} else {
				success(result);
			}
		}
	}

	@Override
	public void finish() {
		if(httpTask!=null){
			// Cancels an unfinished request so its result is not applied after the screen closes.
			httpTask.cancel(true);
		}
		text = null;
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared search keyword held on the application config once the screen is
		// destroyed.
		VivaApplication.config.mSearchKeyWord = null;
	}
}
