/*
 * Shows a community feed as an expandable list in which each group is a post and its children are
 * that post's comments, loading the first page with LoadHomePageTask and later pages with
 * MyLoadMoreHttpTask once scrolling stops at the end of the list. One bottom input box serves both
 * top-level comments (commentType 1) and replies (commentType 2). The showInput overloads fill the
 * reply-target fields that CommitCommentTask reads later, so every commit depends on the most
 * recent showInput call. Drafts are kept per target in two SharedPreferences files. @-mentions are
 * stored per commentType in groupContacts and merged into the text by setCommentText, restoreDraft
 * and mergeContacts. A broadcast reloads the first page, and scroll events are forwarded to a
 * ScrollTabHolder.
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
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import viva.reader.R;
import viva.reader.activity.ContactListActivity;
import viva.reader.activity.ReportActivity;
import viva.reader.adapter.CommunitySquareAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.ContactsInfo;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityMessageList;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CopyManagerUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.ScrollTabHolder;
import viva.reader.widget.ToastUtils;

/**
 * Handler.Callback is implemented only so the fragment can build its own Handler; handleMessage
 * returns false, so that Handler is used just for postDelayed.
 */
public class CommunityHomepPageFragement extends BaseFragment implements
        Handler.Callback, View.OnClickListener, View.OnTouchListener
        , AbsListView.OnScrollListener, ScrollTabHolder {
    private long lastLoadTime = 0;

    /**
     * Created the first time a first-page load fails while canLoadMore is true; later failures
     * only make the existing view visible again.
     */
    private View netErrorFooter;
    /**
     * Invisible padding footer, added only when the first page has between 1 and 7 posts and the
     * fragment was opened from TaCommunityActivity.
     */
    private View emptyListFooter;
    /**
     * Empty-state footer, added when the first page comes back with an empty post list; userType 1
     * picks a different layout.
     */
    private View emptyViewFooter;
    /**
     * Inflated once in onCreateView and added to the list only when the first page has 8 or more
     * posts; its text and spinner show the load-more state.
     */
    private View loadingFooter;
    private View signProgressBar;
    /**
     * Paging cursor. It is set from every successful first page and from every non-empty later
     * page, and sent as the first argument of getCommunityHomePage by MyLoadMoreHttpTask.
     */
    private long oldTimeStamp = 0;
    /**
     * When true, onScrollStateChanged starts no more loads; set when the first page is empty or
     * has fewer than 8 posts.
     */
    private boolean hasNoMore = false;
    /**
     * Stops overlapping load-more requests: loadMore clears it and MyLoadMoreHttpTask sets it
     * again. A failed first page also clears it, which both blocks load-more and keeps the error
     * footer from being inflated twice.
     */
    private boolean canLoadMore = true;
    /**
     * visibleEnd and totalCount are refreshed in onScroll; they are equal when the last row,
     * header and footers included, is on screen.
     */
    private int visibleEnd;
    private int totalCount;
    private ImageView netErrorImage;
    private TextView netErrorText;
    EditText commentEdit;
    TextView footerText;
    RelativeLayout inputLayout;
    CircularProgress footerProgress;
    /**
     * Set in onAttach, so it is already available when onCreateView inflates the footer and builds
     * the adapter.
     */
    Context context;
    /**
     * Last text read from the edit box, either by saveDraft or by the commit click.
     */
    String commentText = "";
    /**
     * Top-level drafts are stored in this file keyed by commentId, reply drafts in
     * homePrefsNameTwo keyed by replyKey. saveDraft clears the file before writing, so after a
     * save the file holds only that one key.
     */
    String homePrefsName = "COMMUNITYHOMEPAGE";
    String homePrefsNameTwo = "COMMUNITYHOMEPAGETWO";
    /**
     * Backing list shared with the adapter. A successful first page replaces it, load-more appends
     * to it, and a successful commit replaces the entry at groupPosition.
     */
    public List<CommunitySquareAllModel> allsa = new ArrayList<CommunitySquareAllModel>();
    /**
     * userType and userId come from the arguments and are passed to getCommunityHomePage; without
     * arguments they stay 0 and -1.
     */
    private int userType = 0;
    private int userId = -1;
    public ExpandableListView listView;
    View rootView;
    CommunitySquareAdapter adapter;
    TextView commitButton;
    Boolean inputVisible = false;
    /**
     * Set only when fromTaCommunity is true, so code that uses it either checks that flag or
     * checks for null.
     */
    TaCommunityActivity taActivity = null;
    /**
     * Target post id: the draft key for top-level comments and the first argument of
     * commitComment.
     */
    String commentId;
    String contentTitle = "";
    /**
     * Id of the post whose top-level input is open; showInput closes the input when the same id is
     * tapped again. HideInputManager and the reply overload of showInput clear it.
     */
    String lastCommentId = "";
    /**
     * Reply key whose reply input is open; used together with selectedKey to detect a second tap
     * on the same reply row.
     */
    String lastReplyKey = "";
    /**
     * Set to 1 by the top-level showInput and to 2 by the reply showInput. It picks the draft
     * file, the grade passed to CommitCommentTask and the groupContacts key for mentions.
     */
    int commentType = 0;
    int replyDepth = 0;
    String replyToken = "";
    /**
     * Sent as text in the second argument of commitComment for both comment types.
     */
    int replyIndex;
    String replyName = "";
    /**
     * Reply target uid; sent only for grade 2 and copied onto the comment inserted locally after a
     * commit.
     */
    int replyUid = 0;
    String replyKey;
    /**
     * Index in allsa of the post being commented on; CommitCommentTask replaces the entry at this
     * index, so it must still point at the same post when the request returns.
     */
    int groupPosition;
    /**
     * Built by joining position and groupingIndex as text; for example position 3 and
     * groupingIndex 12 give "312".
     */
    String selectedKey = "";
    String replyNickName = "";
    String userNickName;
    int pendingIndex;
    Dialog dialog;
    /**
     * Tracks whether commentEdit has focus, through the focus listener; HideInputManager also
     * resets it.
     */
    boolean inputActive = false;
    private RelativeLayout commitNumLayout;
    KeyboardListenRelativeLayout keyboardLayout;
    /**
     * Defaults to true when the argument is missing. It controls the header view, the setCanBack
     * calls and which padding formula the footers use.
     */
    Boolean fromTaCommunity = true;
    /**
     * When true, the keyboard-open callback puts the default hint back; it is set again on focus
     * loss and in HideInputManager.
     */
    Boolean hintReset = true;
    /**
     * keyboardHeight and topHeight are cached through SharedPreferencesUtil; a value of 0 or less
     * means nothing has been measured yet, so initKeyboardHeights measures it.
     */
    int keyboardHeight = 0;
    int topHeight = 0;
    private List<ContactsInfo> addedContacts;
    /**
     * Selection handed to setCommentText. While it is non-null, showInput sends the stored draft
     * through restoreDraft, which clears it.
     */
    private List<ContactsInfo> pendingContacts;
    /**
     * Cursor offset just after the typed '@'. mergeContacts moves it back when it deletes text in
     * front of it, and restoreDraft inserts new mentions there.
     */
    private int atCursorPosition;
    /**
     * Mentions currently in use, keyed by commentType (1 or 2), so the top-level input and the
     * reply input keep separate lists.
     */
    private Map<Integer, List<ContactsInfo>> groupContacts = new HashMap<Integer, List<ContactsInfo>>(3);
    /**
     * Set by setCommentText so the text change caused by restoring a selection does not open the
     * contact picker again; handleAtMention clears it on every call.
     */
    boolean suppressAtMention = false;
    /**
     * Records commentType at the moment the contact picker is opened.
     */
    int atCommentId = -1;
    /**
     * Pager position set through setPosition and forwarded with every scroll event to
     * scrollListener.
     */
    private int position;
    private Handler handler;
    private ScrollTabHolder scrollListener;
    RestoreBroadCast restoreReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.community_homepage, container, false);
        // The Handler runs on the main thread, so the toast posted from onScrollStateChanged runs
        // there.
        handler = new Handler(this);
        // Registered here and unregistered in onDestroyView; each view creation must be paired
        // with one destroy, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter(TaCommunityActivity.TACOMMUNITY_NOTIFY);
        restoreReceiver = new RestoreBroadCast();
        getActivity().registerReceiver(restoreReceiver, intentFilter);
        listView = (ExpandableListView) rootView.findViewById(R.id.community_homepage_ListView);
        Bundle bundle = getArguments();
        // Without arguments the defaults stay: userType 0, userId -1 and fromTaCommunity true.
        if (bundle != null) {
            userType = bundle.getInt("userType");
            userId = bundle.getInt("uid");
            fromTaCommunity = bundle.getBoolean("isFromTaCommunity", true);
        }
        // Starts the first-page load before the adapter is set; onPostExecute runs later on the
        // main thread, so listView and adapter already exist by then.
        AppUtil.startTask(new LoadHomePageTask(), new String[] {});
        if (fromTaCommunity) {
            // Casting requires the host to be TaCommunityActivity whenever the flag is true;
            // otherwise a ClassCastException is thrown.
            taActivity = (TaCommunityActivity) getActivity();
            listView.addHeaderView(createHeaderView(0));
        }
        loadingFooter = LayoutInflater.from(context).inflate(R.layout.comment_loading, null, false);
        footerText = (TextView) loadingFooter.findViewById(R.id.comment_footer_text);
        footerProgress = (CircularProgress) loadingFooter.findViewById(R.id.comment_footer_progress);
        listView.setGroupIndicator(null);
        // The adapter receives this fragment and the same allsa list, so changes to allsa become
        // visible through notifyDataSetChanged.
        adapter = new CommunitySquareAdapter(context,CommunityHomepPageFragement.this, allsa);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so groups never collapse; code that resets
                // the adapter expands every group again by hand.
                return true;
            }
        });
        // Touching the list hides the input; onTouch returns false, so scrolling still works.
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
        signProgressBar = rootView.findViewById(R.id.sign_progressbar);
        inputLayout = (RelativeLayout) rootView.findViewById(R.id.vcomm_content_input);
        commitNumLayout = (RelativeLayout) rootView.findViewById(R.id.comment_menu_commit_num_l);
        commitNumLayout.setVisibility(View.GONE);
        commitButton = (TextView) rootView.findViewById(R.id.comment_menu_commit);
        commitButton.setVisibility(View.VISIBLE);
        commentEdit = (EditText) rootView.findViewById(R.id.comment_menu_edit);
        keyboardLayout = (KeyboardListenRelativeLayout) rootView.findViewById(R.id.comment_menu_layout);
        commentEdit.setLongClickable(true);
        // Must run after the views above are looked up, because it attaches listeners to
        // commitButton, commentEdit and keyboardLayout.
        initInput();
        inputLayout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(context);
        topHeight = SharedPreferencesUtil.getTopHeight(context);
    }

    @Override
    public void onResume() {
        HideInputManager();
        super.onResume();
    }

    private void initInput() {
        commitButton.setOnClickListener(this);
        // The button starts with the disabled look; afterTextChanged switches it once the text has
        // non-blank content.
        commitButton.setBackgroundResource(R.drawable.channel_default);
        commitButton.setTextColor(Color.parseColor("#C8C8C8"));
        String commentDraft;
        // Picks the draft file by commentType: type 2 reads the reply draft by replyKey, any other
        // value reads the top-level draft by commentId.
        if (commentType == 2) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                    homePrefsNameTwo, 0);
            commentDraft = sharedPreferences.getString(replyKey, null);
        } else {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                    homePrefsName, 0);
            commentDraft = sharedPreferences.getString(commentId, null);
        }
        // A saved draft is put back with the cursor at its end; otherwise the cursor goes to 0.
        if (!TextUtils.isEmpty(commentDraft)) {
            commentEdit.setText(commentDraft);
            commentEdit.setSelection(commentDraft.length());
        } else {
            commentEdit.setSelection(0);
        }
        commitButton.setOnClickListener(this);
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                inputActive = hasFocus;
                // Losing focus removes the hint and lets the next keyboard-open callback restore
                // the default one.
                if (!hasFocus) {
                    commentEdit.setHint("");
                    hintReset = true;
                }
            }
        });

        keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.OnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // For state 1 the default hint is shown if hintReset allows it, the soft input is
                // toggled, and the cached screen values are filled in if they are still missing.
                if (state == 1) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (hintReset) {
                        commentEdit.setHint(R.string.hint_text1);
                    }
                    if (imm != null) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    initKeyboardHeights();
                }
            }
        });
        commentEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, so it neither enables the button nor gets
                // saved as a draft.
                boolean validComment = s.toString().trim().length() > 0;
                commitButton.setBackgroundResource(validComment ? R.drawable.channel_add
                        : R.drawable.channel_default);
                commitButton.setTextColor(validComment ? Color.parseColor("#FFFFFF") : Color.parseColor("#C8C8C8"));
                if (validComment) {
                    // The draft is saved on every change with content, which also replaces any
                    // other draft in the same file.
                    saveDraft();
                }

                // Runs after every change, including programmatic setText calls, which is why
                // setCommentText sets suppressAtMention first.
                handleAtMention(s);
            }
        });
        // Makes backspace delete a whole mention instead of one character at a time.
        commentEdit.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int cursorStart = commentEdit.getSelectionStart();
                int cursorEnd = commentEdit.getSelectionEnd();
                String comment = commentEdit.getText().toString();
                if(keyCode != KeyEvent.KEYCODE_DEL)
                    return false;

                // Only mentions stored for the current commentType are checked.
                List<ContactsInfo> spans = getContactsFor(commentType);
                if (spans != null && spans.size() > 0) {
                    for (ContactsInfo info : spans) {
                        String address = "@" + info.getNickName()+"\u2005";

                        int addressStart = comment.indexOf(address);
                        int addressEnd = addressStart + address.length();

                        // A mention missing from the text (indexOf returns -1) is skipped.
                        if (addressStart < 0)
                            continue;
                        if (event.getAction() == KeyEvent.ACTION_UP && addressStart < cursorStart && cursorStart <= addressEnd) {
                            commentEdit.getText().delete(addressStart, addressEnd);
                            commentEdit.setSelection(addressStart);
                            return true;
                        } else if (event.getAction() == KeyEvent.ACTION_DOWN && addressStart < cursorStart && cursorStart <= addressEnd) {
                            return true;
                        }
                    }
                }
                // Returning false lets a normal delete go through when the cursor is not inside a
                // mention.
                return false;
            }
        });
    }

    /**
     * Writes synchronously with commit, keyed by replyKey for replies and by commentId otherwise;
     * clearing first removes drafts for other targets.
     */
    final void saveDraft() {
        if (commentType == 2) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                    homePrefsNameTwo, 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            commentText = commentEdit.getText().toString();
            editor.putString(replyKey, commentText);
            editor.commit();
        } else {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                    homePrefsName, 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            commentText = commentEdit.getText().toString();
            editor.putString(commentId, commentText);
            editor.commit();
        }
    }

    /**
     * Fills each value only if it is still 0 or less: topHeight gets the top of the visible window
     * frame and keyboardHeight gets that frame's height. Both are persisted for later sessions.
     */
    final void initKeyboardHeights() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        if (topHeight <= 0) {
            topHeight = rect.top;
            SharedPreferencesUtil.setTopHeight(context, topHeight);
        }
        if (keyboardHeight <= 0) {
            keyboardHeight = rect.height();
            SharedPreferencesUtil.setKeyboardHeight(context, keyboardHeight);
        } else {
            int height = keyboardHeight;
        }
    }

    /**
     * Opens the input for a top-level comment on a post. A call made while the input has focus
     * only hides it, and a second tap on the same post id closes it.
     */
    public void showInput(int groupingIndex,int position, String id,
            String userNickName, String newsItemTitle, String replyName,int replyIndex) {
        if (inputActive) {
            HideInputManager();
        } else {
            this.replyDepth = groupingIndex;
            this.replyNickName = replyName;
            this.replyName = replyName;
            this.lastReplyKey = "";
            this.commentId = id;
            contentTitle = newsItemTitle;
            this.groupPosition = position;
            this.replyIndex = replyIndex;
            this.userNickName = userNickName;
            // Every path below commits as grade 1, and mentions are read and stored under key 1.
            commentType = 1;
            if (lastCommentId.equals(id)) {
                HideInputManager();
            } else if (inputActive && !TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
                showReplyDialog(position, -1);
            } else {
                // Blocks back handling in TaCommunityActivity while the input is open.
                if(fromTaCommunity)
                    taActivity.setCanBack(false);
                // A groupingIndex of 0 or less opens the input in place; a larger value first
                // rebuilds the list, selects the post's first child and scrolls.
                if (groupingIndex <= 0) {
                    inputLayout.setVisibility(View.VISIBLE);
                    commentEdit.requestFocus();
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                            homePrefsName, 0);
                    String commDraft = sharedPreferences.getString(commentId, null);
                    // A pending contact selection is merged into the draft; if there is none, the
                    // stored draft is shown as it is, or the hint is shown when no draft exists.
                    if (pendingContacts != null)
                        restoreDraft(commDraft);
                    else if (!TextUtils.isEmpty(commDraft)) {
                        commentEdit.setText(commDraft);
                        commentEdit.setSelection(commDraft.length());
                    } else {
                        // The hint is a fixed prefix followed by the reply nickname and a colon;
                        // the same form is used in every reply path.
                        commentEdit.setHint("\u56de\u590d" + this.replyNickName + ":");
                        hintReset = true;
                        commentEdit.setText("");
                        commentEdit.setSelection(0);
                    }
                    // The soft input is toggled so that the keyboard opens together with the
                    // focused box.
                    if (!inputActive) {
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    inputVisible = true;
                    // Recorded so that the next tap on the same post closes the input instead of
                    // opening it again.
                    lastCommentId = commentId;
                } else {
                    // Setting the adapter again resets the list and collapses all groups, so every
                    // group is expanded before the selection is made.
                    listView.setAdapter(adapter);
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        listView.expandGroup(i);
                    }
                    listView.setSelectedChild(position, 0, true);
                    // Posted to the main looper so the reflective scroll runs after the selection
                    // above has been laid out.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            scrollVertical(listView, getActivity(), 2500);
                        }
                    });
                    inputLayout.setVisibility(View.VISIBLE);
                    commentEdit.requestFocus();
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                            homePrefsName, 0);
                    String commDraft = sharedPreferences.getString(commentId, null);
                    if (pendingContacts != null)
                        restoreDraft(commDraft);
                    else if (!TextUtils.isEmpty(commDraft)) {
                        commentEdit.setText(commDraft);
                        commentEdit.setSelection(commDraft.length());
                    } else {
                        commentEdit.setHint("\u56de\u590d" + this.replyNickName + ":");
                        hintReset = true;
                        commentEdit.setText("");
                        commentEdit.setSelection(0);
                    }
                    if (!inputActive) {
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    inputVisible = true;
                    lastCommentId = commentId;
                }
            }
        }
    }


    /**
     * Opens the input for a reply to a comment and stores every reply field that CommitCommentTask
     * reads for grade 2. Clearing lastCommentId makes the next top-level tap open the input rather
     * than close it.
     */
    public void showInput(int groupingIndex, int position, String name,String replyName,int replyUid,String replyKey,String id,String replyToken,int replyIndex) {
        replyDepth = listView.getCount();
        commentType = 2;
        lastCommentId = "";
        this.replyIndex = replyIndex;
        this.groupPosition = position;
        this.userNickName = name;
        this.replyName = replyName;
        this.replyUid = replyUid;
        this.replyKey = replyKey;
        this.commentId = id;
        this.replyToken = replyToken;
        // Same reply key and same row: the tap closes the input. Same reply key but another row:
        // the input opens again on the new row, loading the reply draft directly without merging
        // mentions.
        if (lastReplyKey.equals(replyKey)) {
            if (selectedKey.equals("" + position + groupingIndex)) {
                HideInputManager();
            } else {
                selectedKey = "" + position + groupingIndex;
                if (fromTaCommunity)
                    taActivity.setCanBack(false);
                listView.setAdapter(adapter);
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
                // Selects child groupingIndex + 1 of group position, expanding it, before the
                // delayed scroll.
                listView.setSelectedChild(position, groupingIndex + 1, true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        scrollVertical(listView, getActivity(), 800);
                    }
                });
                inputLayout.setVisibility(View.VISIBLE);
                commentEdit.requestFocus();
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                        homePrefsNameTwo, 0);
                String commentDraft = sharedPreferences.getString(replyKey, null);
                if(!TextUtils.isEmpty(commentDraft)){
                    commentEdit.setText(commentDraft);
                    commentEdit.setSelection(commentDraft.length());
                }else{
                    commentEdit.setHint("\u56de\u590d" + replyName + ":");
                    hintReset = true;
                    commentEdit.setText("");
                    commentEdit.setSelection(0);
                }
                if (!inputActive) {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                inputVisible = true;
                lastReplyKey = replyKey;
            }
        } else {
            selectedKey = "" + position + groupingIndex;
            // If the box has focus and holds text, a dialog is shown instead of switching targets,
            // so the typed text is not replaced right away.
            if (inputActive && !TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
                showReplyDialog(position, groupingIndex + 1);
            } else {
                if(fromTaCommunity)
                    taActivity.setCanBack(false);
                listView.setAdapter(adapter);
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
                listView.setSelectedChild(position, groupingIndex + 1, true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        scrollVertical(listView, getActivity(), 1200);
                    }
                });
                inputLayout.setVisibility(View.VISIBLE);

                commentEdit.requestFocus();
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(homePrefsNameTwo, 0);
                String commDraft = sharedPreferences.getString(replyKey, null);
                // Same draft handling as the top-level path, but it reads homePrefsNameTwo by
                // replyKey.
                if (pendingContacts != null)
                    restoreDraft(commDraft);
                else if (!TextUtils.isEmpty(commDraft)) {
                    commentEdit.setText(commDraft);
                    commentEdit.setSelection(commDraft.length());
                } else {
                    commentEdit.setHint("\u56de\u590d" + replyName + ":");
                    hintReset = true;
                    commentEdit.setText("");
                    commentEdit.setSelection(0);
                }
                if (!inputActive) {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                inputVisible = true;
                // Recorded with selectedKey so that a second tap on the same reply row closes the
                // input.
                lastReplyKey = replyKey;
            }
        }
    }
    public void toUp() {
        // Moves to the first adapter position, which is the header row when the fragment was
        // opened from TaCommunityActivity.
        listView.setSelection(0);
    }

    /**
     * The px argument is not read; the height comes from VivaApplication.config, and touching the
     * header hides the input as the list does.
     */
    private View createHeaderView(int px) {
        View v = LayoutInflater.from(context).inflate(R.layout.vcomm_list_header, listView, false);
        VivaApplication.config.setNullLayoutHeight(v);
        v.setOnTouchListener(this);
        return v;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        HideInputManager();
        return false;
    }

    /**
     * Resets every input flag. Clearing lastCommentId and lastReplyKey means the next showInput
     * opens the input instead of toggling it shut; selectedKey is left as it was.
     */
    public void HideInputManager() {
        commentEdit.clearFocus();
        if (commentEdit != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        inputLayout.setVisibility(View.GONE);
        inputVisible = false;
        inputActive = false;
        hintReset = true;
        lastCommentId = "";
        lastReplyKey = "";
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when scrolling has stopped, the last row is visible, hasNoMore is false
        // and no load is running. When offline, a toast is posted after 100 ms instead.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (visibleEnd == totalCount && !hasNoMore) {
                if(canLoadMore){
                    if (NetworkUtil.isNetConnected(context)) {
                        footerText.setText(R.string.dataloading);
                        footerProgress.setVisibility(View.VISIBLE);
                        footerProgress.startSpinning();
                        loadMore();
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.instance().showTextToast(R.string.network_disable);
                            }
                        }, 100);
                    }
                }


            }
        }
    }

    private void loadMore() {
        // Cleared before the task starts so repeated idle events cannot start a second request;
        // MyLoadMoreHttpTask sets it back on every outcome.
        canLoadMore = false;
        AppUtil.startTask(new MyLoadMoreHttpTask());
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Forwards each scroll event with this fragment's pager position before recording the
        // counts used by onScrollStateChanged.
        if (scrollListener != null) {
            scrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount, position);
        }
        totalCount = totalItemCount;
        // Example: with first visible 5, 4 visible and 9 in total, visibleEnd becomes 9, which
        // equals totalCount, so the next idle state may load more.
        visibleEnd = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void hideHeader() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Empties the shared list when the fragment leaves its activity.
        if (allsa != null)
            allsa.clear();
    }

    @Override
    public void onDestroyView() {
        commentEdit.setText("");
        // Wipes both draft files and two more preference files, so drafts do not outlive the view,
        // then unregisters the receiver registered in onCreateView.
        getActivity().getSharedPreferences(homePrefsNameTwo, 0).edit().clear().commit();
        getActivity().getSharedPreferences(homePrefsName, 0).edit().clear().commit();
        getActivity().getSharedPreferences("COMMUNITY_COMMENTS_HOME", 0).edit().clear().commit();
        getActivity().getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", 0).edit().clear().commit();
        getActivity().unregisterReceiver(restoreReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.comment_menu_commit:
            // Logs a tracking event before the text is checked.
            PingBackUtil.JsonToString(new PingBackBean("011730005","","01167",""),context);
            commentText = commentEdit.getText().toString();
            String commentText=String.valueOf(this.commentText);
            // Blank or whitespace-only text shows a toast; anything else starts a commit with the
            // current commentType as the grade.
            if (!TextUtils.isEmpty(this.commentText.trim()) && commentText != null) {
                    AppUtil.startTask(new CommitCommentTask(this.commentText, commentType), new Void[0]);
            } else {
                ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
            }
            break;
        case R.id.discover_net_error_image:
        case R.id.discover_net_error_flush_text:
            // Retry from the error footer: hides the footer, shows the spinner, reloads the first
            // page and asks the host activity, when there is one, to reload user info.
            if (NetworkUtil.isNetConnected(getActivity())) {
                netErrorFooter.setVisibility(View.GONE);
                signProgressBar.setVisibility(View.VISIBLE);
                AppUtil.startTask(new LoadHomePageTask(),new String[] {});
                if(taActivity != null){
                    taActivity.reloadUserInfo();
                }
            } else {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Long-press menu for a comment. When the input is active, the first call only hides it. With
     * canDelete only Copy stays visible; Reply and Report run 20 ms after the dialog is dismissed.
     */
    public void copyUserComment(final int groupIndex, final int childIndex, final String content,
            Boolean canDelete) {
        if (inputActive) {
            HideInputManager();
        } else {
            dialog = new Dialog(context, R.style.person_info_dialog);
            dialog.setContentView(R.layout.communitycommentselect);
            Window win = dialog.getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = VivaApplication.config.getWidth() - 10;
            win.setAttributes(params);
            TextView replyView = (TextView) dialog.findViewById(R.id.communitycommentreplyTextView);
            TextView copyView = (TextView) dialog.findViewById(R.id.communitycommentcopyTextView);
            TextView reportView = (TextView) dialog.findViewById(R.id.communitycommentreportTextView);
            if (canDelete) {
                replyView.setVisibility(View.GONE);
                reportView.setVisibility(View.GONE);
            }
            copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    CopyManagerUtil.copy(content, context);
                    dialog.dismiss();
                    AppUtil.noticeMessage(context, false, context.getString(R.string.message_copy_desc));
                }
            });
            replyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showReplyDialog(groupIndex, childIndex);
                        }
                    }, 20);
                }
            });

            reportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(),
                                    ReportActivity.class);
                            // childIndex must be at least 1, since allsa is indexed with
                            // childIndex - 1. Example: childIndex 3 reads allsa[2] and sends
                            // "id&groupPosition&3", with the groupPosition field rather than
                            // groupIndex.
                            intent.putExtra("contents",
                                    allsa.get(childIndex - 1).getCommunityCommentInfo().getCommunityCommentId() + ""
                                            + "&" + groupPosition + "&"
                                            + childIndex);
                            intent.putExtra("type", 5);
                            startActivity(intent);
                        }
                    }, 20);
                }
            });
            dialog.show();
        }
    }
    /**
     * Tap menu for a reply row. Copy copies nameToken. Reply reopens showInput with the fragment's
     * current replyToken and replyIndex fields, not values taken from this row. Report uses
     * childIndex - 1 to pick the item.
     */
    public void copyUserComment(final int groupIndex,final int childIndex,final String name,final String reply, final int replyUid,final String bid,final String id, final String nameToken,Boolean canDelete){
        if(inputActive){
            HideInputManager();
        }else{
            dialog = new Dialog(context, R.style.person_info_dialog);
            dialog.setContentView(R.layout.communitycommentselect);
            Window win = dialog.getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = VivaApplication.config.getWidth() - 10;
            win.setAttributes(params);
            TextView replyView = (TextView) dialog.findViewById(R.id.communitycommentreplyTextView);
            TextView copyView = (TextView) dialog.findViewById(R.id.communitycommentcopyTextView);
            TextView reportView = (TextView) dialog.findViewById(R.id.communitycommentreportTextView);
            if(canDelete){
                replyView.setVisibility(View.GONE);
                reportView.setVisibility(View.GONE);
            }
            copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    CopyManagerUtil.copy(nameToken, context);
                    dialog.dismiss();
                    AppUtil.noticeMessage(context, false, context.getString(R.string.message_copy_desc));
                }
            });
            replyView.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showInput(groupIndex,childIndex, name,reply,replyUid,bid,id,replyToken,replyIndex);
                        }
                    }, 20);
                }
            });
            reportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(),ReportActivity.class);
                            // In this variant the indexes come in the order childIndex then
                            // groupIndex, the reverse of the comment-level menu.
                            intent.putExtra("contents", allsa.get(childIndex - 1).getCommunityCommentInfo().getCommunityCommentId()+""+"&"+childIndex+"&"+groupIndex);
                            intent.putExtra("type",5);
                            startActivity(intent);
                        }
                    }, 20);
                }
            });
            dialog.show();
        }
    }

    /**
     * grade is the commentType at click time. The other request values (commentId, replyIndex,
     * userNickName, replyUid, replyName, replyToken) are read from the fragment's fields while the
     * task runs, so they must not change before it finishes.
     */
    private class CommitCommentTask extends
            AsyncTask<Void, Void, Result<String>> {
        String content;
        int grade;
        long startTime;
        DialogFragment loadingDialog;
        String contentMeta = "";
        public CommitCommentTask(String content, int grade) {
            this.content = content;
            this.grade = grade;
        }

        @Override
        protected void onPreExecute() {
            startTime = System.currentTimeMillis();
            // The loading dialog is dismissed with state loss allowed, because the result may
            // arrive after the fragment's state has been saved.
            loadingDialog = AppUtil.showLoadingDialog(getFragmentManager());
        }

        @Override
        protected Result<String> doInBackground(Void... arg0) {
            try {
                // Builds mention metadata from the stored contacts for this grade; any exception
                // is printed and leaves contentMeta empty.
                List<ContactsInfo> spans = getContactsFor(grade);
                if (spans != null && spans.size() > 0) {
                    contentMeta = StringUtil.getContentMeta(spans, content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Grade 2 sends 3 as the type along with the reply uid, name and token; any other
            // grade sends 2 and leaves those blank.
            if(grade == 2){
                return new HttpHelper().commitComment(commentId, replyIndex + "",
                        userNickName, content, "", "", "", "",3,commentId,replyUid,replyName, replyToken,contentMeta);
            }else{
                return new HttpHelper().commitComment(commentId, replyIndex + "",
                        userNickName, content, "", "", "", "",2,commentId,0,"", "",contentMeta);
            }
        }

        @Override
        protected void onPostExecute(Result<String> result) {
            if(loadingDialog != null){
                loadingDialog.dismissAllowingStateLoss();
            }
            // On success the input is hidden and the draft file for this grade is cleared. A
            // comment built from the edit box text is then put at the front of the post's list;
            // the box is emptied only at the end, after its text has been read.
            if (result != null && result.getCode() == 0) {
                HideInputManager();
                if(grade == 2){
                    getActivity().getSharedPreferences(homePrefsNameTwo, 0).edit().clear().commit();
                }else{
                    getActivity().getSharedPreferences(homePrefsName, 0).edit().clear().commit();
                }
                CommunitySquareAllModel model = new CommunitySquareAllModel();
                CommunityCommentInfo info = new CommunityCommentInfo();
                List<CommentList> list = new ArrayList<CommentList>();
                CommentList comment = new CommentList();
                comment.setNickName(userNickName);
                comment.setCommunityCommentId(commentId);
                comment.setCommentContent(commentEdit.getText().toString());
                comment.setUid(Login.getLoginId(VivaApplication.getAppContext()));
                comment.setReplyName(replyName);
                comment.setReplyUid(replyUid);
                // The stored grade is one higher than the commit grade, so a reply (grade 2) is
                // stored as 3.
                comment.setGrade(grade + 1);
                List<CommentList> commentList = allsa.get(groupPosition).getCommunityCommentInfo().getCommentList();
                // With more than 9 entries, index 9 is removed before the new comment goes to
                // index 0, so a list of 10 stays at 10 entries.
                if(commentList.size() > 9 ){
                    commentList.remove(9);
                }
                if (!TextUtils.isEmpty(contentMeta)) {
                    List<CommentListNewModel.ContentMeta> comments= new ArrayList<CommentListNewModel.ContentMeta>(3);
                    // contentMeta is parsed as comma-separated items of three colon-separated
                    // numbers (start, uid, length). Items with another number of fields are
                    // skipped; a bad number stops parsing and keeps the items read so far.
                    String[] meta = contentMeta.split(",");
                    try {
                        for(String info1 : meta){
                            String[]metaInfo = info1.split(":");
                            if(metaInfo.length == 3){
                                int nicknameStart = Integer.parseInt(metaInfo[0]);
                                int uid = Integer.parseInt(metaInfo[1]);
                                long length = Long.parseLong(metaInfo[2]);
                                comments.add(new CommentListNewModel.ContentMeta(nicknameStart,uid,length));
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    comment.setContentMeta(comments);
                }
                // Mentions for this grade are dropped once the comment has been posted.
                removeContacts(grade);
                commentList.add(0,comment);
                info.setCommentList(commentList);
                // Rebuilds the post with the same object, user and like info, a comment count one
                // higher and the new list, then replaces the entry at groupPosition.
                info.setCommentCount(allsa.get(groupPosition).getCommunityCommentInfo().getCommentCount() + 1);
                model.setCommentObject(allsa.get(groupPosition).getCommentObject());
                model.setCommunityUser(allsa.get(groupPosition).getCommunityUser());
                model.setLikeInfo(allsa.get(groupPosition).getLikeInfo());
                model.setCommunityCommentInfo(info);
                allsa.remove(groupPosition);
                allsa.add(groupPosition,model);
                adapter.notifyDataSetChanged();
                commentEdit.setText("");
            } else if (result != null && result.getCode() == -1605) {
                HideInputManager();
                if(grade == 2){
                    getActivity().getSharedPreferences(homePrefsNameTwo, 0).edit().clear().commit();
                }else{
                    getActivity().getSharedPreferences(homePrefsName, 0).edit().clear().commit();
                }
                ToastUtils.instance().showTextToast(R.string.commentbanned);
            } else if (result != null && result.getCode() == -1611) {
                HideInputManager();
                if(grade == 2){
                    getActivity().getSharedPreferences(homePrefsNameTwo, 0).edit().clear().commit();
                }else{
                    getActivity().getSharedPreferences(homePrefsName, 0).edit().clear().commit();
                }
                ToastUtils.instance().showTextToast(R.string.commentcannot);
            } else if (result != null && result.getCode() == -1609) {
                HideInputManager();
                if(grade == 2){
                    getActivity().getSharedPreferences(homePrefsNameTwo, 0).edit().clear().commit();
                }else{
                    getActivity().getSharedPreferences(homePrefsName, 0).edit().clear().commit();
                }
                ToastUtils.instance().showTextToast(R.string.magshow_cannot_fire);
            } else {
                ToastUtils.instance().showTextToast(R.string.commentfail);
            }
        }
    }

    /**
     * One-option dialog whose only entry reads as a reply to replyName; tapping it opens the input
     * again after 20 ms with the fragment's current fields.
     */
    private void showReplyDialog(final int groupIndex, final int childIndex) {
            dialog = new Dialog(context, R.style.person_info_dialog);
            dialog.setContentView(R.layout.communitycommentselect);
            Window win = dialog.getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = VivaApplication.config.getWidth() - 10;
            win.setAttributes(params);
            TextView copyView = (TextView) dialog.findViewById(R.id.communitycommentcopyTextView);
            copyView.setText("\u56de\u590d" + replyName + ":");
            dialog.findViewById(R.id.communitycommentcopyTextView).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // A groupIndex above 0 with childIndex 0 or more reopens a reply with
                            // the stored reply fields. With a negative childIndex, userNickName
                            // plus a colon becomes the name, contentTitle the reply name and
                            // replyNickName the reply key. groupIndex 0 or less does the same with
                            // '@' in front of the nickname.
                            if (groupIndex > 0) {
                                if (childIndex >= 0) {
                                    showInput(groupPosition,childIndex, userNickName,replyName,replyUid,replyKey,commentId,replyToken,replyIndex);
                                } else {
                                    showInput(groupPosition,groupIndex, userNickName
                                            +":", contentTitle, replyUid,replyNickName,commentId,"",replyIndex);
                                }
                            } else {
                                showInput(groupPosition,groupIndex, "@"
                                        + userNickName+":", contentTitle, replyUid,replyNickName,commentId,"",replyIndex);
                            }
                        }
                    }, 20);
                }
            });
            dialog.show();
    }

    /**
     * Loads the first page, with both timestamps at 0. Results are ignored when the fragment has
     * no context or is not added. An empty result shows the empty-state footer and sets
     * hasNoMore. Fewer than 8 items removes the loading footer and may add invisible padding. 8 or
     * more adds the loading footer so paging can start.
     */
    class LoadHomePageTask extends
            AsyncTask<String, Void, Result<CommunityMessageList>> {
        @Override
        protected Result<CommunityMessageList> doInBackground(String... args) {
            // Both timestamps are 0, which requests the first page.
            return new HttpHelper().getCommunityHomePage(0L, 0L, userType, userId);
        }

        @Override
        protected void onPostExecute(Result<CommunityMessageList> result) {
            // The result is dropped if the fragment has been detached or removed while the request
            // ran.
            if(context != null && isAdded()){
                if (result != null && result.getData() != null
                        && result.getCode() == 0) {
                    // Stores the paging cursor and allows load-more again before the list is
                    // rebuilt.
                    oldTimeStamp = result.getData().getOldTimeStamp();
                    signProgressBar.setVisibility(View.GONE);
                    canLoadMore = true;
                    // Removes footers from an earlier load so a reload does not stack them.
                    if(netErrorFooter != null ){
                        listView.removeFooterView(netErrorFooter);
                    }
                    if (emptyListFooter != null) {
                        listView.removeFooterView(emptyListFooter);
                    }
                    if (emptyViewFooter != null) {
                        listView.removeFooterView(emptyViewFooter);
                    }
                    CommunityMessageList messages = result.getData();
                    if(messages == null){
                        messages = new CommunityMessageList();
                    }
                    // Only a non-null empty list leads to the empty state; a non-empty list goes
                    // to the else branch.
                    if (messages.getCommunitySquareAllModels() != null && messages.getCommunitySquareAllModels().size() <= 0) {
                        allsa.clear();
                        adapter.notifyDataSetChanged();
                        if (userType == 1) {
                            emptyViewFooter = LayoutInflater.from(context).inflate(R.layout.community_tahomepage_null_layout, null, false);
                        } else {
                            emptyViewFooter = LayoutInflater.from(context).inflate(R.layout.community_homepage_null_layout, null, false);
                        }
                        if (fromTaCommunity) {
                            if (isAdded()) {
                                emptyViewFooter.measure(0, 0);
                                // Bottom padding is the screen height minus the footer, the
                                // minimum header height and 20 dp. Example: 1920 − 400 − 150 −
                                // 3×20 = 1310 px at density 3.
                                int px = (int) (VivaApplication.config.getHeight() - emptyViewFooter.getMeasuredHeight() - getResources().getDimension(R.dimen.min_header_height) - 20 * VivaApplication.config.getDensity());
                                emptyViewFooter.setPadding(0, 0, 0, px);
                            }
                        } else {
                            // Outside TaCommunityActivity the empty view is pushed down by three
                            // minimum header heights.
                            int px = (int) (3 * getResources().getDimension(R.dimen.min_header_height));
                            emptyViewFooter.setPadding(0, px, 0, 0);
                        }
                        listView.addFooterView(emptyViewFooter);
                        hasNoMore = true;
                    } else {
                        hasNoMore = false;
                        // The adapter is rebuilt because allsa now points to the server's list,
                        // and groups are expanded because group clicks never expand them.
                        allsa = messages.getCommunitySquareAllModels();
                        adapter = new CommunitySquareAdapter(context,CommunityHomepPageFragement.this, allsa);
                        listView.setAdapter(adapter);
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                        // Between 1 and 7 posts counts as the last page: the loading footer is
                        // removed and hasNoMore is set.
                        if (allsa.size() > 0 && allsa.size() < 8) {
                            listView.removeFooterView(loadingFooter);
                            adapter.notifyDataSetChanged();
                            if (fromTaCommunity) {
                                // Adds an invisible footer whose bottom padding is the height the
                                // posts leave unfilled; it is added only when that value is
                                // positive.
                                int numPadding = computeFooterPadding();
                                if (numPadding > 0) {
                                    emptyListFooter = LayoutInflater.from(context).inflate(R.layout.community_tahomepage_null_layout, null, false);
                                    emptyListFooter.findViewById(R.id.community_homepage_null).setVisibility(View.GONE);
                                    emptyListFooter.measure(0, 0);
                                    emptyListFooter.setVisibility(View.INVISIBLE);
                                    emptyListFooter.setPadding(0, 0, 0, numPadding);
                                    listView.addFooterView(emptyListFooter);
                                }
                            }
                            hasNoMore = true;
                        } else {
                            listView.addFooterView(loadingFooter);
                        }
                    }
                }else {
                    // On failure the spinner is hidden and an existing error footer is shown
                    // again; a new error footer is built only while canLoadMore is still true.
                    signProgressBar.setVisibility(View.GONE);
                    if(netErrorFooter != null){
                        netErrorFooter.setVisibility(View.VISIBLE);
                    }
                    if(canLoadMore){
                        canLoadMore = false;
                        netErrorFooter = LayoutInflater.from(context).inflate(R.layout.net_connection_failed, null, false);
                        if(fromTaCommunity){
                            if(isAdded()){
                                netErrorFooter.measure(0, 0);
                                // Same padding formula as the empty-state footer, applied to the
                                // error layout.
                                int px = (int)(VivaApplication.config.getHeight() - netErrorFooter.getMeasuredHeight() - getResources().getDimension(R.dimen.min_header_height) - 20 * VivaApplication.config.getDensity());
                                netErrorFooter.setPadding(0, 0, 0, px);
                            }
                        }else{
                            int px = (int)(3 * getResources().getDimension(R.dimen.min_header_height));
                            netErrorFooter.setPadding(0, px, 0, 0);
                        }
                        netErrorImage = (ImageView)netErrorFooter.findViewById(R.id.discover_net_error_image);
                        netErrorText = (TextView) netErrorFooter.findViewById(R.id.discover_net_error_flush_text);
                        netErrorImage.setOnClickListener(CommunityHomepPageFragement.this);
                        netErrorText.setOnClickListener(CommunityHomepPageFragement.this);
                        listView.addFooterView(netErrorFooter);
                    }
                }
            }
        }
    }

    /**
     * Looks up a method named trackMotionScroll through the list's class chain by reflection and
     * calls it with -y for both arguments. Reflection errors are printed and not thrown further.
     */
    public void scrollVertical(ListView listView,Activity context, int y) {
        if (listView != null) {
            Method method = getDeclaredMethod(listView, "trackMotionScroll", int.class, int.class);
            method.setAccessible(true);
            try {
                method.invoke(listView, -y, -y);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Walks from the runtime class up toward Object, excluding Object itself, and returns the
     * first declared method that matches, private ones included. It returns null when no class
     * declares it, since the lookup exception at each level is swallowed.
     */
    public static Method getDeclaredMethod(Object object, String methodName, Class<?> ... parameterTypes) {
        Method method = null;

        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Measures every group and child view with unspecified size specs (measure(0, 0)) and adds up
     * their heights, inflating fresh views because no convertView is passed. The result is the
     * screen height minus that sum, the minimum header height and 20 dp, and it goes negative when
     * the content is taller.
     */
    private int computeFooterPadding() {
        int groupCount = adapter.getGroupCount();
        int px = 0;
        for (int group = 0; group < groupCount; group++) {
            int childrenHeight = 0;
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                View childView = adapter.getChildView(group, child, true, null, listView);
                childView.measure(0, 0);
                childrenHeight = childView.getMeasuredHeight() + childrenHeight;
            }
            View groupView = adapter.getGroupView(group, true, null, listView);
            groupView.measure(0, 0);
            px = groupView.getMeasuredHeight() + childrenHeight + px;
        }
        float minHeight = 0;
        if(isAdded()){
            minHeight = getResources().getDimension(R.dimen.min_header_height);
        }
        // Example: two groups of 300 px, each with one 200 px child, give px 1000; 1920 − 1000 −
        // 150 − 60 = 710 px of padding at density 3.
        int height = (int) (VivaApplication.config.getHeight() - px - minHeight - 20 * VivaApplication.config.getDensity());
        return height;
    }

    public class MyLoadMoreHttpTask extends
            AsyncTask<Object, Void, Result<CommunityMessageList>> {
        @Override
        protected Result<CommunityMessageList> doInBackground(Object... arg0) {
            // Requests the page older than the stored cursor, with the same userType and userId as
            // the first page.
            return new HttpHelper().getCommunityHomePage(oldTimeStamp, 0L, userType,userId);
        }

        @Override
        protected void onPostExecute(Result<CommunityMessageList> result) {
            if (result != null && result.getData() != null
                    && result.getCode() == 0) {
                // A returned timestamp of 0 only resets the footer: no items are added and the
                // cursor stays the same, so the next scroll to the end sends the same request.
                if (result.getData().getOldTimeStamp() == 0) {
                    footerProgress.stopSpinning();
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(R.string.loadmoretext_comment);
                } else {
                    // A non-empty page moves the cursor, appends to allsa and expands all groups
                    // so the new posts show their comments.
                    if (result.getData().getCommunitySquareAllModels() != null && result.getData().getCommunitySquareAllModels().size() > 0) {
                        oldTimeStamp = result.getData().getOldTimeStamp();
                        allsa.addAll(result.getData().getCommunitySquareAllModels());
                        adapter.notifyDataSetChanged();
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                        footerProgress.stopSpinning();
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText(R.string.loadmoretext_comment);
                    } else if (result.getData().getCommunitySquareAllModels() != null && result.getData().getCommunitySquareAllModels().size() <= 0) {
                        footerProgress.stopSpinning();
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText(R.string.loadmoretext_comment);
                    }
                }
            } else if (result != null && result.getCode() == 0) {
                footerProgress.stopSpinning();
                footerProgress.setVisibility(View.GONE);
                footerText.setText(R.string.loadmoretext_comment);
            } else {
                footerProgress.stopSpinning();
                footerProgress.setVisibility(View.GONE);
                footerText.setText(R.string.loadmoretext_comment);
                ToastUtils.instance().showTextToast(R.string.network_disable);
            }
            // Set on every outcome so the next scroll to the end can load again.
            canLoadMore = true;
        }
    }

    public class RestoreBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // The loading footer is removed before the reload, because LoadHomePageTask adds it
            // again when the new page has 8 or more posts.
            if(loadingFooter != null){
                listView.removeFooterView(loadingFooter);
            }
            AppUtil.startTask(new LoadHomePageTask(),new String[]{});
        }

    }

    @Override
    public void adjustScroll(int scrollHeight, boolean isFirst) {
        // Returns early when the requested offset is 0 and the list is already past its first row,
        // which leaves that scroll position unchanged.
        int position = listView.getFirstVisiblePosition();
        if (scrollHeight == 0 && position >= 1) {
            return;
        }
        int top = 0;
        View view = listView.getChildAt(0);
        if (view != null) {
            top = view.getTop();
        }
        // Puts row 1, the first row after the header, scrollHeight px from the top. On the first
        // call, a list that was past row 1 is then returned to its earlier first row and offset.
        listView.setSelectionFromTop(1, scrollHeight);
        if (isFirst && position > 1) {
            listView.setSelectionFromTop(position, top);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(ScrollTabHolder listener) {
        scrollListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount, int pagerPosition) {
    }

    /**
     * Opens the contact picker when the character just before the cursor is '@' (at cursor 0 it
     * checks the first character). Example: "hi @" with the cursor at 4 has '@' at 3, so the
     * picker opens and atCursorPosition becomes 4.
     */
    private void handleAtMention(Editable s) {
        Log.d("atAction", suppressAtMention);
        if (!suppressAtMention) {
            int position = commentEdit.getSelectionStart();
            if (s.length() > 0 && s.length() >= position) {
                boolean preconditionsSatisfied = (position > 0) ? s.charAt(position - 1) == "@".charAt(0) : s.charAt(0) == "@".charAt(0);
                if (preconditionsSatisfied) {
                    atCursorPosition = commentEdit.getSelectionStart();
                    atCommentId = commentType;
                    Log.d("ArticleCommentBar\u2014\u2014afterTextChanged", "commentID:" + commentType);
                    Intent intent = new Intent(getActivity(), ContactListActivity.class);
                    List<ContactsInfo> selected = getContactsFor(commentType);
                    if (selected == null)
                        selected = new ArrayList<ContactsInfo>(0);
                    else if (selected.size() > 0) {
                        String commentContent = commentEdit.getText().toString();
                        for (int i = 0; i < selected.size(); i++) {
                            ContactsInfo contactsInfo = selected.get(i);
                            if (!commentContent.contains("@" + contactsInfo.getNickName()+"\u2005")) {
                                selected.remove(contactsInfo);
                                i--;
                            }
                        }
                    }
                    intent.putExtra("selected_contacts", (Serializable) selected);
                    startActivityForResult(intent, 0x64);
                }
            }
        }
        // Cleared on every call, so a single setCommentText suppresses only the first text change
        // that follows it.
        suppressAtMention = false;
    }

    /**
     * Stores the chosen contacts and, 100 ms later, merges them into the current text;
     * suppressAtMention stops the resulting text change from opening the picker again.
     */
    public void setCommentText(List<ContactsInfo> contacts) {
        pendingContacts = contacts;
        Log.d("setCommentText", pendingContacts != null ? pendingContacts.size():"null");
        suppressAtMention = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreDraft(commentEdit.getText().toString());
            }
        }, 100);
    }

    private void restoreDraft(String commentContent) {
        StringBuilder content = !TextUtils.isEmpty(commentContent) ? new StringBuilder(commentContent) :new StringBuilder("");
        // The selection is merged first, which fills addedContacts, removes the triggering '@' and
        // moves atCursorPosition; pendingContacts is then cleared so showInput stops routing
        // through here.
        content = mergeContacts(pendingContacts, content);
        pendingContacts = null;
        if (addedContacts != null && addedContacts.size() > 0) {
            StringBuilder newPart = new StringBuilder();
            for (ContactsInfo info : addedContacts) {
                newPart.append("@").append(info.getNickName()).append("\u2005");
            }
            if (atCursorPosition > 0 && atCursorPosition <= content.length())
                content.insert(atCursorPosition, newPart.toString());
            else
                content.append(newPart.toString());
            addedContacts = null;
            commentEdit.setText(content);
            commentEdit.setSelection(atCursorPosition + newPart.length());
            saveDraft();
        } else if(!TextUtils.isEmpty(content.toString())) {
            commentEdit.setText(content.toString());
            commentEdit.setSelection(atCursorPosition);
            saveDraft();
        }else{
            commentEdit.setHint("\u56de\u590d" + replyNickName + ":");
            hintReset = true;
            commentEdit.setText("");
            commentEdit.setSelection(0);
        }
    }

    /**
     * Compares the new selection with the contacts stored for the current commentType and edits
     * the builder in place. Contacts that are new, or stored under an equal identity with a
     * different nickname, go into addedContacts. Text for deselected or renamed contacts is
     * removed, and the stored list is replaced by the selection.
     */
    private StringBuilder mergeContacts(List<ContactsInfo> selectedContacts, StringBuilder originalContents) {
        Log.d("setContent", atCursorPosition + ":" + originalContents);
        List<ContactsInfo> spans = getContactsFor(commentType);
        if (selectedContacts != null && selectedContacts.size() > 0) {
            if (spans == null)
                spans = new ArrayList<ContactsInfo>(0);
            addedContacts = new ArrayList<ContactsInfo>(3);
            //update_nickname

            List<ContactsInfo> updateContacts = null;
            for (ContactsInfo element : selectedContacts) {
                if (!spans.contains(element)) {
                    addedContacts.add(element);
                } else {
                    for (ContactsInfo spanElements : spans) {
                        if (spanElements.equals(element) && !spanElements.getNickName().equals(element.getNickName())) {
                            addedContacts.add(element);
                            if (updateContacts == null)
                                updateContacts = new ArrayList<ContactsInfo>(3);
                            updateContacts.add(spanElements);

                            Log.d("update_nickname-1", element.getNickName());
                            break;
                        }
                    }
                }
            }

            // The '@' typed to open the picker is removed only when something will be inserted.
            // Example: "hi @" with position 4 deletes index 3, leaving "hi " with the cursor at 3.
            boolean atSymbolNotCounted = addedContacts.size() > 0;
            if (atSymbolNotCounted) {
                if (atCursorPosition != 0 && atCursorPosition >= originalContents.length()) {
                    originalContents.delete(originalContents.length() - 1,originalContents.length());
                    atCursorPosition = originalContents.length();
                } else if (atCursorPosition > 0) {
                    originalContents.delete(atCursorPosition - 1,atCursorPosition);
                    atCursorPosition--;
                } else {
                    originalContents.delete(atCursorPosition, 1);
                    atCursorPosition = 0;
                }
            }
            // Deletes the first text occurrence of each stored contact that is no longer selected,
            // moving the cursor back when the deletion was before it.
            for (ContactsInfo information : spans) {
                if (!selectedContacts.contains(information)) {
                    String address = "@" + information.getNickName()+"\u2005";
                    int addressStart = originalContents.indexOf(address);
                    if (addressStart != -1) {
                        originalContents.delete(addressStart, addressStart + address.length());
                        if(addressStart< atCursorPosition)
                            atCursorPosition -= address.length();
                    }
                }
            }
            // Deletes the old-nickname text of renamed contacts; the new nicknames are inserted
            // later by restoreDraft through addedContacts.
            if (updateContacts != null)
                for (ContactsInfo replaceInfo : updateContacts) {
                    String deletes = "@" + replaceInfo.getNickName()+"\u2005";
                    int startPos = originalContents.indexOf(deletes);
                    if (startPos != -1) {
                        originalContents.delete(startPos, startPos + deletes.length());
                        if(startPos< atCursorPosition)
                            atCursorPosition -= deletes.length();
                    }
                    Log.d("update_nickname-2", originalContents);
                }
            removeContacts(commentType);
            storeContacts(selectedContacts, commentType);
        } else if (spans != null && spans.size() > 0) {
            for (ContactsInfo contactsInfo : spans) {
                String user = "@" + contactsInfo.getNickName()+"\u2005";
                int atStart = originalContents.indexOf(user);
                if (atStart != -1) {
                    originalContents.delete(atStart, atStart + user.length());
                    if(atStart< atCursorPosition)
                        atCursorPosition -= user.length();
                }
            }
            removeContacts(commentType);
        }
        return originalContents;
    }

    /**
     * Returns the stored list itself, or null, so callers that change it change the stored
     * mentions.
     */
    final List<ContactsInfo> getContactsFor(int commentID) {
        return groupContacts.get(commentID);
    }

    private void removeContacts(int commentID) {
        groupContacts.remove(commentID);
    }

    /**
     * A null list is ignored, which leaves whatever list was stored before.
     */
    private void storeContacts(List<ContactsInfo> contactsInfos, int commentID) {
        if (contactsInfos != null)
            groupContacts.put(commentID, contactsInfos);
    }
}
