/*
 * Hosts a row of channel tabs above a ViewPager of channel pages, both built from one channel list
 * so that tab i and page i refer to the same channel. initData fills that list from the user's
 * subscriptions, then from shared preferences, then from one built-in channel; initAdapterView and
 * initRadioGroup then build the pager and the tab strip from it. A tab click or a page swipe
 * highlights the tab, scrolls the strip, records the selected channel, and refreshes a page on its
 * first visit since the visited set was last reset. Results from the channel manager and login,
 * logout or load events rebuild everything through refreshChannel. Many public methods pass calls
 * on to the fragment cached for the current page.
 */
package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;
import com.solnorix.view.AdIconView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragment;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.TabHome;
import viva.reader.home.adapter.ChangduViewPagerAdapter;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.home.fragment.FilterFragment;
import viva.reader.home.persenter.ChangDuPersenter;
import viva.reader.home.phb.fragment.PhbHomeFragment;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.recordset.activity.CreateArticleActivity;
import viva.reader.recordset.bean.Article;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.GuideShowJudgementUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ChangduViewPager;

/**
 * The presenter comes from getPresenter. The activity is the click listener for the right-top
 * icon, the menu layout and the open-channel button.
 */
public class ChangDuFragmentActivity extends NewBaseFragmentActivity<ChangDuPersenter> implements View.OnClickListener {
    /**
     * Intent extra key under which the channel manager returns the chosen Subscription;
     * refreshCurrentSelectedChannel reads it.
     */
    public static final String SELECTED_CHANNEL = "def_sub";
    /**
     * Request code that onActivityResult checks before it looks at the two result codes below.
     */
    public static final int CHANNEL_MANAGER_REQUEST = 1;
    /**
     * Result code that makes onActivityResult rebuild the whole channel list, tab strip and
     * adapter through refreshChannel.
     */
    public static final int CHANNEL_MANAGER_RESULT_IS_CHANGE = 10;
    /**
     * Result code that only selects a channel again and moves the pager, leaving the list and the
     * adapter as they are.
     */
    public static final int CHANNEL_MANAGER_RESULT_NO_CHANGE = 11;

    private RelativeLayout mNavigationBar;
    private LinearLayout openMenuLayout;
    private RelativeLayout channelLayout;
    private HorizontalScrollView mMenuScroll;
    private ChangduViewPager mTabViewPager;
    private RadioGroup mRadioGroup;
    /**
     * Created on first use by getMap and cleared in onDestroy.
     */
    private HashMap<String, String> map;
    private View channelBottomLine;

    /**
     * Channel list; element i backs radio-group child i and pager page i, so any code that changes
     * it must also rebuild the tabs and notify the adapter.
     */
    private ArrayList<Subscription> arrayList = new ArrayList<>(10);
    /**
     * Pager positions counted as visited. onPageSelected refreshes a page only when its position
     * is missing here. initData marks every position, so after a rebuild no page refreshes itself
     * until onResume clears this set.
     */
    private SparseArray<Subscription> sparseArray = new SparseArray<>(10);
    private ChangduViewPagerAdapter adapter;
    private AdIconView adIconView;
    private ImageView rightTopImg;

    /**
     * Index of the selected channel, used to place the pager and the tab highlight. It can point
     * past the list end after a rebuild, and callers check for that.
     */
    private int defaultSelectedChannelIndex = 0;
    /**
     * Id of the selected channel; -1 means none has been chosen yet, which makes
     * setDefaultSelectedChannel fall back to the first channel whose def flag is 1.
     */
    private long currentChannelId = -1;
    private Subscription currentSelectedChannel = null;
    public boolean mIsClick = false;
    /**
     * Set at every onResume (never in onPause), so the gap checked there runs from one resume to
     * the next.
     */
    private long leaveTime;
    private LinearLayout changdu_rootview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changdu);
        initView();
        VivaApplication.getInstance().addActivity(TabHome.TAB_TAG_CHANGDU, this);
        invokeDayLabelActivity();
        EventBus.getDefault().register(this);
        initAdData();
    }

    @Override
    protected ChangDuPersenter getPresenter() {
        return new ChangDuPersenter(this);
    }

    /**
     * initData and initAdapterView run before the tab views are looked up, because initRadioGroup
     * needs the list that initData fills.
     */
    private void initView() {
        changdu_rootview = (LinearLayout) findViewById(viva.reader.R.id.changdu_rootview);
        mNavigationBar = (RelativeLayout) findViewById(viva.reader.R.id.changdu_tab_top_navigationbar);
        openMenuLayout = (LinearLayout) findViewById(viva.reader.R.id.changdu_open_menu_layout);
        mTabViewPager = (ChangduViewPager) findViewById(viva.reader.R.id.changdu_tab_viewpager);
        // Keeps one page on each side of the current page alive.
        mTabViewPager.setOffscreenPageLimit(1);
        initData();
        initAdapterView();

        mMenuScroll = (HorizontalScrollView) findViewById(viva.reader.R.id.activity_homepage_scroller);
        mRadioGroup = (RadioGroup) findViewById(viva.reader.R.id.changdu_tab_list);
        channelLayout = (RelativeLayout) findViewById(viva.reader.R.id.rl_channel);
        channelBottomLine = findViewById(viva.reader.R.id.channel_bottom_line);
        adIconView = (AdIconView) findViewById(viva.reader.R.id.changdu_tab_ad_img);
        rightTopImg = (ImageView) findViewById(R.id.changdu_right_top_imageview);
        initRadioGroup();

        mTabViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private int oldPosition = 0;

            @Override
            public void onPageSelected(int position) {
                // Any page change first resets the shared video player, so a video from the old
                // page stops.
                VivaPlayerInstance.onBackInit();
                // Looked up by the pager's current item. It is null when the adapter has no cached
                // fragment for that page yet.
                Fragment fragment = adapter.getCacheFragment(mTabViewPager.getCurrentItem());
                if (fragment != null) {
                    if (fragment instanceof FeedFragment) {
                        ((FeedFragment) fragment).setRefershView();
                    }
                }
                // Only these three page types update the tabs and the visited set; a null fragment
                // fails every instanceof test, so those steps are skipped.
                if (fragment instanceof FeedFragment || fragment instanceof FilterFragment
                        || fragment instanceof PhbHomeFragment) {
                    setCurrentSelectTabView(position, false);
                    setCurrentSelectedChannel(position);
                    // First visit since the set was reset: scroll the page to the top and reload
                    // it, then mark the position as visited so the next visit does not reload it.
                    if (sparseArray.get(position) == null) {
                        scrollTopAndRefersh();
                    }
                    sparseArray.append(position, arrayList.get(position));
                    oldPosition = position;
                }
                // Tells the tab host which channel position is showing.
                if (TabHome.tabHomeInstance != null) {
                    TabHome.tabHomeInstance.setLockMode(position, true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        rightTopImg.setOnClickListener(this);
        openMenuLayout.setOnClickListener(this);
        findViewById(R.id.open_channel_btn).setOnClickListener(this);
    }

    /**
     * The ad lookup runs inside the runnable given to AppUtil.startUnImportTask. The view changes
     * are posted back with runOnUiThread, and the icon is only shown when the lookup returns data.
     */
    private void initAdData() {
        AppUtil.startUnImportTask(new Runnable() {

            @Override
            public void run() {
                final AdData data = GetAd.instance().getIconData("ICON", "all");
                if (data != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adIconView.setAdData(data);
                            adIconView.create();
                            adIconView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * An index past the list end changes nothing, so the previous channel stays selected.
     */
    private void setCurrentSelectedChannel(int index) {
        if (index < arrayList.size()) {
            currentSelectedChannel = arrayList.get(index);
            defaultSelectedChannelIndex = index;
            currentChannelId = currentSelectedChannel.getId();
        }
    }

    /**
     * Adds one inflated item per non-null channel. Each item's view id and its click listener
     * carry the list index, and the Subscription is stored as the view tag.
     */
    private void initRadioGroup() {
        mRadioGroup.removeAllViews();
        int arrayListSize = arrayList.size();
        for (int i = 0; i < arrayListSize; i++) {
            View menuItemView = LayoutInflater.from(this).inflate(R.layout.changdu_tab_list_item, mRadioGroup, false);
            TextView rbItem = (TextView) menuItemView.findViewById(R.id.channel_name);
            ImageView hotImg = (ImageView) menuItemView.findViewById(R.id.channel_hot_img);
            Subscription subscription = arrayList.get(i);
            if (subscription != null) {
                rbItem.setText(subscription.getName());
                menuItemView.setId(i);
                menuItemView.setTag(subscription);
                menuItemView.setOnClickListener(getOnItemClickListener(i));
                // Three hard-coded channel ids get the hot badge; every other channel leaves it at
                // the layout default.
                if (subscription.getId() == 303149 || subscription.getId() == 891047 || subscription.getId() == 192786) {
                    hotImg.setVisibility(View.VISIBLE);
                }
                mRadioGroup.addView(menuItemView);
            }
        }
        // A saved index past the end falls back to the last tab, for example size 5 and index 7
        // gives tab 4. With a single channel, 1 - 1 > 0 is false, so no tab is highlighted here.
        if (defaultSelectedChannelIndex < arrayListSize) {
            setCurrentSelectTabView(defaultSelectedChannelIndex, false);
        } else if (arrayListSize - 1 > 0) {
            setCurrentSelectTabView(arrayListSize - 1, false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int arrayListSize = arrayList.size();
            if (defaultSelectedChannelIndex < arrayListSize) {
                setCurrentSelectTabView(defaultSelectedChannelIndex, true);
            } else if (arrayListSize - 1 > 0) {
                setCurrentSelectTabView(arrayListSize - 1, true);
            }
        }
    }

    /**
     * The listener remembers its tab index. It updates the highlight and the recorded channel,
     * then jumps the pager without animation, which also fires onPageSelected when the page
     * actually changes.
     */
    private View.OnClickListener getOnItemClickListener(final int selectId) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentSelectTabView(selectId, false);
                setCurrentSelectedChannel(selectId);
                mTabViewPager.setCurrentItem(selectId, false);
            }
        };
        return listener;
    }

    /**
     * Marks only child tabType as selected, then scrolls the strip if that tab sits at or past
     * either screen edge; onWindowFocus=false also resets the video player.
     */
    private void setCurrentSelectTabView(int tabType, boolean onWindowFocus) {
        if (!onWindowFocus) {
            VivaPlayerInstance.onBackInit();
        }
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            View childView = mRadioGroup.getChildAt(i);
            childView.setSelected(i == tabType);
        }
        View itemView = mRadioGroup.getChildAt(tabType);
        // An index with no child, such as one past the end, stops here after every tab has been
        // deselected.
        if (itemView == null) {
            return;
        }

        // The measured width is 0 until layout has run, which is one reason onWindowFocusChanged
        // repeats this call.
        int width = itemView.getMeasuredWidth();
        int leftInGroup = itemView.getLeft();
        final int[] xy = new int[2];
        itemView.getLocationOnScreen(xy);
        int xAtScreen = xy[0];
        // Scroll the tab strip so the selected tab is fully visible
        if (xAtScreen <= 0) {
            // Brings the tab to the left padding, for example left 300 and padding 20 scrolls to x
            // 280.
            int scrollX = leftInGroup - getRadioGroupPaddingLeft();
            mMenuScroll.smoothScrollTo(scrollX, 0);
        }
        // Triggers when the tab's screen x reaches the screen width minus the right padding and
        // the tab width, for example 1080 - 30 - 150 = 900. Then a tab with left 1200 scrolls to
        // 1200 + 150 + 30 - 1080 = 300.
        if (xAtScreen >= VivaApplication.config.getWidth() - getRadioGroupPaddingRight() - width) {
            int scrollX = leftInGroup + width + getRadioGroupPaddingRight() - VivaApplication.config.getWidth();
            mMenuScroll.smoothScrollTo(scrollX, 0);
        }
    }

    private int getRadioGroupPaddingLeft() {
        return getResources().getDimensionPixelSize(viva.reader.R.dimen.changdu_tab_list_left_padding);
    }

    private int getRadioGroupPaddingRight() {
        return getResources().getDimensionPixelSize(viva.reader.R.dimen.changdu_tab_list_right_padding);
    }

    /**
     * Refills the list in three steps: the user's subscription list, then the list saved in shared
     * preferences (which is also copied back onto the user), then one built-in channel, so the
     * list is never empty afterwards.
     */
    private void initData() {
        if (arrayList == null) {
            arrayList = new ArrayList<Subscription>(10);
        } else {
            arrayList.clear();
        }
        ArrayList<Subscription> subscribeChannelList = VivaApplication.getUser(ChangDuFragmentActivity.this).getSubscriptionChannelList();
        if (subscribeChannelList != null) {
            arrayList.addAll(subscribeChannelList);
        }
        if (arrayList.size() == 0) {
            subscribeChannelList = SharedPreferencesUtil.getSubscribeChannelList(VivaApplication.getAppContext());
            if (subscribeChannelList != null) {
                VivaApplication.getUser(VivaApplication.context).setSubscriptionChannelList(subscribeChannelList);
                arrayList.addAll(subscribeChannelList);
            }
        }
        if (arrayList.size() == 0) {
            // Built-in channel with id 50001 and both fix and def set to 1, so
            // setDefaultSelectedChannel can pick it.
            Subscription subscription = new Subscription();
            subscription.setId(50001);
            subscription.setFix(1);
            subscription.setName("畅文");
            subscription.setDef(1);
            arrayList.add(subscription);
        }

        // Every position of the new list is marked as visited, so switching pages after a rebuild
        // does not trigger a refresh.
        if (sparseArray == null) {
            sparseArray = new SparseArray<>(10);
        } else {
            sparseArray.clear();
        }
        for (int i = 0; i < arrayList.size(); i++) {
            sparseArray.append(i, arrayList.get(i));
        }
    }

    /**
     * The default channel is resolved first, so the pager opens on that page without animation.
     */
    private void initAdapterView() {
        setDefaultSelectedChannel();
        adapter = new ChangduViewPagerAdapter(getSupportFragmentManager(),
                ChangDuFragmentActivity.this, arrayList);
        mTabViewPager.setAdapter(adapter);
        mTabViewPager.setCurrentItem(defaultSelectedChannelIndex, false);
    }

    /**
     * With no channel id recorded, picks the first channel whose def is 1. With an id, stops at
     * the matching channel; a def channel seen before the match is only kept if none matches. For
     * example [A def, B, C id 42] with id 42 ends at index 2. If nothing matches, the index and
     * channel stay as they were.
     */
    private void setDefaultSelectedChannel() {
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                Subscription channel = arrayList.get(i);
                if (channel != null) {
                    if (currentChannelId != -1) {
                        if (currentChannelId == channel.getId()) {
                            defaultSelectedChannelIndex = i;
                            currentSelectedChannel = channel;
                            if (TabHome.tabHomeInstance != null) {
                                TabHome.tabHomeInstance.setLockMode(i, true);
                            }
                            break;
                        } else if (channel.getDef() == 1) {
                            setDefaultIndex(i, channel);
                        }
                    } else if (channel.getDef() == 1) {
                        setDefaultIndex(i, channel);
                        break;
                    }

                }
            }
        }
    }

    /**
     * Records the index and channel and tells the tab host; currentChannelId is left unchanged.
     */
    private void setDefaultIndex(int index, Subscription channel) {
        defaultSelectedChannelIndex = index;
        currentSelectedChannel = channel;
        if (TabHome.tabHomeInstance != null) {
            TabHome.tabHomeInstance.setLockMode(index, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (leaveTime != 0) {
            long durTime = System.currentTimeMillis() - leaveTime;
            if (durTime > 20 * 60 * 1000) {//超过20分钟清空已浏览频道记录
                sparseArray.clear();
            }
        }
        leaveTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        VivaPlayerInstance.onViewPause();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VideoHelper.hideSystemUi(ChangDuFragmentActivity.this, null);
            TabHome.hide();
            hiddenChannelView();
            mTabViewPager.setCanSroll(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
            TabHome.show();
            showChannelView();
            mTabViewPager.setCanSroll(true);
        }
    }

    public void setAnimImg(final float scale, final int oldStatusBarHeight, final int newStatusBarHeight) {
    }
    /**
     * The channel header and its divider line are shown together, and hiddenChannelView hides
     * both.
     */
    private void showChannelView() {
        channelLayout.setVisibility(View.VISIBLE);
        channelBottomLine.setVisibility(View.VISIBLE);
    }

    private void hiddenChannelView() {
        channelLayout.setVisibility(View.GONE);
        channelBottomLine.setVisibility(View.GONE);
    }

    @Override
    public void play(VivaPlayerFeedView mediaPlayer, VivaVideo video) {
        NewBaseFragment fragment = (NewBaseFragment) adapter.getCacheFragment(mTabViewPager.getCurrentItem());
        if (fragment != null) {
            fragment.play(mediaPlayer, video);
        }
    }

    @Override
    public void forwardDetail(int position, TopicItem topicItem) {
        NewBaseFragment fragment = (NewBaseFragment) adapter.getCacheFragment(mTabViewPager.getCurrentItem());
        if (fragment != null) {
            fragment.forwardDetail(position, topicItem);
        }
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }

    /**
     * Only feed and ranking pages know how to scroll to the top and reload; other page types and a
     * missing fragment are ignored.
     */
    public void scrollTopAndRefersh() {
        NewBaseFragment fragment = (NewBaseFragment) adapter.getCacheFragment(mTabViewPager.getCurrentItem());
        if (fragment != null) {
            if (fragment instanceof FeedFragment) {
                ((FeedFragment) fragment).scrollTopAndRefersh();
            } else if (fragment instanceof PhbHomeFragment) {
                ((PhbHomeFragment) fragment).scrollTopAndRefersh();
            }
        }
    }

    /**
     * Returns the current feed page's data, or null when the current page is not a FeedFragment.
     */
    public ArrayList<TopicBlock> getTopBlocks() {
        NewBaseFragment fragment = (NewBaseFragment) adapter.getCacheFragment(mTabViewPager.getCurrentItem());
        if (fragment != null) {
            if (fragment instanceof FeedFragment) {
                return ((FeedFragment) fragment).getmData();
            }
        }
        return null;
    }

    /**
     * Returns null unless the current page is a FeedFragment.
     */
    public SubTime getSubTime() {
        NewBaseFragment fragment = (NewBaseFragment) adapter.getCacheFragment(mTabViewPager.getCurrentItem());
        if (fragment != null) {
            if (fragment instanceof FeedFragment) {
                return ((FeedFragment) fragment).getSubTime();
            }
        }
        return null;
    }

    /**
     * Returns -1 when the current page is not a FeedFragment or has no cached fragment.
     */
    public long getSubId() {
        NewBaseFragment fragment = (NewBaseFragment) adapter.getCacheFragment(mTabViewPager.getCurrentItem());
        if (fragment != null) {
            if (fragment instanceof FeedFragment) {
                return ((FeedFragment) fragment).getSubId();
            }
        }
        return -1;
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, ChangDuFragmentActivity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changdu_open_menu_layout:
                break;
            case R.id.changdu_right_top_imageview:
                showPopuWindow();
                break;
            case R.id.open_channel_btn:
                ChannelManagerActivity.invoke(getParent(), arrayList);
                break;
            default:
                break;
        }

    }

    /**
     * Reuses a shared popup layout, showing the write, sign-in card and video entries and hiding
     * every payout row.
     */
    private void showPopuWindow() {

        final PopupWindow popupWindow = new PopupWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_account_desc, null, false);
        view.setBackgroundResource(R.drawable.changdu_right_top_popuwindow);
        final TextView write = (TextView) view.findViewById(R.id.write_article);
        final TextView make = (TextView) view.findViewById(R.id.make_signday);
        final TextView video = (TextView) view.findViewById(R.id.record_video);
        write.setVisibility(View.VISIBLE);
        make.setVisibility(View.VISIBLE);
        video.setVisibility(View.VISIBLE);
        view.findViewById(R.id.write_article_view).setVisibility(View.VISIBLE);
        view.findViewById(R.id.make_signday_view).setVisibility(View.VISIBLE);

        view.findViewById(R.id.all_payout).setVisibility(View.GONE);
        view.findViewById(R.id.all_payout_view).setVisibility(View.GONE);
        view.findViewById(R.id.vb_payout).setVisibility(View.GONE);
        view.findViewById(R.id.vb_payout_view).setVisibility(View.GONE);
        view.findViewById(R.id.vz_payout).setVisibility(View.GONE);
        view.findViewById(R.id.vz_payout_view).setVisibility(View.GONE);
        view.findViewById(R.id.rmb_payout).setVisibility(View.GONE);
        view.findViewById(R.id.rmb_payout_view).setVisibility(View.GONE);

        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry dismisses the popup and removes the listeners of all three entries
                // before starting its screen, so further taps on this popup start nothing.
                popupWindow.dismiss();
                write.setOnClickListener(null);
                make.setOnClickListener(null);
                video.setOnClickListener(null);
                Article article = new Article();
                article.setStatus(0);
                CreateArticleActivity.invoke(ChangDuFragmentActivity.this, article);
            }
        });
        make.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                write.setOnClickListener(null);
                make.setOnClickListener(null);
                video.setOnClickListener(null);
                CreateCalenderSignActivity.invoke(ChangDuFragmentActivity.this, false);
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                write.setOnClickListener(null);
                make.setOnClickListener(null);
                video.setOnClickListener(null);
                VideoRecordActivity.invoke(ChangDuFragmentActivity.this);
            }
        });
        popupWindow.setContentView(view);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(0);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent1));
        popupWindow.setWidth(AndroidUtil.dip2px(this, 119.333f));
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // The x offset lines the popup's right edge up 12dp past the icon's right edge. For
        // example, at a density where the width is about 358px, the icon is 72px and 12dp is 36px,
        // the offset is -358 + 72 + 36 = -250.
        popupWindow.showAsDropDown(rightTopImg, -popupWindow.getWidth() + rightTopImg.getWidth() + AndroidUtil.dip2px(this, 12), 0);
    }

    /**
     * Returns -1 when called before the pager has been looked up.
     */
    public int getCurrentItem() {
        if (mTabViewPager != null) {
            return mTabViewPager.getCurrentItem();
        }
        return -1;
    }

    @Override
    public void hideTopNavigationBar() {
        super.hideTopNavigationBar();
        if (mNavigationBar != null) mNavigationBar.setVisibility(View.GONE);

    }

    @Override
    public void showTopNavigationBar() {
        super.showTopNavigationBar();
        if (mNavigationBar != null) mNavigationBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBackPressed() {
        if(VideoHelper.isFeedFullScreen){
            Fragment fragment = adapter.getCacheFragment(mTabViewPager.getCurrentItem());
            if(fragment instanceof NewBaseFragment){
                ((NewBaseFragment) fragment).zoomIn();
                return;
            }
        }
        exitApp();
    }

    /**
     * When a daily signature is due or the app was just updated, the version code is saved and the
     * signature screen opens after 500 ms.
     */
    private void invokeDayLabelActivity() {
        if (CommonUtils.hasShowDailySignature(ChangDuFragmentActivity.this) || GuideShowJudgementUtil.isJustUpdated(VivaApplication.context)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideShowJudgementUtil.saveVersionCodeToSP(ChangDuFragmentActivity.this);
                    CommonUtils.startDailySignatureActivity(ChangDuFragmentActivity.this);
                }
            }, 500);
        }
    }

    public HashMap<String, String> getMap() {
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request and result codes are only passed on to the base class.
        if (requestCode == CHANNEL_MANAGER_REQUEST) {
            switch (resultCode) {
                case CHANNEL_MANAGER_RESULT_IS_CHANGE:
                    refreshChannel(false, data);
                    break;
                case CHANNEL_MANAGER_RESULT_NO_CHANGE:
                    // Picks the returned channel (or a default one) and moves the pager there,
                    // without rebuilding the list or the tabs.
                    refreshCurrentSelectedChannel(false, data);
                    mTabViewPager.setCurrentItem(defaultSelectedChannelIndex, false);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters: refill the list, resolve the selection against the new list, rebuild the
     * tabs, then drop the adapter's cached fragments and notify. The index is saved and restored
     * because notifying can fire onPageSelected, which overwrites defaultSelectedChannelIndex.
     */
    private void refreshChannel(boolean tag, Intent intent) {
        initData();
        refreshCurrentSelectedChannel(tag, intent);
        initRadioGroup();
        adapter.resetCacheData();
        int mIndex = defaultSelectedChannelIndex;
        adapter.notifyDataSetChanged();
        defaultSelectedChannelIndex = mIndex;
        mTabViewPager.setCurrentItem(defaultSelectedChannelIndex, false);
    }

    /**
     * tag true resolves the selection from the recorded id and the def flags. Otherwise a channel
     * returned in the intent wins, and it is located with contains and indexOf; a channel missing
     * from the list falls back to the default search.
     */
    private void refreshCurrentSelectedChannel(boolean tag, Intent intent) {
        if (tag) {
            setDefaultSelectedChannel();
        } else {
            if (intent != null) {
                Subscription subscription = (Subscription) intent.getSerializableExtra(SELECTED_CHANNEL);
                if (subscription != null) {
                    currentSelectedChannel = subscription;
                }
            }
            if (currentSelectedChannel != null && arrayList.contains(currentSelectedChannel)) {
                defaultSelectedChannelIndex = arrayList.indexOf(currentSelectedChannel);
            } else {
                setDefaultSelectedChannel();
            }
        }
    }

    /**
     * Passes the sort key to a feed or ranking page; other page types ignore it.
     */
    public void scrollToPosition(String sort) {
        Fragment fragment = adapter.getCacheFragment(mTabViewPager.getCurrentItem());
        if (fragment instanceof FeedFragment) {
            ((FeedFragment) fragment).scrollToCourseSort(sort);
        } else if (fragment instanceof PhbHomeFragment) {
            ((PhbHomeFragment) fragment).scrollToCourseSort(sort);
        }
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null)
            return;
        int eventId = event.getEventId();
        switch (eventId) {
            case VivaEventID.LOADED:
            case VivaEventID.LOG_OUT:
            case VivaEventID.LOGIN:
                refreshChannel(true, null);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (sparseArray != null) {
            sparseArray.clear();
        }
        if (arrayList != null) {
            arrayList.clear();
        }
        if (map != null) {
            map.clear();
        }
    }
}
