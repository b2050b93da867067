/*
 * Feeds magazine pages to a ViewPager as fragments and passes activity events on to them. getItem
 * asks PageMapping for the position's type and creates a VPlayerPageFragment for catalog, cover,
 * article and back-cover pages, or a PageAdFragment for the insert ad. It then queues the page's
 * load on the TaskThread and records the fragment in a SparseArray keyed by position; destroyItem
 * cancels that load and drops the entry. The other methods reach live fragments through that
 * array: page selection, pause and key events go to the VPlayerPageFragment instances, and share
 * and comment queries read the one at the ViewPager's current item.
 */
package viva.reader.magazine;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.solnorix.model.AdData;

import viva.reader.activity.VPlayerActivity;
import viva.reader.meta.AdModel;
import viva.reader.meta.article.ArticleMoreMetaInterface;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.network.NetworkUtil;
import viva.reader.util.Log;

public class ZineAdapter extends FragmentStatePagerAdapter {

    private VPlayerActivity activity;
    private Zine zine;
    /**
     * Holds only fragments the adapter has created and not yet destroyed, keyed by pager position.
     */
    private SparseArray<Fragment> fragments;//用来保存fragment属性
    private PageMapping pageMapping;
    private int previousPage = 0;
    private int selectedPage = 0;
    private TaskThread taskThread;
    private ViewPager viewPager;
    private boolean videoEnabled;
    private AdModel adModel;//广告数据
    private String zineId;
    private MagazineItem magazine;
    private boolean commentEnabled;
    private ArticleMoreMetaInterface articleMeta;

    /**
     * 构造期刊Adapter
     *
     * @param fm
     * @param activity
     * @param taskThread
     * @param vp
     * @param zine
     * @param adModel
     * @param magItem
     * @param zineId
     * @param videoEnabled
     * @param enabled
     */
    public ZineAdapter(FragmentManager fm, VPlayerActivity activity, TaskThread taskThread, ViewPager vp, Zine
            zine, AdModel adModel, MagazineItem magItem, String zineId, boolean videoEnabled,
                       ArticleMoreMetaInterface articleMeta, boolean enabled) {
        super(fm);

        this.activity = activity;
        this.taskThread = taskThread;
        this.pageMapping = activity.getPageMapping();
        viewPager = vp;
        this.zine = zine;
        this.adModel = adModel;
        this.magazine = magItem;
        this.zineId = zineId;
        this.videoEnabled = videoEnabled;
        this.articleMeta = articleMeta;
        this.commentEnabled = enabled;

        fragments = new SparseArray<Fragment>(6);

    }

    public int getContentState(int position) {
        // Expects a created fragment at the position; the cast and call need a non-null entry.
        return fragments != null ? (((VPlayerBaseFragment) fragments.get(position)).getContentState()) : 3;
    }

    @Override
    public Fragment getItem(int position) {
        int type = pageMapping.getPageType(position);
        VPlayerBaseFragment f = null;

        switch (type) {

            case PageMapping.TYPE_CATALOG:
            case PageMapping.TYPE_ARTICLE:
            case PageMapping.TYPE_COVER:
            case PageMapping.TYPE_BACKCOVER:
                // Position 0 gets page number 0, and others get the 1-based page index; for
                // example, a position whose page index is 1 gets 2.
                f = VPlayerPageFragment.newInstance(
                        position == 0 ? 0 : pageMapping.getPageIndexFromPosition(position) + 1,
                        pageMapping.getItemCount(), type, videoEnabled, articleMeta, position, commentEnabled);
                break;
            case PageMapping.TYPE_INSERT_PAGE_AD:
                int insertPageAdIndex = pageMapping.getInsertPageAdIndexFromPosition(position);
                // adModel is non-null here, because PageMapping only places an ad page when the ad
                // list exists.
                AdData adData = adModel.insertPageAdList.get(insertPageAdIndex);
                f = PageAdFragment.newInstance(position, pageMapping.getItemCount(), adData);
                break;

        }
        // The cast requires every created fragment to implement OnPageLoadFinishedListener; the
        // load is appended to the end of the worker queue.
        taskThread.addTask(position, (OnPageLoadFinishedListener) f, false);

        // SparseArray.append is fastest when the key is above all existing keys and otherwise acts
        // like put, so out-of-order positions still land correctly.
        fragments.append(position, f);
        return f;

    }

    @Override
    public int getCount() {
        // The count comes from the activity, not from pageMapping.getItemCount.
        return activity.getPageCount();
    }

    @Override
    public void destroyItem(ViewGroup arg0, int i, Object arg2) {
        super.destroyItem(arg0, i, arg2);
        // 取消任务
        taskThread.cancelTask(i);
        fragments.remove(i);
        Log.d("ZineAdapter", "destoryItem");
    }


    @Override
    public Parcelable saveState() {
        // Returning null saves nothing, so fragment states are not restored when the adapter's
        // state is restored.
        return null;
    }

    public void onPageSelected(int position) {
        selectedPage = position;
        // On Wi-Fi, every page fragment calls initVideo, and all pages except the selected one are
        // paused; ad fragments fail the cast and are skipped.
        for (int i = 0; i < fragments.size(); ++i) {
            Fragment f;
            f = fragments.valueAt(i);
            try {
                VPlayerPageFragment fragment = (VPlayerPageFragment) f;
                if (fragments.keyAt(i) == position) {
                    if (NetworkUtil.isWifiConnected(activity)) {
                        fragment.initVideo();
                    }
                } else {
                    if (NetworkUtil.isWifiConnected(activity)) {
                        fragment.initVideo();
                    }
                    fragment.isPause();
                }
            } catch (ClassCastException e) {
            }
        }
        previousPage = position;
    }

    public void onActivityPause() {
        // Pauses every live page fragment; ad fragments are skipped through the cast failure.
        for (int i = 0; i < fragments.size(); ++i) {
            Fragment f;
            f = fragments.valueAt(i);
            try {
                VPlayerPageFragment fragment = (VPlayerPageFragment) f;
                fragment.isPause();
            } catch (ClassCastException e) {
            }
        }
    }

    public boolean notifyKeyDown(int position, int keyCode, KeyEvent event) {
        Fragment f = fragments.get(position);
        try {
            VPlayerPageFragment fragment = (VPlayerPageFragment) f;
            // Returns false when no fragment exists at the position or it is an ad page.
            if (f != null) {
                return fragment.onKeyDown(keyCode, event);
            }
        } catch (ClassCastException e) {
        }
        return false;
    }

    /**
     * 获取当前分享标题
     */
    public String getShareTitle() {
        int currentPos = viewPager.getCurrentItem();
        Fragment f = fragments.get(currentPos);
        String title = "";
        // Ad pages and missing fragments give an empty title.
        if (f != null) {
            try {
                VPlayerPageFragment fragment = (VPlayerPageFragment) f;
                title = fragment.getShareTitle();
            } catch (ClassCastException e) {
            }
        }
        return title;
    }

    public String getZineId() {
        int currentPos = viewPager.getCurrentItem();
        Fragment f = fragments.get(currentPos);
        String zineId = "";
        if (f != null) {
            // The cast only works as a type check: an ad page throws and leaves the id empty.
            try {
                VPlayerPageFragment fragment = (VPlayerPageFragment) f;
                // This returns the magazine identifier held by the adapter.
                zineId = this.zineId;
            } catch (ClassCastException e) {
            }
        }
        return zineId;
    }

    /**
     * 获取文章简介，暂时为空
     */
    public String getShareContent() {

        // Always empty.
        return "";
    }

    /**
     * 获取当前页的第一张图的路径地址
     */
    public String getSharePicPath() {
        int currentPage = viewPager.getCurrentItem();
        // On an insert-ad page this index is the ad index 0, so page 0's first image is used.
        int pageNo = pageMapping.getPageIndexFromPosition(currentPage);
        String imgPath = zine.getFirstImgFromPage(pageNo);
        return imgPath;
    }

    public CommentListNewModel getCommentListNewModels() {
        CommentListNewModel listNewModel = new CommentListNewModel();
        int currentPos = viewPager.getCurrentItem();
        Fragment f = fragments.get(currentPos);
        // An ad page or missing fragment returns the fresh empty model.
        if (f != null && f instanceof VPlayerPageFragment) {
            VPlayerPageFragment fragment = (VPlayerPageFragment) f;
            listNewModel = fragment.getListNewModel();

        }

        return listNewModel;
    }


    public int getCommentCountOfCurFragment() {
        int currentPos = viewPager.getCurrentItem();
        Fragment f = fragments.get(currentPos);
        int count = 0;
        // Returns 0 unless the current page is a page fragment.
        if (f != null && f instanceof VPlayerPageFragment) {
            VPlayerPageFragment fragment = (VPlayerPageFragment) f;
            count = fragment.getTotalComment();
        }
        return count;
    }

    public Fragment getVplayrePageFragment() {
        int currentPos = viewPager.getCurrentItem();
        // May be a PageAdFragment, or null if the current position has no live fragment.
        return fragments.get(currentPos);
    }
}
