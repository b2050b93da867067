/*
 * Runs a media search and browse screen: a keyword box that opens MediaSearchActivity, a
 * horizontal list of browse items, and a category fragment, with a network-failure layout in place
 * of the content. initView wires the views and ends by calling initData, which asks the presenter
 * to load. The presenter answers through getCategoryData, setFlowLayoutData or onError. Tapping
 * the error image or its refresh text checks the connection again and reruns initData.
 */
package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.MediaSearchActivity;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.adapter.FilterAdapter;
import viva.reader.home.bean.BrowesBean;
import viva.reader.home.bean.MediaCategoryEntry;
import viva.reader.home.fragment.FilterFragment;
import viva.reader.home.persenter.FilterPersenter;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AppUtil;
import viva.reader.widget.Loading_circle;
import viva.reader.widget.ToastUtils;

public class FilterActivity extends NewBaseFragmentActivity<FilterPersenter> implements View.OnClickListener {
	private ImageView back;
	private EditText inputkeyword;
	private ImageView delete;
	private TextView search;
	private LinearLayout activity_filter_network_fail_layout;
	private RelativeLayout activity_filter_content_layout;
	private LinearLayout sign_progressbar;
	private TextView sign_progressbar_text;
	private ImageView netConnectionFailedImg;
	private TextView net_error_network_text;
	private TextView netReflushText;
	private RecyclerView mRecyclerView;
	private TextView textView;
	private Loading_circle fragment_filter_loading;

	@Override
	protected FilterPersenter getPresenter() {
		return new FilterPersenter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		initView();
		

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.activity_filter_search_back);
		inputkeyword = (EditText) findViewById(R.id.activity_filter_inputkeyword);
		delete = (ImageView) findViewById(R.id.activity_filter_delete);
		search = (TextView) findViewById(R.id.activity_filter_search);
		activity_filter_network_fail_layout = (LinearLayout) findViewById(R.id.activity_filter_network_fail_layout);
		activity_filter_content_layout = (RelativeLayout) findViewById(R.id.activity_filter_content_layout);
		sign_progressbar = (LinearLayout) findViewById(R.id.sign_progressbar);
		sign_progressbar_text = (TextView) findViewById(R.id.sign_progressbar_text);
		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		net_error_network_text = (TextView) findViewById(R.id.discover_net_error_network_text);
		netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
		mRecyclerView = (RecyclerView) findViewById(R.id.activity_filter_recyclerview);
		textView = (TextView) findViewById(R.id.fragment_filter_text);
		textView.setVisibility(View.GONE);
		// Browse items are laid out in a single horizontal row.
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		fragment_filter_loading = (Loading_circle) findViewById(R.id.fragment_filter_loading);

		back.setOnClickListener(this);
		delete.setOnClickListener(this);
		search.setOnClickListener(this);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		// Loading starts before the text listeners below are attached; they only affect typing and
		// searching.
		initData();

		inputkeyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace counts as text here, so a box holding only spaces still marks the
				// search button as selected.
				if (!inputkeyword.getText().toString().equals("")) {
					search.setSelected(true);
				} else {
					search.setSelected(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		inputkeyword.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is consumed; other actions return false and
				// get default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (inputkeyword.getText().length() == 0) {
						Toast.makeText(FilterActivity.this, R.string.media_search_void, Toast.LENGTH_SHORT).show();
						return true;
					}
					searchContent();
					return true;
				}
				return false;
			}
		});

	}

	private void initData() {
		// When offline, the presenter is never called and the error layout stays until a retry
		// succeeds.
		if (!NetworkUtil.isNetConnected(this)) {
			onError();
			ToastUtils.instance().showTextToast(R.string.network_not_available);
			return;
		}
		mPresenter.initData();
		showOrHideLoading(true);
	}

	/**
	 * categoryList is not passed on; a new FilterFragment is added, not replaced, into the content
	 * container on each call.
	 */
	public void getCategoryData(ArrayList<MediaCategoryEntry> categoryList) {
		activity_filter_network_fail_layout.setVisibility(View.GONE);
		activity_filter_content_layout.setVisibility(View.VISIBLE);
		FilterFragment fragment=FilterFragment.invoke();
		AppUtil.addFrament(R.id.activity_filter_content, getSupportFragmentManager(), fragment, false);
		
	}

	public void setFlowLayoutData(final ArrayList<BrowesBean> data) {
		// Posted to the UI thread so the presenter may deliver results from a background thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A null or empty list hides the row; a non-empty one gets a fresh adapter each
				// time.
				if (data != null && data.size() > 0) {
					FilterAdapter adapter = new FilterAdapter(data, LayoutInflater.from(FilterActivity.this));
					mRecyclerView.setAdapter(adapter);
				} else {
					mRecyclerView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Puts the screen into its failure state: the content is hidden, and the retry image, refresh
	 * text and message are shown while both loading indicators go away.
	 */
	public void onError() {
		activity_filter_network_fail_layout.setVisibility(View.VISIBLE);
		activity_filter_content_layout.setVisibility(View.GONE);
		netConnectionFailedImg.setVisibility(View.VISIBLE);
		netReflushText.setVisibility(View.VISIBLE);
		net_error_network_text.setVisibility(View.VISIBLE);
		sign_progressbar.setVisibility(View.GONE);
		sign_progressbar_text.setVisibility(View.GONE);
		showOrHideLoading(false);
	}

	public static void inovke(Context context) {
		Intent intent = new Intent(context, FilterActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_filter_search_back:
			finish();
			break;
		case R.id.activity_filter_delete:
			inputkeyword.setText("");
			break;
		case R.id.activity_filter_search:
			searchContent();
			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// Retry repeats the connection check, so tapping while still offline only redraws the
			// error state.
			if (!NetworkUtil.isNetConnected(this)) {
				onError();
				ToastUtils.instance().showTextToast(R.string.network_not_available);
				return;
			}
			initData();
			// After a successful check, the failure layout switches from its retry controls to a
			// progress bar with loading text until the presenter answers.
			sign_progressbar.setVisibility(View.VISIBLE);
			sign_progressbar_text.setVisibility(View.VISIBLE);
			netConnectionFailedImg.setVisibility(View.GONE);
			netReflushText.setVisibility(View.GONE);
			net_error_network_text.setVisibility(View.GONE);
			sign_progressbar_text.setText(R.string.homepage_loading);
			break;
		}
	}

	@Override
	protected void setStatusbarPaddingTop() {

	}

	public void showOrHideLoading(boolean isShow) {
		if (fragment_filter_loading != null) {
			if (isShow) {
				// isShown is false when any ancestor is hidden, so visibility may be set again
				// even when the view itself is already visible.
				if (!fragment_filter_loading.isShown()) {
					fragment_filter_loading.setVisibility(View.VISIBLE);
				}
			} else {
				if (fragment_filter_loading.isShown()) {
					fragment_filter_loading.setVisibility(View.GONE);
				}
			}
		}
	}
	private void searchContent() {
		String content = inputkeyword.getText().toString();
		// The emptiness check uses the untrimmed text: "  news " is sent as "news", and a box of
		// spaces passes the check and sends an empty keyword.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		Bundle param = new Bundle();
		param.putString("media_search_content", content.trim());
		MediaSearchActivity.invoke(this, param);
	}
}
