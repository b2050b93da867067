/*
 * Hosts a MediaDiscoverFragment that shows categories for the media type given in the launching
 * bundle, with a back button and a search entry on top. onCreate reads the OrderInfo and type from
 * the extras, sets the title and search hint to match, adds the fragment, and keeps the content
 * hidden behind a progress view. The public goneProgress reveals the content after 200 ms.
 * onResume asks the fragment to refresh, and finish cancels the fragment's task before the
 * activity closes.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.bean.OrderInfo;
import viva.reader.fragment.MediaDiscoverFragment;
import viva.reader.util.AppUtil;

public class CategoryActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Extras keys that callers put into the bundle passed to invoke; onCreate reads them back.
     */
    public static final String ORDERINFO = "orderinfo";

    public static final String MANAGETYPEKEY = "managetypekey";

    // 频道、杂志的分类列表容器
    FrameLayout containerLayout;

    private Button backButton;
    private TextView titleView;

    private OrderInfo orderInfo;
    private MediaDiscoverFragment mediaFragment;
    /**
     * Stays 0 when the intent has no extras, so neither title case matches and the default title
     * is kept.
     */
    private int manageType;

    /**
     * 搜索入口
     */
    private RelativeLayout searchLayout;
    private TextView searchText;

    /**
     * 加载进度容器
     */
    RelativeLayout progressContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        backButton = (Button) findViewById(R.id.category_back);
        titleView = (TextView) findViewById(R.id.category_title);
        progressContainer = (RelativeLayout) findViewById(R.id.progress_container);
        containerLayout = (FrameLayout) findViewById(R.id.category_container_fl);
        searchText = (TextView)findViewById(R.id.media_search_text);
        // Content stays hidden until goneProgress swaps it with the progress view.
        containerLayout.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        // Default title; onCreate replaces it only when manageType is 101 or 102.
        titleView.setText(R.string.order_changdu);

        searchLayout = (RelativeLayout)findViewById(R.id.media_search_tv);
        searchLayout.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderInfo = (OrderInfo) bundle.getSerializable(ORDERINFO);
            manageType = bundle.getInt(MANAGETYPEKEY);
        }
        // Any other value, including 103, keeps the default title and the layout's own search
        // hint.
        switch (manageType) {
            case 101:
                titleView.setText("频道分类");
                searchText.setText("搜索频道");
                break;
            case 102:
                titleView.setText("杂志分类");
                searchText.setText("搜索杂志");
                break;
        }
        // orderInfo may still be null here if no extras were passed; the fragment receives it
        // unchanged.
        mediaFragment = MediaDiscoverFragment.newInstance(orderInfo, manageType);
        AppUtil.addFrament(R.id.category_container_fl, getSupportFragmentManager(), mediaFragment, true);
        AppUtil.showBlackBackground(this);
    }


    public void notifyData() {
        if (mediaFragment != null) {
            mediaFragment.notifyData();
        }
    }

    /**
     * 延迟隐藏进度条并显示内容
     */
    public void goneProgress() {
        // The swap runs 200 ms after the call rather than at once, on the looper of the thread
        // that calls goneProgress.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                progressContainer.setVisibility(View.GONE);
                containerLayout.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    @Override
    public void finish() {
        if (mediaFragment != null) {
            // Runs before super.finish(), so the fragment's task is cancelled whether finish is
            // reached by the back key, the back button or another caller.
            mediaFragment.canleTask();
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets result code 12306, the same code the back button uses, and closes the
        // activity; other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(12306);
            finish();
        }
        // The back key has already finished the activity, but the event is still passed to the
        // superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        notifyData();
    }

    public static void invoke(Bundle bundle, Context context) {
        Intent intent = new Intent(context, CategoryActivity.class);
        // The intent is built first; when context is null nothing is started.
        if (context != null) {
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.category_back:
                setResult(12306);
                finish();
                break;
            case R.id.media_search_tv:
                // For type 103 the search opens without a type argument; every other value is
                // forwarded.
                if (manageType == 103) {
                    MediaSearchActivity.invoke(this, null);
                } else {
                    MediaSearchActivity.invoke(this, null, manageType);
                }
                break;
            default:
                break;
        }
    }
}
