/*
 * Shows one brand's page. The header holds the logo banner, description, subscriber count,
 * subscribe toggle and a cover issue, and below it is an expandable list of issues loaded in pages
 * of pageSize items. initViews calls loadData, which spaces out BrandDetailTask brand requests. On
 * its first accepted call it also starts a MagazineListTask for the first issue page. Both tasks
 * are AsyncTasks whose UI-thread callbacks fill the header and adapters. Scroll callbacks then
 * request further pages at offset itemCount, gated by hasMore and loadingMore, while a local
 * broadcast receiver marks finished downloads in the id table the issue adapter reads.
 */
package viva.reader.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.WebActivity;
import viva.reader.adapter.BrandListAdapter;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.brand.Brand;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.FixExpandableListView;
import viva.reader.widget.ToastUtils;

/**
 * Acts as its own click, scroll and pull-refresh listener, so wired views, the expandable list's
 * scroll events and its refresh callback all land in the methods below and share the fragment's
 * fields.
 */
public class BrandFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, FixExpandableListView.FixExandableListViewListener
{
    public static final String TAG = "BrandFragment";

    /**
     * Argument key read in initViews; because onCreateView passes the arguments bundle in the
     * saved-state slot, only an explicit false here skips the initial load.
     */
    public static final String KEY_ISLOADDATA = "isLoadData";

    /**
     * Argument key for a serialized Subscription; initViews needs it, since the page title is read
     * from the subscription without a null check.
     */
    public static final String KEY_SUBSCRIBTION = "subscription_key";

    /**
     * Raised by every loadData call and cleared by appendMagazines once a non-empty page arrives,
     * so the first issue after a reload moves into the header's cover slot.
     */
    private boolean reloading = false;

    private TextView netErrorText;
    private ImageView netErrorImage;
    private View connectionFailedView;

    private RelativeLayout topLayout;

    private FixExpandableListView expandListView;

    private ListView listView;

    private TextView loadInfoText;

    private CircularProgress progress;
    private ImageView coverImage;
    private ImageView downloadImage;
    private ImageView publishStatusImage;

    private TextView itemCaption;

    private View headerView;

    private ImageView bigImage;

    private TextView headerDesc;

    private TextView headerCaption;

    private TextView orderCountText;

    private TextView nameText;

    private TextView orderText;

    private CheckBox orderCheckBox;

    private Button backButton;

    Subscription subscription;

    private Button recommendButton;

    private BrandListAdapter brandAdapter;
    private TopicInfoListAdapter topicAdapter;

    /**
     * Id used for both brand detail and issue page requests; it comes from the "brandid" argument
     * unless the subscription has a non-zero id and user id, in which case the subscription id
     * replaces it.
     */
    private int brandId;
    private int subId;

    private BrandDetailTask brandTask;

    /**
     * Updated on every scroll so onScrollStateChanged can tell the last row is on screen when
     * lastVisibleIndex equals totalItemCount.
     */
    private int lastVisibleIndex;
    private int totalItemCount;

    private Brand brand;

    /**
     * Guards initHeader so the header view and the issue adapter are created once, either in
     * BrandDetailTask.onPreExecute or in onBrandLoaded.
     */
    private boolean headerAdded;

    private ShareMenuFragment shareMenu;

    private DownloadReceiver downloadReceiver;

    /**
     * Issue shown in the header cover slot; DownloadReceiver compares finished download ids
     * against it.
     */
    private MagazineItem coverItem;

    /**
     * 1 when the toggle shows subscribed, 0 otherwise; onResume syncs it from the subscription and
     * onClick flips it after subscribe or unSubscribe returns 1.
     */
    private int subscribedState;

    /**
     * Offset for the next issue page request; it grows by the page size plus one per appended
     * page, and 0 means no page has been appended yet, which showNetworkError uses to choose the
     * full-screen error.
     */
    private int itemCount;

    /**
     * True from MagazineListTask.onPreExecute until its result is handled, so scrolling cannot
     * start a second page request meanwhile.
     */
    private boolean loadingMore;

    private Resources resources;

    private Context context;

    /**
     * A page counts as full, keeping hasMore true, when it returns at least pageSize - 1 items.
     */
    private int pageSize = 50;
    private boolean hasMore = true;

    private int tagId;

    private String shareUrl;

    private ImageView toTopImage;

    /**
     * True when the list holds more rows than are visible; read through isNeedScroll.
     */
    private boolean canScroll = false;

    /**
     * True during a pull-refresh or retry; BrandDetailTask.onPreExecute then skips its first-load
     * setup.
     */
    private boolean refreshing;

    /**
     * Becomes true on the first loadData call (more than 15 s after the zero start time) or when
     * any brand fetch completes; nothing in this class sets it back to false.
     */
    private boolean refreshAllowed = false;

    /**
     * Time of the last accepted brand request; loadData rejects calls made less than 5 s after it.
     */
    private long lastLoadTime = 0;

    /**
     * Lets only the first accepted loadData call also start the first issue page.
     */
    private boolean firstLoad = true;

    private int fromWhere = 0;// If fromWhere is FROM_BRAND_LIST, show the
                              // subscribe button

    private Hashtable<String, String> downloadTypes;

    /**
     * Set from the "frommagremit" argument; when true, initViews moves the connection-failed view
     * down by 125 dp.
     */
    boolean fromMagazineRemit = false;

    /**
     * Value of the "fromWhere" argument for which the header's subscribe toggle is shown.
     */
    public static final int FROM_BRAND_LIST = 1;

    @Override
    public void onAttach(Activity activity)
    {
        // Resources and context are captured before super; initHeader does nothing while resources
        // is null, and onScroll checks context to decide on the back-to-top icon.
        resources = getResources();
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        // Cancelling the brand task and unregistering the receiver registered in initViews stops
        // their callbacks from touching this fragment after it leaves the activity.
        if (brandTask != null)
        {
            brandTask.cancel(true);
        }
        if (downloadReceiver != null)
        {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootContainer, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_brand, null);
        // The arguments bundle is passed where initViews expects saved state, so KEY_ISLOADDATA is
        // read from the arguments.
        initViews(root, getArguments());
        return root;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ArticleActivity.PUSH_SOURCE = "-1";
        VPlayerActivity.PUSH_SOURCE = "-1";
    }

    public Brand getBrand()
    {
        return brand;
    }

    /**
     * Reads the arguments, binds the fixed views and click handlers, sets the expandable list to
     * pull-refresh only, optionally starts loading, and then registers the download receiver.
     */
    @SuppressWarnings("static-access")
    private void initViews(View root, Bundle savedInstanceState)
    {
        boolean showTop = false;
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            fromWhere = bundle.getInt("fromWhere");
            if (bundle.containsKey("frommagremit"))
            {
                fromMagazineRemit = bundle.getBoolean("frommagremit", false);
            }
            Subscription item = (Subscription) bundle.getSerializable(KEY_SUBSCRIBTION);
            if (item != null)
            {
                // A new Subscription is built through the current user from the passed item's id,
                // type and user id, and that object is what the fragment keeps.
                subscription = VivaApplication.getUser(this.getActivity()).newSubscription(item.getId(), item.getType(), item.getUser_id());
            }
            // 要找到当前所在的专题
            brandId = bundle.getInt("brandid");
            if (subscription != null)
            {
                // Both ids must be non-zero to replace the argument: id 42 with user id 0 keeps
                // the "brandid" value.
                if (subscription.getId() != 0 && subscription.getUser_id() != 0)
                {
                    brandId = subscription.getId();
                    subId = subscription.getId();
                }
            }
            tagId = bundle.getInt("tagId");
            showTop = bundle.getBoolean("showtop");
        }
        topLayout = (RelativeLayout) root.findViewById(R.id.fragment_brand_top);
        if (showTop)
        {
            topLayout.setVisibility(View.VISIBLE);
        }

        connectionFailedView = root.findViewById(R.id.view_connection_failed);

        if (fromMagazineRemit)
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) connectionFailedView.getLayoutParams();
            // 125 is scaled by the configured density, e.g. 125 × 2.0 gives a 250 px top margin.
            lp.setMargins(0, (int) (125 * VivaApplication.config.getDensity()), 0, 0);
            connectionFailedView.setLayoutParams(lp);
        }

        netErrorText = (TextView) root.findViewById(R.id.discover_net_error_flush_text);
        netErrorImage = (ImageView) root.findViewById(R.id.discover_net_error_image);
        progress = (CircularProgress) root.findViewById(R.id.channel_page_progressbar);
        loadInfoText = (TextView) root.findViewById(R.id.channel_page_loadinfo);

        orderText = (TextView) root.findViewById(R.id.fragment_brand_order_textView);
        orderText.setOnClickListener(this);

        toTopImage = (ImageView) root.findViewById(R.id.channel_toTop_img);
        toTopImage.setVisibility(View.GONE);
        toTopImage.setOnClickListener(this);

        netErrorImage.setOnClickListener(this);
        netErrorText.setOnClickListener(this);
        connectionFailedView.setVisibility(View.GONE);

        backButton = (Button) root.findViewById(R.id.fragment_brand_back_textView);

        nameText = (TextView) root.findViewById(R.id.fragment_brand_name_textView);
        nameText.setText(subscription.getName());

        backButton.setOnClickListener(this);

        listView = (ListView) root.findViewById(R.id.fragment_brand_listview);

        expandListView = (FixExpandableListView) root.findViewById(R.id.activity_magazines_listview_brand);

        expandListView.setOnScrollListener(this);
        expandListView.setXListViewListener(this);
        // Pull-to-refresh goes to onRefresh; pull-to-load is off, so later pages come only from
        // onScrollStateChanged.
        expandListView.setPullRefreshEnable(true);
        expandListView.setPullLoadEnable(false);

        // A missing bundle or missing key counts as true.
        boolean isLoadData = savedInstanceState == null ? true : savedInstanceState.getBoolean(KEY_ISLOADDATA, true);
        if (isLoadData)
        {
            loadData();
        }

        // Receives local "download_action" broadcasts with the default category; it is registered
        // after loadData and removed in onDetach.
        IntentFilter filter = new IntentFilter("download_action");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        downloadReceiver = new DownloadReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadReceiver, filter);
    }

    private void initHeader(int brandType)
    {
        if (resources != null)
        {
            int width = resources.getDisplayMetrics().widthPixels;

            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.template_zhuanti_header, null);

            bigImage = (ImageView) headerView.findViewById(R.id.template_zhuanti_header_bigimage);
            bigImage.setOnClickListener(this);

            coverImage = (ImageView) headerView.findViewById(R.id.magazine_list_item_cover_img);
            downloadImage = (ImageView) headerView.findViewById(R.id.magazine_list_item_download);
            itemCaption = (TextView) headerView.findViewById(R.id.magazine_list_item_catpion);

            ViewGroup.LayoutParams lp = itemCaption.getLayoutParams();
            // Caption width is two thirds of AndroidUtil.dip2px(111); if that returns 333 px, the
            // caption gets 222 px.
            int width1 = (int) (((float) AndroidUtil.dip2px(getActivity(), 111) * 2.0f) / 3.0f);
            lp.width = width1;
            itemCaption.setLayoutParams(lp);

            publishStatusImage = (ImageView) headerView.findViewById(R.id.template_zhuanti_header_publishstatus);

            // The banner spans the screen width at a 32:15 ratio, e.g. a 1080 px wide screen gives
            // 1080 × 15 / 32 = 506 px of height.
            RelativeLayout.LayoutParams lpa = new RelativeLayout.LayoutParams(width, width * 15 / 32);
            bigImage.setLayoutParams(lpa);
            orderCheckBox = (CheckBox) headerView.findViewById(R.id.template_zhuanti_header_order_btn);
            orderCheckBox.setOnClickListener(this);
            // The toggle is visible only when opened from the brand list; elsewhere it is GONE but
            // keeps its click listener.
            if (fromWhere == FROM_BRAND_LIST)
            {
                orderCheckBox.setVisibility(View.VISIBLE);
                updateSubscribeButton();
            }
            else
            {
                orderCheckBox.setVisibility(View.GONE);
            }

            headerCaption = (TextView) headerView.findViewById(R.id.template_zhuanti_header_caption);
            orderCountText = (TextView) headerView.findViewById(R.id.template_zhuanti_header_ordercount);

            recommendButton = (Button) headerView.findViewById(R.id.template_zhuanti_header_recommendbutton);

            recommendButton.setOnClickListener(this);

            headerDesc = (TextView) headerView.findViewById(R.id.template_zhuanti_header_desc);

            expandListView.addHeaderView(headerView);

            // brandAdapter exists only from here on; MagazineListTask turns its result into null
            // while it is missing.
            brandAdapter = new BrandListAdapter(getActivity());
            expandListView.setAdapter(brandAdapter);

            headerAdded = true;

        }

    }

    /**
     * Changes only the toggle background; subscribedState is set by onResume and onClick, not
     * here.
     */
    private void updateSubscribeButton()
    {
        if (subscription != null)
        {
            if (subscription.isIssubscribed())
            {
                orderCheckBox.setBackgroundResource(R.drawable.mag_brand_sub);
            }
            else
            {
                orderCheckBox.setBackgroundResource(R.drawable.mag_brand_unsub);
            }
        }
    }

    @Override
    public void onResume()
    {

        // Redraws the issue rows on each resume, before the subscription is re-read.
        if (brandAdapter != null)
            brandAdapter.notifyDataSetChanged();
        if (subscription != null)
        {
            // The subscription is rebuilt with the current login id, so the toggle follows
            // whichever user is logged in now; subscribedState is synced only once the header
            // toggle exists.
            subscription = VivaApplication.getUser(getActivity()).newSubscription(subscription.getId(), subscription.getType(),
                                                                                  Login.getLoginId(this.getActivity()));
            if (orderCheckBox != null)
            {
                if (subscription.isIssubscribed())
                {
                    subscribedState = 1;
                    orderCheckBox.setBackgroundResource(R.drawable.mag_brand_sub);
                }
                else
                {
                    orderCheckBox.setBackgroundResource(R.drawable.mag_brand_unsub);
                    subscribedState = 0;
                }
            }

        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Loads the logo into the banner, shows the subscriber count through formatCount and sets the
     * description text.
     */
    private void bindBrand(Brand brand)
    {
        GlideUtil.loadImage(BrandFragment.this, brand.getLogo(), 0.1f, 0, bigImage, null);
        if (brand.getType() == 2)
        {
            orderCountText.setText(formatCount(brand.getSubcount()));
        }
        else
        {
            orderCountText.setText(formatCount(brand.getSubcount()));
        }

        headerDesc.setText(brand.getDesc());

    }

    public boolean isHasData()
    {
        // True only once topics have loaded and the newest info holds at least one topic block.
        return topicAdapter != null && brand != null && brand.getNewestInfo() != null && brand.getNewestInfo().getTopicBlockList() != null && brand.getNewestInfo().getTopicBlockList().size() != 0;
    }

    public void loadData()
    {
        // Raised on every call, accepted or rejected, so the next non-empty issue page supplies
        // the cover.
        reloading = true;
        long curTime = System.currentTimeMillis();
        // With lastLoadTime 0 the first call is always more than 15 s later, so this opens loading
        // on the first call.
        if (curTime - lastLoadTime > 15 * 1000 && !refreshAllowed)
        {
            refreshAllowed = true;
        }
        // Example: after an accepted call at 100 000 ms, a call at 103 000 ms (3 000 ms later) is
        // rejected, while one at 105 000 ms passes and becomes the new lastLoadTime.
        if (curTime - lastLoadTime >= 5 * 1000 && refreshAllowed)
        {
            lastLoadTime = curTime;
            brandTask = new BrandDetailTask();
            AppUtil.startTask(brandTask, new String[]{String.valueOf(brandId)});
            // itemCount is still 0 on this first pass, so the first page starts at offset 0.
            if (firstLoad)
            {
                firstLoad = false;
                loadMagazines(brandId, itemCount, pageSize);
            }
        }
        else
        {
            // A rejected call still ends the refresh and load-more indicators so a pull gesture
            // does not keep spinning.
            refreshing = false;
            expandListView.stopRefresh();
            expandListView.stopLoadMore();
        }
    }

    // Closes the share menu if it is showing; returns whether it was
    public boolean onShareFragmentShow()
    {
        if (shareMenu != null && shareMenu.isShow)
        {
            // Popping the back stack of the menu's own fragment manager closes it; only the menu
            // created by share() is tracked in shareMenu.
            shareMenu.getFragmentManager().popBackStack();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Expects result and its data to be non-null, as onBrandFetched checks before calling.
     */
    private void onBrandLoaded(Result<Brand> result)
    {

        brand = result.getData();


        // Kept for share(), which sends it as the share link.
        setmShareUrl(brand.getShareUrl());

        // Builds the header here if onPreExecute did not, e.g. after a refresh started before any
        // topics were shown.
        if (!headerAdded)
        {
            initHeader(brand.getType());
        }
        // Publish status 0 shows the status image; any other value hides it.
        if (brand.getPublishStatus() == 0)
        {
            publishStatusImage.setVisibility(View.VISIBLE);
        }
        else
        {
            publishStatusImage.setVisibility(View.GONE);
        }
        headerCaption.setText(brand.getName());
        // Records a subscription entry for this brand id with type 2, the current uid and the
        // brand name; the returned object is not kept.
        VivaApplication.getUser(VivaApplication.getAppContext())
                .newSubscription(brandId, 2, VivaApplication.getUser(VivaApplication.getAppContext()).getUid(), brand.getName());

        bindBrand(brand);

        // Without newest info the topic list keeps its previous adapter and the loading and error
        // views stay as they are.
        if (brand.getNewestInfo() != null)
        {
            topicAdapter = new TopicInfoListAdapter(getActivity(), brand.getNewestInfo().getTopicBlockList(),
                                                    String.valueOf(brand.getId()), brand.getType(), true);

            listView.setAdapter(topicAdapter);
            connectionFailedView.setVisibility(View.GONE);
            progress.stopSpinning();
            progress.setVisibility(View.GONE);
            loadInfoText.setVisibility(View.GONE);
            expandListView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }

    }

    private void showNetworkError()
    {
        // With a connection reported, only a toast is shown. Without one, itemCount decides: 0
        // means no issue page was appended, so the lists give way to the retry view; otherwise a
        // toast leaves loaded content visible.
        if (NetworkUtil.isNetConnected(getActivity()))
        {
            ToastUtils.instance().showTextToast(getActivity(), "暂无网络，请稍后再试。");
        }
        else
        {
            // 网络 无链接
            if (itemCount == 0)
            {
                connectionFailedView.setVisibility(View.VISIBLE);
                expandListView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                progress.stopSpinning();
                progress.setVisibility(View.GONE);
                loadInfoText.setVisibility(View.GONE);
            }
            else
            {
                ToastUtils.instance().showTextToast(getActivity(), R.string.network_disable);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        PingBackBean json;
        switch (v.getId())
        {
        // 加载错误 处理
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // loadMagazines is called directly because loadData starts an issue page only on
                // its first accepted call; refreshing is set so BrandDetailTask skips its
                // first-load setup.
                if (NetworkUtil.isNetConnected(getActivity()))
                {
                    progress.setVisibility(View.VISIBLE);
                    progress.startSpinning();

                    loadInfoText.setVisibility(View.VISIBLE);
                    loadInfoText.setText(R.string.homepage_loading);

                    connectionFailedView.setVisibility(View.GONE);

                    refreshing = true;
                    loadData();
                    loadMagazines(brandId, itemCount, pageSize);
                }
                else
                {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            case R.id.fragment_brand_back_textView:
                if (getActivity() instanceof BrandActivity)
                {
                    ((BrandActivity) getActivity()).finish();
                }
                else
                {
                    getActivity().finish();
                }
                // The back click is logged through PingBackUtil after the activity is asked to
                // finish.
                json = new PingBackBean("011380001", "", "01137", "");
                PingBackUtil.JsonToString(json, getActivity());
                break;
            case R.id.fragment_brand_order_textView:
                share();
                break;
            case R.id.channel_toTop_img:
                // The hosting activity scrolls itself when it is one of the two known types;
                // otherwise this list jumps to its first row. The icon is hidden in every case.
                FragmentActivity parent = getActivity();
                json = null;
                if (parent instanceof InterestPageFragmentActivity)
                {
                    json = new PingBackBean("011550010", "", "01163", "01163");
                    ((InterestPageFragmentActivity) parent).scrollTop();
                }
                else if (parent instanceof MagazineActivity)
                {
                    json = new PingBackBean("011550010", "", "01153", "01153");
                    ((MagazineActivity) parent).scrollTop();
                }
                else
                {
                    setListViewPos(0);
                }
                if (json != null)
                {
                    PingBackUtil.JsonToString(json, parent);
                }
                toTopImage.setVisibility(View.GONE);
                break;
            case R.id.template_zhuanti_header_bigimage:
                // Opens the logo link in WebActivity only for a network URL and a brand type other
                // than 8.
                if (brand != null && brand.getLogoUrl() != null && URLUtil.isNetworkUrl(brand.getLogoUrl()))
                {
                    if (brand.getType() != 8)
                    {
                        WebActivity.invoke(getActivity(), brand.getLogoUrl(), brand.getName());
                    }
                }
                break;
            case R.id.template_zhuanti_header_order_btn:

                // subscribedState, not the subscription object, decides whether this click
                // subscribes or unsubscribes.
                if (subscribedState == 1)
                {// 如果是订阅状态
                    if (brand != null)
                    {

                        if (subscription == null)
                        {
                            subscription = new Subscription();
                            subscription.setId(brand.getId());
                            subscription.setName(brand.getName());
                            subscription.setType(brand.getType());
                        }
                        // The count is decremented with a floor of 0 and written to the brand
                        // before unSubscribe runs, e.g. 5 becomes 4 while 0 stays 0.
                        int subcount = brand.getSubcount();
                        if (subcount > 0)
                        {
                            subcount--;
                            brand.setSubcount(subcount);
                        }
                        subscription.setSubcount(subcount);
                        // A return of 1 counts as success: the toggle switches, state becomes 0
                        // and UnsubscribeTask is started with this fragment.
                        if (VivaApplication.getUser(getActivity()).unSubscribe(subscription, getActivity()) == 1)
                        {
                            orderCheckBox.setBackgroundResource(R.drawable.mag_brand_unsub);
                            subscribedState = 0;
                            AppUtil.startUnImportTask(new UnsubscribeTask(this));
                            PingBackBean b = null;
                            PingBackExtra extra = new PingBackExtra();
                            if (subscription.getType() == 1 || subscription.getType() == 10)
                            {
                                extra.setMap("e53", subscription.getId() + "");
                                extra.setMap("e44", subscription.getName());
                                extra.setMap("e61", "3");
                                extra.setMap("e66", subscription.getType() + "");
                                extra.setMap("e51", "0");
                            }
                            else if (subscription.getType() == 2)
                            {
                                b = new PingBackBean("00021003", "", "", "");
                                extra.setMap("e48", subscription.getId() + "");
                                extra.setMap("e44", subscription.getName());
                                extra.setMap("e56", "1");
                                extra.setMap("e51", "0");
                                extra.setMap("e66", subscription.getType() + "");
                            }
                            if (b != null)
                            {
                                b.setJsonBeanExtra(extra);
                                PingBackUtil.JsonToString(b, getActivity());
                                if (subscription.getType() == 2)
                                {
                                    orderCountText.setText(String.valueOf(brand.getSubcount()));
                                }
                                else
                                {
                                    orderCountText.setText(String.valueOf(brand.getSubcount()));
                                }
                                topicAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                    else
                    {
                        // With no brand loaded, the subscription's own count is decremented with
                        // the same floor of 0 and the header count is not touched.
                        int subc = subscription.getSubcount();
                        if (subc > 0)
                        {
                            subc--;
                        }
                        subscription.setSubcount(subc);

                        if (VivaApplication.getUser(getActivity()).unSubscribe(subscription, getActivity()) == 1)
                        {
                            orderCheckBox.setBackgroundResource(R.drawable.mag_brand_unsub);
                            subscribedState = 0;
                            // This no-brand branch starts UnsubscribeFallbackTask instead of
                            // UnsubscribeTask.
                            AppUtil.startUnImportTask(new UnsubscribeFallbackTask(this));
                            PingBackBean b = null;
                            PingBackExtra extra = new PingBackExtra();
                            if (subscription.getType() == 1 || subscription.getType() == 10)
                            {
                                b = new PingBackBean("00021008", "", "", "");
                                extra.setMap("e53", subscription.getId() + "");
                                extra.setMap("e44", subscription.getName());
                                extra.setMap("e61", "3");
                                extra.setMap("e66", subscription.getType() + "");
                                extra.setMap("e51", "0");
                            }
                            else if (subscription.getType() == 2)
                            {
                                b = new PingBackBean("00021003", "", "", "");
                                extra.setMap("e42", subscription.getId() + "");
                                extra.setMap("e44", subscription.getName());
                                extra.setMap("e56", "1");
                                extra.setMap("e51", "0");
                                extra.setMap("e66", subscription.getType() + "");
                            }
                            if (b != null)
                            {
                                b.setJsonBeanExtra(extra);
                                PingBackUtil.JsonToString(b, getActivity());
                            }
                        }

                    }
                }
                else
                {
                    // 未订阅状态
                    if (brand != null)
                    {

                        if (subscription == null)
                        {
                            subscription = new Subscription();
                            subscription.setId(brand.getId());
                            subscription.setName(brand.getName());
                            subscription.setType(brand.getType());
                        }
                        // Count + 1 goes onto the subscription first but onto the brand only after
                        // subscribe returns 1, e.g. 7 shows as 8 in the header.
                        int subcount = brand.getSubcount();
                        subcount++;
                        subscription.setSubcount(subcount);
                        // Only a return of 1 switches the toggle and state; any other value leaves
                        // both unchanged.
                        int flag = VivaApplication.getUser(getActivity()).subscribe(subscription, getActivity(), getFragmentManager());
                        if (flag == 1)
                        {
                            orderCheckBox.setBackgroundResource(R.drawable.mag_brand_sub);
                            subscribedState = 1;
                            brand.setSubcount(subcount);
                            if (subscription.getType() == 2)
                            {
                                orderCountText.setText(String.valueOf(brand.getSubcount()));
                            }
                            else
                            {
                                orderCountText.setText(String.valueOf(brand.getSubcount()));
                            }
                            PingBackBean b = null;
                            PingBackExtra extra = new PingBackExtra();
                            if (subscription.getType() == 1 || subscription.getType() == 10)
                            {
                                new PingBackBean("00021008", "", "", "");
                                extra.setMap("e53", subscription.getId() + "");
                                extra.setMap("e44", subscription.getName());
                                extra.setMap("e61", "3");
                                extra.setMap("e66", subscription.getType() + "");
                                extra.setMap("e51", "1");
                            }
                            else if (subscription.getType() == 2)
                            {
                                b = new PingBackBean("00021003", "", "", "");
                                extra.setMap("e48", subscription.getId() + "");
                                extra.setMap("e44", subscription.getName());
                                extra.setMap("e56", "1");
                                extra.setMap("e51", "1");
                                extra.setMap("e66", subscription.getType() + "");
                                // Type 2 subscriptions also record a task_book count through
                                // CommonUtils.
                                CommonUtils.getCommonInstance().countTask(getActivity(), CommonUtils.TaskType.task_book);
                            }
                            if (b == null)
                            {
                                break;
                            }
                            b.setJsonBeanExtra(extra);
                            PingBackUtil.JsonToString(b, getActivity());

                        }
                        topicAdapter.notifyDataSetChanged();

                    }
                    else
                    {
                        // With no brand loaded, the subscription's count is incremented and sent
                        // with subscribe; the header count is not updated.
                        int subc = subscription.getSubcount();
                        subc++;
                        subscription.setSubcount(subc);
                        int flag = VivaApplication.getUser(getActivity()).subscribe(subscription, getActivity(), getFragmentManager());
                        if (flag == 1)
                        {
                            orderCheckBox.setBackgroundResource(R.drawable.mag_brand_sub);
                            subscribedState = 1;
                            PingBackBean b = null;
                            PingBackExtra extra = new PingBackExtra();
                            if (subscription.getType() == 1 || subscription.getType() == 10)
                            {
                                b = new PingBackBean("00021008", "", "", "");
                                extra.setMap("e53", subscription.getId() + "");
                                extra.setMap("e44", subscription.getName());
                                extra.setMap("e61", "3");
                                extra.setMap("e66", subscription.getType() + "");
                                extra.setMap("e51", "1");
                            }
                            else if (subscription.getType() == 2)
                            {
                                b = new PingBackBean("00021003", "", "", "");
                                extra.setMap("e48", subscription.getId() + "");
                                extra.setMap("e44", subscription.getName());
                                extra.setMap("e56", "1");
                                extra.setMap("e51", "1");
                                extra.setMap("e66", subscription.getType() + "");
                            }
                            if (b != null)
                            {
                                b.setJsonBeanExtra(extra);
                                PingBackUtil.JsonToString(b, getActivity());
                            }
                        }
                    }
                }
                break;
            case R.id.template_zhuanti_header_recommendbutton:

                // Shares the brand logo as an image: picPath is Glide's cache file for the logo
                // URL and the default ad share text is the content, so brand must already be
                // loaded.
                ShareModel model1 = new ShareModel(1);
                model1.title = brand.getName();
                model1.content = VivaApplication.config.adShareDefaultContent;
                model1.picPath = GlideUtil.getImageCacheFile(brand.getLogo()).getAbsolutePath();
                model1.imageUrl = brand.getLogo();

                ShareMenuFragment smf = ShareMenuFragment.newInstance(model1, "BrandFragment");

                smf.show(getActivity().getSupportFragmentManager());

                break;
            default:
                break;
        }
    }

    private String formatCount(int count)
    {
        // Uses the default locale's number format, e.g. 12345 shows as "12,345" in an English
        // locale.
        return NumberFormat.getNumberInstance().format(count);
    }

    private void loadMagazines(int brandId, int currentCount, int length)
    {
        // Parameters are packed in the order MagazineListTask reads them: brand id, start offset,
        // page length.
        AppUtil.startTask(new MagazineListTask(), new Integer[]{brandId, currentCount, length});
    }

    /**
     * Raw AsyncTask that fetches brand detail in the background; onPreExecute and onBrandFetched
     * run on the UI thread and work directly on the fragment's views and fields.
     */
    class BrandDetailTask extends AsyncTask
    {

        @Override
        protected Object doInBackground(Object[] params)
        {
            // The cast relies on params being the String[] built in loadData, whose first entry is
            // the brand id.
            return fetchBrand((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onBrandFetched((Result<Brand>) result);
        }

        protected Result<Brand> fetchBrand(String... params)
        {
            HttpHelper helper = new HttpHelper();
            Result<Brand> result = helper.getBrandById(params[0]);
            return result;
        }

        protected void onBrandFetched(Result<Brand> result)
        {
            // A null list means the view was never created, so nothing is updated.
            if (expandListView == null)
            {
                return;
            }
            // Any completed fetch, success or failure, lets later loadData calls through, subject
            // to the 5 s spacing.
            refreshAllowed = true;
            expandListView.stopRefresh();
            expandListView.stopLoadMore();

            refreshing = false;
            // getActivity is checked because the fragment may have been detached while the request
            // ran.
            if (result != null && result.getData() != null && getActivity() != null)
            {
                onBrandLoaded(result);
            }
            else
            {
                showNetworkError();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute()
        {
            // On a first, non-refresh load with no topics yet, the header and an empty topic
            // adapter are set up so the list can show its loading state before data arrives.
            if (!refreshing)
            {
                if (topicAdapter == null)
                {
                    if (getActivity() == null)
                    {
                        return;
                    }
                    if (!headerAdded)
                    {
                        // Type 2 is passed when no subscription is known.
                        initHeader(subscription != null ? subscription.getType() : 2);
                    }
                    topicAdapter = new TopicInfoListAdapter(getActivity(), new ArrayList(), "", true);

                    listView.setAdapter(topicAdapter);
                    expandListView.startLoading();
                }

            }
            super.onPreExecute();
        }

    }

    /**
     * Marks an issue id as downloaded in downloadTypes, the table handed to brandAdapter; each
     * issue page fetch assigns a new table, so this works only after at least one fetch.
     */
    public void addDownloadTypeToHashTable(String magItemId)
    {
        downloadTypes.put(magItemId + "", "download");
    }

    private void appendMagazines(Result<ArrayList<MagazineItem>> result)
    {

        if (result.getData() != null && !isDestroy)
        {

            // With pageSize 50, 49 or 50 items keep hasMore true; 30 items set it false and stop
            // scroll paging.
            if (result.getData() != null && result.getData().size() >= pageSize - 1)
            {
                hasMore = true;
            }
            else
            {
                hasMore = false;
            }

            // Example: 50 items from offset 0 give itemCount 51, the offset of the next request;
            // the count is taken before the cover item is removed below.
            itemCount = itemCount + (result.getData().size() + 1);// 由于加了刊头 item个数要加1
            if (result.getData() != null && result.getData().size() > 0)
            {
                if (reloading)
                {
                    reloading = false;
                    // The first item of the first non-empty page after a reload becomes the header
                    // cover.
                    coverItem = result.getData().get(0);
                    itemCaption.setText(coverItem.getCatpion());
                    GlideUtil.loadImage(this, coverItem.getMimg(), 0.1f, 0, coverImage, null);
                    coverImage.setOnClickListener(coverClickListener(coverItem));

                    // Any stored download record with the cover's id counts as downloaded here,
                    // whatever its status.
                    List<Download> downloadList = DAOFactory.getDownloadDAO().getAllDownload();
                    List<Integer> downloadCompleteList = new ArrayList<Integer>();
                    for (Download download : downloadList)
                    {
                        downloadCompleteList.add(Integer.valueOf(download.getMagItem().getId()));
                    }
                    if (downloadCompleteList.contains(Integer.valueOf(coverItem.getId())))
                    {
                        coverItem.setDowntype("download");
                    }
                    else
                    {
                        coverItem.setDowntype("video/vmag");
                    }
                    downloadCompleteList.clear();

                    if (coverItem.getDowntype() != null && coverItem.getDowntype().equals("download"))
                    {
                        downloadImage.setSelected(true);
                        downloadImage.setClickable(false);
                    }
                    else
                    {
                        downloadImage.setOnClickListener(downloadClickListener(coverItem));
                    }
                    // Removing it keeps the cover from appearing both in the header and as a
                    // group.
                    result.getData().remove(0);
                }

            }

            brandAdapter.appendGroup(result.getData());

            brandAdapter.notifyDataSetChanged();
            int groupCount = brandAdapter.getGroupCount();
            // Every group, including those from earlier pages, is expanded after each append.
            for (int i = 0; i < groupCount; i++)
                expandListView.expandGroup(i);
        }
    }

    /**
     * Handles the local broadcasts registered in initViews and updates download marks as downloads
     * finish.
     */
    public class DownloadReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Download download = intent.getParcelableExtra("download");
            // Only downloads with status 103 change the UI.
            if (download != null && download.getStatus() == 103)
            { // 添加完成一个任务
                MagazineItem item = download.getMagItem();

                // When the finished issue is the cover, the header download icon is selected and
                // made non-clickable.
                if (coverItem != null && item.getId().equals(coverItem.getId()))
                {
                    downloadImage.setSelected(true);
                    downloadImage.setClickable(false);
                }
                // downloadTypes stays null until the first issue page fetch, so broadcasts before
                // then only update the cover.
                if (downloadTypes != null)
                {
                    addDownloadTypeToHashTable(item.getId());
                    brandAdapter.setDownloadTypes(downloadTypes);
                    brandAdapter.notifyDataSetChanged();
                }

            }
        }

    }

    @Override
    public void onScroll(AbsListView arg0, int start, int count, int total)
    {
        // Kept for onScrollStateChanged: start 40 with 10 rows visible gives lastVisibleIndex 50,
        // equal to a total of 50 at the bottom.
        totalItemCount = total;
        lastVisibleIndex = start + count;

        // Set once, on the first scroll callback, to the row count of the first screen, e.g. last
        // visible position 6 gives 7.
        if (topThreshold == 0)
        {
            topThreshold = expandListView.getLastVisiblePosition() + 1;
        }

        if (context instanceof InterestPageFragmentActivity || context instanceof MagazineActivity || context instanceof AudiovisualActivity)
        {// 在这些页面中显示或隐藏回到顶部图标
            // A first position of 0 or one equal to the threshold leaves the icon as it is.
            if (start > 0 && start > topThreshold)
            {
                toTopImage.setVisibility(View.VISIBLE);
            }
            else if (start > 0 && start < topThreshold)
            {
                toTopImage.setVisibility(View.GONE);
            }
        }
        // More rows than are visible means the list can scroll; this feeds isNeedScroll.
        if (total > count)
        {
            canScroll = true;
        }
        else
        {
            canScroll = false;
        }
    }

    // 监听listview 是否到底部
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Loads the next page only when scrolling has stopped with the last row visible, more
        // pages may exist, and no page request is running. The request uses brandId, the same id
        // the first page was loaded with.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == totalItemCount && hasMore && !loadingMore)
        {
            // The offset is itemCount, so each request continues where the last appended page
            // ended.
            loadMagazines(brandId, itemCount, pageSize);
        }
    }

    private View.OnClickListener coverClickListener(final MagazineItem item)
    {
        return new CoverClickListener(this, item);
    }

    private View.OnClickListener downloadClickListener(final MagazineItem item)
    {
        return new DownloadClickListener(this, item);
    }

    @Override
    public void setListViewPos(int pos)
    {
        // Jumping also hides the back-to-top icon, which the onClick fallback depends on.
        expandListView.setSelection(pos);
        toTopImage.setVisibility(View.GONE);
    }

    public boolean isNeedScroll()
    {
        return canScroll;
    }

    @Override
    public boolean isRefreshing()
    {
        // True during a pull refresh or when the list is within 10 px of its top by the getScrollY
        // estimate.
        return expandListView.mPullRefreshing || getScrollY() < 10;
    }

    // 按首个可见项的高度估算滚动距离
    public int getScrollY()
    {
        int scrollY = 0;
        View firstChild = expandListView.getChildAt(0);
        if (firstChild != null)
        {
            int firstVisiblePosition = expandListView.getFirstVisiblePosition();
            int top = firstChild.getTop();
            // Assumes equal row heights: first visible position 3, row height 200 and top -50 give
            // 3 × 200 + 50 = 650.
            scrollY = firstVisiblePosition * firstChild.getHeight() - top;
        }
        return scrollY;
    }

    /**
     * Fetches one issue page and marks downloaded issues in the background; onPreExecute and
     * onMagazinesLoaded run on the UI thread and bracket loadingMore.
     */
    class MagazineListTask extends AsyncTask
    {

        @Override
        protected Object doInBackground(Object[] params)
        {
            return fetchMagazines((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onMagazinesLoaded((Result<ArrayList<MagazineItem>>) result);
        }

        protected Result<ArrayList<MagazineItem>> fetchMagazines(Integer... params)
        {
            HttpHelper helper = new HttpHelper();
            // params are brand id, start offset and length, as packed in loadMagazines.
            Result<ArrayList<MagazineItem>> result = helper.getMaglist(params[0], params[1], params[2]);

            // 如果已经下载了据显示已下载
            List<Download> downloadList = DAOFactory.getDownloadDAO().getAllDownload();
            ArrayList<MagazineItem> dataList = result.getData();
            // 生成一个hashtable 存储已经下载的数据
            downloadTypes = new Hashtable<String, String>();
            if (dataList != null)
            {
                for (int i = 0; i < dataList.size(); i++)
                {
                    MagazineItem item = dataList.get(i);
                    // Every issue is compared with every stored download: 50 issues and 20
                    // downloads take 1 000 comparisons, and only status 103 marks an id.
                    for (int j = 0; j < downloadList.size(); j++)
                    {
                        Download download = downloadList.get(j);
                        if (download.getMagItem().getId().equals(item.getId()) && download.getStatus() == 103)
                        {// 该条杂志已经下载
                            addDownloadTypeToHashTable(item.getId());
                        }
                    }
                }
            }
            // With no issue adapter yet, the whole result becomes null, which onMagazinesLoaded
            // reports as a network error.
            if (brandAdapter != null)
                brandAdapter.setDownloadTypes(downloadTypes);
            else if (brandAdapter == null)
                result = null;
            return result;
        }

        protected void onMagazinesLoaded(Result<ArrayList<MagazineItem>> result)
        {
            if (result != null)
            {
                appendMagazines(result);
            }
            else
            {
                showNetworkError();

            }
            // Cleared after either outcome so scrolling can request the next page.
            loadingMore = false;
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute()
        {
            // Set on the UI thread before the background work starts, so onScrollStateChanged sees
            // it at once.
            loadingMore = true;
            super.onPreExecute();
        }

    }

    /**
     * 0 means not yet measured; onScroll fills it on its first call.
     */
    private int topThreshold = 0;

    @Override
    public void onRefresh(FixExpandableListView listView)
    {

        // Only brand detail is requested again; issue pages are not reloaded, since firstLoad is
        // already false after the first accepted load.
        refreshing = true;
        loadData();
    }

    /**
     * Pull-to-load is disabled in initViews; paging runs through onScrollStateChanged instead.
     */
    @Override
    public void onLoadMore(FixExpandableListView listView)
    {

    }

    /**
     * 社交化分享
     */
    private void share()
    {

        // Needs a connection and a loaded brand; without a connection it shows a toast, and
        // without a brand it does nothing.
        if (!NetworkUtil.isNetConnected(getActivity()))
        {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            return;
        }

        if (brand != null)
        {
            ShareModel model = new ShareModel(1);
            model.setId(brand.getId() + "");
            model.setType(brand.getType() + "");

            model.title = brand.getName();

            // An empty description falls back to the configured default share text.
            if (!TextUtils.isEmpty(brand.getDesc()))
            {
                model.content = brand.getDesc();
            }
            else
            {
                model.content = VivaApplication.config.adShareDefaultContent;
            }

            model.imageUrl = brand.getIcon();
            // The link is the share URL stored by onBrandLoaded, null until a brand has loaded.
            model.link = getmShareUrl();

            // tagId 0 is sent as an empty string; the menu is kept in shareMenu so
            // onShareFragmentShow can close it.
            shareMenu = ShareMenuFragment.newInstance(model, "BrandFragment", false, tagId != 0 ? String.valueOf(tagId) : "", "");
            shareMenu.show(getFragmentManager());

        }
    }

    public String getmShareUrl()
    {
        return shareUrl;
    }

    public void setmShareUrl(String shareUrl)
    {
        this.shareUrl = shareUrl;
    }
}
