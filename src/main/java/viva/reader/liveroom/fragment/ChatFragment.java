/*
 * Shows the message list of one live room in either LIVE or CHAT mode, chosen by the "type"
 * argument, with the newest message at index 0. Incoming events arrive as Handler messages that
 * add, stamp, pin, unpin or delete entries in messageList, the same list object the ChatAdapter
 * draws from. Older pages are fetched through WebSocketManager when the list is scrolled to the
 * bottom and are appended at the end. currentStickMsgCount records whether index 0 holds a pinned
 * message, and currentStopPosition follows the saved scroll row as rows shift. onAttach must run
 * before onCreateView, because the adapter is given the host activity.
 */
package viva.reader.liveroom.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.websocket.callbacks.OnMessageRequestListener;
import com.solnorix.websocket.callbacks.RequestStatus;
import com.solnorix.websocket.manager.WebSocketManager;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.ReportActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.liveroom.activity.LiveDetailActivity;
import viva.reader.liveroom.adapter.ChatAdapter;
import viva.reader.meta.topic.SubTime;
import viva.reader.network.NetworkUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * Handles its own clicks, watches scrolling to page and save the stop row, and hides the comment
 * keyboard whenever the list is touched.
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, View.OnTouchListener {

    private XListView messageListView;

    /**
     * Wraps messageList itself, so every change to the list needs notifyDataSetChanged before the
     * screen matches it.
     */
    private ChatAdapter mAdapter;
    private LiveDetailActivity pActivity;
    private String mArticleId;
    private Dialog mPromptDialog;

    private TextView loadInfoTv;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private TextView netWorkText;
    private CircularProgress progressBar;
    private LinearLayout netFailedLayout;
    private LinearLayout live_data_empty;
    private ImageView haveNewMsg;

    /**
     * firstVisibleItem + visibleItemCount from the latest onScroll call; paging starts when it
     * equals totalCount.
     */
    private int lastVisibleItem = 0;
    /**
     * True while a page request is in flight, so repeated idle events do not send duplicate
     * requests.
     */
    private boolean isLoadingMore = false;
    /**
     * Turns false after a failed, empty or short page, which stops further paging until the
     * activity asks for the list to be cleared.
     */
    private boolean isEnableLoadMore = true;

    /**
     * Ordered newest first; index 0 may hold the single pinned message.
     */
    private ArrayList<com.solnorix.websocket.model.Message> messageList = new ArrayList<com.solnorix.websocket.model.Message>();
    private int totalCount;
    /**
     * Stays -1 when the arguments carry no "type", and then roomType stays null.
     */
    private int type;
    private SubTime time = new SubTime();

    /**
     * Only ever 0 or 1: 1 means index 0 holds a pinned message, so new messages go in at index 1.
     */
    private int currentStickMsgCount = 0;
    /**
     * First visible row recorded when scrolling stops, shifted by one on each insert or removal so
     * that it keeps pointing at the same message.
     */
    private int currentStopPosition = 0;


    /**
     * The footer starts hidden and the empty view starts visible; the Handler changes both once
     * messages arrive.
     */
    private void initLayout(RelativeLayout view) {
        messageListView = (XListView) view.findViewById(R.id.chat_xlistview);
        messageListView.setOnTouchListener(this);
        live_data_empty = (LinearLayout) view.findViewById(R.id.live_data_empty);
        live_data_empty.setVisibility(View.VISIBLE);
        messageListView.setOnScrollListener(this);
        messageListView.setPullRefreshEnable(false);
        messageListView.setPullLoadEnable(true);
        messageListView.setEnableLoadMore(true);
        messageListView.setShowFooter(true);
        if (messageListView.mFooterView != null) {
            messageListView.mFooterView.setVisibility(View.GONE);
            messageListView.mFooterView.hide();
        }

        netFailedLayout = (LinearLayout) view.findViewById(R.id.discover_net_error_layout);
        netFailedLayout.setVisibility(View.GONE);

        netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        netWorkText = (TextView) view.findViewById(R.id.discover_net_error_network_text);

        netWorkText.setOnClickListener(this);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        progressBar = (CircularProgress) view.findViewById(R.id.topic_page_progress);
        loadInfoTv = (TextView) view.findViewById(R.id.topic_page_loadinfo);

        haveNewMsg = (ImageView) view.findViewById(R.id.live_detail_have_new_msg);
        haveNewMsg.setVisibility(View.GONE);
        haveNewMsg.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        // A host that is not a LiveDetailActivity makes this cast throw ClassCastException.
        pActivity = (LiveDetailActivity)activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private String liveId = "";
    private int roomId = 0;
    private String roomType;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chat, null, false);
        initLayout(view);


        Bundle b = getArguments();
        if (b != null) {
            // Missing keys fall back to -1 for type and 0 for roomId; liveId may be null.
            type = b.getInt("type", -1);
            liveId = b.getString("liveId");
            roomId = b.getInt("roomId", 0);
        }

        if(type == LiveDetailActivity.LIVE){
            roomType = "LIVE";
        }else if(type == LiveDetailActivity.CHAT){
            roomType = "CHAT";
        }

        // The adapter receives the same list instance, so later edits to messageList reach it
        // without being passed again.
        mAdapter = new ChatAdapter(messageList, getActivity(), type, this, pActivity);
        messageListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Uses the id of the last and oldest message as the cursor for the next page, so the list must
     * not be empty; the only caller first checks that the adapter holds at least LIMIT rows.
     */
    private void loadMoreMessage() {
        request(roomId, roomType, messageList.get(messageList.size() - 1).id, LIMIT);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_network_text:
            case R.id.discover_net_error_flush_text: {
                if (getActivity() == null)
                    break;
                // When online, swaps the error layout for the spinner and the loading text; when
                // offline, it only shows a toast.
                if (NetworkUtil.isNetConnected(getActivity())) {

                    netFailedLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.startSpinning();
                    loadInfoTv.setVisibility(View.VISIBLE);
                    loadInfoTv.setText(R.string.homepage_loading);
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }

                break;
            }

            case R.id.live_detail_have_new_msg: {
                // Row 0 is the newest message, so this jumps back to the live edge.
                messageListView.setSelection(0);
                haveNewMsg.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        // Drops pending events so none of them touch views after the fragment has left its
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    /**
     * Created with no Looper argument, so it runs on the thread that built the fragment; all list
     * edits happen there.
     */
    private Handler mHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // incoming live room event
                case LiveDetailActivity.CHAT_FRAGMENT_RECEIVE_MESSAGE: {

                    com.solnorix.websocket.model.Message mess = (com.solnorix.websocket.model.Message) msg.obj;
                    if (mess.type.equals("MESSAGE")) {
                        // The activity's clear flags are consumed once, on the next MESSAGE event;
                        // the LIVE reset also clears the saved stop row and the CHAT reset does
                        // not.
                        if (pActivity != null && pActivity.isClearLiveMessageList && messageList != null&& type == LiveDetailActivity.LIVE ) {
                            pActivity.isClearLiveMessageList=false;
                            currentStickMsgCount = 0;
                            currentStopPosition = 0;
                            lastVisibleItem = 0;
                            isLoadingMore = false;
                            isEnableLoadMore = true;
                            messageList.clear();
                        }
                        if (pActivity != null && pActivity.isClearChatMessageList && messageList != null&& type == LiveDetailActivity.CHAT ) {
                            pActivity.isClearChatMessageList=false;
                            currentStickMsgCount = 0;
                            lastVisibleItem = 0;
                            isLoadingMore = false;
                            isEnableLoadMore = true;
                            messageList.clear();
                        }
                        // Turns carriage returns into newlines; null or empty content becomes "".
                        mess.content = !StringUtil.isEmpty(mess.content) ? mess.content.replaceAll("\\r", "\n") : "";
                        // Shows the new-message badge only when the reader is scrolled past the
                        // second row and would otherwise miss the new entry at the top.
                        if(mess.location.equals("LIVE") && messageListView.getFirstVisiblePosition() > 1){
                            haveNewMsg.setVisibility(View.VISIBLE);
                        }
                        // An insert at the top pushes every row down by one, so a saved stop at
                        // row 5 becomes row 6.
                        if(type == LiveDetailActivity.LIVE && currentStopPosition != 0){
                            currentStopPosition =  currentStopPosition +1;
                        }
                        // With no pin the message goes to index 0; with a pin it goes to index 1
                        // so the pin stays first; when the list holds only the pin, appending
                        // gives the same index 1.
                        if(currentStickMsgCount == 0){
                            messageList.add(0,mess);
                        }else{
                            if(messageList.size() == 1){
                                messageList.add(mess);
                            }else{
                                messageList.add(1,mess);
                            }
                        }

                        // A non-zero order marks the arriving message as pinned; it went to index
                        // 0 above only when no pin existed.
                        if(Double.valueOf(mess.order) != null && mess.order != 0.0d){
                            currentStickMsgCount = 1;
                        }
                    }

                    // Only the first entry whose id matches messageId gets the new stamp; if none
                    // matches, nothing changes.
                    if (mess.type.equals("STAMP")) {
                        for(com.solnorix.websocket.model.Message message : messageList){
                            if(message.id == mess.messageId){
                                message.stamp = mess.stamp;
                                break;
                            }
                        }
                    }

                    if (mess.type.equals("UNSTAMP")) {
                        for(com.solnorix.websocket.model.Message message : messageList){
                            if(message.id == mess.messageId){
                                message.stamp = "";
                                break;
                            }
                        }
                    }

                    // Moves the matching message to index 0 with its new order; if the id is not
                    // in the list, the event is ignored.
                    if(mess.type.equals("STICK")){
                        for (int i = 0; i < messageList.size(); i++) {
                            com.solnorix.websocket.model.Message message = messageList.get(i);
                            if(message.id == mess.messageId){
                                message.order = mess.order;
                                messageList.remove(i);
                                messageList.add(0, message);
                                currentStickMsgCount = 1;
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }

                    }
                    // Removes the unpinned message, then puts it back with order 0 before the
                    // first unpinned message that is older than it, but only if it is newer than
                    // the last entry. Example: after removal the times are [30, 20, 10]; a message
                    // with time 25 passes 25 > 10 and goes in at index 1, giving [30, 25, 20, 10].
                    if(mess.type.equals("UNSTICK")){
                        for (int i = 0; i < messageList.size(); i++) {
                            com.solnorix.websocket.model.Message message = messageList.get(i);
                            if(message.id == mess.messageId){
                                currentStopPosition = currentStopPosition - 1;
                                messageList.remove(i);
                                currentStickMsgCount = 0;
                                mAdapter.notifyDataSetChanged();
                                // When the unpinned message was the only entry, it is simply put
                                // back alone.
                                if(messageList.isEmpty()){
                                    message.order = 0.0d;
                                    currentStopPosition = currentStopPosition + 1;
                                    messageList.add(message);
                                    break;
                                }
                                com.solnorix.websocket.model.Message lastMessage = messageList.get(messageList.size()-1);

                                // put the unstuck message back in time order among the unstuck ones
                                if(message.createTime > lastMessage.createTime){
                                    for (int j = 0; j < messageList.size(); j++) {
                                        com.solnorix.websocket.model.Message m = messageList.get(j);
                                        if(message.createTime > m.createTime && m.order == 0.0d){
                                            message.order = 0.0d;
                                            currentStopPosition = currentStopPosition + 1;
                                            messageList.add(j, message);
                                            mAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Removes each entry with the matching id; deleting index 0 while a pin is
                    // tracked also clears the pin count, and each removal moves the saved stop row
                    // up by one.
                    if(mess.type.equals("DELETE")){
                        for (int i = 0; i < messageList.size(); i++) {
                            com.solnorix.websocket.model.Message m = messageList.get(i);
                            if(m.id == mess.messageId){
                                if(i == 0 && currentStickMsgCount == 1){
                                    currentStickMsgCount = 0;
                                }
                                currentStopPosition = currentStopPosition - 1;
                                messageList.remove(m);
                            }
                        }
                    }

                    if (messageList.size() > 0) {
                        live_data_empty.setVisibility(View.GONE);
                    } else {
                        live_data_empty.setVisibility(View.VISIBLE);
                    }
                    // The "load more" footer appears only once a full page of LIMIT entries is
                    // present.
                    if (messageList.size() >= LIMIT) {
                        setLoadMoreInit();
                    } else {
                        messageListView.mFooterView.setVisibility(View.GONE);
                        messageListView.mFooterView.hide();
                    }
                    mAdapter.notifyDataSetChanged();

                    break;
                }
                // clear all messages
                case LiveDetailActivity.CHAT_FRAGMENT_CLEAR_DATA: {
                    // Resets pin tracking even when the list is already empty; the adapter is
                    // notified only if entries were removed.
                    currentStickMsgCount = 0;
                    if (messageList != null && messageList.size() > 0) {
                        messageList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                // jump to the newest message
                case LiveDetailActivity.CHAT_FRAGMENT_SCROLL_TOP: {
                    if (messageList.size() > 0) {
                        messageListView.setSelection(0);
                    }
                    break;
                }
                // restore the last scroll position
                case LiveDetailActivity.CHAT_FRAGMENT_SCROLL_POSITION: {
                    // Restoring the scroll row applies only to the LIVE list.
                    if(type == LiveDetailActivity.LIVE){
                        scrollToPosition();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Exposes the Handler so the host activity can post the event codes handled above.
     */
    public Handler getmHandler() {
        return mHandler;
    }


    /**
     * Requests up to limit messages after messageId; every callback moves its work onto the UI
     * thread with runOnUiThread before it touches the list or the footer.
     */
    public void request(int roomId, String roomType,final int messageId, final int limit){

        WebSocketManager.getInstance(VivaApplication.getInstance().getApplicationContext()).requestMessageList(getActivity(), roomId, roomType, messageId, limit, false, new OnMessageRequestListener() {
            @Override
            public void onFail(RequestStatus requestStatus) {
                pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request ends paging and hides the footer; isLoadingMore stays
                        // true, but paging is already turned off.
                        isEnableLoadMore = false;
                        messageListView.mFooterView.hide();
                    }
                });
            }

            @Override
            public void onSuccess(final List<com.solnorix.websocket.model.Message> messages) {
                if (messages != null && messages.size() > 0) {
                    pActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A full page means more may exist: 20 results show the "load more"
                            // footer, while 7 results hide it and stop paging.
                            if (messages.size() >= LIMIT) {
                                isLoadingMore = false;
                                isEnableLoadMore = true;
                                setLoadMoreInit();
                            } else {
                                isEnableLoadMore = false;
                                messageListView.mFooterView.hide();
                            }
                            isLoadingMore = false;
                            // Older messages are appended at the end, below the ones already
                            // shown.
                            messageList.addAll(messages);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    pActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isEnableLoadMore = false;
                            messageListView.mFooterView.hide();
                        }
                    });
                }
            }
        });
    }



    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Records the first visible row when scrolling stops; reaching row 0 in LIVE mode also
        // hides the new-message badge.
        if (scrollState == SCROLL_STATE_IDLE) {
            currentStopPosition = messageListView.getFirstVisiblePosition();
            if(currentStopPosition == 0 && haveNewMsg.isShown() && type == LiveDetailActivity.LIVE){
                haveNewMsg.setVisibility(View.GONE);
            }
        }

        // Pages only when scrolling has stopped at the very bottom, at least LIMIT rows exist, and
        // no request is in flight. Example: first 15, visible 8, total 23 gives 23 == 23, so the
        // next page is fetched.
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == totalCount && mAdapter != null && mAdapter.getCount() >= LIMIT
                && !isLoadingMore && isEnableLoadMore) {
            if (messageListView.mFooterView != null) {
                setLoadingInit();
            }
            // Set before the request so that further idle events are ignored until onSuccess
            // clears it.
            isLoadingMore = true;
            loadMoreMessage();

        }
    }

    /**
     * Shows the footer in its loading state, with the loading text and the spinner visible.
     */
    public void setLoadingInit() {

        messageListView.mFooterView.show();
        messageListView.mFooterView.setVisibility(View.VISIBLE);
        TextView vm = (TextView) messageListView.mFooterView
                .findViewById(R.id.xlistview_footer_text);
        vm.setText(R.string.dataloading);
        CircularProgress cp = (CircularProgress) messageListView.mFooterView
                .findViewById(R.id.xlistview_footer_progress);
        cp.setVisibility(View.VISIBLE);

        messageListView.mFooterView.invalidate();
    }

    /**
     * Shows the footer in its idle state, with the load-more text and the spinner hidden.
     */
    public void setLoadMoreInit() {
        messageListView.mFooterView.show();
        messageListView.mFooterView.setVisibility(View.VISIBLE);


        TextView vm = (TextView) messageListView.mFooterView.findViewById(R.id.xlistview_footer_text);
        vm.setText(R.string.loadmoretext);
        CircularProgress cp = (CircularProgress) messageListView.mFooterView.findViewById(R.id.xlistview_footer_progress);
        cp.setVisibility(View.GONE);
        messageListView.mFooterView.invalidate();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        // Stored for onScrollStateChanged, which compares the two values to detect the bottom of
        // the list.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        totalCount = totalItemCount;
    }

    /**
     * Page size of each request, also the row count needed before the footer and paging turn on.
     */
    private static final int LIMIT = 20;

    /**
     * groupPosition indexes messageList. The message at that index is taken when the dialog opens,
     * and the click handlers use that message.
     */
    public void copyUserComment(final int groupPosition, boolean ishidereplybutton) {
        // Hides the comment keyboard so it does not sit over the dialog.
        if (pActivity.liveCommentBar != null) {
            pActivity.liveCommentBar.HideInputManager();
        }
        final com.solnorix.websocket.model.Message message = messageList.get(groupPosition);
        // With reply and report hidden and no text to copy, the dialog would have no buttons, so
        // it is not shown.
        if (ishidereplybutton && StringUtil.isEmpty(message.content)) {
            return;
        }
        mPromptDialog = new Dialog(getActivity(), R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.communitycommentselect);
        WindowManager.LayoutParams params = mPromptDialog.getWindow().getAttributes();
        // The dialog is the configured width minus 10.
        params.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(params);
        TextView replayview = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
        TextView copyview = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
        TextView reportView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
        if (ishidereplybutton) {
            replayview.setVisibility(View.GONE);
            reportView.setVisibility(View.GONE);
        }
        // Only messages from users whose role is "GENERAL" can be reported.
        if (!message.user.role.equals("GENERAL")) {
            reportView.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(message.content))
            copyview.setVisibility(View.GONE);
        copyview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the dialog and clears the field first, so mPromptDialog
                // never keeps a closed dialog.
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                // android.content.ClipboardManager arrived in API 11; older systems use
                // android.text.ClipboardManager.
                if (Build.VERSION.SDK_INT >= 11) {
                    ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    clip.setPrimaryClip(ClipData.newPlainText("simple text", message.content));
                } else {
                    android.text.ClipboardManager clip = (android.text.ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(message.content);
                }
                ToastUtils.instance().showTextToast(getActivity(), R.string.copy_line);
            }
        });
        replayview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }


                // Hands the chosen message to the activity, which opens input to reply to it.
                pActivity.showInput(message);
            }
        });

        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                Bundle b = new Bundle();
                // The report carries this message id as a string, with an empty second-level
                // comment id.
                b.putString("report_comment_id", message.id+"");
                b.putString("report_second_comment_id", "");
                // liveId is null when the arguments had no "liveId", so it is replaced with ""
                // before the report is opened.
                if (liveId == null) {
                    liveId = "";
                }
                ReportActivity.invoke(getActivity(), b, liveId,true);
            }
        });

        mPromptDialog.show();
    }

    private void scrollToPosition(){
        // Zero means no saved row or already at the top, so no jump is made.
        if(currentStopPosition != 0){
            messageListView.setSelection(currentStopPosition);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch to the list, so scrolling still works while the
        // keyboard is hidden.
        if (pActivity.liveCommentBar != null) {
            pActivity.liveCommentBar.HideInputManager();
        }
        return false;
    }
}
