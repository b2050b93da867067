/*
 * Hosts a three-tab topic screen: a RadioGroup of tab buttons and a ViewPager whose adapter builds
 * one TopicFragment per tab. Button ids equal page indices, so taps and swipes both select the
 * same index. Resumes and page changes go through postCheckFirstLoad, which waits briefly and then
 * tells the cached fragment for that page either to load from scratch or to refresh its data.
 * firstLoadMap decides which, and it is wiped when the user id changes or the app returns after
 * more than twenty minutes away. Fragments are reached through the adapter's weak-reference cache,
 * so any lookup can return null.
 */
package viva.reader.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.CreateTopicActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.topic.TopicFragment;
import viva.reader.meta.topicfeed.TopicContentModel;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.MyFragmentStatePagerAdapter;

public class TopicActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
    private ViewPager mViewPager;
    private View mEdit;
    private RadioGroup mRadioGroup;
    private RelativeLayout mLayout;
    private int currTagIndex;
    /**
     * uid seen at the previous onResume; a different uid on the next resume clears firstLoadMap so
     * every page reloads for the new user.
     */
    private int lastuid = -1;
    private ViewPagerAdapter mAdapter;
    /**
     * Keyed by page position: a missing or null entry means the page still needs its first load,
     * and false means it has already loaded.
     */
    public HashMap<Integer, Boolean> firstLoadMap = new HashMap();
    private CircularProgress progressBar;//等待
    private TextView loadInfoTv;//加载失败文本
    private LinearLayout netFailedLayout;//onError layout
    private ImageView netConnectionFailedImg;//onError image
    private TextView netReflushText;//刷新text
    private HashMap<String, TopicContentModel> topicIsFollow = new HashMap<String, TopicContentModel>();
    private Handler mHandler = new Handler();
    private float x1 = 0;
    private float y1 = 0;

    private final String[] TAB = {"推荐","关注","发布"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLoadMap.clear();
        setContentView(R.layout.activity_topic);
        initView();
        initListener();
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TabHome.show();
        int uid = VivaApplication.getUser(TopicActivity.this).getUid();
        if((uid != lastuid)){
            firstLoadMap.clear();
        }
        long now = System.currentTimeMillis();
        // The leave time is only acted on when positive; 20 * 60 * 1000 = 1,200,000 ms, so a
        // return after more than 20 minutes forces every page to reload.
        if(VivaApplication.lastLeaveTime > 0){
            long s = (now - VivaApplication.lastLeaveTime);
            if(s > 20 * 60 * 1000){//20分钟后从频道回来,重绘页面数据
                firstLoadMap.clear();
            }
        }
        lastuid = uid;
        // Zeroing the leave time stops the same absence from clearing the map again on a later
        // resume.
        VivaApplication.lastLeaveTime = 0;
        // Runs on every resume: the visible page reloads if the map was just cleared and otherwise
        // refreshes its existing data.
        postCheckFirstLoad(mViewPager.getCurrentItem(), mViewPager.getCurrentItem());
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void stopVideo(){
        if(mAdapter != null){
            // Only the fragment cached at the current tab index is considered, and it is told to
            // stop only when it is a ChannelFragment.
            Fragment cacheObject = mAdapter.getCacheObject(currTagIndex);
            if(cacheObject instanceof ChannelFragment ){
                ((ChannelFragment)cacheObject).stopVideo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_topic_edit:
                CreateTopicActivity.startForResult(this,null);
                break;
        }
    }

    private void initView() {
        netFailedLayout = (LinearLayout) findViewById(R.id.discover_net_error_layout);
        netFailedLayout.setVisibility(View.GONE);
        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);

        mLayout = (RelativeLayout)findViewById(R.id.acitivty_topic_root);
        mEdit = findViewById(R.id.activity_topic_edit);
        mRadioGroup = (RadioGroup)findViewById(R.id.activity_topic_maincotains_secondary_categroy);
        mViewPager = (ViewPager)findViewById(R.id.activity_topic_container);
        progressBar = (CircularProgress) findViewById(R.id.interest_page_progressbar);
        loadInfoTv = (TextView) findViewById(R.id.interest_page_loadinfo);

        initRadioGroup();
    }

    private void initListener() {
        mEdit.setOnClickListener(this);
        netReflushText.setOnClickListener(this);

        mViewPager.setOnPageChangeListener(this);
        netConnectionFailedImg.setOnClickListener(this);
        mViewPager.setOffscreenPageLimit(1);
    }

    private void initRadioGroup(){
        mRadioGroup.removeAllViews();
        for(int i=0;i<TAB.length;i++){
            RadioButton mRadioButton = (RadioButton)LayoutInflater.from(this).inflate(R.layout.homepage_radio_button, mRadioGroup,false);
            String tabText = TAB[i];
            // Ids equal to the index let mRadioGroup.check(position) and the repeat test in the
            // click listener map a button straight to its page.
            mRadioButton.setId(i);
            mRadioButton.setText(tabText);
            mRadioButton.setOnClickListener(getOnItemClickListener(i));
            mRadioGroup.addView(mRadioButton);
        }
        selectTab(0);
    }

    private void initAdapter(){
        if(currTagIndex < 0){
            currTagIndex = 0;
        }
        mAdapter = new ViewPagerAdapter(this.getSupportFragmentManager(), this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(currTagIndex);
    }

    private View.OnClickListener getOnItemClickListener(final int position) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                radioGroupClicked = true;
                // Tapping the tab that is already showing counts as a repeat, e.g. tapping id 1
                // while currTagIndex is 1.
                boolean repeat = currTagIndex == v.getId();
                onTagCheckChanged(repeat, position);
                closeState();
            }
        };
    }

    private void onTagCheckChanged(boolean repeat, int position) {
        if (repeat) {
            // A repeat asks the adapter to re-evaluate its pages; getItemPosition reports them as
            // changed only after resetOldCount, otherwise they stay as they are.
            mAdapter.notifyDataSetChanged();
        } else {
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currTagIndex = position;
        // check works by id, and ids equal indices; selectTab below then clears that check and
        // marks the tab through setSelected instead.
        mRadioGroup.check(position);
        final RadioButton mRbtn = (RadioButton) mRadioGroup
                .getChildAt(position);
        if (mRbtn == null) {
            return;
        }
        selectTab(position);
        postCheckFirstLoad(position, position);
    }

    /**
     * Posting first and then waiting 100 ms gives the pager time to create and cache the fragment;
     * checkFirstLoad returns quietly if it is still missing. Every caller in this class passes the
     * same page index twice: position keys firstLoadMap and index looks up the fragment.
     */
    private void postCheckFirstLoad(final int position, final int index){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkFirstLoad(position, index);
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    private void checkFirstLoad(int position, int index){
        if (mAdapter == null){
            return;
        }
        Fragment cacheObject = mAdapter.getCacheObject(index);
        if(cacheObject == null){
            return;
        }
        // A missing entry counts as a first load. First visit calls init; a later visit with data
        // calls notifyData; a later visit with no data calls init again. Only one of the two runs
        // for a given state.
        Boolean isfirst = firstLoadMap.get(position);
        isfirst =isfirst==null?true:isfirst;
        boolean hasData = false;

        boolean isTopicFragment = cacheObject instanceof TopicFragment;
        if(isTopicFragment){
            hasData = ((TopicFragment)cacheObject).isHasData(index);
        }

        //刷新
        if(!isfirst && hasData && isTopicFragment){
            ((TopicFragment)cacheObject).notifyData();
        }
        //加载数据
        if((isfirst || !hasData) && isTopicFragment){
            ((TopicFragment)cacheObject).init();
        }
        firstLoadMap.put(position, false);
    }

    private void selectTab(int index) {
        mRadioGroup.clearCheck();
        int tagCount = mRadioGroup.getChildCount();
        for (int i = 0; i < tagCount; i++) {
            mRadioGroup.getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            // For request 200, a null entry for page 2 makes its next check do a full init, and
            // the pager then moves to that page.
            if(requestCode == 200 && mAdapter != null){
                firstLoadMap.put(2, null);
                mViewPager.setCurrentItem(2);
            }else if(requestCode == 201 && mAdapter != null && data != null){
                data.getIntExtra("isFollow",0);
                // fromPosition is shifted down by one to get the page index, e.g. 1 becomes page
                // 0; the default of -1 becomes -2 and is skipped.
                int index = data.getIntExtra("fromPosition", -1);
                index --;
                if(index>=0){
                    Fragment cacheObject = mAdapter.getCacheObject(index);
                    if(cacheObject != null && cacheObject instanceof TopicFragment){
                        ((TopicFragment)cacheObject).onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // True is returned for every key, so all key-up events are consumed here; only back is
        // routed to backPressLogic.
        if ( keyCode == KeyEvent.KEYCODE_BACK) {
            backPressLogic();
        }
        return true;
    }

    private void backPressLogic() {
    }

    /**
     * Builds a new TopicFragment for each page and remembers it by position in a weak-reference
     * cache that the activity uses to reach live fragments.
     */
    class ViewPagerAdapter extends MyFragmentStatePagerAdapter {
        private SparseArray<WeakReference<Fragment>> mFragmentCacheMap = new SparseArray<WeakReference<Fragment>>();
        private Fragment mCurrentView;
        private int mOldCount;
        FragmentManager fm;
        public ViewPagerAdapter(FragmentManager fm,
                                Activity activity) {
            super(fm, activity);
            this.fm=fm;
            mOldCount = 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Out-of-range positions fall back to tab 0 for both the fragment's type argument and
            // its cache slot.
            if( position >= TAB.length ){
                position = 0;
            }
            Fragment fragment;
            fragment = new TopicFragment();
            Bundle b = new Bundle();
            b.putInt("type",position);
            fragment.setArguments(b);

            // A weak reference lets a destroyed fragment be collected; getCacheObject then returns
            // null for that position.
            mFragmentCacheMap.put(position, new WeakReference(fragment));
            return fragment;
        }

        public Fragment getCacheObject(int posion) {
            WeakReference<Fragment> r = mFragmentCacheMap.get(posion);
            if (null == r) {
                return null;
            } else {
                return r.get();
            }
        }

        public void clearCacheObj(){
            mFragmentCacheMap.clear();
        }

        @Override
        public int getCount() {
            return TAB.length;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mCurrentView = (Fragment) object;
        }

        public Fragment getPrimaryItem() {
            return mCurrentView;
        }

        @Override
        public int getItemPosition(Object object) {
            // While the countdown is above zero, each call reports POSITION_NONE, so the pager
            // drops and rebuilds that page; after resetOldCount the next five calls do this, and
            // later ones report pages unchanged.
            if (mOldCount > 0) {
                mOldCount--;
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        public void resetOldCount() {
            mOldCount = 5;
        }
    }

    /**
     * Records a model under its topic id in the shared map; a later call for the same tid replaces
     * the earlier model.
     */
    public void setTopicFollowHashMap(String tid, TopicContentModel model){
        if(topicIsFollow == null){
            topicIsFollow = new HashMap<String, TopicContentModel>();
        }else {
            topicIsFollow.put(tid, model);
        }
    }

    public HashMap<String, TopicContentModel> getTopicFollowHasMap(){
        return topicIsFollow;
    }

}
