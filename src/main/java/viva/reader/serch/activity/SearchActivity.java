/*
 * Search screen that shows either a keyword fragment or a result fragment in R.id.search_fragment,
 * and tracks which one is showing in the page field (1 or 2). The invoke methods pack the launch
 * extras: initial text, page type, tag id and the xgz flag. onCreate reads them, wires the views
 * through initSearch, and then either shows the keyword fragment or runs search straight away.
 * search checks for a network and a non-empty key before it swaps in a result fragment and records
 * the key. onBackPressed steps back in order: first out of full-screen video, then from the result
 * page to the keyword page, then it closes the screen.
 */
package viva.reader.serch.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.network.NetworkUtil;
import viva.reader.serch.activity.fragment.SearchKeyExFragment;
import viva.reader.serch.activity.fragment.SearchResultExFragment;
import viva.reader.serch.activity.presenter.SearchActivityPresenter;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ToastUtils;

public class SearchActivity extends NewBaseFragmentActivity<SearchActivityPresenter> implements View.OnClickListener, SearchKeyExFragment.SearchKeyItemClickListener {

    /**
     * These values match the case labels in onCreate and the page values set by search and
     * onBackPressed.
     */
    public final static int SEARCH_KEY_PAGE = 1;
    public final static int SEARCH_RESULT_PAGE = 2;

    private EditText editText;
    private TextView search_activity_search;
    private LinearLayout search_top;
    private View view;

    /**
     * Stays 0 when there is no intent, and then onCreate adds no fragment at all; a missing extra
     * defaults to SEARCH_KEY_PAGE.
     */
    private int page = 0;
    /**
     * Is -1 when the extra is absent. It decides, through CompeteConfig, whether the record entry
     * is shown, and it is passed to every result fragment.
     */
    private long tagId;
    private boolean isXgzComptetion;
    /**
     * Launch query; getText falls back to it while editText is not yet set.
     */
    private String text = null;
    private SearchResultExFragment searchResultExFragment;
    private SearchKeyExFragment searchKeyExFragment;

    @Override
    protected SearchActivityPresenter getPresenter() {
        return new SearchActivityPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Intent intent = getIntent();
        if (intent != null) {
            text = intent.getStringExtra("text");
            page = intent.getIntExtra("pageType", SEARCH_KEY_PAGE);
            tagId = intent.getLongExtra("tagId", -1);
            isXgzComptetion = intent.getBooleanExtra("xgz", false);
        }

        // This must run before the switch, because initFragment and search both use editText and
        // view, which initSearch assigns.
        initSearch(text);
        switch (page) {
            case 1:
                initFragment();
                break;
            case 2:
                // Searches the text that initSearch just put into editText; if that text is empty,
                // only a toast appears and the container stays empty.
                search();
                break;
        }

        // The record entry stays visible only for tags whose compete type passes
        // isAkblCompeteType.
        if (!CompeteConfig.isAkblCompeteType(CompeteConfig.getCompeteType(tagId))) {
            view.setVisibility(View.GONE);
        }
    }

    public void initFragment() {
        editText.setFocusable(true);
        editText.requestFocus();
        searchKeyExFragment = SearchKeyExFragment.newInstance();
        AppUtil.replaceFrament(R.id.search_fragment, getSupportFragmentManager(), searchKeyExFragment, false);
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }

    /**
     * 初始化搜索
     */
    public void initSearch(String text) {
        // Wires the back, delete, search and record controls, the keyboard search action and the
        // button highlight, then opens the soft keyboard.
        findViewById(R.id.search_back).setOnClickListener(this);
        search_top = (LinearLayout) findViewById(R.id.search_top);
        view = findViewById(R.id.video_record_progress);
        view.setOnClickListener(this);

        editText = (EditText) findViewById(R.id.search_activity_inputkeyword);
        editText.setOnClickListener(this);
        // The keyboard's search key does the same as the search button, and returning true
        // consumes the action.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 搜索执行动作为点击键盘上的“搜索”
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AndroidUtil.hideSoftInput(SearchActivity.this, editText);
                    search();
                    return true;
                }
                return false;
            }
        });

        search_activity_search = (TextView) findViewById(R.id.search_activity_search);
        search_activity_search.setOnClickListener(this);

        findViewById(R.id.search_delete).setOnClickListener(this);
        // The text is set before the TextWatcher is added, so prefilled text leaves the search
        // button unselected until the user edits.
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is highlighted for any non-empty text, whitespace included, although
                // search trims before it checks.
                if (!editText.getText().toString().equals("")) {
                    search_activity_search.setSelected(true);
                } else {
                    search_activity_search.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        if (isXgzComptetion) {
            editText.setHint("输入选手名称、展演号码、作品名称搜索");
        }

        AndroidUtil.showSoftInput(this);
    }

    /**
     * 搜索网络
     */
    private void search() {
        // 搜索的时候是否有网络
        if (NetworkUtil.isNetConnected(this)) {
            // The trimmed key is used for the empty check and for saving, but the fragment gets
            // the raw text: "  cat " saves "cat" and searches "  cat ".
            String key = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(key)) {
                AndroidUtil.hideSoftInput(this, editText);
                editText.setCursorVisible(false);
                // Marks the result page so that back returns to the keyword page.
                page = 2;

                searchResultExFragment = SearchResultExFragment.newInstance(editText.getText().toString(), tagId);
                AppUtil.replaceFrament(R.id.search_fragment, getSupportFragmentManager(), searchResultExFragment, true);

                // This is null when the screen opened directly on page 2, so that first search is
                // not saved.
                if (searchKeyExFragment != null) {
                    searchKeyExFragment.saveData(key);
                }

                // Hides the record entry on the result page; onBackPressed shows it again.
                view.setVisibility(View.GONE);
            } else {
                ToastUtils.instance().showTextToast(this, R.string.error_search_edittext);
            }
        } else {
            ToastUtils.instance().showTextToast(this, R.string.error_net);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_delete:
                // Clearing the text fires the TextWatcher, which deselects the search button.
                editText.setText("");
                break;
            case R.id.search_back:
                onBackPressed();
                break;
            case R.id.search_activity_search:
                search();
                break;
            case R.id.search_activity_inputkeyword:
                // Brings back the cursor that search hid.
                editText.setCursorVisible(true);
                break;
            case R.id.video_record_progress:
                VideoRecordActivity.invoke(this,2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While feed video is full screen, back only zooms it in and goes no further.
        if (VideoHelper.isFeedFullScreen && searchResultExFragment != null) {
            searchResultExFragment.zoomIn();
            return;
        }
        // Rebuilds a fresh keyword fragment instead of popping one, restores the record entry for
        // Akbl tags, and resets the text and hint.
        if (page == 2) {
            page = 1;
            searchKeyExFragment = SearchKeyExFragment.newInstance();
            AppUtil.replaceFrament(R.id.search_fragment, getSupportFragmentManager(), searchKeyExFragment, false);
            if (CompeteConfig.isAkblCompeteType(CompeteConfig.getCompeteType(tagId))) {
                view.setVisibility(View.VISIBLE);
            }
            editText.setText("");
            if (isXgzComptetion) {
                editText.setHint("输入选手名称、展演号码、作品名称搜索");
            } else {
                editText.setHint(getResources().getString(R.string.discover_search_hint));
            }
        } else {
            // On the keyword page, back hides the keyboard and closes the screen.
            AndroidUtil.hideSoftInput(this, editText);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the search keyword kept on the shared application config when this screen is
        // destroyed.
        VivaApplication.config.mSearchKeyWord = null;
    }

    /**
     * Same as the five-argument form with xgz false.
     */
    public static void invoke(Context context, String text, int pageType, long tagId) {
        invoke(context, text, pageType, tagId, false);
    }

    public static void invoke(Context context, String text, int pageType, long tagId, boolean xgz) {
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity.class);
        intent.putExtra("text", text);
        intent.putExtra("pageType", pageType);
        intent.putExtra("tagId", tagId);
        intent.putExtra("xgz", xgz);
        context.startActivity(intent);
    }

    @Override
    public boolean customPermissionsGranted(int requestCode, int first, int second) {
        // The permission hooks do nothing here, and this one reports false.
        return false;
    }

    @Override
    public void customPermissionsDenied(int requestCode) {

    }

    @Override
    public void customCancel() {

    }

    @Override
    public void onSearchKeyItemClick(String key) {
        // Fills the field with the chosen key, puts the cursor at its end, and searches; the key
        // fragment exists at this point, so the key is saved.
        editText.setText(key);
        editText.setSelection(editText.getText().toString().length());
        search();
    }

    public String getText() {
        // Falls back to the launch text when the field is not ready.
        if (editText != null && editText.getText() != null) {
            return editText.getText().toString();
        }
        return text;
    }

    @Override
    public void play(VivaPlayerFeedView vivaPlayerFeedView, VivaVideo video) {
        // Does nothing until a search has created a result fragment.
        if (searchResultExFragment != null) {
            searchResultExFragment.play(vivaPlayerFeedView, video);
        }
    }

    /**
     * 横屏时隐藏顶部搜索栏，竖屏时显示
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than portrait and landscape leave the top bar as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            search_top.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            search_top.setVisibility(View.GONE);
        }
    }
}
