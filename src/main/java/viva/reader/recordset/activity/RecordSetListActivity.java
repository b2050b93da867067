/*
 * Shows the user's work counts in a header and opens the matching list when a header entry is
 * tapped. The counts are requested on every resume. loadSuccess stores the loaded RecordSetList
 * and fills the header. The stored list supplies the permission for the next request and the URL
 * and permission for the created-article list.
 */
package viva.reader.recordset.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.activity.CalenderSignContainerActivity;
import viva.reader.mine.activity.ShortVideoListActivity;
import viva.reader.mine.fragment.ShortVideoListFragment;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.bean.RecordSetList;
import viva.reader.recordset.presenter.RecordSetListPresenter;
import viva.reader.recordset.widget.RecordSetHeaderLayout;

/**
 * The user's works (我的作品): counts of calendar signs, short videos and albums, each leading to
 * its list.
 */
public class RecordSetListActivity extends NewBaseFragmentActivity<RecordSetListPresenter> implements View.OnClickListener,
        RecordSetHeaderLayout.OnOpenListener {
    /**
     * Set in onCreate. loadSuccess writes into it, so loadSuccess must not run before onCreate.
     */
    private RecordSetHeaderLayout headerLayout;
    private View loadingView;
    /**
     * The last loaded counts. It is null until the first loadSuccess and is kept across resumes.
     */
    private RecordSetList recordSetList;

    public static void invoke(Activity activity) {
        activity.startActivity(new Intent(activity, RecordSetListActivity.class));
    }

    @Override
    protected RecordSetListPresenter getPresenter() {
        return new RecordSetListPresenter(this);
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_set_list);
        findViewById(R.id.record_set_list_back).setOnClickListener(this);
        headerLayout = (RecordSetHeaderLayout) findViewById(R.id.record_set_list_header);
        headerLayout.setListener(this);
        loadingView = findViewById(R.id.record_set_list_loading);
    }

    @Override
    protected void onResume() {
        // In the request below, the second argument is true only after an earlier load reported
        // RECORD_SET_PERMISSIONS_YES. On the first resume recordSetList is still null, so it is
        // false.
        super.onResume();
        // Counts change in the screens opened from here, so they are loaded on every return.
        mPresenter.getData(NetworkUtil.isNetConnected(this), recordSetList != null
                && recordSetList.getPermission() == RecordSetList.RECORD_SET_PERMISSIONS_YES);
    }

    /**
     * Only changes visibility. The view stays as it is until stopLoading is called.
     */
    public void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Needs a non-null list. The header receives five counts in this order: created articles,
     * collected articles, calendar signs, short videos and created albums. Changing the order
     * would put counts under the wrong labels.
     */
    public void loadSuccess(RecordSetList recordSetList) {
        this.recordSetList = recordSetList;
        headerLayout.setData(recordSetList.getMyCreateArticleCount(), recordSetList.getMyCollectArticleCount(),
                recordSetList.getDailySignatureCount(), recordSetList.getCustomVideoCount(),
                recordSetList.getMyCreateCollectedworksCount());
    }

    @Override
    public void onClick(View v) {
        // Only the back view is given this listener, so any other id is ignored.
        if (v.getId() == R.id.record_set_list_back) {
            finish();
        }
    }

    @Override
    public void onOpenCreate() {
        // Before the first successful load there is no create URL or permission, so the tap does
        // nothing.
        if (recordSetList != null) {
            UserCreateArticleListActivity.invoke(this, recordSetList.getCreateUrl(), recordSetList.getPermission());
        }
    }

    @Override
    public void onOpenCollect() {
        UserCollectArticleListActivity.invoke(this);
    }

    @Override
    public void onOpenSign() {
        // The user's own calendar sign contributions.
        CalenderSignContainerActivity.invoke(this, 1);
    }

    @Override
    public void onOpenCreateAlbum() {
        // Unlike the created-article list, this entry opens whether or not a load has succeeded.
        UserCreateAlbumListActivity.invoke(this);
    }

    @Override
    public void onOpenShortVideo() {
        // Tells the video list which screen opened it.
        ShortVideoListActivity.invoke(this, ShortVideoListFragment.FROM_RECORD_SET_LIST);
    }
}
