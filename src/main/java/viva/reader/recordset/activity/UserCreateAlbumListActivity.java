/*
 * Shows the user's own record-set albums in a list that does not page or refresh. On creation it
 * registers on the EventBus, reads whether record-set authorization is granted, builds the views
 * and an adapter over one shared list, and asks the presenter for data, showing a toast when
 * offline. The presenter reports back through startLoading, stopLoading, loadSuccess and
 * notifyAdapter. Album taps, the add entry and the back arrow arrive through the listener
 * interfaces. Bus events for deleted, edited, added-to or newly made sets become presenter calls
 * that update the list, and onDestroy undoes the bus registration.
 */
package viva.reader.recordset.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.adapter.UserCreateAlbumAdapter;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.recordset.bean.RecordSetGroup;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.recordset.presenter.UserCreateAlbumListPresenter;
import viva.reader.recordset.widget.RecordSetItemLayout;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.LoadContainer;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class UserCreateAlbumListActivity extends NewBaseFragmentActivity<UserCreateAlbumListPresenter> implements LoadContainer.OnReloadListener, RecordSetItemLayout.OnOperateRecordListener, View.OnClickListener {
    /**
     * Read once in onCreate before initView, because the adapter receives it at construction; a
     * later change is not seen by this screen.
     */
    private boolean mHasPermission = false;
    private LoadContainer loadContainer;
    private List<RecordSetGroup> mList;
    private XListView userCreateAlbumListView;
    private UserCreateAlbumAdapter mAdapter;
    private TextView topTitle;
    private ImageView back;
    /**
     * The album most recently passed to onOpen; EDIT_RECORDSET_SUCCESS changes this object in
     * place, so an edit lands on whichever album was opened last.
     */
    private AlbumSet mOpenAlbumSet;

    public static void invoke(Context context) {
        Intent intent = new Intent(context, UserCreateAlbumListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    @Override
    protected UserCreateAlbumListPresenter getPresenter() {
        // The presenter is given this activity so it can call back its public loading and list
        // methods.
        return new UserCreateAlbumListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_create_album_list);
        // Paired with the unregister in onDestroy, so onEvent receives bus events while this
        // screen exists.
        EventBus.getDefault().register(this);
        mHasPermission = LoginUtil.isAuthorizedRecordSet(this);
        initView();
        initData();
    }
    private void initData() {
        boolean isNetConnected = NetworkUtil.isNetConnected(this);
        if(!isNetConnected){
            ToastUtils.instance().showTextToast(this,R.string.network_not_available);
        }
        // Called even when offline; the presenter gets the connection flag and decides what to
        // load.
        mPresenter.getData(isNetConnected,mHasPermission);
    }
    private void initView() {
        topTitle = (TextView) findViewById(R.id.me_center_title);
        topTitle.setText(getString(R.string.record_set_album));
        back = (ImageView) findViewById(R.id.me_title);
        back.setOnClickListener(this);
        loadContainer = findViewById(R.id.load_container);
        loadContainer.setNoDataText("暂无数据");
        loadContainer.setVisibility(View.VISIBLE);
        loadContainer.setOnReloadListener(this);
        userCreateAlbumListView = findViewById(R.id.user_create_album_list_view);
        // Loading more and pull gestures are all switched off, so the list changes only through
        // loadSuccess and the bus events.
        userCreateAlbumListView.setEnableLoadMore(false);
        userCreateAlbumListView.setPullRefreshEnable(false);
        userCreateAlbumListView.setPullLoadEnable(false);
        // The same list instance is handed to the adapter, so later code must change it in place
        // rather than replace it.
        mList = new ArrayList<>();
        mAdapter = new UserCreateAlbumAdapter(this,mList,mHasPermission);
        mAdapter.setListener(this);
        userCreateAlbumListView.setAdapter(mAdapter);
    }

    @Override
    public void onReload() {
    }

    public void startLoading() {
        loadContainer.showLoading();
    }

    public void stopLoading() {
        loadContainer.hiddenLoading();
    }

    public void loadSuccess(ArrayList<RecordSetGroup> data) {
        if (mList == null)
            mList = new ArrayList<>();
        else {
            // Clearing and refilling in place keeps the adapter's reference valid; null or empty
            // data leaves the list empty.
            mList.clear();
        }
        if (data != null && data.size() > 0) {
            mList.addAll(data);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onOpenShortVideo() {

    }

    @Override
    public void onOpen(AlbumSet groupBean,boolean isCouldEdit) {
        // Albums without an id are ignored, so mOpenAlbumSet is only set to an album that has an
        // id.
        if (groupBean == null || StringUtil.isEmpty(groupBean.getId()))
            return;
        mOpenAlbumSet =groupBean;
        // Type 2 always opens as not editable, whatever isCouldEdit says: type 2 with isCouldEdit
        // true still gives RecordInovkeBean(id, 2, false). Other types pass the flag through.
        if (groupBean.getType() == 2) {
            openMag(groupBean);
        }else {
            RecordInovkeBean recordInvokeBean =new RecordInovkeBean(groupBean.getId(), groupBean.getType(),isCouldEdit);
            RecordSetActivity.invoke(UserCreateAlbumListActivity.this, recordInvokeBean);
        }
    }

    @Override
    public void onOpenCollectionList() {

    }

    private void openMag(AlbumSet albumSet){
        RecordSetActivity.invoke(this, new RecordInovkeBean(albumSet.getId(), 2, false));
    }

    @Override
    public void onOpenDownloadMagazine() {

    }

    @Override
    public void onAdd() {
        // When the agreement must be shown, a mode 2 dialog comes first and its right button opens
        // the mode 0 dialog; otherwise mode 0 opens directly. Mode 0's right button passes its
        // AlbumSet to RecordSetAddArticleActivity.
        if (LoginUtil.isShowUserAgreement(this)) {
            RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 2, null, new RecordSetDialog.OnDialogRightButtonListener() {
                @Override
                public void onClickRightButton(AlbumSet groupBean) {
                    //同意
                    RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 0, null, new RecordSetDialog.OnDialogRightButtonListener() {
                        @Override
                        public void onClickRightButton(AlbumSet groupBean) {
                            //检索文章
                            RecordSetAddArticleActivity.invoke(UserCreateAlbumListActivity.this, groupBean);
                        }
                    });
                }
            });
        } else {
            RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 0, null, new RecordSetDialog.OnDialogRightButtonListener() {
                @Override
                public void onClickRightButton(AlbumSet groupBean) {
                    //检索文章
                    RecordSetAddArticleActivity.invoke(UserCreateAlbumListActivity.this, groupBean);
                }
            });
        }

    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null)
            return;
        switch (event.getEventId()) {
            case VivaEventID.DELETE_RECORDSET_SUCCESS:
                if (event.getData() != null) {
                    // The payload is taken as the deleted set's id; only that id is set on a fresh
                    // AlbumSet before it goes to deleteAlbum.
                    String id = (String) event.getData();
                    if (!StringUtil.isEmpty(id)) {
                        AlbumSet bean = new AlbumSet();
                        bean.setId(id);
                        mPresenter.deleteAlbum(bean);
                    }
                }
                break;
            case VivaEventID.EDIT_RECORDSET_SUCCESS:
                try {
                    // fields are separated by "___": [1] title, [2] image, [3] count
                    String groupStr = (String) event.getData();
                    // Index 0 is skipped. For example "a___Trip___pic___5" gives title "Trip",
                    // image "pic" and count 5. Too few fields, a non-numeric count or a null
                    // mOpenAlbumSet throws, which the catch prints. In that case editAlbum is not
                    // called, but the image may already be set.
                    String[] infos = groupStr.split("___");
                    String name = infos[1];
                    String albumUrl = infos[2];
                    String album_count = infos[3];
                    mOpenAlbumSet.setImg(albumUrl);
                    mOpenAlbumSet.setCount(Integer.valueOf(album_count));
                    mOpenAlbumSet.setTitle(name);
                    mPresenter.editAlbum(mOpenAlbumSet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VivaEventID.ADD_TO_RECORDSET_SUCCESS:
                //收藏夹修改完成刷新列表
                try {
                    // The payload is cast to a list of AlbumSet; a null or empty list is skipped,
                    // and a wrong type throws into the catch.
                    List<AlbumSet> list = (List<AlbumSet>) event.getData();
                    if (list != null && list.size() > 0) {
                        mPresenter.editAlbums(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VivaEventID.ADD_RECORDSET_SUCCESS:
                //制作完成刷新列表
                Object data = event.getData();
                // A null payload returns from onEvent at once; otherwise the payload goes
                // unchanged to the presenter's addRecordSetSuccess.
                if (data == null)
                    return;
                ((UserCreateAlbumListPresenter)mPresenter).addRecordSetSuccess(data);
                break;
        }
    }
    /**
     * Lets the presenter redraw after it changes the shared list; the null check covers calls
     * before initView has built the adapter.
     */
    public void notifyAdapter(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDelete(AlbumSet groupBean) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onCreate, so the bus no longer delivers events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }



    @Override
    public void onClick(View v) {
        // Only the back arrow is handled, and it closes the screen.
        switch (v.getId()){
            case R.id.me_title:
                finish();
                break;
        }
    }
}
