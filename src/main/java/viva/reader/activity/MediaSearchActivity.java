package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.fragment.MediaSearchFragment;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

/**
 * 媒体搜索
 */

public class MediaSearchActivity extends NewBaseFragmentActivity implements View.OnClickListener {

    /**
     * Declared for log tagging; no log call in this class reads it.
     */
    private static final String TAG = "MediaSearchActivity";

    // 搜索内容
    public static final String SEARCH_CONTENT = "media_search_content";
    // 类型
    public static final String MEDIA_CATEGORY = "media_category";
    // 页面行为
    public static final String ACTITIVY_ACTION = "category";

    // 搜索内容
    public String mSearchContent;

    // 组件部分
    private EditText etSearchContent;
    private ImageView ivDelete;
    private TextView btnSearch;
    private ImageView btnBack;

    // 页面fragment
    private MediaSearchFragment fragment;

    /**
     * Views are bound and listeners wired before the intent extras are read, because setText on
     * the prefilled keyword fires the TextWatcher, which needs btnSearch already assigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_search);

        etSearchContent = (EditText) findViewById(R.id.search_content);
        etSearchContent.setOnClickListener(this);
        ivDelete = (ImageView) findViewById(R.id.search_delete);
        btnSearch = (TextView) findViewById(R.id.search_activity_search);
        ivDelete.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnBack = (ImageView) findViewById(R.id.search_back);
        btnBack.setOnClickListener(this);

        // Keeps the search button's selected state in step with the field: selected only while the
        // text is non-empty. Whitespace-only text still counts as non-empty here.
        etSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!etSearchContent.getText().toString().equals("")) {
                    btnSearch.setSelected(true);
                } else {
                    btnSearch.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Makes the keyboard's search action run a search. Returning true consumes the action even
        // when the field is empty, so the IME does not also handle it.
        etSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {// 修改回车键功能
                    hideSoftInput();
                    // Length is checked before trimming, so "   " passes this test and is then
                    // rejected in getSearchContent by the trimmed-empty check.
                    if (etSearchContent.getText().length() == 0) {
                        Toast.makeText(MediaSearchActivity.this, R.string.media_search_void, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    getSearchContent(etSearchContent.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        // A keyword passed in SEARCH_CONTENT prefills the field; it does not start a search by
        // itself.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mSearchContent = bundle.getString(SEARCH_CONTENT);
            etSearchContent.setText(mSearchContent);
        }

        // The fragment is created on every onCreate, so fragment is non-null for notifyData,
        // onClick and getSearchContent after this point.
        fragment = new MediaSearchFragment();
        AppUtil.addFrament(R.id.search_container_fl, getSupportFragmentManager(), fragment, false);

        // 弹出软键盘
        if (TextUtils.isEmpty(mSearchContent)) {
            // The keyboard is shown after a 1000 ms delay, and only when no keyword was prefilled.
            // Timer runs the task on a background thread, not the main thread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) etSearchContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(etSearchContent, 0);
                }
            }, 1000);
        }
    }

    /**
     * Searches with the already-trimmed text. The network check comes first, so with no connection
     * the network error toast wins even for empty input.
     */
    private void getSearchContent(String mSearchContent) {
        if (NetworkUtil.isNetConnected(MediaSearchActivity.this)) {
            if (!TextUtils.isEmpty(mSearchContent)) {
                etSearchContent.setCursorVisible(false);
                hideSoftInput();
                fragment.getData(mSearchContent);
            } else {
                ToastUtils.instance().showTextToast(MediaSearchActivity.this, R.string.error_search_edittext);
            }
        } else {
            ToastUtils.instance().showTextToast(MediaSearchActivity.this, R.string.error_net);
        }

    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        notifyData();
    }

    /**
     * A null bundle starts the activity with no extras, so the field starts empty and the keyboard
     * pops up.
     */
    public static void invoke(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MediaSearchActivity.class);
        if (null != bundle)
            intent.putExtras(bundle);
        context.startActivity(intent);

    }

    /**
     * 带搜索类型
     *
     * @param context
     * @param bundle
     * @param managetype
     */
    public static void invoke(Context context, Bundle bundle, int managetype) {
        Intent intent = new Intent(context, MediaSearchActivity.class);
        intent.putExtra("managetype", managetype);
        if (null != bundle)
            intent.putExtras(bundle);
        context.startActivity(intent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Clears the shared search keyword on the back key, the same as the on-screen back
            // button does.
            VivaApplication.config.mSearchKeyWord = null;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_back:
                VivaApplication.config.mSearchKeyWord = null;
                // Cancels the fragment's pending work before finishing, so a late result does not
                // arrive after the page closes.
                fragment.cancelTask();
                finish();
                break;
            case R.id.search_activity_search:
                if (etSearchContent.getText().length() == 0) {
                    Toast.makeText(MediaSearchActivity.this, R.string.media_search_void, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (NetworkUtil.isNetConnected(MediaSearchActivity.this)) {
                    // The trimmed text decides whether to search, but the untrimmed text is sent
                    // to the fragment, unlike the keyboard-action path, which sends trimmed text.
                    if (!TextUtils.isEmpty(etSearchContent.getText().toString().trim())) {
                        etSearchContent.setCursorVisible(false);
                        hideSoftInput();
                        fragment.getData(etSearchContent.getText().toString());
                    } else {
                        ToastUtils.instance().showTextToast(MediaSearchActivity.this, R.string.error_search_edittext);
                    }
                } else {
                    ToastUtils.instance().showTextToast(MediaSearchActivity.this, R.string.error_net);
                }
                break;
            case R.id.search_delete:
                // Clearing the field fires the TextWatcher, which deselects the search button.
                etSearchContent.setText("");
                etSearchContent.requestFocus();
                break;
            case R.id.search_content:
                etSearchContent.setCursorVisible(true);
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager)
            inputMethodManager.hideSoftInputFromWindow(etSearchContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Lets other code, such as the fragment, show the cursor again after a search hid it.
     */
    public void resetCursor() {
        etSearchContent.setCursorVisible(true);
    }

    /**
     * 更新fragmentData
     */
    public void notifyData() {
        if (fragment != null)
            fragment.notifyData();
    }
}
