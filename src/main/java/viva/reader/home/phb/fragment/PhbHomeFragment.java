/*
 * Hosts the ranking home screen, with a top bar of three tabs above the container
 * phb_home_content. Clicking a tab shows one child fragment, hides the others and records the
 * choice in index: 0 for the article-list feed, 1 for the personal-show feed (or
 * XgzPersonalShowFragment when competeType equals CompeteConfig.XGZ_TYPE), 2 for
 * MyMiracleFragment. changeStates then restyles the tabs. The chosen index is stored in the host
 * ChangDuFragmentActivity's map under this fragment's id, so a rebuilt view reopens the same tab.
 * Player calls from outside are passed to the first visible video-capable child.
 */
package viva.reader.home.phb.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import viva.reader.R;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragment;
import viva.reader.home.activity.ChangDuFragmentActivity;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.meta.guidance.Subscription;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;

/**
 * 排行榜首页Fragment
 */
public class PhbHomeFragment extends NewBaseFragment implements View.OnClickListener{
    /**
     * Tab 0 feed; created lazily by showPhbArticlelistFragment or recovered by the ARTICLE_LIST
     * tag in onCreate.
     */
    private FeedFragment articlelistFragment;
    /**
     * Tab 1 feed for non-XGZ competitions; stays null when competeType is XGZ_TYPE.
     */
    private FeedFragment showFragment;
    /**
     * Tab 1 content used in place of showFragment when competeType is XGZ_TYPE.
     */
    private XgzPersonalShowFragment xgzFragment;
    private MyMiracleFragment myMiracleFragment;
    /**
     * Read from the "id" argument; it keys the activity map entry and is the input to
     * CompeteConfig.getCompeteType.
     */
    private long id;
    private TextView personalShow;
    private TextView articleList;
    private TextView me;
    /**
     * These tags are used both when adding children and when finding them again in onCreate, so a
     * changed tag would make restored children invisible to the fields and lead to duplicates
     * being added.
     */
    public static final String PERSONAL_SHOW = "personal";
    public static final String MY_MEIACLE = "my_meiacle";
    public static final String ARTICLE_LIST = "article_list";
    public static final String XGZ_PERSONAL_SHOW = "xgz_personal_show";
    @Override
    protected BasePresenter getmFragmentPresenter() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the child manager already holds the old children, so the fields are
        // pointed at them by tag; any tag not found leaves its field null and the show methods
        // create that child when needed.
        if (savedInstanceState != null) {
            showFragment = (FeedFragment) getChildFragmentManager().findFragmentByTag(PERSONAL_SHOW);
            articlelistFragment = (FeedFragment) getChildFragmentManager().findFragmentByTag(ARTICLE_LIST);
            myMiracleFragment = (MyMiracleFragment) getChildFragmentManager().findFragmentByTag(MY_MEIACLE);
            xgzFragment = (XgzPersonalShowFragment) getChildFragmentManager().findFragmentByTag(XGZ_PERSONAL_SHOW);

        }
        Bundle bundle = getArguments();
        if (bundle != null){
            id = bundle.getLong("id");
        }
        // Must be set here, before onCreateView, because initView and every show method branch on
        // it.
        competeType = CompeteConfig.getCompeteType(id);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same index is also written as a string into the activity map under
        // String.valueOf(id); initView reads that map entry back.
        outState.putLong("index",index);
        if (getContext() instanceof ChangDuFragmentActivity) {
            ChangDuFragmentActivity activity = (ChangDuFragmentActivity) getContext();
            // Keying by id lets several instances for different competitions keep separate tab
            // selections in one activity.
            activity.getMap().put(String.valueOf(id),String.valueOf(index));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }

    /**
     * -1 means no tab has been chosen yet; otherwise 0, 1 or 2 as set in onClick.
     */
    private int index  = -1;

    private View initView(LayoutInflater inflater) {
        View view= inflater.inflate(R.layout.fragment_phb_home, null, false);
        personalShow = (TextView) view.findViewById(R.id.phb_home_personal_show);
        articleList = (TextView) view.findViewById(R.id.phb_home_articlelist);
        me = (TextView) view.findViewById(R.id.phb_home_me);
        topLayout =(LinearLayout) view.findViewById(R.id.phb_home_top_layout);

        // The XGZ variant gets a light grey bar and a different title on the article-list tab.
        if (competeType == CompeteConfig.XGZ_TYPE){
            topLayout.setBackgroundColor(Color.parseColor("#f3f4f5"));
            articleList.setText("展演头条");
        }
        personalShow.setOnClickListener(this);
        articleList.setOnClickListener(this);
        me.setOnClickListener(this);
        // Only a ChangDuFragmentActivity host supplies a saved tab; with any other host, index
        // keeps its current value.
        if (getContext() instanceof ChangDuFragmentActivity) {
            ChangDuFragmentActivity activity = (ChangDuFragmentActivity) getContext();
            index = AndroidUtil.parseInt(activity.getMap().get(String.valueOf(id)));
        }
        // With -1 the article list is shown, but index is not changed, so changeStates matches no
        // branch and the tabs keep their layout styling.
        if (index == -1){//第一次进来默认
            showPhbArticlelistFragment(true);
        }else{
            reStoreFragment();
        }
        changeStates();
        return view;
    }

    private LinearLayout topLayout;
    private int competeType;
    /**
     * Gives the tab matching index the highlight drawable and white text and the other two no
     * background and grey text. It then closes video, which acts on whichever feed is visible at
     * that moment. Any index other than 0, 1 or 2 changes nothing.
     */
    private void changeStates() {
        if (index == 0){
            articleList.setBackgroundResource(R.drawable.phb_home_top_item_bg);
            personalShow.setBackgroundResource(0);
            me.setBackgroundResource(0);
            me.setTextColor(getResources().getColor(R.color.color_666666));
            personalShow.setTextColor(getResources().getColor(R.color.color_666666));
            articleList.setTextColor(getResources().getColor(R.color.color_white));
            closeVideo();
        }else if (index == 1){
            personalShow.setBackgroundResource(R.drawable.phb_home_top_item_bg);
            articleList.setBackgroundResource(0);
            me.setBackgroundResource(0);
            me.setTextColor(getResources().getColor(R.color.color_666666));
            articleList.setTextColor(getResources().getColor(R.color.color_666666));
            personalShow.setTextColor(getResources().getColor(R.color.color_white));
            closeVideo();
        }else if (index == 2){
            me.setBackgroundResource(R.drawable.phb_home_top_item_bg);
            articleList.setBackgroundResource(0);
            personalShow.setBackgroundResource(0);
            articleList.setTextColor(getResources().getColor(R.color.color_666666));
            personalShow.setTextColor(getResources().getColor(R.color.color_666666));
            me.setTextColor(getResources().getColor(R.color.color_white));
            closeVideo();
        }
    }


    /**
     * Reopens the saved tab: if its child already exists it is shown and the others that exist are
     * hidden; otherwise the matching show method creates it. The branches are separate ifs, but
     * index holds a single value, so only one runs.
     */
    private void reStoreFragment() {
        if (index == 0){

              // Only in this branch is showFragment hidden alongside the others; the tab 1
              // branches hide only the article list and MyMiracleFragment.
              if (articlelistFragment != null) {
                  AppUtil.showFragment(getChildFragmentManager(), articlelistFragment);
                  if (showFragment != null) {
                      AppUtil.hideFragemnt(getChildFragmentManager(), showFragment);
                  }
                  if (xgzFragment != null) {
                      AppUtil.hideFragemnt(getChildFragmentManager(), xgzFragment);
                  }
                  if (myMiracleFragment != null) {
                      AppUtil.hideFragemnt(getChildFragmentManager(), myMiracleFragment);
                  }
              }else{
                  showPhbArticlelistFragment(true);
              }
        }
        if (index == 1){
            // For XGZ competitions tab 1 is backed by xgzFragment, so showFragment is never
            // consulted here.
            if(competeType == CompeteConfig.XGZ_TYPE){
                if (xgzFragment != null) {
                    AppUtil.showFragment(getChildFragmentManager(), xgzFragment);
                    if (articlelistFragment != null) {
                        AppUtil.hideFragemnt(getChildFragmentManager(), articlelistFragment);
                    }
                    if (myMiracleFragment != null) {
                        AppUtil.hideFragemnt(getChildFragmentManager(), myMiracleFragment);
                    }
                } else {
                    showPersonalShowFragment(true);
                }
            }else {
                if (showFragment != null) {
                    AppUtil.showFragment(getChildFragmentManager(), showFragment);
                    if (articlelistFragment != null) {
                        AppUtil.hideFragemnt(getChildFragmentManager(), articlelistFragment);
                    }
                    if (myMiracleFragment != null) {
                        AppUtil.hideFragemnt(getChildFragmentManager(), myMiracleFragment);
                    }
                } else {
                    showPersonalShowFragment(true);
                }
            }
        }
        if (index == 2){
            if (myMiracleFragment != null) {
                AppUtil.showFragment(getChildFragmentManager(), myMiracleFragment);
                if (showFragment != null) {
                    AppUtil.hideFragemnt(getChildFragmentManager(), showFragment);
                }
                if (xgzFragment != null) {
                    AppUtil.hideFragemnt(getChildFragmentManager(), xgzFragment);
                }
                if (articlelistFragment != null){
                    AppUtil.hideFragemnt(getChildFragmentManager(), articlelistFragment);
                }
            }else{
                showMyMiracleFragment(true);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Each case shows the new child first, hides the other two, then sets index, so the
        // changeStates call below styles the new tab. For example, tapping phb_home_me creates or
        // shows MyMiracleFragment, hides the tab 1 and tab 0 feeds and sets index to 2.
        switch (v.getId()) {
            case R.id.phb_home_personal_show:
                showPersonalShowFragment(true);
                showPhbArticlelistFragment(false);
                showMyMiracleFragment(false);
                index = 1;
                break;
            case R.id.phb_home_articlelist:
                showPhbArticlelistFragment(true);
                showPersonalShowFragment(false);
                showMyMiracleFragment(false);
                index = 0;
                break;
            case R.id.phb_home_me:
                showMyMiracleFragment(true);
                showPersonalShowFragment(false);
                showPhbArticlelistFragment(false);
                index = 2;
                break;
            default:
                break;
        }
        changeStates();
    }

    /**
     * Shows or hides the tab 1 child, choosing between xgzFragment and showFragment by
     * competeType. The first show creates and adds the child with its tag; later shows only unhide
     * it.
     */
    private void showPersonalShowFragment(boolean isShow) {
        if (isShow) {
            if (competeType == CompeteConfig.XGZ_TYPE) {
                if (xgzFragment == null) {
                    // The XGZ variant is built from the raw id; the feed variant is built from a
                    // Subscription.
                    xgzFragment = XgzPersonalShowFragment.invoke(id);
                    AppUtil.addFramentWithTag(R.id.phb_home_content, getChildFragmentManager(), xgzFragment, true, XGZ_PERSONAL_SHOW);
                } else {
                    AppUtil.showFragment(getChildFragmentManager(), xgzFragment);
                }
            } else {
                if (showFragment == null) {
                    // The feed subscription uses competeType, a fixed title and
                    // CompeteConfig.getCompeteId with true; the article list passes false.
                    Subscription subscription = new Subscription(competeType, "选手风采",
                            CompeteConfig.getCompeteId(competeType,true), true);
                    showFragment = FeedFragment.invoke(subscription,true);
                    AppUtil.addFramentWithTag(R.id.phb_home_content, getChildFragmentManager(), showFragment, true, PERSONAL_SHOW);
                } else {
                    AppUtil.showFragment(getChildFragmentManager(), showFragment);
                }
                // Runs for both a new and a reshown feed, so every time this tab is shown the
                // feed's setRefershView is called.
                showFragment.setRefershView();
            }


        }else{
            // Hiding only touches a child that exists, so calling this before either is created is
            // a no-op.
            if (competeType == CompeteConfig.XGZ_TYPE){
                if (xgzFragment != null){
                    AppUtil.hideFragemnt(getChildFragmentManager(), xgzFragment);
                }
            }else {
                if (showFragment != null) {
                    AppUtil.hideFragemnt(getChildFragmentManager(), showFragment);
                }
            }
        }
    }

    private void showPhbArticlelistFragment(boolean isShow) {
        if (isShow) {
            // Same lazy create-or-show pattern as tab 1, but with the ARTICLE_LIST tag and false
            // as the fourth argument to addFramentWithTag.
            if (articlelistFragment == null ) {
                Subscription subscription = new Subscription(competeType, "赛事头条",
                        CompeteConfig.getCompeteId(competeType,false), true);
                articlelistFragment = FeedFragment.invoke(subscription,true);
                AppUtil.addFramentWithTag(R.id.phb_home_content, getChildFragmentManager(), articlelistFragment, false, ARTICLE_LIST);
            } else {
                AppUtil.showFragment(getChildFragmentManager(), articlelistFragment);
            }
            articlelistFragment.setRefershView();
        } else {
            if (articlelistFragment != null){
                AppUtil.hideFragemnt(getChildFragmentManager(), articlelistFragment);
            }
        }
    }

    private void showMyMiracleFragment(boolean isShow) {
        if (isShow){
            // A new MyMiracleFragment is only added; loadNetWorkData is called explicitly only
            // when an existing one is shown again.
            if (myMiracleFragment == null) {
                myMiracleFragment = MyMiracleFragment.invokeFragment(competeType);
                AppUtil.addFramentWithTag(R.id.phb_home_content, getChildFragmentManager(), myMiracleFragment, false, MY_MEIACLE);
            }else{
                AppUtil.showFragment(getChildFragmentManager(), myMiracleFragment);
                myMiracleFragment.loadNetWorkData();
            }
        }else{
            if (myMiracleFragment != null){
                AppUtil.hideFragemnt(getChildFragmentManager(), myMiracleFragment);
            }
        }

    }

   @Override
   public void closePlayer() {
        closeVideo();
    }

    /**
     * Checks showFragment, then the article list, then xgzFragment, and closes the player in the
     * first one that exists and is not hidden. MyMiracleFragment is never checked.
     */
    private void closeVideo() {
        if (showFragment != null && !showFragment.isHidden()) {
            showFragment.closePlayer();
        } else if (articlelistFragment != null && !articlelistFragment.isHidden()) {
            articlelistFragment.closePlayer();
        } else if(xgzFragment != null &&! xgzFragment.isHidden()){
            xgzFragment.closePlayer();
        }
    }
    @Override
    public void play(VivaPlayerFeedView view, VivaVideo video) {
        // Routes playback with the same priority as closeVideo; if no video feed is visible, for
        // example on tab 2, the request is dropped.
        if (showFragment != null && !showFragment.isHidden()) {
            showFragment.play(view, video);
        } else if (articlelistFragment != null && !articlelistFragment.isHidden()) {
            articlelistFragment.play(view, video);
        } else if(xgzFragment != null &&! xgzFragment.isHidden()){
            xgzFragment.play(view, video);
        }
    }
    @Override
    public void zoomIn() {
        // Same visible-child routing as play and closeVideo.
        if (showFragment != null && !showFragment.isHidden()) {
            showFragment.zoomIn();
        } else if (articlelistFragment != null && !articlelistFragment.isHidden()) {
            articlelistFragment.zoomIn();
        } else if(xgzFragment != null &&! xgzFragment.isHidden()){
            xgzFragment.zoomIn();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tab bar is removed in landscape and restored in portrait; any other orientation
        // value leaves it as it is. topLayout is set in initView, so this assumes the view has
        // already been created.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            topLayout.setVisibility(View.GONE);
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Forwarded only to the non-XGZ personal-show feed, and only while it is visible; otherwise
     * nothing happens.
     */
    public void scrollToCourseSort(String title) {
        if (showFragment != null && !showFragment.isHidden()) {
            showFragment.scrollToCourseSort(title);
        }
    }

    /**
     * Acts on the visible personal-show feed first, then the article list; xgzFragment and
     * MyMiracleFragment are never scrolled here.
     */
    public void scrollTopAndRefersh() {
        if (showFragment != null && !showFragment.isHidden()) {
            showFragment.scrollTopAndRefersh();
        } else if (articlelistFragment != null && !articlelistFragment.isHidden()) {
            articlelistFragment.scrollTopAndRefersh();
        }
    }

    /**
     * Puts the id under the "id" key that onCreate reads; a fragment created without these
     * arguments keeps id at 0.
     */
    public static PhbHomeFragment invoke(long id){
        PhbHomeFragment phbHomeFragment = new PhbHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("id",id);
        phbHomeFragment.setArguments(bundle);
        return phbHomeFragment;
    }
}
