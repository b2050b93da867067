/*
 * Shows the signed-in user's own created articles and lets them add, open, edit, publish, update,
 * share, delete or file an article into a collection. onCreate reads the launch extras, builds the
 * views and loads the list; a zero permission value instead shows only a no-permission panel and
 * stops there. Loads and status changes run an HttpHelper call on the io scheduler and handle the
 * Result on the main thread, then update the shared mArticles list and notify the adapter.
 * EventBus add and edit events trigger a quiet reload, and a successful delete posts its own event
 * for other listeners.
 */
package viva.reader.recordset.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.VPlayerGalleryActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.meta.article.ArticleModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.recordset.adapter.CreateArticleListAdapter;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.Article;
import viva.reader.recordset.fragment.AddAlbumSetDialog;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.recordset.widget.EmptyLayout;
import viva.reader.recordset.widget.swipemenulistview.SwipeMenu;
import viva.reader.recordset.widget.swipemenulistview.SwipeMenuCreator;
import viva.reader.recordset.widget.swipemenulistview.SwipeMenuItem;
import viva.reader.recordset.widget.swipemenulistview.SwipeMenuListView;
import viva.reader.util.ShareUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * Screen state is split between a permission check made once at start-up and four mutually
 * exclusive content views (progress, empty, connection-failed, list) whose visibility every load
 * path sets explicitly.
 */
public class UserCreateArticleListActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Intent extra key for the URL that new articles are given as their edit URL.
     */
    private static final String INTENT_CREATE_URL = "intent_create_url";

    /**
     * Intent extra key for the creation permission; a missing extra reads as 0, which means no
     * permission.
     */
    private static final String INTENT_PERMISSION = "intent_permission";

    /**
     * Shown when a first load returns no articles or fails; only assigned when the permission is
     * non-zero.
     */
    private EmptyLayout mEmptyLayout;

    private LinearLayout mHasNoPermissionLayout;

    private RelativeLayout mHasPermissionLayout;

    private RelativeLayout mProgressLayout;

    /**
     * Zero means the user may not create articles; every method that touches the list views
     * returns early or never runs in that case, because those views are then never looked up.
     */
    private int mPermission;

    private String mCreateUrl;

    /**
     * Backing list shared with the adapter, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<Article> mArticles = new ArrayList<Article>();

    private SwipeMenuListView mArticleLv;

    private CreateArticleListAdapter mAdapter;

    /**
     * Option codes sent to the server as strings ("1" or "2") by updateStatus and used to pick the
     * toast text.
     */
    private static final int UPDATE_OPTION_PUBLISH = 1;

    private static final int UPDATE_OPTION_UPDATE = 2;

    /**
     * Created once in onCreate and reused for every delete and status update.
     */
    private LoadingDialogFragment mLoadingDialog;

    private LinearLayout mConnectionFailedLayout;

    private TextView tvFlush;

    /**
     * Order matters: initViews must read the extras and find the views before initDatas uses
     * mPermission, mArticleLv and the state layouts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_create_article_list);

        initViews();

        initDatas();

        mLoadingDialog = LoadingDialogFragment.getLoadingDialogInstance();

        // Registration is paired with the unregister in onDestroy so add and edit events reach
        // onEvent only while the screen exists.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        // Extras are read here rather than in onCreate because the permission decides which views
        // are set up below.
        if (getIntent() != null) {
            mCreateUrl = getIntent().getStringExtra(INTENT_CREATE_URL);
            mPermission = getIntent().getIntExtra(INTENT_PERMISSION, 0);
        }

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.ib_add).setOnClickListener(this);
        findViewById(R.id.layout_add).setOnClickListener(this);
        mHasPermissionLayout = (RelativeLayout) findViewById(R.id.layout_has_permission);
        mHasNoPermissionLayout = (LinearLayout) findViewById(R.id.layout_has_no_permission);
        mConnectionFailedLayout = (LinearLayout) findViewById(R.id.layout_connection_failed);
        tvFlush = (TextView) findViewById(R.id.discover_net_error_flush_text);
        tvFlush.setOnClickListener(this);
        // Without permission the add button and the list are hidden and the method returns before
        // any list view is looked up, leaving those fields null.
        if (mPermission == 0) {
            findViewById(R.id.layout_add).setVisibility(View.GONE);
            mHasPermissionLayout.setVisibility(View.GONE);
            mHasNoPermissionLayout.setVisibility(View.VISIBLE);
            // Tapping the image opens it in the gallery viewer.
            findViewById(R.id.viva_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VPlayerGalleryActivity.invoke(UserCreateArticleListActivity.this, R.drawable.qrcode_mr_viva);
                }
            });
            return;
        }

        // From here on the user has permission, so the empty, progress and list views are wired
        // up.
        mEmptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);
        mEmptyLayout.setTip("您还没有发表过文章");
        mEmptyLayout.setListener(new EmptyLayout.OnEmptyLayoutClickListener() {
            @Override
            public void onEmptyClick() {

            }

            @Override
            public void onBtnClick() {
            }
        });
        mProgressLayout = (RelativeLayout) findViewById(R.id.layout_progress);


        mArticleLv = (SwipeMenuListView) findViewById(R.id.lv_create_article);
        // Pull-to-load and pull-to-refresh are turned off; reloads only come from the retry text
        // and from add/edit events.
        mArticleLv.setPullLoadEnable(false);
        mArticleLv.setPullRefreshEnable(false);

        // Builds each row's swipe buttons from its view type; the order in which items are added
        // is the index that onMenuItemClick later receives.
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Type 0 gets add-to (80 dp), share and delete; type 1 publish and delete; type 2
                // update and delete; type 3 delete only. Other types get no buttons.
                switch (menu.getViewType()) {
                    //非创建文章
                    case 0: {
                        SwipeMenuItem bgItem = new SwipeMenuItem(UserCreateArticleListActivity.this);
                        bgItem.setBackground(R.color.color_c7c7cc);
                        bgItem.setIcon(R.drawable.ic_menu_add_to);
                        // Utils.dip2px turns the dp width into pixels for the current screen
                        // density.
                        bgItem.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 80));
                        menu.addMenuItem(bgItem);

                        SwipeMenuItem itemShare = new SwipeMenuItem(
                                UserCreateArticleListActivity.this);
                        itemShare.setBackground(R.color.color_c7c7cc);
                        itemShare.setIcon(R.drawable.ic_menu_share);
                        itemShare.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 62));
                        menu.addMenuItem(itemShare);

                        SwipeMenuItem item = new SwipeMenuItem(
                                UserCreateArticleListActivity.this);
                        item.setBackground(R.color.color_ff544a);
                        item.setIcon(R.drawable.ic_menu_delete);
                        item.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 62));
                        menu.addMenuItem(item);
                        break;
                    }
                    //待发表
                    case 1: {
                        SwipeMenuItem bgItem = new SwipeMenuItem(UserCreateArticleListActivity.this);
                        bgItem.setBackground(R.color.color_c7c7cc);
                        bgItem.setIcon(R.drawable.ic_menu_publish);
                        bgItem.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 62));
                        menu.addMenuItem(bgItem);

                        SwipeMenuItem item = new SwipeMenuItem(
                                UserCreateArticleListActivity.this);
                        item.setBackground(R.color.color_ff544a);
                        item.setIcon(R.drawable.ic_menu_delete);
                        item.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 62));
                        menu.addMenuItem(item);
                        break;
                    }
                    //已发表
                    case 2: {
                        SwipeMenuItem bgItem = new SwipeMenuItem(UserCreateArticleListActivity.this);
                        bgItem.setBackground(R.color.color_c7c7cc);
                        bgItem.setIcon(R.drawable.ic_menu_update);
                        bgItem.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 62));
                        menu.addMenuItem(bgItem);

                        SwipeMenuItem item = new SwipeMenuItem(
                                UserCreateArticleListActivity.this);
                        item.setBackground(R.color.color_ff544a);
                        item.setIcon(R.drawable.ic_menu_delete);
                        item.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 62));
                        menu.addMenuItem(item);
                        break;
                    }

                    //仅删除
                    case 3: {
                        SwipeMenuItem item = new SwipeMenuItem(
                                UserCreateArticleListActivity.this);
                        item.setBackground(R.color.color_ff544a);
                        item.setIcon(R.drawable.ic_menu_delete);
                        item.setWidth(Utils.dip2px(UserCreateArticleListActivity.this, 62));
                        menu.addMenuItem(item);
                        break;
                    }
                }
            }
        };
        // The creator must be set before the adapter is used so each row's menu can be built.
        mArticleLv.setMenuCreator(menuCreator);
        // Maps a swipe button tap back to an action using the same view type and item order as the
        // creator; for example type 1 with index 0 is publish and any other index is delete.
        mArticleLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position passed here is used directly as the index into mArticles by the
                // action methods.
                switch (menu.getViewType()) {
                    //非创建文章
                    case 0: {
                        if (index == 0) {
                            addTo(position);
                        } else if (index == 1) {
                            share(position);
                        } else if (index == 2) {
                            delete(position);
                        }
                        break;
                    }
                    //待发表
                    case 1: {
                        if (index == 0) {
                            publish(position);
                        } else {
                            delete(position);
                        }
                        break;
                    }
                    //已发表
                    case 2: {
                        if (index == 0) {
                            update(position);
                        } else {
                            delete(position);
                        }
                        break;
                    }

                    case 3: {
                        if (index == 0) {
                            delete(position);
                        }
                        break;
                    }
                }
            }
        });
        // Row taps use position - 1 as the index, so row 1 maps to mArticles.get(0) and row 0 is
        // never treated as an article.
        mArticleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check guards the shifted index: with 3 articles, positions 1 to 3 pass
                // and position 4 is ignored.
                if (mArticles != null && mArticles.size() > position - 1 && mArticles.get(position - 1) != null) {
                    Article article = mArticles.get(position - 1);
                    if (article != null && !StringUtil.isEmpty(article.getId())) {
                        // Status 6, which updateSuccess assigns after a publish or update, only
                        // shows a toast; status 2 opens the article viewer; any other status opens
                        // the editor with the article.
                        if (article.getStatus() == 6) {
                            ToastUtils.instance().showTextToast(R.string.record_set_review);
                        } else if (article.getStatus() == 2) {
                            openArticle(article);
                        } else {
                            CreateArticleActivity.invoke(UserCreateArticleListActivity.this, article);
                        }

                    }
                }
            }
        });
    }

    /**
     * Wraps the article in an ArticleModel before handing it to the article viewer.
     */
    private void openArticle(Article article) {
        ArticleActivity.invoke(UserCreateArticleListActivity.this, ArticleModel.editArticle(article), null);
    }

    /**
     * Binds the adapter to the shared list and starts the first load, or shows the
     * connection-failed panel at once when offline.
     */
    private void initDatas() {
        if (mPermission == 0) {
            return;
        }

        mAdapter = new CreateArticleListAdapter(UserCreateArticleListActivity.this, mArticles);
        mArticleLv.setAdapter(mAdapter);
        // The first load passes true so the progress view is shown and empty or failed results
        // replace the screen content.
        if (NetworkUtil.isNetConnected(UserCreateArticleListActivity.this)) {
            getDatas(true);
        } else {
            mConnectionFailedLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.GONE);
            mArticleLv.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the article list off the main thread. isFirst true shows progress and lets empty or
     * failed results switch the screen to the empty or connection-failed view; false is a
     * background refresh that keeps the current content unless new articles arrive.
     */
    private void getDatas(final boolean isFirst) {
        boolean netConnected = NetworkUtil.isNetConnected(UserCreateArticleListActivity.this);
        // Observable.just emits one value; the map step performs the network request, subscribeOn
        // runs it on the io scheduler and observeOn delivers the Result on the main thread.
        Observable.just(new Boolean(netConnected)).map(new Function<Boolean, Result<List<Article>>>() {
            @Override
            public Result apply(@NonNull Boolean aBoolean) throws Exception {
                return new HttpHelper().getCreateArticleList(false, "0");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<Article>>>() {
                    // Runs on subscription, before the request finishes, so the progress view
                    // shows during a first load and stays hidden for refreshes.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        if (isFirst) {
                            UserCreateArticleListActivity.this.mProgressLayout.setVisibility(View.VISIBLE);
                        } else {
                            UserCreateArticleListActivity.this.mProgressLayout.setVisibility(View.GONE);
                        }
                    }

                    // A code of 0 means success; any other code or a null Result counts as a
                    // failure.
                    @Override
                    public void onNext(@NonNull Result<List<Article>> listResult) {
                        // A non-empty list replaces the current content and hides the empty and
                        // failed views.
                        if (listResult != null && listResult.getCode() == 0) {
                            if (listResult.getData() != null && listResult.getData().size() > 0) {
                                UserCreateArticleListActivity.this.mEmptyLayout.setVisibility(View.GONE);
                                UserCreateArticleListActivity.this.mArticleLv.setVisibility(View.VISIBLE);
                                UserCreateArticleListActivity.this.mConnectionFailedLayout.setVisibility(View.GONE);
                                UserCreateArticleListActivity.this.drawViews(listResult.getData());
                            } else {
                                // A successful but empty answer only switches to the empty view on
                                // a first load; a refresh keeps whatever is showing.
                                if (isFirst) {
                                    UserCreateArticleListActivity.this.mArticleLv.setVisibility(View.GONE);
                                    UserCreateArticleListActivity.this.mConnectionFailedLayout.setVisibility(View.GONE);
                                    UserCreateArticleListActivity.this.mEmptyLayout.setVisibility(View.VISIBLE);
                                    UserCreateArticleListActivity.this.mEmptyLayout.setTip("您还没有发表过文章");
                                }
                            }
                        } else {
                            // A failure code only shows the connection-failed view on a first
                            // load.
                            if (isFirst) {
                                UserCreateArticleListActivity.this.mConnectionFailedLayout.setVisibility(View.VISIBLE);
                                UserCreateArticleListActivity.this.mEmptyLayout.setVisibility(View.GONE);
                                UserCreateArticleListActivity.this.mArticleLv.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Thrown errors show the empty view with a message chosen by the current
                    // connection state instead of the connection-failed view.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        if (isFirst) {
                            UserCreateArticleListActivity.this.mEmptyLayout.setVisibility(View.VISIBLE);
                            UserCreateArticleListActivity.this.mArticleLv.setVisibility(View.GONE);
                            UserCreateArticleListActivity.this.mConnectionFailedLayout.setVisibility(View.GONE);
                            // Connectivity is checked again here because it may have changed since
                            // the request started.
                            if (NetworkUtil.isNetConnected(UserCreateArticleListActivity.this)) {
                                UserCreateArticleListActivity.this.mEmptyLayout.setTip("您还没有发表过文章");
                            } else {
                                UserCreateArticleListActivity.this.mEmptyLayout.setTip("暂无网络，请稍候重试");
                            }
                        }
                        // onError ends the stream without onComplete, so the progress view must be
                        // hidden here as well.
                        loadComplete();
                    }

                    // Reached after onNext on success, hiding the progress view.
                    @Override
                    public void onComplete() {
                        loadComplete();

                    }
                });
    }

    /**
     * Replaces the whole list content in place so the adapter keeps the same list object.
     */
    private void drawViews(List<Article> data) {
        mArticles.clear();
        mArticles.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    private void loadComplete() {
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Handles back, the two add controls and the retry text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            // Both add controls create a blank article with status 0 and open the editor; the edit
            // URL is set only when the launch extra was non-empty.
            case R.id.layout_add:
            case R.id.ib_add: {
                Article article = new Article();
                if (!StringUtil.isEmpty(mCreateUrl)) {
                    article.setEditurl(mCreateUrl);
                }
                article.setStatus(0);
                CreateArticleActivity.invoke(UserCreateArticleListActivity.this, article);
                break;
            }
            // Retry repeats a full first load when online; offline it shows the connection-failed
            // view again with a toast.
            case R.id.discover_net_error_flush_text:
                if (NetworkUtil.isNetConnected(this)) {
                    getDatas(true);
                } else {
                    mConnectionFailedLayout.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                    mProgressLayout.setVisibility(View.GONE);
                    mArticleLv.setVisibility(View.GONE);
                    Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the publish option for the article at this index; missing indexes, null articles and
     * empty ids are ignored.
     */
    private void publish(int position) {
        // Each action method checks size > position, so with 2 articles index 2 does nothing.
        if (mArticles != null && mArticles.size() > position) {
            Article article = mArticles.get(position);
            if (article != null && !StringUtil.isEmpty(article.getId())) {
                updateStatus(article, UPDATE_OPTION_PUBLISH);
            }
        }
    }

    /**
     * Hands the article to ShareUtil when it has an id.
     */
    private void share(int position) {
        if (mArticles != null && mArticles.size() > position) {
            Article article = mArticles.get(position);
            if (article != null && !StringUtil.isEmpty(article.getId())) {
                ShareUtil.intentToShare(article, UserCreateArticleListActivity.this);
            }
        }
    }

    /**
     * Sends the update option for the article at this index, with the same checks as publish.
     */
    private void update(int position) {
        if (mArticles != null && mArticles.size() > position) {
            Article article = mArticles.get(position);
            if (article != null && !StringUtil.isEmpty(article.getId())) {
                updateStatus(article, UPDATE_OPTION_UPDATE);
            }
        }
    }

    /**
     * Asks for confirmation first; the request is only sent from the dialog's right-button
     * callback.
     */
    private void delete(int position) {
        if (mArticles != null && mArticles.size() > position) {
            final Article article = mArticles.get(position);
            if (article != null && !StringUtil.isEmpty(article.getId())) {
                // The article is captured as final so the callback deletes the article chosen now,
                // even if the list changes before the tap.
                RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 1
                        , getResources().getString(R.string.record_set_delete_article_tip), null, new RecordSetDialog.OnDialogRightButtonListener() {
                            @Override
                            public void onClickRightButton(AlbumSet albumSet) {
                                doDelete(article);
                            }
                        });
            }
        }
    }

    /**
     * Opens the add-to-collection dialog with the article id and the dialog title text.
     */
    private void addTo(int position) {
        if (mArticles != null && mArticles.size() > position) {
            Article article = mArticles.get(position);
            if (article != null && !StringUtil.isEmpty(article.getId())) {
                AddAlbumSetDialog.newInstance().showView(getSupportFragmentManager(), 1, article.getId(), "添加到文集", null, null);
            }
        }
    }

    /**
     * Deletes the article on the server; the id is wrapped in an array so the io-thread map step
     * can read it.
     */
    private void doDelete(final Article article) {
        if (article == null || StringUtil.isEmpty(article.getId())) {
            return;
        }
        // Same threading as getDatas: the request runs on the io scheduler and the Result is
        // handled on the main thread.
        Observable.just(new String[]{article.getId()})
                .map(new Function<String[], Result>() {
                    @Override
                    public Result apply(@NonNull String[] s) throws Exception {
                        return new HttpHelper().deleteCreateArticle(s[0]);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    // The loading dialog is shown as soon as the request is subscribed.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.show(getSupportFragmentManager(), "");
                        }
                    }

                    // The dialog is dismissed in each terminal path, since only one of onError or
                    // onNext plus onComplete will run.
                    @Override
                    public void onNext(@NonNull Result result) {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismissAllowingStateLoss1();
                        }
                        if (result != null && result.getCode() == 0) {
                            deleteSuccess(article);
                        } else {
                            deleteFail();
                        }
                    }

                    // A thrown error is reported the same way as a non-zero result code.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismissAllowingStateLoss1();
                        }
                        deleteFail();
                    }

                    @Override
                    public void onComplete() {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismissAllowingStateLoss1();
                        }
                    }
                });
    }

    /**
     * Removes the article from the list by object match and tells other listeners through EventBus
     * that a delete succeeded.
     */
    private void deleteSuccess(Article article) {
        ToastUtils.instance().showTextToast(UserCreateArticleListActivity.this, R.string.delete_success);
        // contains guards against the article having already left the list, for example after a
        // reload replaced its contents.
        if (article != null && mArticles != null && mArticles.contains(article)) {
            mArticles.remove(article);
            mAdapter.notifyDataSetChanged();
        }
        // The event is posted even when the article was no longer in the list.
        EventBus.getDefault().post(new VivaApplicationEvent<String>(VivaEventID.DELETE_ARTICLE_SUCCESS));
    }

    private void deleteFail() {
        ToastUtils.instance().showTextToast(UserCreateArticleListActivity.this, R.string.delete_fail);
    }

    /**
     * Sends a publish or update request for one article; returns early without a network
     * connection and shows a toast instead.
     */
    private void updateStatus(final Article article, final int option) {
        if (article == null || StringUtil.isEmpty(article.getId())) {
            return;
        }
        if (!NetworkUtil.isNetConnected(UserCreateArticleListActivity.this)) {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            return;
        }
        // Parameters travel as a string array; option + "" turns the int option into "1" or "2"
        // for the request.
        Observable.just(new String[]{article.getId(), option + ""})
                .map(new Function<String[], Result>() {
                    @Override
                    public Result apply(@NonNull String[] params) throws Exception {
                        return new HttpHelper().updateCreateArticle(params[0], params[1]);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    // Shows the loading dialog while the status request runs.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.show(getSupportFragmentManager(), "");
                        }
                    }

                    // On code 0 the local article is updated; otherwise only a failure toast is
                    // shown.
                    @Override
                    public void onNext(@NonNull Result result) {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismissAllowingStateLoss1();
                        }
                        if (result != null && result.getCode() == 0) {
                            updateSuccess(option, article);
                        } else {
                            updateFail(option);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismissAllowingStateLoss1();
                        }
                        updateFail(option);
                    }

                    @Override
                    public void onComplete() {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismissAllowingStateLoss1();
                        }
                    }
                });
    }

    /**
     * Both options set the article's status to 6 locally and move it to the top of the list; for
     * example publishing C in [A, B, C] gives [C, A, B].
     */
    private void updateSuccess(int option, Article article) {
        if (option == UPDATE_OPTION_PUBLISH) {
            ToastUtils.instance().showTextToast(UserCreateArticleListActivity.this, R.string.publish_success);
            article.setStatus(6);
        } else if (option == UPDATE_OPTION_UPDATE) {
            ToastUtils.instance().showTextToast(UserCreateArticleListActivity.this, R.string.update_success);
            article.setStatus(6);
        }
        // remove followed by add(0) moves the same object rather than copying it, so the adapter
        // shows the new status at the top.
        if (article != null && mArticles != null && mArticles.contains(article)) {
            mArticles.remove(article);
            mArticles.add(0, article);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the failure toast matching the option; unknown options show nothing.
     */
    private void updateFail(int option) {
        if (option == UPDATE_OPTION_PUBLISH) {
            ToastUtils.instance().showTextToast(UserCreateArticleListActivity.this, R.string.publish_fail);
        } else if (option == UPDATE_OPTION_UPDATE) {
            ToastUtils.instance().showTextToast(UserCreateArticleListActivity.this, R.string.update_fail);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events reaching a destroyed screen and lets it be collected.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles application-wide events; a new or edited article causes a refresh of the list.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event != null) {
            switch (event.getEventId()) {
                // Add and edit share one path: a refresh with isFirst false, so the current
                // content stays until new data arrives.
                case VivaEventID.ADD_ARTICLE_SUCCESS:
                case VivaEventID.EDIT_ARTICLE_SUCCESS:
                    // Without permission the list views do not exist, so the event is ignored.
                    if (mPermission == 0) {
                        break;
                    }
                    if (NetworkUtil.isNetConnected(UserCreateArticleListActivity.this)) {
                        getDatas(false);
                    } else {
                        ToastUtils.instance().showTextToast(this, R.string.network_not_available);
                    }
                    break;
            }
        }
    }

    /**
     * Starts this screen with the create URL and the permission flag, which initViews reads back;
     * pass 0 to show the no-permission panel.
     */
    public static void invoke(Context context, String createUrl, int creatPermission) {
        Intent intent = new Intent(context, UserCreateArticleListActivity.class);
        intent.putExtra(INTENT_CREATE_URL, createUrl);
        intent.putExtra(INTENT_PERMISSION, creatPermission);
        context.startActivity(intent);
    }
}
