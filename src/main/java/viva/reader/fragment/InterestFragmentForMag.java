/*
 * Lets a user manage one kind of followed channel: interest tags, magazines or self-media, chosen
 * by the manage type. The top grid shows the followed list, which can be reordered or trimmed in
 * an edit mode, and the bottom grid shows every channel from the full list that is not subscribed.
 * onCreate takes the followed list from the arguments and the full list from the constructor or
 * saved state, then onCreateView finds views, resets state, builds both adapters and derives the
 * unsubscribed list, in that order. Leaving edit mode, or tapping a channel, runs exit(), which
 * commits pending unsubscribes and saves the filtered order for the current user. The fragment
 * shares flags and a handler with other screens through InterestConfig's static fields.
 */
package viva.reader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.CategoryActivity;
import viva.reader.activity.SearchActivity;
import viva.reader.activity.TabHome;
import viva.reader.adapter.BookAdapter;
import viva.reader.app.InterestConfig;
import viva.reader.app.VivaApplication;
import viva.reader.bean.OrderInfo;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.MagazineActivity;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.SubIndexComparator;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.BookGridView;
import viva.reader.widget.DisorderGridView;
import viva.reader.widget.IListener.IGotFocusListener;
import viva.reader.widget.IListener.IHeightChangeListener;
import viva.reader.widget.MyFragmentStatePagerAdapter;
import viva.reader.widget.NewInterestScrollView;

public class InterestFragmentForMag extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, IGotFocusListener,IHeightChangeListener {
    public static final String TAG = NewInterestFragment_mag.class.getSimpleName();
    public static final String KEY_INTEREST_DATA = "intrest_data_key";
    /**
     * Message code sent to the handler when the screen is left by the switch icon or the search
     * box; it has the same value as BACK_INTEREST.
     */
    public static final int BACK = 0x04;
    public static final int MANAGE_TYPE_INTEREST = 101;
    public static final int MANAGE_TYPE_SELFMEDIA = 103;
    public static final int MANAGE_TYPE_MAG = 102;

    /**
     * Set true only when the switch icon pops the back stack; every click and item click resets it
     * to false first.
     */
    public boolean isPopback = false;
    private TextView searchText;
    private ImageView searchIcon;
    private RelativeLayout searchLayout;
    private RelativeLayout rootView;
    Context context;
    Dialog nicknameDialog;
    EditText nicknameEdit;
    TextView editButton;
    /**
     * Number of leading grid items that cannot be swapped, taken from interestNoSwap, magNoSwap or
     * selfNoSwap in initViews and clamped to at least zero.
     */
    public int noSwapCount;

    Handler handler = new InterestMagHandler(this);
    BookGridView bookGridView;
    BookAdapter bookAdapter;
    private DisorderGridView disorderGridView;
    BaseAdapter disorderAdapter ;
    private TextView takeTextView;
    RelativeLayout titleLayout;
    private RelativeLayout interestView;
    private ImageView switchIcon;
    LinearLayout orderLayout,topLayout;

    int manageType;
    RelativeLayout moreButtonLayout;
    public int interestNoSwap = 0;
    public int magNoSwap = 1;
    public int selfNoSwap = 1;
    private MyFragmentStatePagerAdapter pagerAdapter;

    private static final int SHOW_RENAME_DIALOG = 10086;
    private static final String KEY_MANAGE_TYPE = "manage_type_key";
    private static final String KEY_ALL_DATA = "all_data_key";


    /**
     * Used when the system recreates the fragment; the manage type and full list then come back
     * through onSaveInstanceState and onCreate, so subscriptionsAll is not left null.
     */
    public InterestFragmentForMag() {
    }

    public InterestFragmentForMag(int manageType, MyFragmentStatePagerAdapter pagerAdapter, ArrayList<Subscription> allList) {
        this.manageType = manageType;
        this.pagerAdapter = pagerAdapter;
        this.subscriptionsAll = allList;
    }

    /**
     * Builds a dialog that edits a channel name, with the old name preselected so typing replaces
     * it. The width is the configured screen width minus 10 pixels, and a runnable is posted 200
     * ms after show() so it runs once the dialog is on screen.
     */
    private void showRenameDialog(final String oldNickname) {
        nicknameDialog = new Dialog(getActivity(), R.style.person_info_dialog);
        nicknameDialog.setContentView(R.layout.me_person_modify_name);
        nicknameDialog.setCanceledOnTouchOutside(false);
        nicknameEdit = (EditText) nicknameDialog.findViewById(R.id.me_nickname_ed);
        ((TextView) nicknameDialog.findViewById(R.id.me_person_name_title)).setText("修改频道名");
        final TextView saveTextView = (TextView) nicknameDialog.findViewById(R.id.me_nickname_save);
        final TextView cancelTextView = (TextView) nicknameDialog.findViewById(R.id.me_nickname_cancel);
        cancelTextView.setText("取消");
        saveTextView.setText("确定");
        nicknameEdit.requestFocus();
        nicknameEdit.setText(oldNickname);
        nicknameEdit.setSelection(oldNickname.length());
        nicknameEdit.selectAll();
        nicknameEdit.addTextChangedListener(new RenameTextWatcher(this, saveTextView));
        ((ImageView) nicknameDialog.findViewById(R.id.me_nickname_input_cancel)).setOnClickListener(new ClearInputClickListener(this));
        WindowManager.LayoutParams dialogparams = nicknameDialog.getWindow().getAttributes();
        dialogparams.width = VivaApplication.config.getWidth() - 10;
        nicknameDialog.getWindow().setAttributes(dialogparams);
        cancelTextView.setOnClickListener(new RenameCancelClickListener(this));
        saveTextView.setOnClickListener(new RenameSaveClickListener(this));
        nicknameDialog.show();
        new Handler().postDelayed(new RenameDialogShownRunnable(this), 200);
    }

    /**
     * The URL is the rename endpoint, then the public parameters, then tagname URL-encoded as
     * UTF-8; for the name "A B" the tail is "&tagname=A+B". UTF-8 is a charset every Java platform
     * must support, so the catch does not fire in practice. The response goes to a listener that
     * receives the new name.
     */
    private void requestRenameChannel(final String newNickname) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(HttpHelper.URL_CHANGE_MINE_CHANNELNAME);
        urlBuilder.append(HttpReq.buildPublicParams(getActivity(), null, false));
        try {
            urlBuilder.append("&tagname=" + URLEncoder.encode(newNickname, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = urlBuilder.toString();
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new RenameChannelResponseListener(this, newNickname));
        VivaGeneralUtil.sendHttpRequest(getActivity(), request);
    }

    /**
     * Passes the new name as msg.obj with the SHOW_RENAME_DIALOG code, so the handler can act on
     * it on its own thread.
     */
    final void postRenameMessage(String newNickname) {
        Message msg = Message.obtain();
        msg.what = SHOW_RENAME_DIALOG;
        msg.obj = newNickname;
        handler.sendMessage(msg);
    }

    /**
     * bookAdapter must already exist; the pager adapter is optional because the no-argument
     * constructor leaves it null.
     */
    final void notifyAdapters() {
        bookAdapter.notifyDataSetChanged();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTheme(R.style.AppTheme);
        context = getActivity();
        // Saved state overrides the constructor values; the saved full list is used only when
        // present, so a null entry keeps whatever the constructor set.
        if (savedInstanceState != null) {
            manageType = savedInstanceState.getInt(KEY_MANAGE_TYPE, manageType);
            ArrayList<Subscription> savedAll = (ArrayList<Subscription>) savedInstanceState.getSerializable(KEY_ALL_DATA);
            if (savedAll != null) {
                subscriptionsAll = savedAll;
            }
        }

        // Publishes this fragment's handler globally; onKeyDown later sends BACK_INTEREST through
        // this static field.
        InterestConfig.mHandler = handler;
        filteredList = new ArrayList<Subscription>();

        // The arguments must hold the followed list under KEY_INTEREST_DATA; only hosts of type
        // InterestPageFragmentActivity get it reordered so the special entries lead.
        subscriptionsInterestedList = (ArrayList<Subscription>) getArguments().getSerializable(KEY_INTEREST_DATA);
        if (getActivity() instanceof InterestPageFragmentActivity) {
            reorderTagList(subscriptionsInterestedList);
        }
        subscriptionsUnsubscribed = new ArrayList<Subscription>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The edit and move flags are global, so they are cleared for each new view before any
        // editing can happen.
        InterestConfig.isEdited = false;
        InterestConfig.isMove = false;
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_interest_mag, container, false);
        initViews();
        // Must follow initViews because resetState reads topLayout and bookGridView;
        // updateUnsubscribedList must follow initAdapters because it notifies disorderAdapter.
        resetState(true);
        applyColors();
        initAdapters();
        updateUnsubscribedList();
        // The brightness value is only written to the log.
        int screenBrightness = getScreenBrightness(getActivity());
        Log.d(TAG,"screenBrightness == "+screenBrightness);
        TabHome.hide();
        TabHome.tabHomeInstance.hideTitle();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the manage type and the full list so onCreate can restore them after recreation.
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_MANAGE_TYPE, manageType);
        outState.putSerializable(KEY_ALL_DATA, subscriptionsAll);
    }

    /**
     * Does nothing unless some edit has set InterestConfig.isEdited.
     */
    public void refreshSubAdapter() {
        if (InterestConfig.isEdited){
            if (bookAdapter!=null){
                bookAdapter.notifyDataSetChanged();
            }
            if (disorderAdapter!=null){
                disorderAdapter.notifyDataSetChanged();
            }
        }
    }

    //没订的频道
    ArrayList<Subscription> subscriptionsUnsubscribed;
    //所有频道
    ArrayList<Subscription> subscriptionsAll;
    //关注的频道
    ArrayList<Subscription> subscriptionsInterestedList;
    /**
     * Subscriptions waiting to be unsubscribed; exit and saveSubscrition commit them and clear it
     * on success, and resetState replaces it with a new empty list.
     */
    ArrayList<Subscription> deleteList ;

    /**
     * Needs subscriptionsAll and subscriptionsInterestedList to be non-null. For each channel in
     * the full list it keeps the unsubscribed ones and copies its corner marker onto any followed
     * entry with the same id, so both grids show the same new or hot badge.
     */
    private void updateUnsubscribedList() {
        if (subscriptionsUnsubscribed != null) {
            subscriptionsUnsubscribed.clear();
            for (Subscription subscription : subscriptionsAll) {
                if (!subscription.isIssubscribed()) {
                    subscriptionsUnsubscribed.add(subscription);
                }
                for (Subscription interestSun : subscriptionsInterestedList) {
                    if (interestSun.getId() == subscription.getId()) {
                        interestSun.setCorner(subscription.getCorner());
                    }
                }

            }
            // The post runs later on the main thread, while the notify, scroll to top and listener
            // binding below run at once.
            new Handler(Looper.getMainLooper()).post(new UnsubscribedUpdateRunnable(this));
            disorderAdapter.notifyDataSetChanged();
            scrollView.scrollTo(0, 0);
            disorderGridView.setOnItemClickListener(new UnsubscribedItemClickListener(this));
        }
    }

    /**
     * The user object decides the outcome; only a result of 1 counts the follow task and starts a
     * background task for the subscription. The pingback is sent for every result and differs from
     * sendSubscribePingback only in e51 being "1".
     */
    protected void subscribe(final Subscription subscription) {
        int result = VivaApplication.getUser(getActivity()).subscribe(subscription, getActivity(), getFragmentManager());
        if (result==1){
            CommonUtils.getCommonInstance().countTask(getActivity(), CommonUtils.TaskType.task_follow);
            AppUtil.startUnImportTask(new SubscribeTaskRunnable(this, subscription));
        }
        PingBackBean pingBackBean = new PingBackBean("00021008", "", "", "");
        PingBackExtra pingBackExtra = new PingBackExtra();
        pingBackExtra.setMap("e44", subscription.getName());
        pingBackExtra.setMap("e61", "0");
        pingBackExtra.setMap("e51", "1");
        pingBackExtra.setMap("e48", subscription.getId() + "");
        pingBackBean.setJsonBeanExtra(pingBackExtra);
        PingBackUtil.JsonToString(pingBackBean, getActivity());
    }


    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement OnGridItemMagazineClickListener, or this cast throws
        // ClassCastException.
        magazineClickListener = (OnGridItemMagazineClickListener) activity;
        TabHome.hide();
        TabHome.tabHomeInstance.hideTitle();
        super.onAttach(activity);
    }

    int topHeight;
    TextView sortPrompt;
    /**
     * The manage type decides how many leading items are fixed: interest 0, magazine 1, self-media
     * 1. Any other type leaves noSwapCount at its previous value, and the title text is likewise
     * set only for the three known types.
     */
    private void initViews(){

        topLayout = (LinearLayout)rootView.findViewById(R.id.ll_top);
        bookGridView = (BookGridView) rootView.findViewById(R.id.dgv_interest);
        moreButtonLayout = (RelativeLayout) rootView.findViewById(R.id.interest_order_layout_more_btn);
        scrollView = (NewInterestScrollView) rootView.findViewById(R.id.mag_scrollview);

        if (manageType == MANAGE_TYPE_INTEREST) {
            bookGridView.setNoSwapNum(interestNoSwap);
            bookGridView.setmItemNoMove(interestNoSwap);
            noSwapCount = interestNoSwap;
        } else if (manageType == MANAGE_TYPE_MAG) {
            bookGridView.setNoSwapNum(magNoSwap);
            bookGridView.setmItemNoMove(magNoSwap);
            noSwapCount = magNoSwap;
        }else if (manageType == MANAGE_TYPE_SELFMEDIA){
            bookGridView.setNoSwapNum(selfNoSwap);
            bookGridView.setmItemNoMove(selfNoSwap);
            noSwapCount = selfNoSwap;
        }

        // The no-swap fields are public and can be set negative from outside, so the count is
        // clamped here before it is handed to BookAdapter.
        if (noSwapCount<0){
            noSwapCount = 0 ;
        }
        bookGridView.setFromTab(manageType);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        takeTextView = (TextView) rootView.findViewById(R.id.tv_take);
        orderLayout = (LinearLayout)rootView.findViewById(R.id.all_interest_order_layout);
        disorderGridView = (DisorderGridView) rootView.findViewById(R.id.no_order_interest_gridView);

        orderLayout.setVisibility(View.VISIBLE);
        moreButtonLayout.setVisibility(View.VISIBLE);

        if (manageType==MANAGE_TYPE_INTEREST)
            takeTextView.setText(R.string.homepate_interest);
        else if (manageType==MANAGE_TYPE_MAG)
            takeTextView.setText(R.string.homepage_magazine_take);
        else if (manageType==MANAGE_TYPE_SELFMEDIA)
            takeTextView.setText(R.string.homepate_wemedia);

        switchIcon = (ImageView) rootView.findViewById(R.id.iv_interest_switch);
        switchIcon.setOnClickListener(this);
        interestView = (RelativeLayout) rootView.findViewById(R.id.ll_interest_view);
        interestView.setOnClickListener(this);
        searchLayout = (RelativeLayout)rootView.findViewById(R.id.mag_search_tv);
        searchIcon = (ImageView)rootView.findViewById(R.id.mag_search_icon_iv);
        searchText = (TextView)rootView.findViewById(R.id.mag_search_text);
        editButton = (TextView) rootView.findViewById(R.id.mag_book_eidt_iv);
        sortPrompt = (TextView) rootView.findViewById(R.id.mag_book_sort_prompt_tv);
        editButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        rootView.setOnClickListener(this);
        moreButtonLayout.setOnClickListener(this);

    }

    /**
     * Clears the filtered list, reloads the user id used as the save key, and starts a new empty
     * delete list. initialOffset starts at -100. Only a reset with resetBannerStates set posts
     * message 10 to the handler; onActivityResult passes false.
     */
    private void resetState(boolean resetBannerStates) {
        if (filteredList.size()>0){
            filteredList.clear();
        }
        uid = VivaApplication.getUser(context).getUid();
        deleteList = new ArrayList<Subscription>();
        initialOffset = -100;
        topHeight = topLayout.getHeight();
        bookGridView.setClickable(true);
        bookGridView.setFocusable(true);
        if(resetBannerStates) handler.sendEmptyMessage(10);
    }

    /**
     * BookAdapter gets the live followed list and the fixed count, so grid edits change
     * subscriptionsInterestedList directly.
     */
    private void initAdapters() {
        bookAdapter = new BookAdapter(context, subscriptionsInterestedList, manageType,noSwapCount);
        bookGridView.setAdapter(bookAdapter);
        disorderAdapter = new UnsubscribedAdapter();
        disorderGridView.setAdapter(disorderAdapter);
        bindListeners();
    }

    /**
     * Also called after an empty tag click, so the grid's focus and item listeners are bound
     * again.
     */
    final void bindListeners() {
        bookGridView.setFocusListener(this);
        bookGridView.setOnItemClickListener(this);
        switchIcon.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
    }

    private NewInterestScrollView scrollView;
    int initialOffset;

    @SuppressLint("ResourceAsColor")
    private void applyColors() {
    }

    private ArrayList<Subscription> filteredList ;

    /**
     * Drops entries with an empty name or the name of the "more" string resource. The result is
     * the shared filteredList field, cleared and refilled on each call, so a caller must not keep
     * it across calls.
     */
    private ArrayList<Subscription> filterValidTags(ArrayList<Subscription> subscriptionsInterestedList) {
        if (filteredList != null) {
            filteredList.clear();
        }
        for (Subscription s : subscriptionsInterestedList) {
            String name = s.getName();
            if (TextUtils.isEmpty(name) || name.equals(context.getResources().getString(R.string.interest_more))) {
                continue;
            }
            filteredList.add(s);
        }
        return filteredList;
    }

    @Override
    public void onClick(View v) {
        isPopback = false;
        switch (v.getId()) {
            case R.id.interest_order_layout_more_btn:
                // The order info is created once and refilled with the host's tag list on each
                // tap; any host that is not InterestPageFragmentActivity is treated as
                // MagazineActivity.
                if (orderInfo == null) {
                    orderInfo = new OrderInfo();
                }
                if (context instanceof InterestPageFragmentActivity){
                    orderInfo.setmList((((InterestPageFragmentActivity) context).mTagModeList));
                }else {
                    orderInfo.setmList((((MagazineActivity) context).mTagModeList));
                }
                Bundle bundle =new Bundle();
                bundle.putSerializable("orderinfo", orderInfo);
                bundle.putInt("managetypekey", manageType);
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                if (getActivity()!=null) {
                    intent.putExtras(bundle);
                    // Started through the activity, so the result with code 12306 is delivered to
                    // the activity first.
                    getActivity().startActivityForResult(intent, 12306);
                }
                break;
            case R.id.iv_interest_switch:
                // Clicks on the switch, search and edit controls are ignored while
                // InterestConfig.isMove is set.
                if (!InterestConfig.isMove) {
                    isPopback = true;
                    getActivity().getSupportFragmentManager().popBackStack();
                    handler.sendEmptyMessage(BACK);
                    TabHome.show();
                    TabHome.tabHomeInstance.showTitle();
                }
                break;
            case R.id.mag_search_tv:
                if (!InterestConfig.isMove) {
                    handler.sendEmptyMessage(BACK);
                    titleLayout.setVisibility(View.GONE);
                    SearchActivity.invoke(getActivity(), null,null,null);
                }
                break;
            case R.id.mag_book_eidt_iv:
                if (!InterestConfig.isMove) {
                    if (bookAdapter != null) {
                        // Toggles edit mode. Leaving it restores the order and more-button areas
                        // and calls exit() so deletions and the new order are committed; entering
                        // it hides them and shows the sort prompt.
                        if (bookAdapter.getEditable()) {
                            bookAdapter.setEditable(false);
                            bookGridView.isEdite = false;
                            editButton.setText("排序删除");
                            sortPrompt.setVisibility(View.GONE);
                            if (orderLayout!=null){
                                orderLayout.setVisibility(View.VISIBLE);
                                moreButtonLayout.setVisibility(View.VISIBLE);
                            }
                            exit();
                        } else {
                            bookAdapter.setEditable(true);
                            bookGridView.isEdite = true;
                            editButton.setText("完成");
                            sortPrompt.setVisibility(View.VISIBLE);
                            if (orderLayout != null) {
                                orderLayout.setVisibility(View.GONE);
                                moreButtonLayout.setVisibility(View.GONE);
                            }
                        }

                        bookAdapter.notifyDataSetChanged();
                        disorderAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        isPopback = false;
        // A click that ends a long press only clears the long-press flag and opens nothing.
        if (bookAdapter.getLongClick()) {
            bookAdapter.setLongClick(false);
        } else if (!bookAdapter.getEditable()) {
            if (magazineClickListener != null) {
                String tag = "";
                TextView textView = (TextView) view.findViewById(R.id.tv_interest_item);
                tag = textView.getText().toString();
                // When the name map holds the tag mapped to itself, a background task is started
                // and the entry removed, so this runs only once per tag.
                if (tag != null && tag.equals(VivaApplication.mapName.get(tag))) {
                    new Thread(new ChannelNameTaskRunnable(this, tag)).start();
                    VivaApplication.mapName.remove(tag);
                }
                if (!TextUtils.isEmpty(tag)) {
                    // The "more" item opens the discover screen on page 2 with pingback 5; any
                    // other item hands its Subscription and position to the host. Both commit
                    // edits through exit() first.
                    if (bookGridView.isMore(textView)) {
                        exit();
                        TabHome.moreActivity("DiscoverViewPagerActivity", 2);
                        sendPingback(5);
                    } else {
                        exit();
                        Subscription sub=(Subscription)parent.getItemAtPosition(position);
                        magazineClickListener.onGridItemMagazineClick(sub, position);
                    }
                } else {
                    bindListeners();
                }
            }
            titleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 102 rebuilds the screen; resetState(false) skips the banner message
        // that onCreateView sends.
        if (102 == resultCode) {
            resetState(false);
            applyColors();
            initAdapters();
            bindListeners();
        }
    }

    /**
     * Brings both lists in line with the user's current subscriptions, for the interest type (1)
     * and the magazine type (2) only; self-media leaves type at -1 and nothing changes. The
     * contains checks use Subscription's equals.
     */
    public void syncSubs() {
        ArrayList<Subscription> subsLatest = VivaApplication.getUser(context).getmSubScription();
        ArrayList<Subscription> tempToSub = new ArrayList<Subscription>();
        int type = -1;
        if (manageType == MANAGE_TYPE_INTEREST) {
            type = 1;
        } else if (manageType == MANAGE_TYPE_MAG) {
            type = 2;
        }
        if (type != -1) {
            // First pass: a current subscription of this type missing from the followed list is
            // added to it, and any current subscription still in the unsubscribed list is taken
            // out of it. Either change sets isEdited.
            for (Subscription s : subsLatest) {
                if (s.getType() == type) {
                    if (!subscriptionsInterestedList.contains(s)) {
                        subscriptionsInterestedList.add(s);
                        InterestConfig.isEdited = true;
                    }
                }
                if (subscriptionsUnsubscribed.contains(s)) {
                    tempToSub.add(s);
                    InterestConfig.isEdited = true;
                }
            }
            subscriptionsUnsubscribed.removeAll(tempToSub);
            tempToSub.clear();
            // Second pass: a followed entry of this type that is no longer subscribed goes back to
            // the unsubscribed list as the full-list entry with the same id. For example, followed
            // [A, B] with current [A] moves B across.
            for (Subscription s : subscriptionsInterestedList) {
                if (s.getType() == type) {
                    if (!subsLatest.contains(s)) {
                        tempToSub.add(s);
                        int length = subscriptionsAll.size();
                        for (int i = 0; i < length; i++) {
                            Subscription so = subscriptionsAll.get(i);
                            if (s.getId() == so.getId()) {
                                subscriptionsUnsubscribed.add(so);
                            }
                        }
                    }
                }
            }
            // Sorts the unsubscribed list before the followed list is trimmed, so returned
            // channels take their order from SubIndexComparator and not from when they were
            // appended.
            reUpdateUnsubLst();

            subscriptionsInterestedList.removeAll(tempToSub);
            if (tempToSub.size() > 0) {
                InterestConfig.isEdited = true;
            }
            tempToSub.clear();
        }
    }

    private void reUpdateUnsubLst() {
        Collections.sort(subscriptionsUnsubscribed, new SubIndexComparator());
    }

    @Override
    public void OnGotFocusListener(int index) {
        switch (index) {
            case 0:
                handler.sendEmptyMessage(0);
                break;
            case 1:
                handler.sendEmptyMessage(1);
                break;
            case 2:
                handler.sendEmptyMessage(2);
                break;
        }

    }

    final void refresh() {
        onRefresh();
    }

    /**
     * Commits the session. Pending unsubscribes are sent and, when that succeeds, cleared with
     * pingback 0. The filtered followed list is then saved for the user. An edited list also
     * triggers an upload for interest (1) or magazine (2) and pingback 1; an unchanged list saves
     * only for interest and magazine and sends pingback 2. Exceptions from the final commit are
     * printed and swallowed.
     */
    public void exit() {
        Log.d(TAG, "mDeleteList 里有" + deleteList.size() + " ,个");
        if (deleteList != null && deleteList.size() > 0) {
            if (VivaApplication.getUser(getActivity()).unSubscribeList(deleteList, VivaApplication.getAppContext())) {
                deleteList.clear();
                sendPingback(0);
            }

        }
        ArrayList<Subscription> filteredList = filterValidTags(subscriptionsInterestedList);
        if (InterestConfig.isEdited) {
            if (manageType == MANAGE_TYPE_INTEREST) {
                SharedPreferencesUtil.saveInterestListKey(context, uid, filteredList);
                CommonUtils.UpLoadMessage(1);

            } else if (manageType == MANAGE_TYPE_MAG) {
                SharedPreferencesUtil.saveMagListKey(context, uid, filteredList);
                CommonUtils.UpLoadMessage(2);
            } else if (manageType==MANAGE_TYPE_SELFMEDIA){
                SharedPreferencesUtil.saveSelfMediaListKey(context, uid, filteredList);
            }
            sendPingback(1);
        } else {
            if (manageType == MANAGE_TYPE_INTEREST) {
                SharedPreferencesUtil.saveInterestListKey(context, uid, filteredList);
            } else if (manageType == MANAGE_TYPE_MAG) {
                SharedPreferencesUtil.saveMagListKey(context, uid, filteredList);
            }
            sendPingback(2);
        }
        try {
            Login.commitUserSubWithTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pingbacks reach the host only when it is a MagazineActivity; other hosts get nothing.
     */
    private void sendPingback(int i) {
        if (getActivity() != null && getActivity() instanceof MagazineActivity) {
            ((MagazineActivity) getActivity()).setPingack(i,null);
        }

    }


    private void onRefresh() {
    }



    private OnGridItemMagazineClickListener magazineClickListener;

    // =============
    // 收回兴趣栏界面
    // =============
    private static final int BACK_INTEREST = 4;

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        sendPingback(3);
        InterestConfig.isMove = false;
        TabHome.show();
        TabHome.tabHomeInstance.showTitle();
    }

    /**
     * Back first leaves edit mode and returns false, without committing through exit(). When not
     * editing, it sends BACK_INTEREST through the global handler and returns true. Other keys also
     * return true.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                if (bookAdapter!=null&&bookAdapter.getEditable()){
                    bookAdapter.setEditable(false);
                    bookGridView.isEdite = false;
                    editButton.setText("排序删除");
                    sortPrompt.setVisibility(View.GONE);
                    if (orderLayout!=null) {
                        orderLayout.setVisibility(View.VISIBLE);
                        moreButtonLayout.setVisibility(View.VISIBLE);
                    }
                    bookAdapter.notifyDataSetChanged();
                    consumed = false;
                }else{
                    InterestConfig.mHandler.sendEmptyMessage(BACK_INTEREST);
                }
                break;
        }
        return consumed;
    }

    private OrderInfo orderInfo;
    private int uid;

    public interface OnGridItemMagazineClickListener {
        public void onGridItemMagazineClick(Subscription subscription,int position);
        public void onOrderCloseMagazineClick();
    }

    /**
     * Reads the live subscriptionsUnsubscribed list, so changes made by updateUnsubscribedList or
     * syncSubs show after notifyDataSetChanged. The item id is the subscription's hashCode.
     */
    private class UnsubscribedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return subscriptionsUnsubscribed.size();
        }

        @Override
        public Object getItem(int position) {
            return subscriptionsUnsubscribed.get(position);
        }

        @Override
        public long getItemId(int position) {
            return subscriptionsUnsubscribed.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Corner 1 shows the "new" marker and 2 the "hot" marker; any other value hides it.
            // The marker is hidden first because recycled views may still show an old one.
            final int valueAt = subscriptionsUnsubscribed.get(position).getCorner();
            View view = null;
            if(convertView == null){
                view = LayoutInflater.from(context).inflate(R.layout.mag_item,null);
            }else{
                view = convertView;
            }
            ImageView imageView = (ImageView)view.findViewById(R.id.iv_marker_hot_or_new);
            imageView.setVisibility(View.GONE);
            if (valueAt == 1) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.interest_marker_new);
            } else if (valueAt == 2) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.interest_marker_hot);
            } else {
                imageView.setVisibility(View.GONE);
            }
            TextView textView = (TextView)view.findViewById(R.id.tv_interest_item);
            textView.setText(subscriptionsUnsubscribed.get(position).getName());
            return view;
        }

    }

    /**
     * Picks the channel to open. In InterestPageFragmentActivity a current tag index at or past
     * the fixed count is looked up by the stored tag name, with that index as the default; a
     * smaller index is used as is. Elsewhere the tag name is looked up starting from 0. Example:
     * fixed count 1, current index 3, stored name at position 2 gives 2. An index past the end
     * falls back to the first item but still passes the original index; an empty list passes null.
     */
    final void openSelectedTag() {
        List<Subscription> dataList = bookAdapter.getChannnelLst();
        int index = 0;
        if (getActivity() instanceof InterestPageFragmentActivity) {
            InterestPageFragmentActivity activity = (InterestPageFragmentActivity) getActivity();
            int newIndex = InterestPageFragmentActivity.currTagIndex;
            if (newIndex >= bookAdapter.getNoSwapCount()) {
                index = findTagIndex(newIndex, dataList);
            } else {
                index = newIndex;
            }
        } else if (index < dataList.size()) {
            index = findTagIndex(0, dataList);
        }
        Subscription sub = null;
        if (index < dataList.size()) {
            sub = dataList.get(index);
        }
        if (sub == null && !dataList.isEmpty()) {
            sub = dataList.get(0);
        }
        magazineClickListener.onGridItemMagazineClick(sub,index);
    }

    /**
     * When several entries share the stored tag name the last one wins; with no match the default
     * comes back unchanged.
     */
    private int findTagIndex(int defaultIndex, List<Subscription> allTagList) {
        int index = defaultIndex;
        for (int i = 0; i < allTagList.size(); i++) {
            Subscription sub = allTagList.get((i));
            String name = sub.getName();
            if (name != null && name.equals(VivaApplication.getInstance().tagModel))
                index = i;
        }
        return index;
    }

    @Override
    public void OnHeightChange(int de) {
        // Once the height change passes 30 the background becomes transparent; nothing here
        // restores it.
        if (de > 30) {
            interestView.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * Returns 0 when the system has no brightness setting, because the exception is swallowed.
     */
    public static int getScreenBrightness(Activity activity) {
        int value = 0;
        ContentResolver cr = activity.getContentResolver();
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {

        }
        return value;
    }

    /**
     * Runs a blocking request on the calling thread; a null result, model or data section gives an
     * empty list, not null.
     */
    private ArrayList<SubNew> fetchSubscriptions(Context context, int type) {
        HttpHelper httpHelper = new HttpHelper();
        Result<Sub_Model> resultModel = httpHelper.getSubModel();
        ArrayList<SubNew> subscriptionArrayList = new ArrayList<SubNew>();
        if (resultModel != null) {
            Sub_Model sub = resultModel.getData();
            if (sub != null) {
                SubDataNew subDataNew = sub.getSubDataNew();
                if (subDataNew != null) {
                    subscriptionArrayList.addAll(subDataNew.getNewList());
                }
            }
        }
        return subscriptionArrayList;
    }

    /**
     * Commits pending unsubscribes like exit() but sends no pingback and saves no order.
     */
    public void saveSubscrition() {
        if (deleteList != null && deleteList.size() > 0) {
            if (VivaApplication.getUser(getActivity()).unSubscribeList(deleteList, VivaApplication.getAppContext())) {
                deleteList.clear();
            }
        }
    }

    /**
     * Same event as in subscribe but with e51 set to "0".
     */
    private void sendSubscribePingback(Subscription subscription) {
        PingBackBean pingBackBean = new PingBackBean("00021008", "", "", "");
        PingBackExtra pingBackExtra = new PingBackExtra();
        pingBackExtra.setMap("e44", subscription.getName());
        pingBackExtra.setMap("e61", "0");
        pingBackExtra.setMap("e51", "0");
        pingBackExtra.setMap("e48", subscription.getId() + "");
        pingBackBean.setJsonBeanExtra(pingBackExtra);
        PingBackUtil.JsonToString(pingBackBean, getActivity());
    }

    private void sendUnsubscribePingback(Subscription subscription) {
        PingBackBean pingBackBean = new PingBackBean("00021017", "", "", "");
        PingBackExtra pingBackExtra = new PingBackExtra();
        pingBackExtra.setMap("e44", subscription.getName());
        pingBackExtra.setMap("e83", "4");
        pingBackExtra.setMap("e51", "0");
        pingBackExtra.setMap("e48", subscription.getId() + "");
        pingBackBean.setJsonBeanExtra(pingBackExtra);
        PingBackUtil.JsonToString(pingBackBean, getActivity());
    }

    /**
     * Moves the entry with specialIndex 1 to the front and the one with specialIndex 2 to position
     * 1. The list is changed in place; when fewer entries remain, the entry goes to the end.
     */
    public static void reorderTagList(ArrayList<Subscription> subscriptionList) {
        //把specialIndex为1的放在第一位，为2的放在第二位
        if (subscriptionList.size() > 2) {
            // A list that already starts with special indices 1 and 2 is left as is; lists of two
            // or fewer entries always go through both passes.
            Subscription subscriptionA = subscriptionList.get(0);
            Subscription subscriptionB = subscriptionList.get(1);
            if (subscriptionA.getSpecialIndex() == 1 && subscriptionB.getSpecialIndex() == 2) {
                return ;
            }
        }
        // Moving an entry to the front shifts everything before it by one, so the loop still
        // visits each remaining entry once. Example: [A, B(2), C(1), D] becomes [C, A, B, D] here
        // and [C, B, A, D] after the second pass.
        for (int i = 0; i < subscriptionList.size(); i++) {
            Subscription o = subscriptionList.get(i);
            if (o.getSpecialIndex() == 1 && subscriptionList.remove(o)) {
                subscriptionList.add(0, o);
            }
        }
        for (int i = 0; i < subscriptionList.size(); i++) {
            Subscription o = subscriptionList.get(i);
            if (o.getSpecialIndex() == 2 && subscriptionList.remove(o)) {
                // Index 1 is used unless the list has fewer than two entries after the removal, in
                // which case the entry is appended.
                subscriptionList.add(Math.min(1, subscriptionList.size()), o);
            }
        }
    }
}
