/*
 * Shows one subscription category as a grid of three items per row, each with a logo, a name, a
 * subscriber count and a subscribe checkbox. invoke passes the category id as a numeric string
 * extra, and initViews parses it into setId and takes a first title from the user's own sets.
 * loadData then either sends an HTTP GET for that category, whose reply goes to
 * SortResponseHandler, or, when remoteSets already exists, lets initActivity take that category's
 * children into subscriptions and build the adapter. The adapter reads subscriptions and each
 * item's subscribed flag whenever a row is drawn, and saved state carries setId and the title so a
 * recreated screen can restore its heading.
 */
package viva.reader.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.SearchActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.util.AppUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.ToastUtils;

public class DiscoverDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Cells per row. getCount divides the item count by it, while getView steps through the list
     * with a literal 3, so the two have to agree.
     */
    private final int columns = 3;
    public static final String DETAIL_KEY = "discovery_detail";
    /**
     * Category id parsed from the intent extra in initViews. It picks the matching set from
     * userSets and remoteSets and is sent as the sortid request parameter.
     */
    int setId;

    Context context;
    ListView listView;
    private LinearLayout loadingLayout;
    View failedView;
    private TextView errorText;
    private ImageView errorImage;
    /**
     * Items shown in the grid, taken in initActivity from the matching remote set's children; the
     * adapter reads it on every getCount and getView.
     */
    ArrayList<Subscription> subscriptions;
    ArrayList<SubscriptionSet> userSets;
    ArrayList<SubscriptionSet> remoteSets;
    private PopupWindow popupWindow;
    /**
     * Type code handed to MainThreadTask each time a request starts.
     */
    private final int magType = 1;
    private final int maxItems = 5;
    private RelativeLayout headerLayout;
    private TextView titleView;
    private ImageView filterView;
    /**
     * MAG and MEDIA are the type codes resizeImage tells apart: MEDIA gives square logos, and
     * anything else gives a taller cover shape.
     */
    public static final int MAG = 1;
    public static final int MEDIA = 2;
    private int screenWidth;
    private SubscriptionAdapter adapter;
    // 标记搜索
    public int mSearchId;

    /**
     * Starts this screen for a category. key must be a decimal integer string, because initViews
     * parses it with Integer.parseInt, which throws on anything else, null included.
     */
    public static void invoke(Context context, String key) {
        Intent intent = new Intent(context, DiscoverDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(DETAIL_KEY, key);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtil.showBlackBackground(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_detail);
        context = this;
        String key = null;
        // Saved state carries the previous instance's setId under "mSearchId" and its last known
        // title under "name". On a fresh start, mSearchId stays 0 and key stays null.
        if (savedInstanceState != null) {
            mSearchId = Integer.valueOf(savedInstanceState.getInt("mSearchId"));
            key = savedInstanceState.getString("name");
        }
        initViews();
        // Restores the saved title only when the saved id matches the category in the intent. This
        // runs after initViews, so it overrides the title taken from the user's sets. With no
        // saved state mSearchId is 0, so a category whose id is 0 gets a blank " " title here.
        if (mSearchId == setId) {
            if (TextUtils.isEmpty(key))
                setTitle(" ");
            else
                setTitle(key);
        }
        loadData();
    }

    private void initViews() {
        findViewById(R.id.discover_to_search).setOnClickListener(this);
        findViewById(R.id.discover_back).setOnClickListener(this);
        filterView = (ImageView) findViewById(R.id.filter);
        titleView = (TextView) findViewById(R.id.discover_title);
        headerLayout = (RelativeLayout) findViewById(R.id.discover_header);

        listView = (ListView) findViewById(R.id.detail_list);
        loadingLayout = (LinearLayout) findViewById(R.id.discover_detail_loading_layout);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // invoke put the extra as a Serializable String, hence the cast before parsing.
        setId = Integer.parseInt((String) getIntent().getSerializableExtra(DETAIL_KEY));
        userSets = VivaApplication.getUser(context).getSubscriptionSet();
        SubscriptionSet selfSet = null;
        // The user's own sets give a heading before any network reply arrives; if none matches,
        // the title view keeps its layout text.
        for (SubscriptionSet s : userSets) {
            if (setId == s.getId()) {
                selfSet = s;
                break;
            }
        }
        if (selfSet != null && !TextUtils.isEmpty(selfSet.getName()))
            titleView.setText(selfSet.getName());
        failedView = findViewById(R.id.view_connection_failed);
        errorText = (TextView) findViewById(R.id.discover_net_error_flush_text);
        errorImage = (ImageView) findViewById(R.id.discover_net_error_image);
        errorImage.setOnClickListener(this);
        errorText.setOnClickListener(this);
        // The failure view stays hidden until showNetError reveals it.
        failedView.setVisibility(View.GONE);
    }

    private void loadData() {
        // With no remote data yet the category is fetched; otherwise initActivity reuses
        // remoteSets.
        if (remoteSets == null) {
            loadSubscriptions(setId);
        } else {
            initActivity();
        }
    }

    public void initActivity() {
        SubscriptionSet remotesub = null;
        for (SubscriptionSet s : remoteSets) {
            if (setId == s.getId()) {
                remotesub = s;
                break;
            }
        }
        // getAllMemKey decides whether the cached remote list may be used; when it returns false,
        // the category is fetched again even though remoteSets exists. If it returns true but no
        // remote set matches setId, nothing changes and the list keeps its current contents.
        boolean isFlush = VivaApplication.config.getAllMemKey(setId);
        if (!isFlush) {
            loadSubscriptions(setId);
        } else {
            if (remotesub != null) {
                // The children are cast to a Subscription list, so getView later reads each one as
                // a Subscription.
                subscriptions = (ArrayList<Subscription>) remotesub.getChildren();
                setupAdapter();
            }
        }
    }

    /**
     * Besides updating the view, stores the found name in the title field so onSaveInstanceState
     * can hand it to a recreated instance. The String overload below only updates the view.
     */
    public void setTitle(ArrayList<SubscriptionSet> remoteSets) {
        SubscriptionSet remotesub = null;
        for (SubscriptionSet s : remoteSets) {
            if (setId == s.getId()) {
                remotesub = s;
                break;
            }
        }
        if (remotesub != null && !TextUtils.isEmpty(remotesub.getName())) {
            titleView.setText(remotesub.getName());
            title = remotesub.getName();
        } else {
            // When no set matches or the name is empty, the view shows a single space and the
            // title field is left as it was.
            titleView.setText(" ");
        }
    }

    public void setTitle(String name) {
        if (!TextUtils.isEmpty(name)) {
            titleView.setText(name);
        } else {
            titleView.setText(" ");
        }
    }

    private void loadSubscriptions(int id) {
        // Starts the MainThreadTask with magType before the request is built.
        runOnMainThread(magType);
        // With id 12, for example, the URL is URL_BRAND_BY_SORT followed by "sortid=12&" and then
        // the parameters from HttpReq.addTaskParams.
        StringBuilder url = new StringBuilder(HttpHelper.URL_BRAND_BY_SORT);
        url.append("sortid=" + id + "&");
        url.append(HttpReq.addTaskParams(this, -1, -1));

        VivaHttpRequest request = new VivaHttpRequest(url.toString(), VivaHttpRequest.GET);
        // Clearing the builder has no effect on the request, because toString already produced the
        // URL string.
        url.setLength(0);
        // The handler gets both the activity and the id, so the reply is tied to the category that
        // was requested.
        request.setOnHttpResponse(new SortResponseHandler(this, id));
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
    }

    public void runOnMainThread(int type) {
        MainThreadTask task = new MainThreadTask(this, type);
        task.start();
    }

    /**
     * When isNetConnected returns true, only a toast is shown. Otherwise the list is swapped for
     * the failure view, whose image and text both retry through onClick.
     */
    final void showNetError() {
        final boolean is_not_connect = NetworkUtil.isNetConnected(this);
        if (is_not_connect) {
            ToastUtils.instance().showTextToast(this, R.string.network_not_available);
        } else {
            failedView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        // Visibility changes only when it differs from the target, and a null layout is ignored;
        // hideProgress below follows the same rule.
        if (null != loadingLayout && loadingLayout.getVisibility() != View.VISIBLE)
            loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (null != loadingLayout && loadingLayout.getVisibility() != View.GONE)
            loadingLayout.setVisibility(View.GONE);
    }

    /**
     * A new adapter is made each time, so it counts and draws whatever subscriptions holds at that
     * moment.
     */
    final void setupAdapter() {
        adapter = new SubscriptionAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.discover_to_search:
                SearchActivity.invoke(DiscoverDetailActivity.this, null, null, null);
                break;
            // Forwards the tap to filterView, then closes popupWindow if it is showing.
            case R.id.discover_pop:
                filterView.performClick();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.discover_back:
                finish();
                break;
            // No break here: the image falls through to the text case, so both retry the same way,
            // hiding the failure view and calling loadData when the network is available.
            case R.id.discover_net_error_image:

            case R.id.discover_net_error_flush_text:
                if (NetworkUtil.isNetConnected(this)) {
                    failedView.setVisibility(View.GONE);
                    loadData();
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The Handler is bound to the calling thread's looper, so the task runs only after finish
        // returns and the current message completes.
        new Handler().post(new ActivityFinishTask(this));
        super.finish();
    }

    @Override
    protected void onResume() {
        // Each row reads isIssubscribed when it is drawn, so redrawing here picks up any change
        // made to the shared Subscription objects' flags.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.onResume();
    }

    private View.OnClickListener createLogoListener(Subscription sub) {
        return new SubscribeClickListener(this, sub);
    }

    /**
     * The listener receives the item, its checkbox and the count text view; position is accepted
     * but not passed on.
     */
    private View.OnClickListener createSubscribeListener(Subscription sub, CheckBox cb, TextView tv, int position) {
        return new SubscribeCheckListener(this, sub, cb, tv);
    }

    /**
     * Width is 28% of the screen width for both types. On a 1080 px screen the width is 302, so
     * MEDIA gives 302×302 and MAG gives 302×401 (302×1.33 = 401.66, truncated).
     */
    private void resizeImage(ImageView logo, int type) {
        ViewGroup.LayoutParams lp = logo.getLayoutParams();
        if (type == MEDIA) {
            lp.width = (int) (screenWidth * 0.28);
            lp.height = lp.width;
        } else {
            lp.width = (int) (screenWidth * 0.28);
            lp.height = (int) (lp.width * 1.33);
        }
        logo.setLayoutParams(lp);
    }

    /**
     * Applies the new flag to the matching item in each set of the logged-in user's list. If
     * reading that list throws, the error is printed and the update is skipped.
     */
    private void updateSubscribed(Subscription vo, boolean isSubscribed) {
        ArrayList<SubscriptionSet> list = null;
        try {
            list = VivaApplication.getUser(this).getSubscriptionSet();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != list) {
            for (SubscriptionSet vs : list) {
                if (null != vs) {
                    updateSubscribedInSet(vs, vo, isSubscribed);
                }
            }
        }
    }

    /**
     * Treats vs as a set of sets when its first child is a SubscriptionSet and recurses into them;
     * otherwise it treats every child as a Subscription. It returns true at the first id match and
     * stops there, so each top-level set updates at most one item even if the id repeats. An empty
     * or null child list returns false.
     */
    private boolean updateSubscribedInSet(SubscriptionSet vs, Subscription vo, boolean isSubscribed) {
        boolean result = false;

        if (vs.getChildren() != null && vs.getChildren().size() > 0) {
            if (vs.getChildren().get(0) instanceof SubscriptionSet) {
                for (int i = 0; i < vs.getChildren().size(); i++) {
                    if (updateSubscribedInSet((SubscriptionSet) vs.getChildren().get(i), vo, isSubscribed)) {
                        result = true;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < vs.getChildren().size(); i++) {
                    if (((Subscription) vs.getChildren().get(i)).getId() == vo.getId()) {
                        ((Subscription) vs.getChildren().get(i)).setIssubscribed(isSubscribed);
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 同步两个list中对应的id的children的是否订阅的信息
     */
    private void syncSubscribed(ArrayList<SubscriptionSet> list, ArrayList<SubscriptionSet> list2) {
        // list2 is the source and list is updated. For every set id present in both, each child in
        // list's set whose id matches a child in list2's set takes that child's flag; duplicates
        // are all updated because no loop breaks. Any exception, such as a child that is not a
        // Subscription, is printed and ends the remaining sync.
        try {
            if (null != list2 && list2.size() > 0 && null != list && list.size() > 0) {
                for (int i = 0; i < list2.size(); i++) {
                    SubscriptionSet vs = list2.get(i);
                    for (int j = 0; j < list.size(); j++) {
                        SubscriptionSet vsOld = list.get(j);
                        //  判断id是否相等 如果相等 则可以继续判断children对应的值
                        if (vs.getId() == vsOld.getId()) {
                            for (int k = 0; k < vs.getChildCount(); k++) {
                                //   判断内部Children里面的数据的值
                                Subscription vo = (Subscription) vs.getChildren().get(k);
                                for (int l = 0; l < vsOld.getChildCount(); l++) {
                                    Subscription oldVo = (Subscription) vsOld.getChildren().get(l);
                                    //  内部children里面id相等，则继续判断内部的值
                                    if (vo.getId() == oldVo.getId()) {
                                        //  判断是否订阅之前是否订阅,给同步值重新赋值
                                        oldVo.setIssubscribed(vo.isIssubscribed());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same copy as syncSubscribed, with s2 as source and s1 as target, but only for the first set
     * carrying the given id in each list; if either list lacks it, nothing changes. There is no
     * catch here, so a null list or a non-Subscription child throws to the caller.
     */
    private void syncSubscribedById(ArrayList<SubscriptionSet> list, ArrayList<SubscriptionSet> list2, int id) {
        SubscriptionSet s1 = null;
        for (SubscriptionSet vs1 : list) {
            if (vs1.getId() == id) {
                s1 = vs1;
                break;
            }
        }
        SubscriptionSet s2 = null;
        for (SubscriptionSet vs2 : list2) {
            if (vs2.getId() == id) {
                s2 = vs2;
                break;
            }
        }
        if (s1 != null && s2 != null) {
            for (int i = 0; i < s1.getChildCount(); i++) {
                Subscription s11 = (Subscription) s1.getChildren().get(i);
                for (int j = 0; j < s2.getChildCount(); j++) {
                    Subscription s12 = (Subscription) s2.getChildren().get(j);
                    if (s11.getId() == s12.getId()) {
                        s11.setIssubscribed(s12.isIssubscribed());
                    }
                }
            }
        }
    }

    /**
     * Each list row holds up to three subscriptions side by side.
     */
    class SubscriptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (subscriptions == null || subscriptions.size() == 0) {
                return 0;
            } else {
                // Rows are the item count divided by three, rounded up. For 7 items, 7 / 3 = 2,
                // plus one row for the remainder of 1, gives 3 rows.
                return (subscriptions.size() % columns == 0) ? (subscriptions
                        .size() / columns) : (subscriptions.size() / columns + 1);
            }
        }

        @Override
        public Object getItem(int arg0) {
            // getItem and getItemId return fixed values; rows are built straight from
            // subscriptions by position.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mainView;
            // A fresh row is inflated on every call and convertView is ignored, so no recycled row
            // can carry over an old listener or check state.
            mainView = LayoutInflater.from(context).inflate(R.layout.fragment_discover_detail_mag_item, null);

            ImageView imageViewLeft = (ImageView) mainView.findViewById(R.id.left_mag);
            TextView titleTextViewLeft = (TextView) mainView.findViewById(R.id.left_mag_title);
            TextView contentTextViewLeft = (TextView) mainView.findViewById(R.id.left_mag_desc);
            CheckBox subLeft = (CheckBox) mainView.findViewById(R.id.left_mag_sub);
            resizeImage(imageViewLeft, MAG);

            RelativeLayout middle = (RelativeLayout) mainView.findViewById(R.id.middle);
            ImageView imageViewMiddle = (ImageView) mainView.findViewById(R.id.middle_mag);
            TextView titleTextViewMiddle = (TextView) mainView.findViewById(R.id.middle_mag_title);
            TextView contentTextViewMiddle = (TextView) mainView.findViewById(R.id.middle_mag_desc);
            CheckBox subMiddle = (CheckBox) mainView.findViewById(R.id.middle_mag_sub);
            resizeImage(imageViewMiddle, MAG);

            RelativeLayout right = (RelativeLayout) mainView.findViewById(R.id.right);
            ImageView imageViewright = (ImageView) mainView.findViewById(R.id.right_mag);
            TextView titleTextViewright = (TextView) mainView.findViewById(R.id.right_mag_title);
            TextView contentTextViewright = (TextView) mainView.findViewById(R.id.right_mag_desc);
            CheckBox subRight = (CheckBox) mainView.findViewById(R.id.right_mag_sub);
            resizeImage(imageViewright, MAG);

            // Row p shows items 3p, 3p+1 and 3p+2. The left slot is always filled, because
            // getCount only creates a row when 3p is in range.
            Subscription sub = subscriptions.get(position * 3);
            GlideUtil.loadImage(DiscoverDetailActivity.this, sub.getLogo(), 0.1f, 0, imageViewLeft, null);
            titleTextViewLeft.setText(sub.getName());
            imageViewLeft.setOnClickListener(createLogoListener(sub));
            // The count text is the subscriber count followed by the sub_count string.
            contentTextViewLeft.setText(sub.getSubcount() + getResources().getString(R.string.sub_count));
            subLeft.setOnClickListener(createSubscribeListener(
                    sub, subLeft, contentTextViewLeft, position * 3));
            // The checked state is set explicitly in both directions on every draw.
            if (sub.isIssubscribed()) {
                subLeft.setChecked(true);
            } else {
                subLeft.setChecked(false);
            }

            // Missing slots become INVISIBLE rather than GONE, so the remaining cells keep their
            // width. With 7 items, row 2 shows only item 6, since 7 and 8 are not below 7.
            if (position * 3 + 1 < subscriptions.size()) {
                middle.setVisibility(View.VISIBLE);
                Subscription sub2 = subscriptions.get(position * 3 + 1);
                GlideUtil.loadImage(DiscoverDetailActivity.this, sub2.getLogo(), 0.1f, 0, imageViewMiddle, null);
                titleTextViewMiddle.setText(sub2.getName());
                imageViewMiddle.setOnClickListener(createLogoListener(sub2));
                contentTextViewMiddle.setText(sub2.getSubcount() + getResources().getString(R.string.sub_count));
                subMiddle.setOnClickListener(createSubscribeListener(
                        sub2, subMiddle, contentTextViewMiddle, position * 3 + 1));
                if (sub2.isIssubscribed()) {
                    subMiddle.setChecked(true);
                } else {
                    subMiddle.setChecked(false);
                }
            } else {
                middle.setVisibility(View.INVISIBLE);
            }
            if (position * 3 + 2 < subscriptions.size()) {
                right.setVisibility(View.VISIBLE);
                Subscription sub2 = subscriptions.get(position * 3 + 2);
                GlideUtil.loadImage(DiscoverDetailActivity.this, sub2.getLogo(), 0.1f, 0, imageViewright, null);
                titleTextViewright.setText(sub2.getName());
                imageViewright.setOnClickListener(createLogoListener(sub2));
                contentTextViewright.setText(sub2.getSubcount() + getResources().getString(R.string.sub_count));
                subRight.setOnClickListener(createSubscribeListener(
                        sub2, subRight, contentTextViewright, position * 3 + 2));
                if (sub2.isIssubscribed()) {
                    subRight.setChecked(true);
                } else {
                    subRight.setChecked(false);
                }
            } else {
                right.setVisibility(View.INVISIBLE);
            }

            return mainView;
        }
    }

    //保存标题名称
    private String title;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The current setId is saved under "mSearchId" so that onCreate can check the saved title
        // belongs to the same category.
        outState.putInt("mSearchId", setId);
        outState.putString("name", title);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and also restores the title field, so a later save hands the same
        // name on; the setTitle(String) call in onCreate only updates the view.
        if (savedInstanceState != null) {
            mSearchId = Integer.valueOf(savedInstanceState.getInt("mSearchId"));
            title = savedInstanceState.getString("name");
        }
    }
}
