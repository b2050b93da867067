/*
 * Shows course listings in one of three modes chosen by the "type" extra. Category mode has a
 * scrollable tab strip over a ViewPager filled by the presenter; tag mode shows one CourseFragment
 * for the passed tag; free mode shows one CourseFragment titled with the channel's name. onCreate
 * reads the extras, builds the views and then loads data, in that order, because initView and
 * initData both branch on type and initRadioGroup reads the list that initIntentData creates.
 * currentSelectedChannel and defaultSelectedChannelIndex track the selected tab and are kept in
 * step by tab clicks, page swipes, refreshes and reloads.
 */
package viva.reader.member.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.utils.VivaPlayerInstance;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.member.adapter.CourseSortViewPagerAdapter;
import viva.reader.member.bean.SortAndTagBean;
import viva.reader.member.fragment.CourseFragment;
import viva.reader.member.fragment.SortAndTagFragment;
import viva.reader.member.presenter.CourseSortListPresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.ViewSetDataUtil;
import viva.reader.widget.ChangduViewPager;
import viva.reader.widget.LoadContainer;
import viva.reader.widget.ToastUtils;

public class CourseSortListActivity extends NewBaseFragmentActivity<CourseSortListPresenter> implements View.OnClickListener, LoadContainer.OnReloadListener {

    public static final int PAGE_TYPE_SORT = 0;//列表页
    public static final int PAGE_TYPE_TAG = 1;//标签列表页
    public static final int PAGE_TYPE_FREE = 2;//限免页
    private TextView topTitle;
    private ImageView backBtn;
    private RadioGroup mRadioGroup;
    private HorizontalScrollView mMenuScroll;
    private RelativeLayout channelLayout;
    private View channelBottomLine;
    private TextView moreTagBtn;
    private ImageView openChannelBtn;
    private ChangduViewPager mTabViewPager;
    private LoadContainer loadContainer;
    private CourseSortViewPagerAdapter adapter;
    /**
     * This is -1 when the extra is absent; no switch case then matches, and the views keep their
     * layout defaults.
     */
    private int type;
    /**
     * These are the tab items: in tag mode, the single tag that was passed in; in category mode,
     * filled by loadSuccess.
     */
    private ArrayList<SortAndTagBean> sortAndTagBeans;

    /**
     * The bean is read back with getSerializableExtra, so it must be Serializable.
     */
    public static void invoke(Context context, int type, SortAndTagBean sortAndTagBean) {
        Intent intent = new Intent(context, CourseSortListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("sortAndTagBean", sortAndTagBean);
        context.startActivity(intent);
    }

    @Override
    protected CourseSortListPresenter getPresenter() {
        return new CourseSortListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_sort_list);
        initIntentData();
        initView();
        initData();
    }

    public void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", -1);
            // In category mode this bean marks which tab to select once the list arrives.
            currentSelectedChannel = (SortAndTagBean) intent.getSerializableExtra("sortAndTagBean");
        }
        sortAndTagBeans = new ArrayList<>();
        // Only tag mode starts with a tab; category mode starts empty until loadSuccess.
        if (type == PAGE_TYPE_TAG && currentSelectedChannel != null) {
            sortAndTagBeans.add(currentSelectedChannel);
        }

    }


    private void initView() {
        topTitle = (TextView) findViewById(R.id.me_center_title);
        topTitle.setTextColor(getResources().getColor(R.color.color_333333));
        backBtn = (ImageView) findViewById(R.id.me_title);
        backBtn.setOnClickListener(this);
        mMenuScroll = (HorizontalScrollView) findViewById(R.id.activity_homepage_scroller);
        mRadioGroup = (RadioGroup) findViewById(R.id.changdu_tab_list);
        channelLayout = (RelativeLayout) findViewById(R.id.rl_channel);
        channelBottomLine = findViewById(R.id.channel_bottom_line);
        moreTagBtn = (TextView) findViewById(R.id.more_tag_btn);
        openChannelBtn = (ImageView) findViewById(R.id.open_channel_btn);
        mTabViewPager = (ChangduViewPager) findViewById(R.id.course_sort_viewpager);
        loadContainer = (LoadContainer) findViewById(R.id.load_container);
        // The tab strip is built before the mode switch, from the initial list: empty in category
        // mode, or one tab in tag mode.
        initRadioGroup();
        switch (type) {
            case PAGE_TYPE_SORT:
                openChannelBtn.setVisibility(View.VISIBLE);
                moreTagBtn.setVisibility(View.GONE);
                openChannelBtn.setOnClickListener(this);
                mTabViewPager.setVisibility(View.VISIBLE);
                mTabViewPager.setOffscreenPageLimit(1);
                mTabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    private int old_position = 0;

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        VivaPlayerInstance.onBackInit();
                        // The tab strip and the selection follow the swipe only when the adapter
                        // has a cached CourseFragment for the current item.
                        Fragment fragment = adapter.getCacheFragment(mTabViewPager.getCurrentItem());
                        if (fragment != null && fragment instanceof CourseFragment) {
                            setCurrentSelectTabView(position);
                            setCurrentSelectedChannel(position);
                            old_position = position;
                        }
                    }
                });
                // The adapter exists only in category mode, and loadSuccess dereferences it, so
                // presenter results depend on this mode.
                initAdapterView();
                loadContainer.setNoDataText("暂无数据");
                loadContainer.setVisibility(View.VISIBLE);
                loadContainer.setOnReloadListener(this);
                break;
            case PAGE_TYPE_TAG:
                openChannelBtn.setVisibility(View.GONE);
                moreTagBtn.setVisibility(View.VISIBLE);
                moreTagBtn.setOnClickListener(this);
                mTabViewPager.setVisibility(View.GONE);
                break;
            case PAGE_TYPE_FREE:
                channelLayout.setVisibility(View.GONE);
                channelBottomLine.setVisibility(View.VISIBLE);
                mTabViewPager.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    private void initData() {
        switch (type) {
            case PAGE_TYPE_SORT:
                topTitle.setText(R.string.course_sort_str);
                // When offline, the failure layout is shown; onReload retries the request later.
                if (!NetworkUtil.isNetConnected(this)) {
                    loadContainer.showConnectionFailedLayout();
                    return;
                }
                mPresenter.getAllSortData();
                break;
            case PAGE_TYPE_TAG:
                topTitle.setText(R.string.course_tag_str);
                // Tag and free modes need the passed bean; without it the course container stays
                // empty.
                if (currentSelectedChannel != null) {
                    CourseFragment fragment = CourseFragment.invoke(currentSelectedChannel, type);
                    AppUtil.replaceFrament(R.id.course_container, getSupportFragmentManager(), fragment, false);
                }
                break;
            case PAGE_TYPE_FREE:
                if (currentSelectedChannel != null) {
                    ViewSetDataUtil.setTextViewData(topTitle, currentSelectedChannel.getName(), "");
                    CourseFragment fragment = CourseFragment.invoke(currentSelectedChannel, type);
                    AppUtil.replaceFrament(R.id.course_container, getSupportFragmentManager(), fragment, false);
                }
                break;
            default:
                break;
        }
    }

    private void initAdapterView() {
        adapter = new CourseSortViewPagerAdapter(getSupportFragmentManager(), this, sortAndTagBeans);
        mTabViewPager.setAdapter(adapter);
        // At creation the list is still empty, so this uses index 0; loadSuccess moves the pager
        // again once data arrives.
        mTabViewPager.setCurrentItem(defaultSelectedChannelIndex, false);

    }

    private void initRadioGroup() {
        mRadioGroup.removeAllViews();
        int count = sortAndTagBeans.size();
        for (int i = 0; i < count; i++) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View view = layoutInflater.inflate(R.layout.changdu_tab_list_item, mRadioGroup, false);
            TextView itemView = (TextView) view.findViewById(R.id.channel_name);
            SortAndTagBean item = sortAndTagBeans.get(i);
            if (item != null) {
                itemView.setText(item.getName());
                // Each tab's view id is its list index, and its click listener captures the same
                // index.
                view.setId(i);
                view.setTag(item);
                view.setOnClickListener(getOnItemClickListener(i));
                mRadioGroup.addView(view);
            }
        }
        // The selection is applied after layout so that setCurrentSelectTabView sees measured
        // widths and positions. An index past the end falls back to the last tab: index 5 with 3
        // tabs selects tab 2. With one tab or none, nothing is selected.
        mRadioGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int count = sortAndTagBeans.size();
                if (defaultSelectedChannelIndex < count) {
                    setCurrentSelectTabView(defaultSelectedChannelIndex);
                } else if (--count > 0) {
                    setCurrentSelectTabView(count);
                }
            }
        });
    }

    /**
     * Marks only the chosen child as selected, then scrolls the strip just enough to show it. On
     * the left: tab left 600 and padding 20 scrolls to 580. On the right: screen 1080, tab left
     * 1000, width 150 and padding 20 triggers at x at least 910 and scrolls to 90.
     */
    private void setCurrentSelectTabView(int selectId) {
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            mRadioGroup.getChildAt(i).setSelected(i == selectId);
        }
        // An index with no child, such as one from an empty strip, stops after the selection loop.
        View child = mRadioGroup.getChildAt(selectId);
        if (child == null) {
            return;
        }
        int view_width = child.getMeasuredWidth();
        int view_left = child.getLeft();
        int[] location = new int[2];
        child.getLocationOnScreen(location);
        int x = location[0];
        if (x <= 0) {
            int scrollX = view_left - getRadioGroupPaddingLeft();
            mMenuScroll.smoothScrollTo(scrollX, 0);
        }
        if (x >= VivaApplication.config.getWidth() - getRadioGroupPaddingRight() - view_width) {
            int scrollX = view_left + view_width + getRadioGroupPaddingRight() - VivaApplication.config.getWidth();
            mMenuScroll.smoothScrollTo(scrollX, 0);
        }
    }

    private int getRadioGroupPaddingLeft() {
        return getResources().getDimensionPixelSize(R.dimen.changdu_tab_list_left_padding);
    }

    private int getRadioGroupPaddingRight() {
        return getResources().getDimensionPixelSize(R.dimen.changdu_tab_list_right_padding);
    }

    private View.OnClickListener getOnItemClickListener(final int selectId) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click highlights the tab, records the selection and switches the page without
                // animation.
                setCurrentSelectTabView(selectId);
                setCurrentSelectedChannel(selectId);
                mTabViewPager.setCurrentItem(selectId, false);

            }
        };
    }

    private void setCurrentSelectedChannel(int selectId) {
        // Indices past the end of the list are ignored, and the previous selection stays.
        if (selectId < sortAndTagBeans.size()) {
            currentSelectedChannel = sortAndTagBeans.get(selectId);
            defaultSelectedChannelIndex = selectId;
        }
    }

    /**
     * The index the pager is moved to after clicks, refreshes and reloads.
     */
    private int defaultSelectedChannelIndex = 0;
    /**
     * Matched with contains and indexOf, so finding it relies on SortAndTagBean equality.
     */
    private SortAndTagBean currentSelectedChannel = null;

    public void refreshCurrentSelectedChannel(SortAndTagBean sortAndTagBean) {
        // A null argument keeps the current channel. If the channel is not in the list, the old
        // index is kept, and the pager still moves to it.
        if (sortAndTagBean != null) {
            currentSelectedChannel = sortAndTagBean;
        }
        if (currentSelectedChannel != null && sortAndTagBeans
                .contains(currentSelectedChannel)) {
            defaultSelectedChannelIndex = sortAndTagBeans.indexOf(currentSelectedChannel);
        }
        mTabViewPager.setCurrentItem(defaultSelectedChannelIndex, false);

    }

    /**
     * 替换显示
     *
     * @param sortAndTagBean
     */
    public void replaceCurrentSelectedChannel(SortAndTagBean sortAndTagBean) {
        // The list is reduced to the one bean, the strip is rebuilt, and the container's fragment
        // is replaced for that bean.
        if (sortAndTagBean != null && sortAndTagBeans != null) {
            currentSelectedChannel = sortAndTagBean;
            sortAndTagBeans.clear();
            sortAndTagBeans.add(currentSelectedChannel);
            initRadioGroup();
            CourseFragment fragment = CourseFragment.invoke(currentSelectedChannel, type);
            AppUtil.replaceFrament(R.id.course_container, getSupportFragmentManager(), fragment, false);
        }

    }

    public void loadSuccess(List<SortAndTagBean> sortAndTagBeanList) {
        if (sortAndTagBeans == null) {
            sortAndTagBeans = new ArrayList<>();
        }
        // The list is cleared and refilled rather than reassigned, which keeps the same object
        // that was handed to the adapter.
        sortAndTagBeans.clear();
        sortAndTagBeans.addAll(sortAndTagBeanList);
        // The previous selection is kept by identity: a channel that was at index 3 and is now at
        // 1 moves the pager to 1.
        if (currentSelectedChannel != null && sortAndTagBeans.contains(currentSelectedChannel)) {
            defaultSelectedChannelIndex = sortAndTagBeans.indexOf(currentSelectedChannel);
        }
        initRadioGroup();
        adapter.resetCacheData();
        adapter.notifyDataSetChanged();
        mTabViewPager.setCurrentItem(defaultSelectedChannelIndex, false);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_channel_btn:
            case R.id.more_tag_btn:
                // Both buttons open the same SortAndTagFragment with the mode and the current
                // list, added under the "sort_and_tag" tag.
                SortAndTagFragment fragment = SortAndTagFragment.invokeFragment(type, sortAndTagBeans);
                AppUtil.addFramentWithTag(R.id.sort_or_tag_container, getSupportFragmentManager(), fragment, true, "sort_and_tag");
                break;
            case R.id.me_title:
                if (AppUtil.back(getSupportFragmentManager())) {
                    finish();
                }
                break;
        }
    }




    /**
     * 界面返回
     *
     * @param sortAndTagBean
     */
    public void back(SortAndTagBean sortAndTagBean) {
        // Removes the overlay, pops the back stack once, then opens a new instance in tag mode for
        // the chosen bean. This activity is not finished.
        AppUtil.removeFragmentByTag(getSupportFragmentManager(), "sort_and_tag");
        AppUtil.back(getSupportFragmentManager());
        CourseSortListActivity.invoke(this, PAGE_TYPE_TAG, sortAndTagBean);
    }

    @Override
    public void onReload() {
        // When offline, only a toast is shown and the failure layout stays. When online, the
        // layouts are hidden and the request is sent again.
        if (!NetworkUtil.isNetConnected(this)) {
            ToastUtils.instance().showTextToast(R.string.no_network);
            return;
        }
        loadContainer.hiddenNoDataAndConnectionFailedLayout();
        mPresenter.getAllSortData();
    }


    /**
     * The presenter's failure result shows the same connection-failed layout used when offline.
     */
    public void loadError() {
        loadContainer.showConnectionFailedLayout();
    }


    public void startLoading() {
        loadContainer.showLoading();
    }


    public void stopLoading() {
        loadContainer.hiddenLoading();
    }

    /**
     * The empty body replaces whatever the base class does here with nothing.
     */
    @Override
    protected void setStatusbarPaddingTop() {
    }
}
