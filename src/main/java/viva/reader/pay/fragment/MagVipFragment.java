/*
 * Builds the VIP center screen. It shows a user-info header that the host MagVipActivity supplies,
 * plus horizontal rows of magazine picks, up to two course rows and coupons, filled from the
 * MagVipBean that setData receives. initData shows the loading view, asks MagVipFragmentPresenter
 * for data and registers a callback with the activity for the header. onError swaps to the
 * network-error view, whose tap runs initData again, and onDestroyView unregisters the callback
 * and drops the listeners. Adapters are created on the first data and updated in place afterwards.
 */
package viva.reader.pay.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.adapter.MagListItemAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragment;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pay.activity.MagVipActivity;
import viva.reader.pay.adapter.HotClassAdpater;
import viva.reader.pay.adapter.SuperCouponsAdapter;
import viva.reader.pay.bean.CouponsBean;
import viva.reader.pay.bean.MagVipBean;
import viva.reader.pay.presenter.MagVipFragmentPresenter;
import viva.reader.pay.widget.TemplatemMagVipHeaderItemView;

/**
 * vip中心界面
 */
public class MagVipFragment extends NewBaseFragment<MagVipFragmentPresenter> implements View.OnClickListener {

    /**
     * Set in onAttach only when the host is a MagVipActivity. The rest of this class calls it
     * without a null check, so the host must be that activity.
     */
    private MagVipActivity activity;


    @Override
    protected MagVipFragmentPresenter getmFragmentPresenter() {
        return new MagVipFragmentPresenter(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MagVipActivity) {
            this.activity = (MagVipActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The container is not passed on; initView inflates the layout without a parent.
        return initView(inflater);
    }

    private LinearLayout content;
    private TextView renewPayText;
    private LinearLayout magText;
    private LinearLayout classText;
    private LinearLayout couponsText;
    private RecyclerView magTj, classTj, classTj2;
    private RecyclerView coupons;
    private MagListItemAdapter adapter;//期刊推荐部分的适配器
    private HotClassAdpater classAdpater1;
    private HotClassAdpater classAdpater2;
    private SuperCouponsAdapter couponsAdapter;
    private TemplatemMagVipHeaderItemView itemView;
    /**
     * Kept in a field so that onDestroyView can remove the same instance it gave to the activity.
     */
    private MagVipActivity.NotyfiHeaderViewDataInterface dataInterface;

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_magvip, null, false);
        content = (LinearLayout) view.findViewById(R.id.activity_magvip_fragment_content);
        itemView = (TemplatemMagVipHeaderItemView) view.findViewById(R.id.fragment_magvip_headview);
        renewPayText = (TextView) view.findViewById(R.id.fragment_magvip_renewpay_text);
        renewPayText.setOnClickListener(this);
        magText = (LinearLayout) view.findViewById(R.id.fragment_magvip_mag_tuijian_text);
        classText = (LinearLayout) view.findViewById(R.id.fragment_magvip_class_tuijian_text);
        couponsText = (LinearLayout) view.findViewById(R.id.fragment_magvip_coupons_text);
        magTj = (RecyclerView) view.findViewById(R.id.fragment_magvip_mag_tuijian);
        classTj = (RecyclerView) view.findViewById(R.id.fragment_magvip_class_tuijian1);
        classTj2 = (RecyclerView) view.findViewById(R.id.fragment_magvip_class_tuijian2);
        coupons = (RecyclerView) view.findViewById(R.id.fragment_magvip_coupons);
        // Each RecyclerView gets its own LinearLayoutManager, since a layout manager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        magTj.setLayoutManager(linearLayoutManager);//期刊推荐

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(activity);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        classTj.setLayoutManager(linearLayoutManager2);//精品课程推荐

        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(activity);
        linearLayoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        classTj2.setLayoutManager(linearLayoutManager3);//精品课程推荐2

        LinearLayoutManager linearLayoutManager4 = new LinearLayoutManager(activity);
        linearLayoutManager4.setOrientation(LinearLayoutManager.HORIZONTAL);
        coupons.setLayoutManager(linearLayoutManager4);

        // The header's renewal button goes straight to the activity's VIP pay screen.
        itemView.setImmediaterenwalButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toVipPayFragment();
            }
        });

        initErrorAndLoaindView(view);
        initData();
        return view;
    }

    private TextView discover_net_error_flush_text ;

    private View loadingView;
    private View netErrorView;

    /**
     * Sizes the loading and error views to the full screen size from VivaApplication.config. The
     * casts require both views to sit in LinearLayouts.
     */
    private void initErrorAndLoaindView(View view) {
        loadingView = view.findViewById(R.id.activity_magvip_fragment_loading);
        netErrorView = view.findViewById(R.id.activity_magvip_fragment_net_failed);

        discover_net_error_flush_text = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        // The text itself does not take taps or focus.
        discover_net_error_flush_text.setClickable(false);
        discover_net_error_flush_text.setFocusable(false);

        LinearLayout.LayoutParams loadingViewLayoutParams = (LinearLayout.LayoutParams) loadingView.getLayoutParams();
        loadingViewLayoutParams.width = VivaApplication.config.getWidth();
        loadingViewLayoutParams.height = VivaApplication.config.getHeight();
        loadingView.setLayoutParams(loadingViewLayoutParams);


        LinearLayout.LayoutParams netErrorViewLayoutParams = (LinearLayout.LayoutParams) netErrorView.getLayoutParams();
        netErrorViewLayoutParams.width = VivaApplication.config.getWidth();
        netErrorViewLayoutParams.height = VivaApplication.config.getHeight();
        netErrorView.setLayoutParams(netErrorViewLayoutParams);
    }

    /**
     * Also called by the error view's retry, and each call registers a fresh header callback with
     * the activity, replacing the field.
     */
    public void initData() {
        //首先显示加载动画
        loadingView.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        mFragmentPresenter.getData();//获取数据
        dataInterface = new MagVipActivity.NotyfiHeaderViewDataInterface() {
            @Override
            public void notifyData(MeUserInfo info) {
                itemView.setData(info);
            }
        };//给头部视图添加数据
        activity.getHeaderViewData(dataInterface);
    }

    public void setData(MagVipBean bean) {
        loadingView.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);//显示内容
        // Card size comes from screen width: for 1080, (1080 - 28) / 3.674 ≈ 286.3, which gives
        // 286 wide, and 286 * 4 / 3 gives 381 high.
        int itemWidth = (int) ((VivaApplication.config.getWidth() - 28) / 3.674);//实物宽度
        int itemHeight = itemWidth * 4 / 3;//实物高度

        // Each section's header is hidden when its data is missing.
        if (bean != null) {
            ArrayList<TopicBlock> listtj = bean.feedlist;
            if (listtj != null && listtj.size() > 0) {
                // Only the first feed block is used; null items are skipped while converting them
                // to MagazineItem.
                TopicBlock block = listtj.get(0);
                if (block != null) {//填充期刊推荐数据
                    ArrayList<TopicItem> itemlist = block.getTopicItems();
                    if (itemlist != null) {
                        ArrayList<MagazineItem> magazineItems = new ArrayList<>();
                        for (TopicItem item : itemlist) {
                            if (item != null) {
                                magazineItems.add(new MagazineItem(item));
                            }
                        }
                        // Created once and then fed new lists, so the RecyclerView keeps the same
                        // adapter across reloads.
                        if (adapter == null) {
                            adapter = new MagListItemAdapter(activity, magazineItems, itemWidth, itemHeight, 1);
                            magTj.setAdapter(adapter);
                        } else {
                            adapter.customNotyfyData(magazineItems);
                        }
                    }
                    magText.setVisibility(View.VISIBLE);//若有数据则显示期刊推荐
                } else {
                    magText.setVisibility(View.GONE);//若暂无数据则不显示期刊推荐
                }
            } else {
                magText.setVisibility(View.GONE);//若暂无数据则不显示期刊推荐
            }

            ArrayList<TopicBlock> listClass = bean.courses;
            if (listClass != null && listClass.size() > 0) {//填充精品推荐
                // Block 0 fills classTj and block 1 fills classTj2; later blocks are ignored.
                // classText is set for each block, so the last one decides: with a valid block
                // followed by a null one, the header ends up hidden.
                for (int i = 0; i < listClass.size(); i++) {
                    TopicBlock block = listClass.get(i);
                    if (block != null) {
                        ArrayList<TopicItem> itemlist = block.getTopicItems();
                        if (i == 0) {
                            if (classAdpater1 == null) {
                                classAdpater1 = new HotClassAdpater(activity, itemWidth, itemHeight, itemlist);//最热课程适配器
                                classTj.setAdapter(classAdpater1);
                            } else {
                                classAdpater1.customNotifyData(itemlist);
                            }
                        } else if (i == 1) {
                            if (classAdpater2 == null) {
                                classAdpater2 = new HotClassAdpater(activity, itemWidth, itemHeight, itemlist);//最热课程适配器
                                classTj2.setAdapter(classAdpater2);
                            } else {
                                classAdpater2.customNotifyData(itemlist);
                            }
                        }
                        classText.setVisibility(View.VISIBLE);//若有数据则显示精品推荐
                    } else {
                        classText.setVisibility(View.GONE);//若无数据则不显示精品推荐
                    }
                }
            } else {
                classText.setVisibility(View.GONE);//若无数据则不显示精品推荐
            }

            ArrayList<CouponsBean> listCoupons = bean.couponList;
            if (listCoupons != null && listCoupons.size() > 0) {
                if (couponsAdapter == null) {
                    couponsAdapter = new SuperCouponsAdapter(activity, listCoupons);
                    coupons.setAdapter(couponsAdapter);
                } else {
                    couponsAdapter.customNotifyData(listCoupons);
                }
                if (couponsText.getVisibility() != View.GONE) {
                    couponsText.setVisibility(View.VISIBLE);
                }
            } else {
                couponsText.setVisibility(View.GONE);
            }
        } else {
            magTj.setVisibility(View.GONE);
            classTj.setVisibility(View.GONE);
            classTj2.setVisibility(View.GONE);
            coupons.setVisibility(View.GONE);
        }
    }

    public void onError(){
        // Hides content and loading, then shows the error view; tapping it shows loading again and
        // repeats initData.
        content.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                initData();
            }
        });

    }

    /**
     * Needs no arguments; all data comes from the presenter and the host activity.
     */
    public static MagVipFragment invoke() {
        MagVipFragment fragment = new MagVipFragment();
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the renewal text is registered here; it opens the activity's renewal screen.
        switch (v.getId()) {
            case R.id.fragment_magvip_renewpay_text: {//续费
                activity.toVipReNewFragment();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the header callback before the view is torn down, then clears the click
        // listeners, which reference this fragment.
        activity.removeListData(dataInterface);
        super.onDestroyView();
        dataInterface = null;
        itemView.setImmediaterenwalButtonClick(null);
        renewPayText.setOnClickListener(null);
    }
}
