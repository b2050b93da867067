/*
 * Shows one brand's page: a header describing its latest issue, above an expandable list of
 * magazine groups that is fetched page by page. loadMagList runs the HTTP request on an io thread
 * and hands the result to success or fail on the main thread. success fills the header, then
 * appends groups through setMagListView, which moves mPageIndex forward and sets canLoadMore.
 * Scroll callbacks fetch the next page when the list comes to rest at its end, while
 * pull-to-refresh, the retry views and loadData reload from offset 0. The fragment registers with
 * EventBus when its view is created and unregisters in onDestroy, so purchase events can mark
 * loaded items as bought.
 */
package viva.reader.home.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.WebActivity;
import viva.reader.adapter.BrandListAdapter;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.ShareModel;
import viva.reader.meta.brand.Brand;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.brand.MagazineListData;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.interf.LoadHeaderListener;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.DataTools;
import viva.reader.util.StringUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.FixExpandableListView;
import viva.reader.widget.ToastUtils;

/**
 * Acts as its own click, pull-refresh and scroll listener, so every user action and paging trigger
 * ends in the methods below.
 */
public class BrandFragment extends BaseFragment implements View.OnClickListener, FixExpandableListView.FixExandableListViewListener,
        AbsListView.OnScrollListener {

    /**
     * Argument key for the brand id, read as a long in initView and sent with every list request.
     */
    public static final String KEY_SUBSCRIBTION = "subscription_key";
    /**
     * Argument key that, when set to false, stops initView from making the first request.
     */
    public static final String KEY_ISLOADDATA = "isLoadData";
    public static final String TAG = "BrandFragment";
    private long mBrandId;

    /**
     * Offset of the next page and also the "first page" marker for fail(), which shows the full
     * error layout only while this is 0.
     */
    private int mPageIndex;
    /**
     * A page holding at least mPageSize - 1 items (49) counts as full, so more pages may follow.
     */
    private int mPageSize = 50;
    /**
     * Written by onScroll and compared in onScrollStateChanged to tell when the last row is on
     * screen.
     */
    private int lastVisibleIndex, totalItemCount;
    private boolean canLoadMore = true;
    /**
     * True when the list has more rows than fit on screen, exposed through isNeedScroll().
     */
    private boolean isNeedScroll = false;
    /**
     * Set in onSubscribe and cleared in onNext or onError, so scrolling cannot start a second page
     * request while one is running.
     */
    private boolean isLoading;

    private LinearLayout mConnectionFailedLayout;
    private ImageView mDownloadImg, mPayImg;
    private View mHeader;
    private TextView mFlushView;
    private BrandListAdapter mEAdapter;
    private FixExpandableListView mEListView;

    private ImageView mHeaderLogo, mLatestMagCover, mLatestMagPublishStatus;
    private TextView mHeaderDesc, mLatestMagTitle, mCatption, mHeaderSubCount;
    private Button mHeaderRecommend;
    private Activity mContext;
    private CircularProgress progressBar;
    private ImageView ivError;

    private Brand mBrandInfo;
    /**
     * mIsLoadAble and mLastLoadTime together throttle loadData, as traced there.
     */
    private boolean mIsLoadAble = false;
    private long mLastLoadTime = 0;
    private ImageView scrollTopBtn;
    /**
     * Last page response; the purchase event updates the items in its list.
     */
    MagazineListData data;
    /**
     * Filled once, by the first onScroll call, with the position just after the last visible row.
     */
    private int secondPageIndex = 0;

    @Override
    public void onAttach(Activity activity) {
        // Stored before anything else because initView uses the host activity for findViewById and
        // for its instanceof checks.
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_brand, null);
        initView(view,getArguments());
        // EventBus rejects registering the same subscriber twice, and onCreateView can run again
        // for the same fragment instance, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private TextView loadInfoTv;

    @Override
    public void onStart() {
        super.onStart();
        // Resets this static field on every start.
        ArticleActivity.PUSH_SOURCE = "-1";
    }


    /**
     * 初始化视图
     *
     * @param view
     */
    private void initView(View view,Bundle savedBundle) {
        // Without arguments mBrandId stays 0, and requests go out with that id.
        Bundle bundle = this.getArguments();

        if(bundle != null){
            mBrandId =  bundle.getLong(KEY_SUBSCRIBTION);
        }

        mConnectionFailedLayout = (LinearLayout) view.findViewById(R.id.layout_connection_failed);
        mFlushView = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        mFlushView.setOnClickListener(this);
        ivError = (ImageView) view.findViewById(R.id.discover_net_error_image);
        ivError.setOnClickListener(this);
        progressBar = (CircularProgress) view.findViewById(R.id.channel_page_progressbar);
        loadInfoTv = (TextView) view.findViewById(R.id.channel_page_loadinfo);
        scrollTopBtn = (ImageView) view.findViewById(R.id.channel_toTop_img);
        scrollTopBtn.setVisibility(View.GONE);
        scrollTopBtn.setOnClickListener(this);
        mEListView = (FixExpandableListView) view.findViewById(R.id.scroll);
        // Hands touch interception to the host activity's container view, so scrolling the list
        // and the outer scrolling behaviour can share gestures.
        mEListView.setTouchInterceptionViewGroup((ViewGroup) mContext.findViewById(R.id.container));
        if (mContext instanceof ObservableScrollViewCallbacks) {
            mEListView.setScrollViewCallbacks((ObservableScrollViewCallbacks) mContext);
        }
        mEListView.setOnScrollListener(this);
        mEListView.setXListViewListener(this);
        mEListView.setPullLoadEnable(false);
        // Pull-to-refresh is turned off only when hosted by PersonalHomePageActivity.
        if (mContext instanceof PersonalHomePageActivity) {
            mEListView.setPullRefreshEnable(false);
        } else {
            mEListView.setPullRefreshEnable(true);
        }
        initHeader();


        // Reads the flag from the arguments bundle passed in by onCreateView and loads by default,
        // so only an explicit false skips the first request.
        boolean isLoadData = true;
        if (savedBundle != null) {
            Boolean tmpIsLoadData = savedBundle.getBoolean(KEY_ISLOADDATA,true);
            if (tmpIsLoadData != null) {
                isLoadData = tmpIsLoadData;
            }
        }

        if (isLoadData) {
            loadMagList(mBrandId, 0, mPageSize, false);
        }
    }

    /**
     * Inflates the header and adds it to the list before any adapter exists; success attaches the
     * adapter later.
     */
    private void initHeader() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int realWidth = metrics.widthPixels;
        mHeader = LayoutInflater.from(mContext).inflate(R.layout.template_zhuanti_header, null);
        mLatestMagCover = (ImageView) mHeader.findViewById(R.id.magazine_list_item_cover_img);
        mPayImg = (ImageView) mHeader.findViewById(R.id.magazine_list_item_pay_img);
        mLatestMagTitle = (TextView) mHeader.findViewById(R.id.magazine_list_item_catpion);
        mDownloadImg = (ImageView) mHeader.findViewById(R.id.magazine_list_item_download);
        mDownloadImg.setOnClickListener(this);

        mLatestMagPublishStatus = (ImageView) mHeader.findViewById(R.id.template_zhuanti_header_publishstatus);

        // The big logo is bound only outside PersonalHomePageActivity, and setBannerView repeats
        // the same check before loading into it.
        if (!(mContext instanceof PersonalHomePageActivity)) {
            mHeaderLogo = (ImageView) mHeader.findViewById(R.id.template_zhuanti_header_bigimage);
            mHeaderLogo.setOnClickListener(this);
            // The logo is kept at a 32:15 ratio, for example 1080 px wide gives 1080 * 15 / 32 =
            // 506 px high.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realWidth, realWidth * 15 / 32);
            mHeaderLogo.setLayoutParams(params);
        }
        mCatption = (TextView) mHeader.findViewById(R.id.template_zhuanti_header_caption);
        mHeaderSubCount = (TextView) mHeader.findViewById(R.id.template_zhuanti_header_ordercount);
        mHeaderRecommend = (Button) mHeader.findViewById(R.id.template_zhuanti_header_recommendbutton);
        mHeaderRecommend.setOnClickListener(this);
        mHeaderDesc = (TextView) mHeader.findViewById(R.id.template_zhuanti_header_desc);

        mEListView.addHeaderView(mHeader);
    }

    private void setBannerView(Brand brand) {
        if (!(mContext instanceof PersonalHomePageActivity)) {
            GlideUtil.loadImage(this,brand.getLogo(), 0.10F, 0, mHeaderLogo, null);
        }
    }

    private TopicItem topicItem;

    /**
     * Shows the first item of the first block. Any missing level (brand, block list, block, item
     * list or item) returns early, which leaves the previous header content and topicItem in
     * place.
     */
    private void setHeaderView(Brand brand) {
        if (brand == null) {
            return;
        }
        List<TopicBlock> mLatestBlockList = brand.getList();
        if (mLatestBlockList == null || 0 == mLatestBlockList.size()) {
            return;
        }
        TopicBlock block = mLatestBlockList.get(0);
        if (block == null) {
            return;
        }


        ArrayList<TopicItem> topicItems = block.getTopicItems();
        if (topicItems == null || 0 == topicItems.size()) {
            return;
        }
         // Stored in a field because the download click and the purchase event both act on this
         // same item.
         topicItem = topicItems.get(0);
        if (topicItem == null) {
            return;
        }

        mLatestMagTitle.setText(topicItem.getSubtitle());

        double amount = topicItem.getPriceRMB();
        // A price above 0 shows the pay badge.
        if (amount > 0) {
            mPayImg.setVisibility(View.VISIBLE);
        } else {
            mPayImg.setVisibility(View.GONE);
        }

        if (topicItem.getDownloadable() == 1) {
            mDownloadImg.setVisibility(View.VISIBLE);
        } else {
            mDownloadImg.setVisibility(View.GONE);
        }

        // Cover size for the rounded image is derived by TemplateUtils from the 136 by 175 layout
        // values.
        int imageWidth = TemplateUtils.getTempMargin(136);
        int imageHeight = TemplateUtils.getTempMargin(175);
        Bundle bundle = new Bundle();
        bundle.putInt("width",imageWidth);
        bundle.putInt("height",imageHeight);
        GlideUtil.loadRoundImage(mContext, topicItem.getImg(), mLatestMagCover, bundle, RoundedCornersTransformation.CornerType.TOP);
        bundle.clear();
        mLatestMagCover.setOnClickListener(getOnCoverClickListener(topicItem));
        mHeaderDesc.setText(topicItem.getDesc());
        topicItem.getSubCount();
        // DataTools formats and shows the subscriber count; getFormater is not involved here.
        DataTools.setSubCount(mHeaderSubCount,topicItem.getSubCount());
        mCatption.setText(brand.getName());
        // Status 0 and 2 each get their own badge, and every other value hides it.
        if (brand.getPublishStatus() == 0) {//正在连载
            mLatestMagPublishStatus.setVisibility(View.VISIBLE);
            mLatestMagPublishStatus.setBackgroundResource(R.drawable.mag_pinpaiye_publish_icon);
        } else if (brand.getPublishStatus() == 2) {//停刊
            mLatestMagPublishStatus.setVisibility(View.VISIBLE);
            mLatestMagPublishStatus.setBackgroundResource(R.drawable.mag_stop_publish_icon);
        } else {
            mLatestMagPublishStatus.setVisibility(View.GONE);
        }

    }



    /**
     * Reports data only when the brand from the last response has a non-empty block list.
     */
    public boolean isHasData() {
        return (mAdapter != null && mBrandInfo != null
                && mBrandInfo.getList() != null
                && mBrandInfo.getList().size() != 0);
    }


    @Override
    public void onResume() {
        // Redraws the rows on return, so changes such as purchase flags show up.
        if (mEAdapter != null) {
            mEAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Throttles reloads. mLastLoadTime starts at 0, so the first call passes both checks and
     * loads. A call 3 s later stops the refresh indicators without a request. A call 8 s later
     * loads again, because onNext has set mIsLoadAble. The 15 s rule only matters while
     * mIsLoadAble is still false.
     */
    public void loadData() {
        long nowTime = System.currentTimeMillis();
        if (nowTime - mLastLoadTime > 15000) {
            if (!mIsLoadAble) {
                mIsLoadAble = true;
            }
        }
        if (nowTime - mLastLoadTime >= 5000 && mIsLoadAble) {
            mLastLoadTime = nowTime;
            loadMagList(mBrandId, 0, mPageSize, false);
        } else {
            mEListView.stopRefresh();
            mEListView.stopLoadMore();
        }
    }

    /**
     * Left empty because pull-to-load is disabled in initView; paging runs from
     * onScrollStateChanged instead.
     */
    @Override
    public void onLoadMore(FixExpandableListView view) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_flush_text:
            case R.id.discover_net_error_image:
                // Retry: when online, hides the error layout, shows the spinner, reloads from
                // offset 0 and asks a host implementing LoadHeaderListener to reload its header
                // too.
                if (!NetworkUtil.isNetConnected(mContext)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                } else {
                    mConnectionFailedLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.startSpinning();
                    loadInfoTv.setVisibility(View.VISIBLE);
                    loadInfoTv.setText(R.string.homepage_loading);
                    loadMagList(mBrandId, 0, mPageSize, false);
                    if (mContext instanceof LoadHeaderListener) {
                        ((LoadHeaderListener) mContext).loadHeader();
                    }
                }
                break;
            case R.id.channel_toTop_img:
                // setListViewPos also hides the button, so hiding it again here has no further
                // effect.
                setListViewPos(0);
                scrollTopBtn.setVisibility(View.GONE);
                break;
            case R.id.magazine_list_item_download:

                if (!NetworkUtil.isNetConnected(mContext)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }

                if(topicItem != null){
                    TemplateUtils.clickDownload(mContext, topicItem.getPriceRMB(), topicItem.getPurchased(), String.valueOf(topicItem.getId()), topicItem.getStypeid());
                }

                break;
            case R.id.template_zhuanti_header_bigimage:
                // Opens the logo link in WebActivity only for a network URL and a brand type other
                // than 8.
                if (mBrandInfo != null
                        && mBrandInfo.getLogoUrl() != null
                        && URLUtil.isNetworkUrl(mBrandInfo.getLogoUrl())
                        && mBrandInfo.getType() != 8) {
                    WebActivity.invoke(mContext, mBrandInfo.getLogoUrl(), mBrandInfo.getName());
                }
                break;
            case R.id.template_zhuanti_header_recommendbutton:
                //分享
                ShareModel model = new ShareModel(1);
                model.title = mBrandInfo.getName();
                model.picPath = GlideUtil.getImageCacheFile(mBrandInfo.getLogo()).getAbsolutePath();
                model.imageUrl = mBrandInfo.getLogo();
                ShareMenuFragment sheet = ShareMenuFragment.newInstance(model, TAG);
                sheet.show(getActivity().getSupportFragmentManager());
                break;
        }
    }

    /**
     * 格式化订阅人数
     *
     * @param subcount
     */
    private String getFormater(int subcount) {
        // Uses the default locale's grouping, for example 12345 becomes "12,345" in an English
        // locale.
        NumberFormat nf = NumberFormat.getNumberInstance();
        return nf.format(subcount);
    }

    private void loadMagList(final long id, final int pageIndex, final int pageSize, final boolean onLoadMore) {
        // When offline no request is made, and fail() decides whether to show the error layout.
        if (!NetworkUtil.isNetConnected(mContext)) {
            fail();
            return;
        }
        // The empty item only starts the chain; map runs the request on the io scheduler and the
        // observer below runs on the main thread.
        Observable.just("").map(new Function<String, Result<MagazineListData>>() {
            @Override
            public Result<MagazineListData> apply(@NonNull String s) throws Exception {
                return new HttpHelper().getMaglist(id, pageIndex, pageSize);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<Result<MagazineListData>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        isLoading = true;
                    }

                    @Override
                    public void onNext(@NonNull Result<MagazineListData> result) {
                        // Clears the loading flag and stops both indicators before looking at the
                        // result, so a failed response also ends the pull state.
                        isLoading = false;
                        mIsLoadAble = true;
                        mEListView.stopRefresh();
                        mEListView.stopLoadMore();
                        // Only code 0 with a non-null result counts as success.
                        if (result != null && result.getCode() == 0) {
                            success(result, pageIndex);
                        } else {
                            fail();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        fail();
                        isLoading = false;
                        mEListView.stopRefresh();
                        mEListView.stopLoadMore();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void success(Result<MagazineListData> result, int index) {
         data = result.getData();
        // Stops without touching views when the response has no data or isDestroy is set.
        if (data == null || isDestroy) {
            return;
        }
        // The adapter is created on the first successful response, after initHeader has already
        // added the header.
        if (mEAdapter == null) {
            mEAdapter = new BrandListAdapter(mContext);
            mEListView.setAdapter(mEAdapter);
        }
        mBrandInfo = data.getBrand();
        setBannerView(mBrandInfo);
        setHeaderView(mBrandInfo);

        setMagListView(data.getList(), index);

        mConnectionFailedLayout.setVisibility(View.GONE);
        progressBar.stopSpinning();
        progressBar.setVisibility(View.GONE);
        loadInfoTv.setVisibility(View.GONE);
        mEListView.setVisibility(View.VISIBLE);

    }

    private void fail() {
        // Only a first-page failure replaces the list with the error layout, placed 100 dp from
        // the top; a later page that fails leaves the loaded rows in place.
        if (mPageIndex == 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mConnectionFailedLayout.getLayoutParams();
            params.topMargin = AndroidUtil.dip2px(mContext, 100);
            mConnectionFailedLayout.setLayoutParams(params);
            mConnectionFailedLayout.setVisibility(View.VISIBLE);
            mEListView.setVisibility(View.GONE);
            progressBar.stopSpinning();
            progressBar.setVisibility(View.GONE);
            loadInfoTv.setVisibility(View.GONE);
        }
    }

    /**
     * A full page moves the offset past it plus one. Page 0 with 50 items gives mPageIndex 0 + 50
     * + 1 = 51, and a full page fetched at 51 gives 51 + 50 + 1 = 102. A short page clears
     * canLoadMore and leaves the offset unchanged.
     */
    private void setMagListView(List<MagazineItem> list, int pageIndex) {
        if (list.size() >= mPageSize - 1) {
            canLoadMore = true;
            mPageIndex = (pageIndex == 0 ? 0 : mPageIndex) + list.size() + 1;
        } else {
            canLoadMore = false;
        }
        // Offset 0 means refresh, so old groups are dropped before the new ones are appended.
        if (pageIndex == 0) {
            mEAdapter.clearGroupList();
        }
        mEAdapter.appendGroup(list);
        mEAdapter.notifyDataSetChanged();
        // Every group is expanded after each update, so new groups also open.
        for (int i = 0, length = mEAdapter.getGroupCount(); i < length; i++) {
            mEListView.expandGroup(i);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Requests the next page when scrolling stops with the last row visible, more pages may
        // exist and no request is running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex == totalItemCount && canLoadMore && !isLoading) {
            loadMagList(mBrandId, mPageIndex, mPageSize, true);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int total) {
        this.totalItemCount = total;
        // For example first 40 plus 10 visible gives 50; with 50 items in total this equals
        // totalItemCount and allows the next page.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        if(secondPageIndex == 0){
            secondPageIndex = mEListView.getLastVisiblePosition()+1;
        }
        if (total > visibleItemCount){
            isNeedScroll = true;
        }else {
            isNeedScroll = false;
        }
    }

    /**
     * Captures the item, so the cover always opens the record set of the item shown when the
     * header was filled.
     */
    private View.OnClickListener getOnCoverClickListener(final TopicItem topicItem) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordSetActivity.invoke(mContext,new RecordInovkeBean(String.valueOf(topicItem.getId()), 2,false));

            }
        };
    }

    @Override
    public void onRefresh(FixExpandableListView view) {
        // Pull-to-refresh reloads from offset 0, which clears the groups in setMagListView.
        loadMagList(mBrandId, 0, mPageSize, true);
    }

    @Override
    public void setListViewPos(int position) {
        mEListView.setSelection(position);
        scrollTopBtn.setVisibility(View.GONE);
    }

    public boolean isNeedScroll() {
        return isNeedScroll;
    }

    @Override
    public boolean isRefreshing() {
        // Reports refreshing while a pull is in progress or while the list sits within 10 px of
        // the top.
        return mEListView.mPullRefreshing || getScrollY() < 10;
    }

    /**
     * Estimates the offset by assuming every row has the first visible row's height. For example
     * position 3, height 200 and top -50 give 50 + 600 = 650. An empty list returns 0.
     */
    public int getScrollY() {
        View c = mEListView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mEListView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    /**
     * 接收EventBus发送的事件event
     * @param event
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event){
        if(event == null) {
            return;
        }
        // Event 10030 carries the id of a purchased item in its message; the matching header item
        // and the first matching list item are marked purchased.
        switch (event.getEventId()) {
            case 10030:
                String targetId = event.getEventMessage();
                if(topicItem != null){
                    String id = String.valueOf(topicItem.getId());
                    if(!StringUtil.isEmpty(id) && !StringUtil.isEmpty(targetId) && targetId.equals(id)){
                        topicItem.setPurchased(1);
                    }
                }

                if (data != null){
                    List<MagazineItem> magazineItems = data.getList();
                    if(magazineItems != null && !magazineItems.isEmpty()){
                        Iterator<MagazineItem> iterator = magazineItems.iterator();
                        while (iterator.hasNext()){
                            MagazineItem next = iterator.next();
                            String nId = next.getId();
                            if(!StringUtil.isEmpty(nId) && !StringUtil.isEmpty(targetId) && targetId.equals(nId)){
                                next.setPurchased(1);
                                // The adapter already holds the items kept in data, so a redraw shows the change.
                                mEAdapter.notifyDataSetChanged();
                                // Stops at the first match, so a repeated id in the list is marked
                                // only once.
                                break;
                            }
                        }
                    }
                }

                default:

                    break;
            }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreateView, so the destroyed fragment stops
        // receiving events.
        EventBus.getDefault().unregister(this);
    }

}
