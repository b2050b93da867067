/*
 * Shows the community square feed in an expandable list and lets the user reply to a post or to a
 * comment from a bottom input bar. When the fragment is attached it stores the context and saved
 * screen heights; onCreateView then builds the views, registers a "community_notify" receiver and
 * either calls initLocalFile when offline or starts MyHttpTask. MyHttpTask swaps in the returned
 * list with a fresh adapter, and reaching the end of the list while idle starts loadMore. The two
 * showInput overloads record the reply target, and a repeat tap on the same target closes the bar
 * through HideInputManager. Drafts persist in SharedPreferences, and refreshes are throttled to
 * one per minute through lastRefreshTime.
 */
package viva.reader.fragment.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import viva.reader.R;
import viva.reader.activity.ContactListActivity;
import viva.reader.activity.TabHome;
import viva.reader.adapter.CommunitySquareAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.ContactsInfo;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.CommunityActivity;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityMessageList;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.ScrollTabHolder;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XExpandableListView;

public class CommunitySquareFragement extends BaseFragment implements Handler.Callback, View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener,
        ScrollTabHolder, XExpandableListView.IXListViewListener {
    /**
     * Passed in by whichever showInput overload opened the input bar, alongside the string ids
     * below.
     */
    int commentId;
    private Handler handler;
    private ScrollTabHolder tabHolder;
    private int position;
    private RelativeLayout commitNumLayout;
    TextView commitButton;
    EditText commentEdit;
    RelativeLayout inputLayout;
    private View loadingFooter;
    TextView footerText;
    CircularProgress footerProgress;
    /**
     * Index just past the last visible row, as computed in onScroll; compared with totalCount to
     * detect that the list end is on screen.
     */
    private int lastVisible;
    private int totalCount;
    private ImageView errorImage;
    private RelativeLayout failedLayout;
    private TextView retryText;
    private View progressBar;
    Context context;
    private LinearLayout defaultView;
    CommunitySquareAdapter adapter;
    /**
     * Dialog for the reply input; no code in this class assigns it.
     */
    Dialog commentDialog;
    private List<ContactsInfo> selectedContacts;
    private List<ContactsInfo> commentContacts;
    private int cursorPos;
    KeyboardListenRelativeLayout keyboardLayout;
    String communityCommentId;
    String replyCommentId;
    int grade;
    int groupPosition;
    String nickName;
    public XExpandableListView listView;
    CommunityBroadCast broadcastReceiver;
    View rootView;
    private long oldTimeStamp = 0;
    private long newTimeStamp = 0;
    String commentText = "";
    String replyName = "";
    int replyUid = 0;
    String hintName = "";
    CommunityActivity activity = null;
    private long lastRefreshTime = 0;
    private boolean scrollingDown = false;
    /**
     * SharedPreferences file for drafts of replies to a post (commentType 1); replyPrefsName holds
     * drafts of replies to a comment (commentType 2).
     */
    String squarePrefsName = "COMMUNITYSQUARE";
    String replyPrefsName = "COMMUNITYSQUARETWO";
    /**
     * Backing list shared with the adapter; MyHttpTask replaces the reference on each successful
     * fetch, so code holding the old list sees a cleared one.
     */
    public List<CommunitySquareAllModel> allsa = new ArrayList<CommunitySquareAllModel>();
    /**
     * Set by onRefresh so that the scroll-idle event ending a pull gesture does not also start a
     * load-more; onScrollStateChanged clears it after checking.
     */
    private boolean refreshing = false;
    /**
     * Set when a fetch returns fewer than 8 items, which blocks further load-more attempts.
     */
    private boolean noMoreData = false;
    /**
     * Cleared by loadMore so only one load-more request runs at a time; MyHttpTask sets it back to
     * true on a successful response.
     */
    private boolean canLoadMore = true;
    Boolean inputShowing = false;
    String cacheFileName = "community_square_cache";
    String commentAuthor = "";
    String lastReplyId = "";
    String lastCommentId = "";
    /**
     * 1 when replying to a post, 2 when replying to a comment, 0 before either showInput has run;
     * it selects which draft store is read and written.
     */
    int commentType = 0;
    int listCount = 0;
    String replyExtra = "";
    /**
     * True while the soft keyboard is up for the input bar; decides whether showInput needs to
     * toggle the keyboard and whether a new target with unsent text triggers the reply dialog.
     */
    boolean inputActive = false;
    Boolean resetHint = true;
    int keyboardHeight = 0;
    int topHeight = 0;
    /**
     * Group position and grade concatenated as text, e.g. position 2 and grade 0 give "20"; a
     * repeat tap with the same reply id and the same key closes the input.
     */
    String positionKey = "";
    int pendingSeq = 0;
    private Map<Integer, List<ContactsInfo>> mentionCache = new HashMap<Integer, List<ContactsInfo>>(3);
    boolean skipTextChange = false;
    int pendingType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver registered below is paired with the unregister in onDestroyView; the two
        // must stay balanced across view recreation.
        rootView = inflater.inflate(R.layout.community_square, container, false);
        handler = new Handler(this);

        IntentFilter receiverFilter = new IntentFilter("community_notify");
        broadcastReceiver = new CommunityBroadCast();
        getActivity().registerReceiver(broadcastReceiver, receiverFilter);

        listView = (XExpandableListView) rootView.findViewById(R.id.community_square_ListView);

        if (getArguments() != null) {
        }

        listView.setIsCommunity(true);
        // Uses the context stored in onAttach, so the fragment must be attached before the view is
        // created.
        loadingFooter = (View) LayoutInflater.from(context).inflate(R.layout.comment_loading, null, false);
        footerText = (TextView) loadingFooter.findViewById(R.id.comment_footer_text);
        footerProgress = (CircularProgress) loadingFooter.findViewById(R.id.comment_footer_progress);

        listView.setGroupIndicator(null);
        adapter = new CommunitySquareAdapter(context, this, allsa);
        listView.setAdapter(adapter);

        listView.setOnGroupClickListener(new SquareGroupClickListener(this));

        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
        listView.setXListViewListener(this);
        // Pull-up loading in the list is disabled; more pages are requested from
        // onScrollStateChanged instead.
        listView.setPullLoadEnable(false);
        listView.setEnableLoadMore(false);
        listView.setShowFooter(false);
        listView.noToast(true);
        defaultView = (LinearLayout) rootView.findViewById(R.id.activity_community_default_view);
        failedLayout = (RelativeLayout) rootView.findViewById(R.id.activity_community_failed);
        errorImage = (ImageView) rootView.findViewById(R.id.discover_net_error_image);
        retryText = (TextView) rootView.findViewById(R.id.discover_net_error_flush_text);
        errorImage.setOnClickListener(this);
        retryText.setOnClickListener(this);
        progressBar = rootView.findViewById(R.id.sign_progressbar);
        activity = (CommunityActivity) getActivity();
        inputLayout = (RelativeLayout) rootView.findViewById(R.id.vcomm_content_input);

        commitNumLayout = (RelativeLayout) rootView.findViewById(R.id.comment_menu_commit_num_l);
        commitNumLayout.setVisibility(View.GONE);
        commitButton = (TextView) rootView.findViewById(R.id.comment_menu_commit);
        commitButton.setVisibility(View.VISIBLE);
        commentEdit = (EditText) rootView.findViewById(R.id.comment_menu_edit);
        commentEdit.setBackgroundResource(R.drawable.channel_default);
        keyboardLayout = (KeyboardListenRelativeLayout) rootView.findViewById(R.id.comment_menu_layout);
        commentEdit.setLongClickable(true);
        initInputBar();
        inputLayout.setVisibility(View.GONE);

        // Offline start skips the network entirely; online start fetches type 1 non-silently, so
        // the list shows its loading state.
        if (!NetworkUtil.isNetConnected(context)) {
            initLocalFile();
        } else {
            AppUtil.startTask(new MyHttpTask(1, false));
        }

        return rootView;
    }

    /**
     * Ignores pos and always selects the first group.
     */
    @Override
    public void setListViewPos(int pos) {
        listView.setSelectedGroup(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(context);
        topHeight = SharedPreferencesUtil.getTopHeight(context);
    }

    @Override
    public void onResume() {
        // Closes any open input bar whenever the fragment returns to the foreground, which also
        // resets the last-target ids.
        HideInputManager();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Styles the commit button and restores any saved draft into the edit box, then wires the
     * focus, keyboard, text and key listeners that all act on this fragment's state.
     */
    private void initInputBar() {
        commitButton.setBackgroundResource(R.drawable.channel_default);
        commitButton.setTextColor(Color.parseColor("#C8C8C8"));

        String str = null;
        // The draft store follows commentType: 2 reads the reply-to-comment file keyed by
        // replyCommentId, anything else reads the square file keyed by communityCommentId.
        if (commentType == 2) {
            str = getActivity().getSharedPreferences(replyPrefsName, Context.MODE_PRIVATE).getString(replyCommentId, null);
        } else {
            str = getActivity().getSharedPreferences(squarePrefsName, Context.MODE_PRIVATE).getString(communityCommentId, null);
        }
        if (!TextUtils.isEmpty(str)) {
            commentEdit.setText(str);
            commentEdit.setSelection(str.length());
        } else {
            commentEdit.setSelection(0);
        }
        commitButton.setOnClickListener(this);
        commentEdit.setOnFocusChangeListener(new CommentFocusChangeListener(this));

        keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardStateListener(this));

        commentEdit.addTextChangedListener(new CommentTextWatcher(this));
        commentEdit.setOnKeyListener(new CommentKeyListener(this));
    }

    /**
     * Writes the edit box text as the draft for the current target and keeps a copy in
     * commentText.
     */
    final void saveDraft() {
        SharedPreferences sp;
        if (commentType == 2) {
            sp = getActivity().getSharedPreferences(replyPrefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Clearing the editor first means each store holds a single draft; saving for one
            // comment drops the draft of any other comment in the same file.
            editor.clear();
            commentText = commentEdit.getText().toString();
            editor.putString(replyCommentId, commentText);
            editor.commit();
        } else {
            sp = getActivity().getSharedPreferences(squarePrefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            commentText = commentEdit.getText().toString();
            editor.putString(communityCommentId, commentText);
            editor.commit();
        }
    }

    /**
     * Measures the visible window frame and saves its top and height once; later calls leave the
     * stored values untouched because only non-positive values are replaced.
     */
    final void measureKeyboard() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        if (topHeight <= 0) {
            topHeight = r.top;
            SharedPreferencesUtil.setTopHeight(context, topHeight);
        }
        if (keyboardHeight <= 0) {
            keyboardHeight = r.height();
            SharedPreferencesUtil.setKeyboardHeight(context, keyboardHeight);
        } else {
            int h = keyboardHeight;
        }
    }

    /**
     * Opens the input bar to reply to a comment (commentType 2), storing every target field first
     * so listeners and saveDraft see the new target.
     */
    public void showInput(int grade, int position, String nickName, String replyName, int replyUid, String replyCommentId, String communityCommentId, String extra, int commentId) {
        listCount = listView.getCount();
        commentType = 2;
        lastCommentId = "";
        this.commentId = commentId;
        this.grade = grade;
        this.groupPosition = position;
        this.nickName = nickName;
        this.replyName = replyName;
        this.replyUid = replyUid;
        this.replyCommentId = replyCommentId;
        this.communityCommentId = communityCommentId;
        replyExtra = extra;
        // A new reply target: if the keyboard is up with non-blank text, the user is asked through
        // showReplyDialog before switching; otherwise the bar opens on the new target.
        if (!lastReplyId.equals(this.replyCommentId)) {
            positionKey = "" + position + grade;
            if (inputActive && !TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
                showReplyDialog(position, grade + 1);
            } else {
                activity.setCanBack(false);
                // Resetting the adapter and expanding every group makes the child row selectable;
                // the child index is grade + 1 within the group at position.
                listView.setAdapter(adapter);
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
                listView.setSelectedChild(position, grade + 1, true);
                // Posted to the main looper so the runnable runs after the list has handled the
                // new selection and layout.
                new Handler(Looper.getMainLooper()).post(new ReplyInputPostRunnable(this));
                inputLayout.setVisibility(View.VISIBLE);
                TabHome.hide();
                commentEdit.requestFocus();
                SharedPreferences sp = getActivity().getSharedPreferences(replyPrefsName, Context.MODE_PRIVATE);
                String str = sp.getString(this.replyCommentId, null);
                // When contacts are attached the draft goes through restoreDraft; otherwise a
                // saved draft is shown with the cursor at its end, or the box is emptied with a
                // "回复name:" hint.
                if (commentContacts != null) {
                    restoreDraft(str);
                } else {
                    if (!TextUtils.isEmpty(str)) {
                        commentEdit.setText(str);
                        commentEdit.setSelection(str.length());
                    } else {
                        commentEdit.setHint("回复" + replyName + ":");
                        resetHint = true;
                        commentEdit.setText("");
                        commentEdit.setSelection(0);
                    }
                }
                // toggleSoftInput only when the keyboard is not already up, since a second toggle
                // would hide it.
                if (!inputActive) {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                inputShowing = true;
                lastReplyId = this.replyCommentId;
            }
        } else {
            // Same reply id but a different group/grade key opens the bar again at the new row;
            // the same id and the same key act as a second tap and close it.
            if (!positionKey.equals("" + position + grade)) {
                positionKey = "" + position + grade;
                activity.setCanBack(false);
                listView.setAdapter(adapter);
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
                listView.setSelectedChild(position, grade + 1, true);
                new Handler(Looper.getMainLooper()).post(new RepeatReplyInputPostRunnable(this));
                inputLayout.setVisibility(View.VISIBLE);
                TabHome.hide();
                commentEdit.requestFocus();
                SharedPreferences sp = getActivity().getSharedPreferences(replyPrefsName, Context.MODE_PRIVATE);
                String str = sp.getString(this.replyCommentId, null);
                if (commentContacts != null) {
                    restoreDraft(str);
                } else {
                    if (!TextUtils.isEmpty(str)) {
                        commentEdit.setText(str);
                        commentEdit.setSelection(str.length());
                    } else {
                        commentEdit.setHint("回复" + replyName + ":");
                        resetHint = true;
                        commentEdit.setText("");
                        commentEdit.setSelection(0);
                    }
                }
                if (!inputActive) {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                inputShowing = true;
                lastReplyId = this.replyCommentId;
            } else {
                HideInputManager();
            }
        }
    }

    /**
     * Opens the input bar to reply to a post (commentType 1); a tap while the keyboard is up
     * closes the bar instead of retargeting.
     */
    public void showInput(int count, int position, String communityCommentId, String nickName, String commentId, String replyName, int commentId2) {
        if (inputActive) {
            HideInputManager();
        } else {
            listCount = count;
            hintName = replyName;
            this.replyName = replyName;
            this.lastReplyId = "";
            this.communityCommentId = communityCommentId;
            this.commentId = commentId2;
            // commentAuthor takes the string parameter named commentId, while this.commentId takes
            // the int commentId2.
            this.commentAuthor = commentId;
            this.groupPosition = position;
            this.nickName = nickName;
            commentType = 1;
            // A repeat tap on the same post (lastCommentId unchanged) falls through to
            // HideInputManager, so taps toggle the bar.
            if (!lastCommentId.equals(this.communityCommentId)) {
                if (inputActive && !TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
                    showReplyDialog(position, -1);
                } else {
                    activity.setCanBack(false);
                    // With a count of zero there are no rows to scroll to, so the bar opens
                    // without resetting the adapter or selecting a child.
                    if (count <= 0) {
                        inputLayout.setVisibility(View.VISIBLE);
                        TabHome.hide();
                        commentEdit.requestFocus();
                        SharedPreferences sp = getActivity().getSharedPreferences(squarePrefsName, Context.MODE_PRIVATE);
                        String str = sp.getString(this.communityCommentId, null);
                        if (commentContacts != null) {
                            restoreDraft(str);
                        } else {
                            if (!TextUtils.isEmpty(str)) {
                                commentEdit.setText(str);
                                commentEdit.setSelection(str.length());
                            } else {
                                commentEdit.setHint("回复" + hintName + ":");
                                resetHint = true;
                                commentEdit.setText("");
                                commentEdit.setSelection(0);
                            }
                        }
                        if (!inputActive) {
                            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        inputShowing = true;
                        lastCommentId = this.communityCommentId;
                    } else {
                        listView.setAdapter(adapter);
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                        // Selects child 0 of the post's group so the list scrolls to the post
                        // being replied to.
                        listView.setSelectedChild(position, 0, true);
                        new Handler(Looper.getMainLooper()).post(new CommentInputPostRunnable(this));
                        inputLayout.setVisibility(View.VISIBLE);
                        TabHome.hide();
                        commentEdit.requestFocus();
                        SharedPreferences sp = getActivity().getSharedPreferences(squarePrefsName, Context.MODE_PRIVATE);
                        String str = sp.getString(this.communityCommentId, null);
                        if (commentContacts != null) {
                            restoreDraft(str);
                        } else {
                            if (!TextUtils.isEmpty(str)) {
                                commentEdit.setText(str);
                                commentEdit.setSelection(str.length());
                            } else {
                                commentEdit.setHint("回复" + hintName + ":");
                                resetHint = true;
                                commentEdit.setText("");
                                commentEdit.setSelection(0);
                            }
                        }
                        if (!inputActive) {
                            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        inputShowing = true;
                        lastCommentId = this.communityCommentId;
                    }
                }
            } else {
                HideInputManager();
            }
        }
    }

    /**
     * Scrolls to the top and refreshes, unless the last refresh was under 60,000 ms ago. For
     * example, a refresh at 100,000 ms followed by a call at 130,000 ms is 30,000 ms apart, so
     * only RefreshThrottledRunnable runs after 500 ms.
     */
    public void toUp(Boolean all) {
        listView.startLoading();
        if (loadingFooter != null) {
            listView.removeFooterView(loadingFooter);
        }
        listView.setSelection(0);
        long t = System.currentTimeMillis();
        if ((t - lastRefreshTime) < 60 * 1000) {
            new Handler().postDelayed(new RefreshThrottledRunnable(this), 500);
        } else {
            lastRefreshTime = t;
            // Type 0 fetch, not silent, so the list shows its loading state; when all is true the
            // other tabs' refresh times are reset as well.
            AppUtil.startTask(new MyHttpTask(0, false));
            activity.setSquareRefrenceTime(System.currentTimeMillis());
            if (all) {
                activity.setFriendsRefrenceTime(System.currentTimeMillis());
                activity.setMasterRefrenceTime(System.currentTimeMillis());
                activity.setTopicRefrenceTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Pull-to-refresh handler sharing the 60-second throttle with toUp; inside the window it only
     * stops the header and footer animations.
     */
    @Override
    public void onRefresh(XExpandableListView view) {
        refreshing = true;
        long t = System.currentTimeMillis();
        if ((t - lastRefreshTime) < 60 * 1000) {
            listView.stopRefresh();
            listView.stopLoadMore();
        } else {
            lastRefreshTime = t;
            if (loadingFooter != null) {
                listView.removeFooterView(loadingFooter);
            }
            // Silent type 1 fetch, since the pulled header already shows progress.
            AppUtil.startTask(new MyHttpTask(1, true));
            activity.setSquareRefrenceTime(System.currentTimeMillis());
            activity.setFriendsRefrenceTime(System.currentTimeMillis());
            activity.setMasterRefrenceTime(System.currentTimeMillis());
        }

    }

    /**
     * No-op; load-more is driven by onScrollStateChanged because pull loading is disabled.
     */
    @Override
    public void onLoadMore(XExpandableListView view) {
    }

    /**
     * Any touch on the list closes the input bar; returning false lets the list still scroll and
     * click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        HideInputManager();
        return false;
    }

    /**
     * Closes the input bar and keyboard, restores back navigation and the tab bar, and resets the
     * input flags.
     */
    public void HideInputManager() {
        activity.setCanBack(true);
        commentEdit.clearFocus();
        if (commentEdit != null) {
            AndroidUtil.hideSoftInput(context, commentEdit);
        }
        inputLayout.setVisibility(View.GONE);
        TabHome.show();
        inputShowing = false;
        inputActive = false;
        resetHint = true;
        // Clearing both last-target ids means the next tap on the same post or comment opens the
        // bar rather than toggling it closed.
        lastCommentId = "";
        lastReplyId = "";// 隐藏键盘后清除上次回复记录
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when scrolling stops with the last row on screen and no refresh, earlier
        // end-of-data or in-flight request. Example: first visible 5 with 6 visible gives
        // lastVisible 11, which equals a total of 11.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisible == totalCount && !noMoreData && !refreshing && canLoadMore) {
            listView.stopRefresh();
            listView.stopLoadMore();

            if (NetworkUtil.isNetConnected(context)) {
                footerText.setText(R.string.dataloading);
                footerProgress.setVisibility(View.VISIBLE);
                footerProgress.startSpinning();
                loadMore();
            } else {
                // Offline, the footer work is left to LoadMoreOfflineRunnable after 100 ms.
                handler.postDelayed(new LoadMoreOfflineRunnable(this), 100);
            }
        }
        // Reset on every state change, so the guard set by onRefresh covers only the scroll event
        // that follows it.
        refreshing = false;

    }

    /**
     * Marks a load-more as in flight before starting the task, so further idle events at the list
     * end are ignored until canLoadMore is restored.
     */
    private void loadMore() {
        canLoadMore = false;
        AppUtil.startTask(new MyLoadMoreHttpTask());
    }

    /**
     * Handles no messages; the handler is used only to post delayed runnables.
     */
    @Override
    public boolean handleMessage(Message arg0) {
        return false;
    }

    /**
     * Forwards scroll events to the tab holder with this page's position and records the counts
     * that onScrollStateChanged compares.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (tabHolder != null) {
            tabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position);
        }

        totalCount = totalItemCount;
        lastVisible = firstVisibleItem + visibleItemCount;

        // True whenever the content holds more rows than fit on screen; isNeedScroll reports this
        // value.
        if (totalItemCount > visibleItemCount) {
            scrollingDown = true;
        } else {
            scrollingDown = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * If the header is collapsed (scrollHeight 0) and the list is already past its first row, the
     * position is kept. Otherwise row 2 is placed at the header offset; in smooth mode a previous
     * first row beyond 2 is restored with its old top offset.
     */
    @Override
    public void adjustScroll(int scrollHeight, boolean isSmooth) {
        if (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1) {
            return;
        }

        int m = listView.getFirstVisiblePosition();
        View c = listView.getChildAt(0);
        int top = (c == null) ? 0 : c.getTop();

        listView.setSelectionFromTop(2, scrollHeight);
        if (isSmooth && m > 2) {
            listView.setSelectionFromTop(m, top);
        }
    }

    public void setListener(ScrollTabHolder listener) {
        this.tabHolder = listener;

    }

    /**
     * Fetches the square feed on a background thread. type is sent to the server with the newest
     * timestamp seen, and silent suppresses the list's loading state in onPreExecute.
     */
    public class MyHttpTask extends AsyncTask<Object, Void, viva.reader.network.Result<CommunityMessageList>> {
        int type = 1;
        boolean silent;

        public MyHttpTask(int type, boolean silent) {
            this.type = type;
            this.silent = silent;
        }

        @Override
        protected void onPreExecute() {

            if (listView != null && !silent) {
                listView.startLoading();
            }
        }

        @Override
        protected viva.reader.network.Result<CommunityMessageList> doInBackground(Object... ob) {
            HttpHelper h = new HttpHelper();
            return h.getCommunitySquare(0L, newTimeStamp, type);
        }

        @Override
        protected void onPostExecute(viva.reader.network.Result<CommunityMessageList> result) {

            // Success requires a non-null result and data plus code 0; any other outcome goes to
            // the error branch below.
            if (result != null && result.getData() != null && result.getCode() == 0) {
                listView.stopRefresh();
                listView.stopLoadMore();
                progressBar.setVisibility(View.GONE);
                failedLayout.setVisibility(View.GONE);
                if (result.getData().getCommunitySquareAllModels() != null) {
                    canLoadMore = true;
                    // The timestamps are kept so the next fetch sends newTimeStamp.
                    oldTimeStamp = result.getData().getOldTimeStamp();
                    newTimeStamp = result.getData().getNewTimeStamp();
                    CommunityMessageList cml = new CommunityMessageList();
                    cml = result.getData();

                    int count = 0;
                    // An empty list counts as no content: the failed layout is shown and the
                    // activity's count is set to 0.
                    if (cml.getCommunitySquareAllModels().size() <= 0) {
                        if (canLoadMore) {
                            canLoadMore = false;
                            progressBar.setVisibility(View.GONE);
                            failedLayout.setVisibility(View.VISIBLE);
                        }
                        activity.setNums(0);
                    } else {
                        refreshing = false;
                        noMoreData = false;
                        count = cml.getUpdateCount();
                        activity.setNums(count);

                        allsa.clear();
                        // Empties the old list, which the old adapter still holds, then points
                        // allsa at the response's list and builds a new adapter over it.
                        allsa = cml.getCommunitySquareAllModels();

                        adapter = new CommunitySquareAdapter(context, CommunitySquareFragement.this, allsa);
                        listView.setAdapter(adapter);
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                        // Fewer than 8 items is treated as the last page: with 5 items the footer
                        // is removed and noMoreData is set, while 8 or more adds the loading
                        // footer for later pages.
                        if (allsa.size() > 0 && allsa.size() < 8) {
                            listView.removeFooterView(loadingFooter);
                            adapter.notifyDataSetChanged();
                            noMoreData = true;
                        } else {
                            listView.addFooterView(loadingFooter);
                        }

                        // Caches the list just shown.
                        saveCache(allsa);
                    }
                }
            } else {

                listView.stopRefresh();

                // On failure an already shown list stays in place, with a toast only when the
                // network is down; with nothing shown the failed layout appears.
                if (allsa.size() > 0) {
                    progressBar.setVisibility(View.GONE);
                    if (!NetworkUtil.isNetConnected(context)) {
                        ToastUtils.instance().showTextToast(R.string.network_disable);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    failedLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * True when the list content overflows the screen, as last computed in onScroll.
     */
    public boolean isNeedScroll() {
        return scrollingDown;
    }

    /**
     * No-op; the fragment has no header placeholder to hide.
     */
    @Override
    public void hideHeaderPlaceholder() {
    }
}
