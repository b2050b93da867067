/*
 * Shows one live room's message stream, in LIVE mode for type 0 and CHAT mode for type 1, through
 * an XListView fed by a ChatAdapter that shares this fragment's messages list. Older messages are
 * requested from WebSocketManager when the list comes to rest at its end, and a
 * MessageListListener bound to this fragment receives the results. Other code posts to the handler
 * from getmHandler to switch between empty, error and loading views and to end a page load. The
 * loading flag blocks a second page request until LOAD_MORE_COMMENT_SUCCESS clears it.
 */
package viva.reader.liveroom;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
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

import com.solnorix.websocket.manager.WebSocketManager;
import com.solnorix.websocket.model.Message;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.topic.SubTime;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.liveroom.activity.LiveDetailActivity;

/**
 *        直播间 fragment 全文直播和问答 使用同一个Fragment
 */

public class ChatFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener{

    XListView listView;
    ChatAdapter adapter ;
    private CircularProgress progress;
    private ImageView netErrorImage;
    private LinearLayout netErrorLayout;
    private TextView netErrorFlushText;
    private TextView netErrorNetworkText;
    private TextView loadInfo;
    LinearLayout emptyLayout;
    ImageView newMsgImage;
    private String chatType;
    int type;
    /**
     * Total item count from the last onScroll call, compared with lastVisibleIndex to detect the
     * end of the list.
     */
    private int totalItemCount;
    Dialog commentDialog;
    /**
     * First visible index plus visible count from onScroll. It equals totalItemCount when the last
     * item is on screen.
     */
    int lastVisibleIndex = 0;
    /**
     * True from the moment a page request is sent until the handler gets
     * LOAD_MORE_COMMENT_SUCCESS. While it is true, no further page is requested.
     */
    boolean loading = false;
    boolean hasMore = true;
    LiveDetailActivity detailActivity;
    /**
     * Passed to ChatAdapter by reference, so changes made there show up here, and copyUserComment
     * indexes the same rows the list displays.
     */
    ArrayList<Message> messages = new ArrayList<Message>();
    private    SubTime subTime = new SubTime() ;
    int savedPosition = 0;
    /**
     * Index of the first visible row at the last idle scroll. restoreScrollPosition jumps back to
     * it.
     */
    int firstVisiblePosition = 0;

    /**
     * Bound to the thread that creates the fragment. Its pending messages are removed in onDetach.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LiveConsts.RECEIVE_STOMP:
                    detailActivity.dismissProgressDialog();
                    break;
                case LiveConsts.ROOM_INFO:
                    // Chooses between the empty, error and list views from type and messages, then
                    // returns to the last recorded scroll row.
                    ViewUtil.setViewState(type, emptyLayout, netErrorLayout, messages);
                    restoreScrollPosition();
                    break;
                case LiveConsts.DEFAULT_LAYOUT:
                    // Replaces the error layout with the spinner and the loading text.
                    netErrorLayout.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    progress.startSpinning();
                    loadInfo.setVisibility(View.VISIBLE);
                    loadInfo.setText(R.string.homepage_loading);
                    break;
                case LiveConsts.LOAD_MORE_COMMENT_SUCCESS:
                    // Hides the footer and clears loading so the next scroll to the end can
                    // request another page.
                    listView.mFooterView.setVisibility(View.GONE);
                    listView.mFooterView.hide();
                    listView.loadMoreFinish(false, false);
                    loading = false;
                    break;
                case LiveConsts.CLEAR_SAVED_POSITION:
                    savedPosition = 0;
                    break;
            }
        }
    };

    String liveId = "";
    private int roomId = 0;
    private int pageSize = 20;


    @Override
    public void onAttach(Activity activity) {
        // The host must be a LiveDetailActivity, because any other activity fails this cast.
        detailActivity = (LiveDetailActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chat, null, false);
        initViews(rootView);//初始化一些view

        Bundle bun = getArguments();
        if (bun != null) {
            // Missing arguments leave type at -1, liveId empty and roomId at 0.
            type = bun.getInt("type", -1);
            liveId = bun.getString("liveId");
            roomId = bun.getInt("roomId", 0);
        }

        PingBackBean bean = null;
        // Type 0 maps to LIVE and type 1 maps to CHAT, each with its own pingback event. Any other
        // type leaves chatType and bean null.
        if (type==0){
            chatType = "LIVE";
            bean = new PingBackBean("011980004","","01198","");
        }else if(type==1) {
            chatType = "CHAT";
            bean = new PingBackBean("011980005","","01198","");
        }

        // Built after initViews and after the arguments are read, so the adapter gets the final
        // type and a list view that already exists.
        adapter = new ChatAdapter(messages, getActivity(),type,this,detailActivity);

        listView.setAdapter(adapter);

        PingBackUtil.JsonToString(bean, getActivity());

        return rootView;
    }



    /* 初始化一些view*/
    private void initViews(RelativeLayout rootView){
        // Pull-to-refresh is off and load-more is on, but the footer stays hidden until
        // setLoadingInit shows it.
        listView = (XListView)rootView.findViewById(R.id.chat_xlistview);
        listView.setOnTouchListener(this);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.live_data_empty);
        // The empty view is shown first, and the ROOM_INFO handler case decides later what stays
        // visible.
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setOnScrollListener(this);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setEnableLoadMore(true);
        listView.setShowFooter(true);
        if (listView.mFooterView != null) {
            listView.mFooterView.setVisibility(View.GONE);
            listView.mFooterView.hide();
        }
        netErrorLayout = (LinearLayout) rootView.findViewById(R.id.discover_net_error_layout);
        netErrorLayout.setVisibility(View.GONE);

        netErrorImage = (ImageView) rootView.findViewById(R.id.discover_net_error_image);
        netErrorFlushText = (TextView) rootView.findViewById(R.id.discover_net_error_flush_text);
        netErrorNetworkText = (TextView) rootView.findViewById(R.id.discover_net_error_network_text);
        netErrorNetworkText.setOnClickListener(this);

        netErrorImage.setOnClickListener(this);
        netErrorFlushText.setOnClickListener(this);
        progress = (CircularProgress) rootView.findViewById(R.id.topic_page_progress);
        loadInfo = (TextView) rootView.findViewById(R.id.topic_page_loadinfo);

        newMsgImage = (ImageView) rootView.findViewById(R.id.live_detail_have_new_msg);
        newMsgImage.setVisibility(View.GONE);
        newMsgImage.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /* 请求更多的消息*/
    private void requestMoreMessages() {
        // The id of the last message is the cursor for the next page of pageSize messages. The
        // list must not be empty, which onScrollStateChanged ensures by requiring at least 20
        // items.
        request(roomId, chatType, messages.get(messages.size() - 1).id, pageSize);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_network_text:
            case R.id.discover_net_error_flush_text:
                // All three error-view parts retry the same way: when offline they show a toast,
                // and when online they swap the error layout for the loading spinner.
                if (getActivity() == null) break;

                if (!NetworkUtil.isNetConnected(getActivity())) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                } else {
                    netErrorLayout.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    progress.startSpinning();
                    loadInfo.setVisibility(View.VISIBLE);
                    loadInfo.setText(R.string.homepage_loading);
                }
                break;
            case R.id.live_detail_have_new_msg:
                // Jumps to the top row and hides the badge. Only LIVE mode logs a pingback.
                listView.setSelection(0);
                newMsgImage.setVisibility(View.GONE);
                if (chatType == "LIVE"){
                    PingBackBean bean1 = new PingBackBean("011980003","","01198","");
                    PingBackUtil.JsonToString(bean1, getActivity());
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        // Drops every pending handler message so that none touches views after the fragment leaves
        // its activity.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    /* 获取消息*/
    public void request(int roomId, String chatType, int last, int count) {
        // Uses the application context to get the manager, the activity for the call itself, and a
        // MessageListListener bound to this fragment for the result.
        WebSocketManager.getInstance(VivaApplication.getInstance().getApplicationContext()).requestMessageList(getActivity(), roomId, chatType, last, count, false, new MessageListListener(this));
    }

    /**
     * Lets other code post the LiveConsts messages handled above.
     */
    public Handler getmHandler() {
        return handler;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Once the list rests at the top, the new-message badge is hidden, in LIVE mode only.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            firstVisiblePosition = listView.getFirstVisiblePosition();
            if (firstVisiblePosition == 0) {
                if (newMsgImage.isShown() && type == 0) {
                    newMsgImage.setVisibility(View.GONE);
                }
            }
        }
        // Pages only when scrolling has stopped with the last item on screen, the adapter holds at
        // least 20 messages, no request is in flight and hasMore is set. For example,
        // firstVisibleItem 12 and visibleItemCount 10 give lastVisibleIndex 22, which matches a
        // totalItemCount of 22 and triggers a request.
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == totalItemCount && adapter != null && adapter.getCount() >= 20 && !loading && hasMore) {
            if (listView.mFooterView != null)
                setLoadingInit();
            loading = true;
            requestMoreMessages();
        }
    }

    /* 设置加载 loading*/
    public void setLoadingInit(){
        // The footer shows the loading text with its spinner, while setLoadMoreInit shows the
        // load-more text without it.
        listView.mFooterView.show();
        listView.mFooterView.setVisibility(View.VISIBLE);
        TextView tv=(TextView)listView.mFooterView.findViewById(R.id.xlistview_footer_text);
        tv.setText(R.string.dataloading);
        CircularProgress progress = (CircularProgress)listView.mFooterView.findViewById(R.id.xlistview_footer_progress);
        progress.setVisibility(View.VISIBLE);
        listView.mFooterView.invalidate();
    }

    /* 重置加载 loading*/
    public void setLoadMoreInit(){
        listView.mFooterView.show();
        listView.mFooterView.setVisibility(View.VISIBLE);
        TextView tv=(TextView)listView.mFooterView.findViewById(R.id.xlistview_footer_text);
        tv.setText(R.string.loadmoretext);
        CircularProgress progress = (CircularProgress)listView.mFooterView.findViewById(R.id.xlistview_footer_progress);
        progress.setVisibility(View.GONE);
        listView.mFooterView.invalidate();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only records positions. Paging is decided in onScrollStateChanged once scrolling stops.
        lastVisibleIndex =  firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /*弹出评论操作dialog*/
    public void copyUserComment(final int pos,final boolean canReplay) {
        // pos indexes the shared messages list, so it must be the position the adapter bound. When
        // canReplay is true, a message without text opens nothing, and the reply and report
        // entries are hidden.
        if (detailActivity.mArticleCommentBar != null) detailActivity.mArticleCommentBar.HideInputManager();
        final Message userComment = messages.get(pos);

        if (canReplay){
            if (StringUtil.isEmpty(userComment.content)) return;
        }
        commentDialog = new Dialog(getActivity(), R.style.person_info_dialog);
        commentDialog.setContentView(R.layout.communitycommentselect);
        WindowManager.LayoutParams l1 = commentDialog.getWindow().getAttributes();
        // The dialog spans the screen width minus 10 pixels.
        l1.width = VivaApplication.config.getWidth()-10;
        commentDialog.getWindow().setAttributes(l1);
        final TextView replyText = (TextView)commentDialog.findViewById(R.id.communitycommentreplyTextView);
        TextView copyText = (TextView)commentDialog.findViewById(R.id.communitycommentcopyTextView);
        TextView commentreportTextView = (TextView)commentDialog.findViewById(R.id.communitycommentreportTextView);
        if (canReplay) {
            replyText.setVisibility(View.GONE);
            commentreportTextView.setVisibility(View.GONE);
        }

        /*主持人和嘉宾不显示举报*/
        if (!userComment.user.role.equals("GENERAL")){
            // Report is also hidden for any role other than GENERAL. The role must be non-null, or
            // equals throws.
            commentreportTextView.setVisibility(View.GONE);
        }

        // Copy is offered only when the message has text.
        if (StringUtil.isEmpty(userComment.content)){
            copyText.setVisibility(View.GONE);
        }

        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses android.content.ClipboardManager, then shows a toast and closes the dialog.
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(userComment.content);
                ToastUtils.instance().showTextToast(R.string.communityCopy);
                commentDialog.cancel();
            }
        });

        replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the position to the activity, which owns the reply input.
                detailActivity.replyTVClick(pos);
                commentDialog.cancel();
            }
        });

        commentreportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailActivity.reportClick();
                commentDialog.cancel();
            }
        });

        commentDialog.show();
    }
    /**
     * Skips the jump when the recorded row is 0, the list's starting position.
     */
    final void restoreScrollPosition() {
        if (firstVisiblePosition != 0)
            listView.setSelection(firstVisiblePosition);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (detailActivity.mArticleCommentBar != null){
            detailActivity.mArticleCommentBar.HideInputManager();
        }
        return false;
    }

}
