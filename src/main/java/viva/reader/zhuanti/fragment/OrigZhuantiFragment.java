/*
 * Shows one topic's blocks in a list: it reads type and id from its arguments, builds an XListView
 * over a TopicInfoListAdapter and asks the presenter for the first page while the view is being
 * created. The presenter answers through setData for a first page or a load-more page, or
 * errorDataView, and these switch between the list, the empty view and the network-failure view.
 * The size field counts every item received, so both paths can tell whether anything is on screen
 * yet. Scrolling to the last row while idle asks for more, guarded by isLoadingMore, and
 * getShareData and haveHeader both read the first block received.
 */
package viva.reader.zhuanti.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.base.NewBaseFragment;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.NetworkUtil;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.zhuanti.OrigZhuantiActivity;
import viva.reader.zhuanti.ZhuantiConfig;
import viva.reader.zhuanti.bean.ZhuantiShareBean;
import viva.reader.zhuanti.presenter.OrigZhuantiFragmentPresenter;

public class OrigZhuantiFragment extends NewBaseFragment<OrigZhuantiFragmentPresenter> implements
        View.OnClickListener,
        XListView.IXListViewListener,
        AbsListView.OnScrollListener
{
    /**
     * Compared with ZhuantiConfig.CHANGPAI_ZHUANTI to show the record-video button and with
     * HOT_TUIJIAN to add an image to share data.
     */
    private int type;
    /**
     * Set in onAttach; it is null before then, and is used for network checks, the list adapter
     * and toasts.
     */
    private Activity activity;
    private XListView listView;
    private TopicInfoListAdapter adapter;
    private LinearLayout netfailedView;
    /*网络异常*/
    private LinearLayout discover_net_error_Layout;
    /*加载中*/
    private LinearLayout sign_progressbar;
    private View emptyData;
    private String id;
    /**
     * First block of the latest first-page result; the only source getShareData reads.
     */
    private TopicBlock block;
    /**
     * Mirrors what the list holds: replaced on a first-page result, extended on load-more.
     */
    private ArrayList<TopicBlock> mBlocks;
    /**
     * Running total of items from every setData call, first-page ones included, e.g. a 10-item
     * page then a 5-item page gives 15; zero means nothing has been shown.
     */
    private int size;
    /**
     * While true, onScrollStateChanged starts no new load-more request.
     */
    private boolean isLoadingMore;
    /**
     * Index of the last visible row, kept up to date by onScroll.
     */
    private int lastVisibleItem;
    private String shareUrl;

    @Override
    protected OrigZhuantiFragmentPresenter getmFragmentPresenter() {
        return new OrigZhuantiFragmentPresenter(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments written by invoke; without a bundle type stays 0 and id null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            id = bundle.getString("id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_origzhuanti, null, false);
        listView = (XListView) view.findViewById(R.id.fragment_origzhuanti_listview);
        // The list's own load-more is switched off; further pages are requested from
        // onScrollStateChanged instead, and onLoadMore is empty.
        listView.setEnableLoadMore(false);
        listView.setPullRefreshEnable(true);
        listView.setOnScrollListener(this);
        listView.setXListViewListener(this);
        // The adapter starts with no rows; setData fills it.
        adapter = new TopicInfoListAdapter(activity, null, null, true);
        listView.setAdapter(adapter);
        emptyData = view.findViewById(R.id.fragment_origzhuanti_empty);
        netfailedView = (LinearLayout) view.findViewById(R.id.fragment_origzhuanti_fragment_net_failed);
        discover_net_error_Layout = (LinearLayout) view.findViewById(R.id.discover_net_error_Layout);
        sign_progressbar = (LinearLayout) view.findViewById(R.id.sign_progressbar);

        View netReloadView = view.findViewById(R.id.discover_net_error_flush_text);
        // The reload text does not take taps itself, so a tap anywhere on the failure layout
        // reaches onClick.
        netReloadView.setClickable(false);

        netfailedView.setOnClickListener(this);
        // The list shows its loading state with the footer hidden until data arrives.
        listView.startLoading();
        if (null != listView.mFooterView) {
            listView.mFooterView.hide();
        }
        if (type == ZhuantiConfig.CHANGPAI_ZHUANTI){// 仅此类型显示录制视频按钮
            ImageView feedBottomButton = (ImageView) view.findViewById(R.id.fragment_origzhuanti_feed_bottom_button);
            feedBottomButton.setVisibility(View.VISIBLE);
            feedBottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoRecordActivity.invoke(getContext(),id);
                }
            });
        }

        // The first request is made here, while onCreateView runs.
        getData(false);

        return view;
    }


    /**
     * 获取列表数据
     */
    public void getData(boolean isLoadMore) {
        // When offline, the full-screen error appears only if nothing has been shown yet;
        // otherwise existing rows stay and only a toast is shown.
        if (NetworkUtil.isNetConnected(activity)) {
            mFragmentPresenter.getData(id, type,isLoadMore);
        } else {
            if (size == 0) {
                errorDataView();
            }
            ToastUtils.instance().showTextToast(R.string.network_disable);
        }
    }

    public void setData(ArrayList<TopicBlock> list,boolean isLoadMore,String shareUrl) {
        // The list argument must be non-null because its size is read below.
        if (mBlocks == null){
            mBlocks = new ArrayList<TopicBlock>();
        }
        listView.stopRefresh();
        listView.stopLoadMore();
        // Pull-to-refresh is switched off after the first answer and never switched back on here.
        listView.setPullRefreshEnable(false);
        // A first-page result replaces the rows and, if it is non-empty, records its first block
        // and share link; an empty first page keeps the previous ones.
        if(isLoadMore){
            adapter.appendData(list,false);
        }else {
            adapter.resetData(list);
            if (list.size() >0) {
                block = list.get(0);
                this.shareUrl = shareUrl;
            }
        }

        adapter.notifyDataSetChanged();
        if (isLoadMore){//上拉加载更多
            mBlocks.addAll(list);
        }else {

            if(!mBlocks.isEmpty()){
                mBlocks.clear();
            }
            mBlocks.addAll(list);
        }
        // This local shadows the field; only this.size keeps the running total.
        int size = list.size();
        this.size += size;
        // The empty view appears only while no item has ever arrived.
        if (this.size == 0) {
            emptyData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyData.setVisibility(View.GONE);
            if (listView.getVisibility() != View.VISIBLE) {
                listView.setVisibility(View.VISIBLE);
            }
        }
        if (netfailedView.getVisibility() != View.GONE) {
            netfailedView.setVisibility(View.GONE);
        }
        setImageViewVisible(View.VISIBLE);
        // Resets the footer and clears isLoadingMore, so the next scroll to the end can load
        // again.
        changeFootViewText(false);
    }

    /**
     * 网络异常，显示：网络异常视图。
     */
    public void errorDataView() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setPullRefreshEnable(false);
        // With nothing shown, the list and empty view give way to the failure screen; otherwise
        // the rows stay and the footer is reset so scrolling can retry.
        if (size == 0) {
            listView.setVisibility(View.GONE);
            emptyData.setVisibility(View.GONE);
            netfailedView.setVisibility(View.VISIBLE);
            sign_progressbar.setVisibility(View.GONE);
            discover_net_error_Layout.setVisibility(View.VISIBLE);
            setImageViewVisible(View.GONE);
        } else {
            changeFootViewText(false);
        }
    }

    private void setImageViewVisible(int visibility) {

        // Has an effect only when the host is an OrigZhuantiActivity.
        if (activity != null && activity instanceof OrigZhuantiActivity) {
            ((OrigZhuantiActivity) activity).setImageViewVisible(visibility);
        }
    }


    public ZhuantiShareBean getShareData(){
        // Returns null until a first-page result has given a block that has items; sharing always
        // uses that block's first item.
        if (block == null ) return null;
        ArrayList<TopicItem> topItem = block.getTopicItems();
        if (topItem == null || topItem.size() <=0 ) return null;
        if(type == ZhuantiConfig.HOT_TUIJIAN){
            return new ZhuantiShareBean(topItem.get(0),shareUrl,block.img);
        } else {
            return new ZhuantiShareBean(topItem.get(0), shareUrl);
        }

    }

    /**
     * 创建带类型和 id 参数的 Fragment
     */
    public static OrigZhuantiFragment invoke(int type,String id) {
        // Packs type and id into the arguments that onCreate reads back.
        OrigZhuantiFragment fragment = new OrigZhuantiFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onRefresh(XListView view) {
    }

    @Override
    public void onLoadMore(XListView view) {
    }

    @Override
    public void onClick(View v) {
        int id2 = v.getId();
        // Only the failure layout registers this listener; a tap shows progress, hides the error
        // and requests the first page again.
        if (id2 == R.id.fragment_origzhuanti_fragment_net_failed) {
            sign_progressbar.setVisibility(View.VISIBLE);
            discover_net_error_Layout.setVisibility(View.GONE);
            getData(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops with the last visible index at least the row count minus one,
        // e.g. 20 rows and index 19 gives 19 >= 19.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleItem >= adapter.getCount() - 1) {
            // When offline, a toast is shown and the indicators stop without sending a request.
            if (!NetworkUtil.isNetConnected(activity)) {
                ToastUtils.instance().showTextToast(activity, R.string.network_disable);
                if (listView != null) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
                return;
            }
            // Needs at least one row and no load already running.
            if (adapter != null && adapter.getCount() > 0 && !isLoadingMore) {

                // 显示加载中
                changeFootViewText(true);
                // 获取数据
                getData(true);

                // Set after the request; changeFootViewText above had just cleared it.
                isLoadingMore = true;

            }
        }
    }

    /**
     * 滚动的事件处理
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // With no visible rows this returns early, so lastVisibleItem is not set to
        // firstVisibleItem - 1.
        if (visibleItemCount == 0)
            return;
        // E.g. first visible 15 with 5 visible gives 19.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * 更改Foot显示状态
     *
     * @param isLoading 是否加载状态
     */
    private void changeFootViewText(final boolean isLoading) {
        // The footer may be null, and isLoadingMore is cleared in every case, so a caller that
        // needs the guard sets it afterwards.
        if (null != listView.mFooterView) {
            if (isLoading) {

                listView.mFooterView.setLoadingMore();
            } else {

                listView.mFooterView.setLoadMoreInit();
            }
        }
        isLoadingMore = false;
    }

    public void setFootViewNoMoreData() {
        // With a footer, it shows no more data and keeps isLoadingMore true so scrolling stops
        // requesting; without one, the flag is cleared.
        if (null != listView.mFooterView) {
            listView.mFooterView.setCouponsListNoLoadMore();
            isLoadingMore = true;
        } else {

            isLoadingMore = false;

        }
    }

    public ArrayList<TopicBlock> getmBlocks() {
        // Returns the live list itself, null before the first setData.
        return mBlocks;
    }

    public SubTime getmSubTime() {
        // Returns null when there is no presenter.
        if (mFragmentPresenter != null) {
            return mFragmentPresenter.getmSubTime();
        }
        return null;
    }

    public boolean haveHeader(){
        // Returns false only when the first block's first item exists and its template is not 269;
        // no blocks, or a missing first block, item list or item, counts as having a header.
        if (mBlocks != null && !mBlocks.isEmpty()){
            if (mBlocks.get(0) != null && mBlocks.get(0).getTopicItems() != null && !mBlocks.get(0).getTopicItems().isEmpty() && mBlocks.get(0).getTopicItems().get(0) != null) {
                if (mBlocks.get(0).getTopicItems().get(0).getTemplate() == 269) {
                    return true;
                }
                return false;
            }else {
                return true;
            }
        }
        return true;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the adapter's data when the fragment leaves its activity.
        if (adapter != null){
            adapter.cleanData();
        }
    }
}
