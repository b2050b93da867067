/*
 * Hosts the "me" area as one frame whose fragment is chosen from the launch intent. A push launch
 * shows HotArticleFragment alone. An ordinary launch shows MeFragment. A launch with from_where 4,
 * the value onThemeChanged passes to restartSelf, also reads static flags in VivaApplication and
 * MessageCenterFragment to put the settings, favorites or message-center fragment back on top. The
 * title button and the system back key both go through AppUtil.back and hand over to exitBy2Click
 * when it returns true.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.SqlLiteUtil;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.fragment.me.HotArticleFragment;
import viva.reader.fragment.me.MeFragment;
import viva.reader.fragment.me.MessageCenterFragment;
import viva.reader.fragment.me.MyCollectionFragment;
import viva.reader.fragment.me.SettingFragment;
import viva.reader.meta.Login;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.SharedPreferencesUtil;

public class MeActivity extends BaseFragmentActivity implements View.OnClickListener, ArticleSettingFragment.OnThemeChangedListener {

    /**
     * True when started with the "isFromPush" extra; such a launch shows hot articles, and the
     * title button then finishes instead of calling AppUtil.back.
     */
    private boolean isFromPush;
    public static final String TAG = MeActivity.class.getName();
    /**
     * Read from the "from_where" extra, defaulting to 0; only 4 changes which fragments are
     * rebuilt, and invoke never sets it, so its launches use 0.
     */
    private int isFromWhere = 0;
    private Button title;
    /**
     * Created in every onCreate, even when a push launch never shows it, so it is non-null once
     * onCreate has run.
     */
    MeFragment meFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_me);
        isFromPush = getIntent().getBooleanExtra("isFromPush", false);
        isFromWhere = getIntent().getIntExtra("from_where", 0);
        this.title = (Button) findViewById(R.id.me_title);
        this.title.setOnClickListener(this);
        this.title.setBackgroundResource(R.drawable.top_back_zhanwei);
        findViewById(R.id.me_right).setOnClickListener(this);
        meFragment = new MeFragment();
        if (!isFromPush) {
            if (isFromWhere == 4) {// 主题切换
                // The flags are checked in this order, so if several are set, settings wins over
                // favorites and favorites over the message center; each case lays MeFragment down
                // with false and the restored fragment over it with true, and only favorites uses
                // the animated replace.
                if (VivaApplication.isFromSettingFragment) {
                    AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout, getSupportFragmentManager(), meFragment, false);
                    SettingFragment settingFragment = new SettingFragment();
                    AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout, getSupportFragmentManager(), settingFragment, true);
                } else if (VivaApplication.isFromMeFavorite) {
                    AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout, getSupportFragmentManager(), meFragment, false);
                    MyCollectionFragment myCollectionFragment = new MyCollectionFragment();
                    AppUtil.replaceFrament(R.id.me_framelayout, getSupportFragmentManager(), myCollectionFragment, true);
                } else if (MessageCenterFragment.isStarMessageCenterFragment) {
                    AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout, getSupportFragmentManager(), meFragment, false);
                    MessageCenterFragment messageCenterFragment = new MessageCenterFragment();
                    AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout, getSupportFragmentManager(), messageCenterFragment, true);
                } else {
                    AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout, getSupportFragmentManager(), meFragment, false);
                }
            } else {
                AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout, getSupportFragmentManager(), meFragment, false);
            }

        } else {
            HotArticleFragment hotFragment = new HotArticleFragment();
            AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout, getSupportFragmentManager(), hotFragment, false);
        }
        // 提交本地暂存的收藏
        ArticleActivity.commitCollectList(this);
        // Points the static magazine table name at the current user's table, e.g. login id 57
        // gives "viva_mag_57"; every later reader of this shared field sees that user.
        SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_" + Login.getLoginId(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only MeFragment receives results here; a fragment shown over it does not.
        if (meFragment != null) {
            meFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_title:
            /*****************PingBack begin*******************/
                PingBackBean bean = new PingBackBean("011090001", "01107", "01109", "01107");
                PingBackUtil.JsonToString(bean, this);
            /*****************PingBack end*********************/
                if (isFromPush) {
                    finish();
                } else {
                    // When AppUtil.back returns true, control passes to exitBy2Click, the same
                    // path onBackPressed takes.
                    if (AppUtil.back(getSupportFragmentManager())) {
                        VivaApplication.getInstance().exitBy2Click(MeActivity.this, "01109");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the activity without from_where, so onCreate takes the plain MeFragment branch or the
     * push branch.
     */
    public static void invoke(Context context, boolean isFromPush) {
        Intent intent = new Intent();
        intent.putExtra("isFromPush", isFromPush);
        intent.setClass(context, MeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        // Every finish, including the one from the title button, reports result code 200 to the
        // caller.
        setResult(200);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Unlike the title button, which finishes a push launch directly, the back key sends a
        // push launch to exitBy2Click.
        if (isFromPush) {
            VivaApplication.getInstance().exitBy2Click(MeActivity.this, "01109");
        } else {
            // While a fragment tagged "updateme" is present the press is consumed without action;
            // super.onBackPressed is called on no path, so all back handling happens here.
            if (getSupportFragmentManager().findFragmentByTag("updateme") == null) {// 排查彈出頁面對返回事件的支持
                if (AppUtil.back(getSupportFragmentManager())) {
                    VivaApplication.getInstance().exitBy2Click(MeActivity.this, "01109");
                }
            }
        }
    }

    @Override
    public void onThemeChanged(boolean isNightTheme) {
        // The theme is applied and saved so later launches read it, then the activity restarts
        // with 4, the from_where value onCreate uses to restore the fragment that was open.
        setTheme(isNightTheme ? R.style.AppTheme_Night : R.style.AppTheme);
        SharedPreferencesUtil.setTheme(this, isNightTheme);
        restartSelf(4);
    }
}
