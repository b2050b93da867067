/*
 * Hosts four FeedFragment channel pages in a ViewPager, with a row of four header views and a
 * record-video button kept in step with the selected page. It also forwards comment-list actions
 * to a ShortVideoCommentListFragment overlay. The pager is built once on the first onResume and
 * opens on page 1. sparseArray records which pages count as already loaded, and selecting a page
 * missing from it scrolls that page to the top and refreshes it. Entries leave sparseArray after
 * more than 20 minutes between resumes, or on login and logout events, which arrive through the
 * EventBus registration made in onCreate and dropped in onDestroy.
 */
package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragment;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.TabHome;
import viva.reader.home.adapter.ChangduViewPagerAdapter;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.interface_viva.InterfaceComment;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.reader.shortvideo.fragment.ShortVideoCommentListFragment;
import viva.reader.shortvideo.utils.ShortVideoCommentBeanUitl;
import viva.reader.util.AppUtil;

public class AkblActivity extends NewBaseFragmentActivity implements View.OnClickListener, InterfaceComment {
    /**
     * follow, top, show and amazing are the headers for pages 0 to 3; akbl_video_record_progress
     * opens VideoRecordActivity when clicked.
     */
    private View follow, top, show, amazing, akbl_video_record_progress;
    private TextView channel_mess_num;
    private TextView follow_txt, top_txt, show_txt, amazing_txt;
    private ViewPager akbl_viewpager;
    private ChangduViewPagerAdapter adapter;
    /**
     * Stays 0 until the first onResume, so the 20-minute check is skipped that time.
     */
    private long leaveTime;//上次onResume的时间
    /**
     * Maps a page index to its Subscription for pages treated as loaded; a missing key makes
     * onPageSelected refresh that page.
     */
    private SparseArray<Subscription> sparseArray;
    /**
     * The four Subscriptions in page order; this same list is handed to the adapter.
     */
    private ArrayList<Subscription> arrayList;
    /**
     * Non-null while the comment overlay is open; while it is null, the comment callbacks below do
     * nothing, and onBackPressed clears it.
     */
    private ShortVideoCommentListFragment shortVideoCommentListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_akbl);
        follow = (View) findViewById(R.id.akbl_follow_text);
        top = (View) findViewById(R.id.akbl_top_text);
        show = (View) findViewById(R.id.akbl_show_text);
        amazing = (View) findViewById(R.id.akbl_amazing_text);

        // Each header reuses the same child ids, so lookups are scoped to that header view.
        follow_txt = (TextView) follow.findViewById(R.id.channel_name);
        top_txt = (TextView) top.findViewById(R.id.channel_name);
        show_txt = (TextView) show.findViewById(R.id.channel_name);
        amazing_txt = (TextView) amazing.findViewById(R.id.channel_name);

        // Only the follow header (page 0) carries the message-count badge.
        channel_mess_num = (TextView) follow.findViewById(R.id.channel_mess_num);
        akbl_video_record_progress = (View) findViewById(R.id.akbl_video_record_progress);
        follow_txt.setText("我的关注");
        top_txt.setText("奇迹头条");
        show_txt.setText("选手风采");
        amazing_txt.setText("我的奇迹");

        // Only page 0's header starts selected; onPageSelected later marks exactly the header
        // matching the selected page.
        follow.setSelected(true);
        follow.setOnClickListener(this);
        top.setOnClickListener(this);
        show.setOnClickListener(this);
        amazing.setOnClickListener(this);
        akbl_video_record_progress.setOnClickListener(this);

        // The EventBus registration must be paired with the unregister in onDestroy; onEvent
        // depends on it.
        VivaApplication.getInstance().addActivity(TabHome.TAB_TAG_AKBL, this);
        EventBus.getDefault().register(this);
    }

    private void initViewpager() {
        akbl_viewpager = (ViewPager) findViewById(R.id.akbl_viewpager);
        if (sparseArray == null) {
            sparseArray = new SparseArray<Subscription>(4);
        }
        if (arrayList == null) {
            arrayList = new ArrayList<Subscription>(4);
        }
        // Fills both collections before the adapter is created, so all four pages start out marked
        // as loaded and are not refreshed on their first selection.
        addChannelData();
        adapter = new ChangduViewPagerAdapter(getSupportFragmentManager(), this, arrayList);
        akbl_viewpager.setAdapter(adapter);
        akbl_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the last selected page so onPageScrollStateChanged knows where scrolling
            // settled.
            private int mPostion;

            @Override
            public void onPageSelected(int position) {
                mPostion = position;
                follow.setSelected(position == 0);
                top.setSelected(position == 1);
                show.setSelected(position == 2);
                amazing.setSelected(position == 3);
                // The record button is hidden on pages 0 and 3 and shown on pages 1 and 2; on
                // those two pages the scroll listener below can toggle it further.
                if (position == 0 || position == 3) {
                    akbl_video_record_progress.setVisibility(View.GONE);
                } else {
                    akbl_video_record_progress.setVisibility(View.VISIBLE);
                }
                // Arriving on page 0 updates the follow badge.
                if (position == 0) {
                    GoneMessNum();
                }
                FeedFragment currentFragment = getFeedFragment(position);
                if (currentFragment != null) {
                    // Refreshes only when the page was cleared from sparseArray, then records it
                    // again so the next visit does not refresh.
                    if (sparseArray.get(position) == null) {
                        scrollTopAndRefersh();
                    }
                    sparseArray.append(position, arrayList.get(position));
                    if (position != 0 && position != 3) {
                        // A new listener is attached on each selection of page 1 or 2; it changes
                        // visibility only when the state actually differs.
                        currentFragment.setListener(new UpOrDownScrollListener() {
                            @Override
                            public void showorHide(boolean isShow) {
                                if (isShow) {
                                    if (akbl_video_record_progress.getVisibility() == View.GONE)
                                        akbl_video_record_progress.setVisibility(View.VISIBLE);
                                } else {
                                    if (akbl_video_record_progress.getVisibility() == View.VISIBLE)
                                        akbl_video_record_progress.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    // Page 0's video is stopped on every selection except the first arrival at
                    // page 0 while firstInFollow is still true.
                    if (!(position == 0 && firstInFollow)) {
                        stopVideo();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once scrolling settles on page 0 for the first time, the fragment is told
                // setPlayVideo(false) and firstInFollow is cleared, so later selections stop the
                // video.
                if (state == ViewPager.SCROLL_STATE_IDLE && mPostion == 0 && firstInFollow) {// 滚动停止
                    FeedFragment fFragment = getFeedFragment(mPostion);
                    if (fFragment != null) {
                        fFragment.setPlayVideo(false);
                    }
                    firstInFollow = false;
                }
            }
        });
        // Opens on page 1 without animation.
        akbl_viewpager.setCurrentItem(1, false);
    }

    /**
     * The order of the adds sets the page order, and the sparseArray keys 0 to 3 must match it.
     */
    private void addChannelData() {
        Subscription sub_friend = new Subscription();
        sub_friend.setId(111111l);

        Subscription sub_ar = new Subscription();
        sub_ar.setId(806907l);

        Subscription sub_game = new Subscription();
        sub_game.setId(111112l);

        Subscription sub_station = new Subscription();
        sub_station.setId(111113l);

        arrayList.add(sub_friend);
        arrayList.add(sub_ar);
        arrayList.add(sub_game);
        arrayList.add(sub_station);

        sparseArray.put(0, sub_friend);
        sparseArray.put(1, sub_ar);
        sparseArray.put(2, sub_game);
        sparseArray.put(3, sub_station);
    }

    /**
     * A pos of -1 means the current page. Returns null before the first onResume has built the
     * pager, or when the page's fragment is not cached or is not a FeedFragment.
     */
    public FeedFragment getFeedFragment(int pos) {
        if (adapter == null || akbl_viewpager == null) {
            return null;
        }
        int currentPos = pos;
        if (currentPos == -1) {
            currentPos = akbl_viewpager.getCurrentItem();
        }
        NewBaseFragment currentFragment = (NewBaseFragment) adapter.getCacheFragment(currentPos);
        if (currentFragment != null && currentFragment instanceof FeedFragment) {
            return (FeedFragment) currentFragment;
        }
        return null;
    }

    /**
     * Shows the badge when the count is positive and then zeroes that count on the Login object.
     * Example: with a count of 3 the badge reads "3"; on the next call the count is 0, so the
     * badge becomes INVISIBLE and still keeps its space.
     */
    private void GoneMessNum() {
        Login mUser = VivaApplication.getUser(this);
        if (mUser == null) {
            return;
        }
        if (mUser.lastLoginActivityChangeCount > 0) {
            channel_mess_num.setVisibility(View.VISIBLE);
            channel_mess_num.setText(String.valueOf(mUser.lastLoginActivityChangeCount));
            mUser.lastLoginActivityChangeCount = 0;
        } else {
            channel_mess_num.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Always acts on page 0's fragment, whichever page is showing.
     */
    private void stopVideo() {
        FeedFragment currentFragment = getFeedFragment(0);
        if (currentFragment != null) {
            currentFragment.stopAkblVideo();
        }
    }

    public void scrollTopAndRefersh() {
        // Acts on whichever page is currently shown.
        FeedFragment currentFragment = getFeedFragment(-1);
        if (currentFragment != null) {
            currentFragment.scrollTopAndRefersh();
        }
    }

    public interface UpOrDownScrollListener {
        public void showorHide(boolean isShow);
    }

    /**
     * Only builds the explicit Intent; the caller starts it.
     */
    public static Intent invoke(Context context) {
        return new Intent(context, AkblActivity.class);
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pager and its collections are created only on the first resume.
        if (firstOnResume) {
            initViewpager();
            firstOnResume = false;
        }
        // 20 * 60 * 1000 = 1,200,000 ms. Example: after 25 minutes away, every entry is cleared,
        // so each page refreshes the next time it is selected.
        long timeGap = System.currentTimeMillis() - leaveTime;
        if (leaveTime != 0 && timeGap > 20 * 60 * 1000) {// 大于20分钟 清空频道记录
            sparseArray.clear();
        }
        // Set on resume, not on pause, so the gap runs from one resume to the next.
        leaveTime = System.currentTimeMillis();
        GoneMessNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because sparseArray exists only after the first onResume.
        if (sparseArray != null) {
            sparseArray.clear();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Header clicks jump to their page without animation.
        switch (v.getId()) {
            case R.id.akbl_follow_text:
                akbl_viewpager.setCurrentItem(0, false);
                break;
            case R.id.akbl_top_text:
                akbl_viewpager.setCurrentItem(1, false);
                break;
            case R.id.akbl_show_text:
                akbl_viewpager.setCurrentItem(2, false);
                break;
            case R.id.akbl_amazing_text:
                akbl_viewpager.setCurrentItem(3, false);
                break;
            case R.id.akbl_video_record_progress:
                VideoRecordActivity.invoke(this, 1);
                break;
        }
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode -1 goes to the current feed page, while every result goes to the
        // comment overlay if it is open.
        if (requestCode == -1) {
            FeedFragment currentFragment = getFeedFragment(-1);
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (shortVideoCommentListFragment != null) {
            shortVideoCommentListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    //打开评论列表
    @Override
    public void openCommentList(long feedId) {
        // Replaces any earlier overlay reference and adds the new fragment over
        // android.R.id.content.
        shortVideoCommentListFragment = ShortVideoCommentListFragment.invokeFragment(feedId, 31);
        AppUtil.addFrament(android.R.id.content, getSupportFragmentManager(), shortVideoCommentListFragment, true);
    }

    //执行评论子项复制操作
    @Override
    public void copyUserComment(int commentId, boolean isMyComment) {
        if (shortVideoCommentListFragment != null) {
            shortVideoCommentListFragment.copyUserComment(commentId, isMyComment);
        }
    }

    //执行评论操作
    @Override
    public void commitComment(String content) {
        if (shortVideoCommentListFragment != null) {
            ShortVideoCommentBeanUitl bean = new ShortVideoCommentBeanUitl(content);
            shortVideoCommentListFragment.commitComment(bean);
        }
    }

    @Override
    public void hideFragment() {
        // TabHome.show() runs even when there is no overlay.
        TabHome.show();
        if (shortVideoCommentListFragment != null) {
            shortVideoCommentListFragment.hideFragment();
        }
    }

    @Override
    public void showOrHideBottomComment() {
        if (shortVideoCommentListFragment != null) {
            shortVideoCommentListFragment.showOrHideBottomComment();
        }
    }

    @Override
    public void refreshCurrentItem(long id, int itemViewType) {
        // The comment count is updated only while the overlay exists, and only on the current
        // page.
        if (shortVideoCommentListFragment != null) {
            FeedFragment currentFragment = getFeedFragment(-1);
            if (currentFragment != null) {
                currentFragment.changeAkblCommentNum(id, itemViewType);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the overlay by popping the fragment manager and dropping the
        // reference; with no overlay it calls exitApp.
        if (shortVideoCommentListFragment != null) {
            AppUtil.back(getSupportFragmentManager());
            shortVideoCommentListFragment = null;
        } else {
            exitApp();
        }
    }

    @Subscribe
    public void onEvent(final VivaApplicationEvent event) {
        // Work that touches fragments and views is posted to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (event.getEventId()) {
                    // On login or logout, pages 0 to 2 reload in place if their fragment is
                    // cached; otherwise the page is removed from sparseArray so it refreshes on
                    // its next selection. Page 3 is left untouched.
                    case VivaEventID.LOADED:
                    case VivaEventID.LOG_OUT:
                        FeedFragment fragment_1 = getFeedFragment(0);
                        if (fragment_1 != null) {
                            fragment_1.initData(false);
                        } else if (sparseArray != null) {
                            sparseArray.remove(0);
                        }
                        FeedFragment fragment_2 = getFeedFragment(1);
                        if (fragment_2 != null) {
                            fragment_2.initData(false);
                        } else if (sparseArray != null) {
                            sparseArray.remove(1);
                        }
                        FeedFragment fragment_3 = getFeedFragment(2);
                        if (fragment_3 != null) {
                            fragment_3.initData(false);
                        } else if (sparseArray != null) {
                            sparseArray.remove(2);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Stays true until scrolling first settles on page 0, which keeps page 0's video from being
     * stopped on that first arrival.
     */
    private boolean firstInFollow = true;//首次停在关注页时不自动播放视频
}
