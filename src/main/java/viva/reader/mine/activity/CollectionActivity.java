/*
 * Shows the collection as a list of record-set groups and sends taps on its entries to the
 * matching screens. The presenter comes from getPresenter, and initData starts loading.
 * loadCollectionList, the loading and failure layout methods and getCurrentUserId are public so
 * that other code can update this screen. mCollectList is the list handed to the adapter, and the
 * list is redrawn with notifyDataSetChanged after each change made here. Collection, like,
 * short-video and download events arrive over EventBus between registration in onCreate and
 * unregistration in onDestroy, and each one either changes a count through the presenter or
 * reloads the whole list.
 */
package viva.reader.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.meta.Login;
import viva.reader.mine.adapter.CollectionAdapter;
import viva.reader.mine.presenter.CollectionPresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.activity.RecordSetAddArticleActivity;
import viva.reader.recordset.activity.UserCollectArticleListActivity;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.recordset.bean.RecordSetGroup;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.recordset.widget.RecordSetItemLayout;
import viva.reader.util.CommonUtils;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class CollectionActivity extends NewBaseFragmentActivity<CollectionPresenter> implements
        RecordSetItemLayout.OnOperateRecordListener, View.OnClickListener {

    private ArrayList<RecordSetGroup> mCollectList;
    private ListView collectionListView;
    private CollectionAdapter collectionAdapter;
    private RelativeLayout mProgressLayout;
    private LinearLayout mConnectionFailedLayout;
    private TextView networkErrorFlushBtn;
    private ImageView networkErrorImage;

    /**
     * Starts this screen with a plain intent and no extras, so it always opens in its initial
     * state and loads the collection itself.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, CollectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected CollectionPresenter getPresenter() {
        return new CollectionPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        // Registration comes before the views and the first load, so events posted from here on
        // are handled; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initView();
        mPresenter.initData();

    }

    /**
     * Left empty, so this hook does nothing for this screen.
     */
    @Override
    protected void setStatusbarPaddingTop() {
    }

    private void initView() {
        TextView textView = (TextView) findViewById(R.id.me_center_title);
        textView.setText(R.string.me_favorite);
        ((ImageView) findViewById(R.id.me_title)).setOnClickListener(this);
        mProgressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
        mConnectionFailedLayout = (LinearLayout) findViewById(R.id.layout_connection_failed);
        networkErrorFlushBtn = (TextView) findViewById(R.id.discover_net_error_flush_text);
        networkErrorImage = (ImageView) findViewById(R.id.discover_net_error_image);
        networkErrorFlushBtn.setOnClickListener(this);
        networkErrorImage.setOnClickListener(this);
        // The list is created once here and handed to the adapter; loadCollectionList refills this
        // same object rather than replacing the field.
        mCollectList = new ArrayList<>();
        collectionListView = (ListView) findViewById(R.id.collection_list_view);
        collectionAdapter = new CollectionAdapter(this, mCollectList);
        collectionAdapter.setListener(this);
        collectionListView.setAdapter(collectionAdapter);
    }


    /**
     * Replaces the shown groups with list by clearing and refilling mCollectList in place, then
     * redraws; an empty list leaves no rows.
     */
    public void loadCollectionList(List<RecordSetGroup> list) {
        mCollectList.clear();
        mCollectList.addAll(list);
        collectionAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDelete(AlbumSet data) {
        delete(data);
    }

    /**
     * Magazine albums (type 2) go through openMag, which always passes isRefresh as false; other
     * types forward the caller's isRefresh. Entries with no data or an empty id are ignored.
     */
    @Override
    public void onOpen(AlbumSet data, boolean isRefresh) {
        if (data != null && !StringUtil.isEmpty(data.getId())) {
            if (data.getType() == 2) {//杂志
                openMag(data);
            } else {
                RecordSetActivity.invoke(this, new RecordInovkeBean(data.getId(), data.getType(), isRefresh));
            }
        }
    }

    /**
     * When the user agreement still has to be shown, its dialog comes first, and only its right
     * button opens the second dialog. In both paths the right button of that second dialog passes
     * the AlbumSet it returns to RecordSetAddArticleActivity.
     */
    @Override
    public void onAdd() {
        if (LoginUtil.isShowUserAgreement(this)) {//需要展示用户协议时先弹协议窗
            RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 2, null, new RecordSetDialog.OnDialogRightButtonListener() {
                @Override
                public void onClickRightButton(AlbumSet data) {
                    RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 0, null, new RecordSetDialog.OnDialogRightButtonListener() {
                        @Override
                        public void onClickRightButton(AlbumSet data) {
                            RecordSetAddArticleActivity.invoke(CollectionActivity.this, data);
                        }
                    });
                }
            });
        } else {
            RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 0, null, new RecordSetDialog.OnDialogRightButtonListener() {
                @Override
                public void onClickRightButton(AlbumSet data) {
                    RecordSetAddArticleActivity.invoke(CollectionActivity.this, data);
                }
            });
        }
    }

    /**
     * Opening the collected-article list needs a network connection: when offline, isHasNetWork
     * shows a toast and this returns without navigating. The download and short-video entries
     * below have no such check.
     */
    @Override
    public void onOpenCollectionList() {//已收藏文章
        if (!isHasNetWork()) {
            return;
        }
        UserCollectArticleListActivity.invoke(this);
    }

    @Override
    public void onOpenDownloadMagazine() {
        DownloadListActivity.invoke(this);
    }

    @Override
    public void onOpenShortVideo() {
        ShortVideoListActivity.invoke(this,2);
    }

    private void openMag(AlbumSet data) {
        RecordSetActivity.invoke(this, new RecordInovkeBean(data.getId(), 2, false));
    }

    /**
     * Asks for confirmation first. The dialog's own bean argument is ignored, and the captured
     * data is what gets deleted.
     */
    private void delete(final AlbumSet data) {
        RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 1, getResources().getString(R.string.record_set_delete_tip), null, new RecordSetDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(AlbumSet bean) {
                doDelete(data);
            }
        });
    }

    /**
     * Returns early on a missing item or id. Otherwise it calls CommonUtils.handleCollect with the
     * album id, its type as a string and its tag id. It then shows the success toast without
     * waiting for a result and has the presenter remove the album.
     */
    private void doDelete(AlbumSet data) {
        if (data == null || StringUtil.isEmpty(data.getId())) {
            return;
        }
        CommonUtils.handleCollect(this, null, false, data.getId(), data.getType() + "", false, 0, data.getTagId());
        ToastUtils.instance().showTextToast(this, R.string.delete_success);
        mPresenter.deleteAlbum(data);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_image:
            // Retry hides the failure layout and shows the list before reloading, because
            // startLoading and stopLoading only change the progress layout and the list, never the
            // failure layout.
            case R.id.discover_net_error_flush_text:
                showCollectionList();
                mPresenter.initData();
                break;
            case R.id.me_title:
                finish();
                break;
        }
    }

    public void startLoading() {
        mProgressLayout.setVisibility(View.VISIBLE);
        collectionListView.setVisibility(View.GONE);
    }

    public void stopLoading() {
        mProgressLayout.setVisibility(View.GONE);
        collectionListView.setVisibility(View.VISIBLE);
    }

    /**
     * Declared without a thread mode, so EventBus calls it on the posting thread; only the
     * download-count case posts its redraw with runOnUiThread.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null)
            return;
        switch (event.getEventId()) {
            case VivaEventID.DELETE_SHORT_VIDEO_SUCCESS://视频收藏
                // The event data is cast to Integer and used directly as the count change for
                // album type 2.
                refreshCollectionShortVideoNum((Integer) event.getData(), 2);
                break;
            case VivaEventID.COLLECT_SUCCESS://新建专辑
                try {
                    // The data is expected as "id-type". For example, "88-2" or "88-20" reloads
                    // the whole list, since the number of magazine entries can change. "88-1" adds
                    // one to the collected-article count of album type 0. A missing part or a
                    // non-numeric type throws, is caught below, and nothing changes.
                    String data = (String) event.getData();
                    String[] ss = data.split("-");
                    String id = ss[0];
                    String type = ss[1];
                    if (Integer.valueOf(type) == 20 || Integer.valueOf(type) == 2) {//杂志
                        mPresenter.initData();//添加杂志以后重刷列表，杂志类型数量可能为0或多个
                    } else {
                        refreshCollectionArticleNum(1, 0);//collection专辑中的已收藏文章数量
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VivaEventID.CANCEL_COLLECT_SUCCESS://删除专辑
                try {
                    String data2 = (String) event.getData();
                    String[] ss = data2.split("-");
                    String id = ss[0];
                    String type = ss[1];
                    // Removing a magazine builds an AlbumSet that carries only the id and lets the
                    // presenter delete the matching album; other types subtract one from the
                    // collected-article count.
                    if (Integer.valueOf(type) == 20 || Integer.valueOf(type) == 2) {//杂志
                        AlbumSet bean = new AlbumSet();
                        bean.setId(id);
                        mPresenter.deleteAlbum(bean);
                    } else {
                        refreshCollectionArticleNum(-1, 0);//collection专辑中的已收藏文章数量
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VivaEventID.LIKE_OR_CANCEL_LIKE_SUCCESS://内容收藏
                // The data is expected as "id_flag": "55_true" adds one to the short-video count,
                // and any other flag, such as "55_false", subtracts one. Data without an
                // underscore, or with an empty id, changes nothing.
                String data = (String) event.getData();
                if (!StringUtil.isEmpty(data) && data.contains("_")){
                    String[] split = data.split("_");
                    if(StringUtil.isEmpty(split[0])){
                        return;
                    }
                    if(split[1].equals("true")){
                        refreshCollectionShortVideoNum(1, 2);
                    }else{
                        refreshCollectionShortVideoNum(-1, 2);
                    }
                }
                break;
            case VivaEventID.REFRESH_DOWNLOAD_MAG_NUMBER://下载杂志成功刷新收藏列表下载条目数量
                if (collectionAdapter == null) {
                    return;
                }
                if (mCollectList == null || mCollectList.isEmpty()){
                    return;
                }
                // The first group is taken as the download album. Its middle set gets the magazine
                // count read from the download DAO, so 3 stored downloads show 3.
                RecordSetGroup recordSetGroup = mCollectList.get(0);//下载专辑
                if (recordSetGroup == null) {
                    return;
                }
                AlbumSet albumSet = recordSetGroup.getMiddleSet();
                if (albumSet == null) {
                    return;
                }
                int magCount = DAOFactory.getDownloadMagDAO().getMagCount();
                albumSet.setCollectionArticleNum(magCount);
                // The redraw is posted to the UI thread because this handler runs on whatever
                // thread posted the event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        collectionAdapter.notifyDataSetChanged();
                    }
                });
                break;

        }
    }

    public void showConnectionFailedLayout() {
        mConnectionFailedLayout.setVisibility(View.VISIBLE);
        collectionListView.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Leaves the progress layout untouched, so a load still in progress keeps it showing.
     */
    public void showCollectionList() {
        mConnectionFailedLayout.setVisibility(View.GONE);
        collectionListView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the network-unavailable toast as a side effect when offline, then returns the
     * connection state.
     */
    public boolean isHasNetWork() {
        boolean isNetAvailable = NetworkUtil.isNetConnected(this);
        if (!isNetAvailable) {
            ToastUtils.instance().showTextToast(this, R.string.network_not_available);
        }
        return isNetAvailable;

    }

    public int getCurrentUserId() {
        return Login.getLoginId(this);
    }

    /**
     * Both refresh helpers pass the delta and the album type to the presenter and then redraw the
     * list; they differ only in name.
     */
    private void refreshCollectionArticleNum(int num, int albumType) {
        mPresenter.refreshCollectionArticleNum(num, albumType);
        collectionAdapter.notifyDataSetChanged();
    }
    private void refreshCollectionShortVideoNum(int num, int albumType) {
        mPresenter.refreshCollectionArticleNum(num, albumType);
        collectionAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching this activity while it
        // is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
