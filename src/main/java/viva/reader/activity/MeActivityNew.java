/*
 * Hosts the user's personal screen: it puts a MeFragmentNew into R.id.me_framelayout and registers
 * a callback on InterfaceFactory.meReflushInterface that either goes back or refreshes or rebuilds
 * that fragment. When VivaApplication.isFromSettingFragment is set, it also opens
 * MeHandleFragmentActivity with code 5 right away. onCreate points SqlLiteUtil.MAG_TABLE_NAME at a
 * table named after the login id. Back presses and callback code 1002 take the same path:
 * AppUtil.back on the fragment manager, then a TabHome sliding-layout toggle when it returns true.
 */
package viva.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import viva.reader.Config;
import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.SqlLiteUtil;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.fragment.me.MeFragmentNew;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.interface_viva.MeReflushInterface;
import viva.reader.meta.Login;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.widget.ToastUtils;

public class MeActivityNew extends BaseFragmentActivity implements ArticleSettingFragment.OnThemeChangedListener {
    /**
     * Replaced by a new instance when a logout is handled; onActivityResult and the refresh
     * callback both use whichever instance is current.
     */
    MeFragmentNew meFragmentNew;
    public static final String TAG = MeActivityNew.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.new_activity_me);
        meFragmentNew = new MeFragmentNew();
        if (VivaApplication.isFromSettingFragment) {
            AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout, getSupportFragmentManager(), meFragmentNew, false);
            MeHandleFragmentActivity.invoke(this, 5);
        } else
            AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout, getSupportFragmentManager(), meFragmentNew, false);
        ArticleActivity.commitCollectList(this);
        // The table name is global and set per user, e.g. login id 42 gives viva_mag_42.
        SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_" + Login.getLoginId(this);

        InterfaceFactory.meReflushInterface.setEvent(new MeReflushInterface.ReflushMeUI() {

            @Override
            public void reflushMe(int where) {
                switch (where) {
                    case 1002:
                        backEvent();
                        break;
                    case 1003:
                        // On a logout, the fragment is rebuilt and the flag reset only if
                        // AppUtil.back returns true; otherwise USER_LOGOUT stays set for the next
                        // 1003 event.
                        if (Config.USER_LOGOUT) {
                            if (AppUtil.back(getSupportFragmentManager())) {
                                meFragmentNew = new MeFragmentNew();
                                AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout, getSupportFragmentManager(),
                                        meFragmentNew, false);
                                Config.USER_LOGOUT = false;
                            }
                        } else {
                            if (meFragmentNew != null) {
                                meFragmentNew.invokeResume();
                            }
                        }

                        break;
                    default:
                        break;
                }

            }
        });

    }

    @Override
    protected void onStop() {
        // Closes the shared task prompt dialog before the activity stops, so it is not left over
        // this screen.
        CommonUtils.getCommonInstance().closeTaskPromptDialog();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on by hand to the hosted fragment.
        if (meFragmentNew != null) {
            meFragmentNew.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Every finish, including back navigation, reports result code 200 to the caller.
        setResult(200);

        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (AppUtil.back(getSupportFragmentManager())) {
            TabHome.tabHomeInstance.showOrHideSlidingLayout();
        }
    }

    public void backEvent() {
        if (AppUtil.back(getSupportFragmentManager())){
            TabHome.tabHomeInstance.showOrHideSlidingLayout();
        }
    }

    /**
     * Created with no Looper argument, so it is tied to the thread that builds the activity;
     * showTipMessage posts the toast text through it.
     */
    private Handler tipHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String tips = (String) msg.obj;
            ToastUtils.instance().showTextToast(tips);
        };
    };

    public void showTipMessage(int id) {
        String tips = this.getResources().getString(id);
        Message msg = Message.obtain();
        msg.obj = tips;
        tipHandler.sendMessage(msg);
    }

    @Override
    public void onThemeChanged(boolean isNightTheme) {
        // The night flag is stored in config before restartSelf(5), so the choice is already
        // recorded when the screen is rebuilt.
        setTheme(isNightTheme ? R.style.AppTheme_Night : R.style.AppTheme);
        VivaApplication.config.setNightMode(isNightTheme);
        restartSelf(5);
    }
}
