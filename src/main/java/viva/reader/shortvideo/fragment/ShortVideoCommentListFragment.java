/*
 * Shows a paged list of comments for one short video in a bottom panel, and lets the user copy,
 * report, post and reply to comments. onCreate reads the video id and list type from the
 * arguments, and onCreateView builds the views and asks ShortVideoCommentListPresenter for the
 * first page. The presenter answers through the public callbacks: refreshCommentListData,
 * startLoading/stopLoading, setNoLoadMore, loadMoreFail, submitSuccess and submitFail. The shared
 * flags isRefresh, isLoadingMore and isEnableLoadMore decide whether a response replaces or
 * extends listData and whether scrolling may ask for another page. Posting goes through a child
 * CommentFragment and commitComment. Closing goes through finish, which reports the comment count
 * back to the host activity.
 */
package viva.reader.shortvideo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.ReportActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.CommentFragment;
import viva.reader.home.TabHome;
import viva.reader.interface_viva.InterfaceComment;
import viva.reader.meta.CommentModel;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.NetworkUtil;
import viva.reader.shortvideo.adapter.ShortVideoCommentListAdapter;
import viva.reader.shortvideo.bean.ShortVideoCommentBean;
import viva.reader.shortvideo.bean.ShortVideoCommentListBean;
import viva.reader.shortvideo.presenter.ShortVideoCommentListPresenter;
import viva.reader.shortvideo.utils.ShortVideoCommentBeanUitl;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.ScreenUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ArticleCommentBarNew;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListViewFooter;

/**
 * 小视频评论列表页
 */
public class ShortVideoCommentListFragment extends NewBaseFragment<ShortVideoCommentListPresenter>
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener, View.OnTouchListener {
    /**
     * Host activity stored in onAttach; it is used as the Context for views and toasts, and finish
     * and syncCommentNum also cast it to FragmentActivity and InterfaceComment.
     */
    private Context context;
    /**
     * Set from the server count on every list response and increased by one for each successful
     * post; shown in the header and sent to the host only when above zero.
     */
    private int commentTotalNum = 0;//评论总数
    /**
     * Comment rows passed to the adapter, which is notified after each change; refreshes clear it,
     * pages are appended, and new posts are inserted at index 0. Its size is the offset for the
     * next page.
     */
    private List<ShortVideoCommentBean> listData;
    private ListView listView;
    private ShortVideoCommentListAdapter shortVideoCommentListAdapter;
    private TextView commentTotalNumTv;
    /**
     * One past the index of the last visible row, set in onScroll; onScrollStateChanged compares
     * it with totcl to detect that the bottom is reached.
     */
    private int lastVisibleItem = 0;
    /**
     * True while a page request is in flight, so repeated idle scroll events cannot send a second
     * request; cleared by a page response, by loadMoreFail or by the offline path in
     * loadMoreMessage.
     */
    private boolean isLoadingMore = false;
    /**
     * Stays false until a first page comes back full, and goes false again once a page reports no
     * more data.
     */
    private boolean isEnableLoadMore = false;
    private XListViewFooter mFooterView;
    private boolean fullRefresh;

    /**
     * True means the next response replaces the list and the spinner is shown; false means the
     * response is appended and only the footer shows progress.
     */
    private boolean isRefresh = true;
    /**
     * True only while the list sits exactly at its top, which lets a downward drag move the whole
     * panel instead of scrolling the list.
     */
    private boolean isScroll = true;

    // 空数据View和数据请求失败View
    private LinearLayout noDataView;
    private TextView noDateText;
    private View mConnectionFailedView;
    private TextView netReflushText;
    private ImageView netConnectionFailedImg;
    private CircularProgress mProgressView;
    /**
     * Number of comments asked for per request; a first page shorter than this means there is
     * nothing more to load.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Minimum adapter count before reaching the bottom may trigger another page.
     */
    private static final int REFESH_ITEM_NUM = 10;
    private int type;//小视频列表type
    private long shortVideoId;
    /**
     * Action dialog opened by copyUserComment; each action dismisses it and sets it back to null.
     */
    private Dialog mPromptDialog;
    private RelativeLayout container;
    private RelativeLayout bottomContainer;
    private ImageView closeBtn;


    private RelativeLayout comment_bottom_layout;
    private TextView bottom_text;
    /**
     * Total row count from onScroll, footer included, compared with lastVisibleItem.
     */
    private int totcl;
    /**
     * Child input fragment, created on the first request for input and reused afterwards;
     * commitComment does nothing while it is null.
     */
    private CommentFragment fragment = null;
    /**
     * Comment being replied to; null means the next post is a top-level comment. commentDataClear
     * resets it.
     */
    private CommentModel model = null;

    /**
     * Stores the video id and type in the arguments so that onCreate can read them back.
     */
    public static ShortVideoCommentListFragment invokeFragment(long shortid, int type) {
        ShortVideoCommentListFragment fragment = new ShortVideoCommentListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("shortVideoId", shortid);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected ShortVideoCommentListPresenter getmFragmentPresenter() {
        return new ShortVideoCommentListPresenter(this);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView so the adapter built in initView receives a non-null list.
        listData = new ArrayList<ShortVideoCommentBean>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to -1 when no id was passed; initData tests against this value.
            shortVideoId = bundle.getLong("shortVideoId", -1);
            type = bundle.getInt("type", 27);
        }
        // Registration lasts until onDestroy, so it covers the fragment's whole life and not only
        // the life of its view.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_short_video_comment_list, container, false);
        // initView must run before initData, because refreshCommentTotalNum writes to the header
        // TextView that initView looks up.
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        refreshCommentTotalNum();
        // The first page is requested when the network is reported connected or an id was
        // supplied; only when both tests fail is the failure view shown, and its retry button
        // sends the same request.
        if (NetworkUtil.isNetConnected(context) || shortVideoId != -1) {
            isRefresh = true;
            mFragmentPresenter.getShortVideoList(isRefresh, shortVideoId, 0, PAGE_SIZE, type);
        } else {
            showConnectionFailedView();
        }
    }

    private void initView(View view) {
        view.findViewById(R.id.close_button).setOnClickListener(this);
        // A touch on the area above the panel closes the screen on the down event; returning true
        // consumes every event there.
        view.findViewById(R.id.top_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    finish();
                return true;
            }
        });

        container = (RelativeLayout) view.findViewById(R.id.content_panel);
        bottomContainer = (RelativeLayout) view.findViewById(R.id.bottom_container);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The panel height follows the screen width at a ratio of 870 to 720. For a 1080 px wide
        // screen, 1080 * 870 / 720 = 1305 px; the multiplication comes first, so integer division
        // truncates only once.
        layoutParams.height = ScreenUtil.getScreenWidth(context) * 870 / 720;
        bottomContainer.setLayoutParams(layoutParams);

        // The bottom container and the list both send touches to this class's onTouch drag
        // handler.
        bottomContainer.setOnTouchListener(this);

        closeBtn = (ImageView) view.findViewById(R.id.close_button);
        closeBtn.setOnClickListener(this);
        commentTotalNumTv = (TextView) view.findViewById(R.id.tv_comment_total_num);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        shortVideoCommentListAdapter = new ShortVideoCommentListAdapter(context, listData, type);
        listView.setAdapter(shortVideoCommentListAdapter);
        listView.setOnTouchListener(this);

        mProgressView = (CircularProgress) view.findViewById(R.id.personal_progressbar);
        noDataView = (LinearLayout) view.findViewById(R.id.no_data_view);
        noDateText = (TextView) view.findViewById(R.id.no_data_text);
        noDateText.setText(getResources().getString(R.string.short_video_comment_list_no_data_str));
        mConnectionFailedView = view.findViewById(R.id.discover_net_error_layout);
        mConnectionFailedView.setVisibility(View.GONE);
        TextView netConnectionFailedText = (TextView) view.findViewById(R.id.discover_net_error_network_text);
        netConnectionFailedText.setText(getResources().getString(R.string.maybe_something_wrong_with_net));
        netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        netReflushText.setOnClickListener(this);

        // The footer is added before any data arrives and stays hidden until a response gives it a
        // state.
        initFootView();
        initCommmentView(view);


    }



    private void refreshCommentTotalNum() {
        // The count is passed as a string argument into the formatted header resource.
        String commentTotalNumText = getResources().getString(R.string.short_video_comment_top_str, "" + commentTotalNum);
        commentTotalNumTv.setText(commentTotalNumText);
    }

    /**
     * Both the bottom bar and its text send clicks to onClick, but only the bottom_text id opens
     * the input; a click on the layout itself goes to the default branch.
     */
    private void initCommmentView(View view) {
        comment_bottom_layout = (RelativeLayout) view.findViewById(R.id.comment_bottom_layout);

        bottom_text = (TextView) view.findViewById(R.id.bottom_text);
        bottom_text.setOnClickListener(this);
        comment_bottom_layout.setOnClickListener(this);
        comment_bottom_layout.setEnabled(false);
        bottom_text.setEnabled(false);
        comment_bottom_layout.setEnabled(true);
        bottom_text.setEnabled(true);
    }

    /**
     * Each call creates a new footer, adds it to the list and makes mFooterView point to it;
     * refreshCommentListData calls this again when a first page comes back full.
     */
    private void initFootView() {
        mFooterView = new XListViewFooter(context);
        listView.addFooterView(mFooterView);
        mFooterView.hide();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A page is loaded when scrolling stops with the last row visible. Example: 10 comments
        // plus the footer give totcl 11, and first visible 4 with 7 rows visible gives
        // lastVisibleItem 11. The adapter must also hold at least 10 rows, no request may be in
        // flight, and paging must be enabled.
        if (scrollState == SCROLL_STATE_IDLE
                && lastVisibleItem == totcl
                && shortVideoCommentListAdapter != null
                && shortVideoCommentListAdapter.getCount() >= REFESH_ITEM_NUM
                && !isLoadingMore && isEnableLoadMore) {
            if (listView.getFooterViewsCount() > 0) {
                mFooterView.setLoadingMore();
            }
            // The flag is set before the request so that later idle events are ignored until the
            // response arrives.
            isLoadingMore = true;
            loadMoreMessage();
        }
    }

    /**
     * Shows the tab bar, clears the comment draft, reports the count to the host and pops the
     * activity's back stack; the host must be a FragmentActivity.
     */
    private void finish() {
        TabHome.show();
        ArticleCommentBarNew.clearText(context);
        syncCommentNum();
        AppUtil.back(((FragmentActivity) context).getSupportFragmentManager());
    }


    /*
     *滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
      */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem + visibleItemCount equals totalItemCount exactly when the last row is
        // on screen.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        totcl = totalItemCount;

        // The list counts as at the top only when row 0 is first and its top edge is at 0; if no
        // child exists yet, isScroll keeps its previous value.
        View c = view.getChildAt(0);
        if (c != null) {
            if (c.getTop() == 0 && firstVisibleItem == 0) {
                isScroll = true;
            } else {
                isScroll = false;
            }
        }
    }

    /**
     * Paging is enabled again and the footer reset, so the next scroll to the bottom retries the
     * same offset.
     */
    public void loadMoreFail() {
        isEnableLoadMore = true;
        isLoadingMore = false;
        mFooterView.setLoadMoreInit();
        ToastUtils.instance().showTextToast(R.string.magnotexsit);
    }

    /**
     * The offset is the number of rows already loaded; with 20 loaded, the request asks for rows
     * 20 onward, 10 at a time. When offline, flags and footer are reset after 100 ms so a later
     * scroll can retry.
     */
    public void loadMoreMessage() {
        if (NetworkUtil.isNetConnected(context)) {
            isRefresh = false;
            int offSet = 0;
            if (listData != null && listData.size() > 0) {
                offSet = listData.size();
            }
            // isRefresh false makes refreshCommentListData append this page instead of replacing
            // the list.
            mFragmentPresenter.getShortVideoList(isRefresh, shortVideoId, offSet, PAGE_SIZE, type);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    isRefresh = false;
                    isEnableLoadMore = true;
                    isLoadingMore = false;
                    mFooterView.setLoadMoreInit();
                }
            }, 100);
        }
    }

    public void showEmptyView() {
        noDataView.setVisibility(View.VISIBLE);
        mConnectionFailedView.setVisibility(View.GONE);
    }

    public void showConnectionFailedView() {
        noDataView.setVisibility(View.GONE);
        mConnectionFailedView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both overlays before a reload or after a local insert, so the list shows through.
     */
    private void loadingData() {
        noDataView.setVisibility(View.GONE);
        mConnectionFailedView.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
                finish();
                break;
            case R.id.bottom_text:
                // A user who is not logged in is sent to login, but only when the host is a
                // BaseFragmentActivity; in both cases the input does not open.
                if (!LoginUtil.isLogin(context)) {
                    if (context instanceof BaseFragmentActivity) {
                        UserLoginActivityNew.invoke((Activity) context);
                    }
                    return;
                }
                // Passes the current model, which is null unless a reply was started, so the
                // bottom bar normally begins a top-level comment.
                initCommentFragment(model);
                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // Retry repeats the first-page request after hiding both overlays.
                if (NetworkUtil.isNetConnected(context)) {
                    loadingData();
                    isRefresh = true;
                    mFragmentPresenter.getShortVideoList(isRefresh, shortVideoId, 0, PAGE_SIZE, type);
                } else {
                    ToastUtils.instance().showTextToast(getResources().getString(R.string.me_no_network));
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result for request code 100 carries a Serializable list under selected_contacts; it
        // is passed to the input fragment, or null when absent. super runs afterwards in every
        // case.
        if (requestCode == 100) {
            List list = null;
            Serializable object = null;
            if (data != null) {
                object = data.getSerializableExtra("selected_contacts");
            }
            if (object != null) {
                list = (List) object;
            }
            if (fragment != null) {
                fragment.setCommentText(list);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //复制用户文本内容
    public void copyUserComment(final int position, final boolean isHot) {
        // position indexes listData. A hot comment with empty content gets no dialog at all.
        final ShortVideoCommentBean comment = listData.get(position);
        if (isHot && StringUtil.isEmpty(comment.getContent()))
            return;

        mPromptDialog = new Dialog(context, R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        WindowManager.LayoutParams layoutParams = mPromptDialog.getWindow().getAttributes();
        // The dialog is as wide as the configured width minus 10.
        layoutParams.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(layoutParams);

        TextView replyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
        TextView copyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
        TextView reportTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
        // Hot comments offer only copy; copy itself is hidden when the content is empty.
        if (isHot) {
            replyTextView.setVisibility(View.GONE);
            reportTextView.setVisibility(View.GONE);
        }

        if (StringUtil.isEmpty(comment.getContent()))
            copyTextView.setVisibility(View.GONE);

        copyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                // Honeycomb and later use the content ClipboardManager with a ClipData; older
                // versions use the text ClipboardManager. The text is read from listData again at
                // click time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", listData.get(position).getContent()); // 创建普通字符型ClipData
                    cmb.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                    cmb.setText(listData.get(position).getContent());
                }

                ToastUtils.instance().showTextToast(context, R.string.copy_line);
            }
        });
        replyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                if (mPromptDialog != null)
                    mPromptDialog.dismiss();
                // The reply model has lvl 2, id and fsid both set to the comment id, and the row
                // position; setEditTextFocuse stores it through initCommentFragment, so
                // commitComment marks the post as a reply.
                CommentModel selectCommentModel = new CommentModel();
                selectCommentModel.uid = (int) comment.getUid();
                selectCommentModel.lvl = 2;
                selectCommentModel.id = comment.getId() + "";
                selectCommentModel.fsid = comment.getId() + "";
                if (comment != null)
                    selectCommentModel.name = comment.getNickname();
                else
                    selectCommentModel.name = "";
                selectCommentModel.position = position;
                setEditTextFocuse(selectCommentModel.name, selectCommentModel);
            }
        });
        reportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                // The report carries the comment id, an empty second-level id and the video id as
                // a string.
                Bundle bundle = new Bundle();
                bundle.putString("report_comment_id", listData.get(position).getId() + "");
                bundle.putString("report_second_comment_id", "");
                ReportActivity.invoke(context, bundle, shortVideoId + "", true);
            }
        });

        mPromptDialog.show();
    }

    /**
     * The first call creates the input fragment with the video id, the model and 2 and shows it in
     * the comment container; later calls re-add the existing one through showFragment. Both paths
     * then toggle the bottom bar.
     */
    public void initCommentFragment(CommentModel model) {
        this.model = model;
        if (fragment == null) {
            fragment = CommentFragment.newInstance(String.valueOf(shortVideoId), model, 2);
            fragment.showFragment(R.id.fragmen_comment_container, getChildFragmentManager());
        } else {
            showFragment(model);
        }
        showOrHideBottomComment();
    }


    /**
     * Replaces the fragment's arguments with articleId, model and type 2 before adding it to the
     * container again.
     */
    public void showFragment(CommentModel model) {
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("articleId", String.valueOf(shortVideoId));
            bundle.putSerializable("model", model);
            bundle.putSerializable("type", 2);
            fragment.setArguments(bundle);
            AppUtil.addFrament(R.id.fragmen_comment_container, getChildFragmentManager(), fragment, true);
        }
    }


    /**
     * Hides the keyboard, removes the input view and pops the child back stack.
     */
    public void hideFragment() {
        if (fragment != null) {
            fragment.HideInputManager();
            fragment.removeView();
            AppUtil.back(getChildFragmentManager());
        }
    }


    /**
     * This is a toggle based on isShown, which is also false when an ancestor is hidden; INVISIBLE
     * keeps the bar's layout space.
     */
    public void showOrHideBottomComment() {
        if (comment_bottom_layout != null) {
            if (comment_bottom_layout.isShown()) comment_bottom_layout.setVisibility(View.INVISIBLE);
            else comment_bottom_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The upload request is filled with the type and video id, plus reply fields when a model is
     * set; the outcome returns through submitSuccess or submitFail.
     */
    public void commitComment(ShortVideoCommentBeanUitl commentUtil) {
        if (fragment != null) {
            commentUtil.type = type;
            if (model != null) {
                commentUtil.isRePlay = true;
                commentUtil.replierCommentID = AndroidUtil.parseLong(model.getId());
            }
            commentUtil.shortVideoId = shortVideoId;
            mFragmentPresenter.commitComment(commentUtil);
        }
    }

    /**
     * For a reply, the row whose id matches replyCommentId becomes the quote, and the last match
     * wins. The new row goes to the top, the count rises by one, and the list scrolls back to row
     * 0.
     */
    private void notifyCommentData(ShortVideoCommentBean shortVideoCommentBeanReturn, boolean isReplay, long replyCommentId) {
        if (listData == null)
            listData = new ArrayList<ShortVideoCommentBean>();
        if (isReplay) {
            for (int i = 0; i < listData.size(); i++) {
                ShortVideoCommentBean shortVideoCommentBean = listData.get(i);
                if (shortVideoCommentBean.getId() == replyCommentId) {
                    shortVideoCommentBeanReturn.setQuote(shortVideoCommentBean);
                }
            }
        }
        listData.add(0, shortVideoCommentBeanReturn);

        // When this is the only row, the footer is shown in its no-more state, because the list
        // was empty before.
        if (listData.size() == 1 && mFooterView != null) {
            mFooterView.show();
            mFooterView.setNoLoadMore();
        }

        commentTotalNum++;
        refreshCommentTotalNum();
        loadingData();
        shortVideoCommentListAdapter.notifyDataSetChanged();
        listView.setSelection(0);
    }


    /**
     * Does nothing without a context or with a count of zero; otherwise the host must implement
     * InterfaceComment, or the cast throws ClassCastException.
     */
    private void syncCommentNum() {
        if (context == null) return;
        if (commentTotalNum > 0)
            ((InterfaceComment) context).refreshCurrentItem(shortVideoId, commentTotalNum);
    }

    /**
     * Runs after every submit. It closes the input, toggles the bottom bar back, clears the draft
     * and the @ list, and resets the model and comment level to 1 so the next post is top-level.
     */
    private void commentDataClear() {
        hideFragment();
        showOrHideBottomComment();
        ArticleCommentBarNew.clearText(context);
        if (fragment != null && fragment.getAtContactsList() != null) {
            fragment.getAtContactsList().clear();
        }
        model = null;
        if (fragment != null) {
            fragment.setCommentLvl(1);
        }
    }

    /**
     * Only the model is used; the name is ignored.
     */
    public void setEditTextFocuse(String name, CommentModel model) {
        initCommentFragment(model);
    }

    /**
     * Closes the input if one exists, toggling the bar, and then leaves the screen in every case.
     */
    public void onBack() {
        if (fragment != null) {
            showOrHideBottomComment();
            fragment.HideInputManager();
            fragment.removeView();
        }

        finish();
    }

    /**
     * The row is inserted before the input is cleared, because notifyCommentData uses the reply
     * flags passed in.
     */
    public void submitSuccess(ShortVideoCommentBean shortVideoCommentBeanReturn, boolean isReplay, long replyCommentId) {
        notifyCommentData(shortVideoCommentBeanReturn, isReplay, replyCommentId);
        commentDataClear();
    }

    public void submitFail() {
        commentDataClear();
    }


    /**
     * The spinner appears only for refresh requests; paging shows progress in the footer instead.
     */
    public void startLoading() {
        if (isRefresh) {
            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.startSpinning();
        }
    }

    public void stopLoading() {
        if (isRefresh) {
            mProgressView.setVisibility(View.GONE);
            mProgressView.stopSpinning();
        }
    }

    /**
     * Also turns off load-more, so onScrollStateChanged stops asking for pages.
     */
    public void setNoLoadMore() {
        isEnableLoadMore = false;
        mFooterView.setNoLoadMore();
    }

    public void setRefreshState(boolean refresh) {
        isRefresh = refresh;
    }

    /**
     * The header count updates even when the page list is null; a null list returns before any
     * paging flag or footer changes. On a refresh: 10 or more rows enable paging and add a fresh
     * footer, 1 to 9 rows show no-more, and 0 rows show the empty view. When appending, any
     * non-empty page keeps paging on, so a page of 4 leads to one more request that returns 0 and
     * switches to no-more.
     */
    public void refreshCommentListData(ShortVideoCommentListBean shortVideoCommentListBean) {
        if (listData == null) {
            listData = new ArrayList<ShortVideoCommentBean>();
        }
        commentTotalNum = shortVideoCommentListBean.getCount();
        refreshCommentTotalNum();
        List<ShortVideoCommentBean> tempList = shortVideoCommentListBean.getShortVideoCommentBeanList();
        if (tempList == null)
            return;
        int size = tempList.size();
        if (isRefresh) {
            // Cleared here so later spinner calls and responses are treated as paging.
            isRefresh = false;
            listData.clear();
            if (size >= PAGE_SIZE) {
                isEnableLoadMore = true;
                initFootView();
                mFooterView.setLoadMoreInit();
            } else if (size > 0 && size < PAGE_SIZE) {
                isEnableLoadMore = false;
                mFooterView.setNoLoadMore();
            } else {
                isEnableLoadMore = false;
                mFooterView.hide();
                showEmptyView();
                if (shortVideoCommentListAdapter != null)
                    shortVideoCommentListAdapter.notifyDataSetChanged();
            }
        } else {
            if (size > 0) {
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            } else {
                isEnableLoadMore = false;
                mFooterView.setNoLoadMore();
            }
            isLoadingMore = false;
        }
        if (size > 0) {
            listData.addAll(tempList);
            if (shortVideoCommentListAdapter != null)
                shortVideoCommentListAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The panel slides in from the bottom on entry and out on exit.
        if (enter) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in);
        } else {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out);
        }
    }

    /**
     * Raw Y of the last handled touch; 0 means not yet set.
     */
    private float lastY = 0.0f;

    /**
     * Action 0 is down, 2 is move and 1 is up. lastY is not updated while a downward drag at the
     * top is consumed, so dy is the distance from the down point. Example: down at 500 and move to
     * 620 give dy 120, and scrollTo(0, -120) shifts the content down 120 px. An up at 620 is 120 >
     * 10 below lastY, so the panel closes; otherwise it snaps back to 0.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case 0:
                lastY = motionEvent.getRawY();
                break;
            case 2:
                if (lastY == 0.0f) {
                    lastY = motionEvent.getRawY();
                }
                float dy = (motionEvent.getRawY() - lastY);
                if (dy > 0.0f && isScroll) {
                    container.scrollTo(0, (int) -dy);
                    return true;
                }
                lastY = motionEvent.getRawY();
                break;
            case 1:
                if ((motionEvent.getRawY() - lastY > 10) && isScroll) {
                    finish();
                    return true;
                } else {
                    container.scrollTo(0, 0);
                }

                break;
        }
        // The bottom container consumes every event so touches do not pass through it; the list
        // returns false so it can still scroll itself.
        if (view.getId() == R.id.bottom_container)
            return true;
        if (view.getId() == R.id.list_view) {
            return false;
        }
        return false;
    }


    /**
     * A LOADED event reloads the first page when online, replacing the list; otherwise it shows a
     * toast.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getEventId()) {
            case VivaEventID.LOADED:
                if (NetworkUtil.isNetConnected(context)) {
                    loadingData();
                    isRefresh = true;
                    mFragmentPresenter.getShortVideoList(isRefresh, shortVideoId, 0, PAGE_SIZE, type);
                } else {
                    ToastUtils.instance().showTextToast(getResources().getString(R.string.me_no_network));
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        // Shows the tab bar again whenever the view is torn down, even when finish was not called.
        TabHome.show();
        super.onDestroyView();
    }

}
