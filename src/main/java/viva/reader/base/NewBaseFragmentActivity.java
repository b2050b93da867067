/*
 * Activity base that obtains its presenter in onCreate, reapplies status bar padding on every
 * onStart and clears the presenter's view reference on destroy. Orientation changes go to the
 * hideTopNavigationBar and showTopNavigationBar hooks, which, like play and forwardDetail, do
 * nothing here unless a subclass overrides them. exitApp chooses between popping the fragment back
 * stack and the home screen's double-press exit. checkPermission reports true only when every
 * requested permission is granted.
 */
package viva.reader.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.PermissionChecker;
import android.view.MotionEvent;
import android.view.View;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import viva.reader.activity.BaseFragmentActivity;
import viva.reader.home.TabHome;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.SharedPreferencesUtil;

/**
 * activity父类  保证基本设置相同
 */

public abstract class NewBaseFragmentActivity<P extends BasePresenter> extends BaseFragmentActivity implements IView {

    /**
     * Null until onCreate has run; it is created after super.onCreate.
     */
    protected P mPresenter;

    protected boolean firstOnResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = getPresenter();
    }

    protected abstract P getPresenter();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /***
     * 设置状态栏布局参数
     */
    protected abstract void setStatusbarPaddingTop() ;

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, not just the first, so the padding is reapplied each time the
        // activity becomes visible again.
        setStatusbarPaddingTop();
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.clearData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public synchronized void closeState() {
        super.closeState();
    }

    @Override
    public void restartSelf(int errorCode) {
        super.restartSelf(errorCode);
    }

    @Override
    protected void scrollTopBar(MotionEvent event, View main) {
        super.scrollTopBar(event, main);
    }

    public void play(VivaPlayerFeedView vivaPlayerFeedView, VivaVideo vivaVideoObject) {
    }

    public void showTopNavigationBar() {
    }

    public void hideTopNavigationBar() {
    }

    public void forwardDetail(int pos, TopicItem item) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the top bar and portrait shows it; any other orientation value changes
        // nothing.
        if (newConfig.orientation == newConfig.ORIENTATION_LANDSCAPE) {
            //横屏
            hideTopNavigationBar();
        } else if (newConfig.orientation == newConfig.ORIENTATION_PORTRAIT) {
            showTopNavigationBar();
        }
    }

    public void exitApp() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int stackSize = fragmentManager.getBackStackEntryCount();
        // With an empty back stack, back is ignored while a fragment tagged "update" is present;
        // otherwise the home screen's double-press exit is used, and nothing happens when that
        // instance is null.
        if (stackSize == 0) {
            if (fragmentManager.findFragmentByTag("update") != null)
                return;
            if (TabHome.tabHomeInstance != null) {
                TabHome.tabHomeInstance.exitBy2Click(this);
            }
        } else {
            // With entries on the stack, the theme flag is recorded and then one entry is popped.
            SharedPreferencesUtil.setHasShowChangeTheme(this);
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 检查权限是否授权
     * @param permission 权限栏目
     */
    public boolean checkPermission(String... permission) {
        if (permission != null) {
            // Starts false, so a call with no arguments returns false. The loop returns false at
            // the first permission that is not granted, so true means all were granted: two
            // granted permissions give true, while a granted one followed by a denied one gives
            // false.
            boolean hasPermission = false;
            for (String myPermisiion : permission) {
                hasPermission = PermissionChecker.checkSelfPermission(this, myPermisiion) == PermissionChecker.PERMISSION_GRANTED;
                if (!hasPermission) {
                    return false;
                }
            }

            return hasPermission;
        }
        // A null array also yields false.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
