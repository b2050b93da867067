/*
 * Displays a tabbed pager of subscription lists for one competition tag and forwards video-player
 * commands to whichever tab page is current. The tag id from the arguments is turned into a
 * competition type by CompeteConfig.getCompeteType. That type is passed to the presenter's getData
 * both when the view is created and when the error layout is tapped to retry. setData, onError and
 * onEmpty update the pager and toggle the error, empty and progress layouts. play, closePlayer and
 * zoomIn get the cached child fragment at the pager's current position and call the same method on
 * it.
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

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.home.adapter.ChangduViewPagerAdapter;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.persenter.XgzPersonalShowFragmentPresenter;
import viva.reader.meta.guidance.Subscription;
import viva.reader.widget.ChangduViewPager;
import viva.reader.widget.XListView;
import viva.reader.widget.slidingtab.SlidingTabLayout;

public class XgzPersonalShowFragment extends NewBaseFragment<XgzPersonalShowFragmentPresenter> implements View.OnClickListener, XListView.IXListViewOnError {
    private Activity context;
    /**
     * Tag id read from the "tagid" argument; it is 0 if the key or the arguments are absent.
     */
    private long tadId;
    private ChangduViewPagerAdapter adapter;

    private ChangduViewPager viewPager;           //viewpager
    private LinearLayout errorLayout;             //网络异常
    private LinearLayout emptyLayout;             //为空
    private LinearLayout errorLayoutContent;
    private LinearLayout sign_progressbar;
    private SlidingTabLayout slidingTabLayout;    //滑动tab


    @Override
    protected XgzPersonalShowFragmentPresenter getmFragmentPresenter() {
        return new XgzPersonalShowFragmentPresenter(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            tadId = bundle.getLong("tagid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        View parentView = inflater.inflate(R.layout.fragmet_xgz_personalshow, null, false);
        viewPager = (ChangduViewPager) parentView.findViewById(R.id.fragment_xgz_personal_viewpager);
        slidingTabLayout = (SlidingTabLayout) parentView.findViewById(R.id.fragment_xgz_personal_slidingtab);
        slidingTabLayout.setCustomTabView(R.layout.xgz_personalshow_top_nav_item, R.id.xgz_personal_top_nav_item_title);
        slidingTabLayout.setSelectedIndicatorColors(Color.parseColor("#e53630"));
        errorLayout = (LinearLayout) parentView.findViewById(R.id.xgz_error);
        errorLayoutContent = (LinearLayout) parentView.findViewById(R.id.discover_net_error_Layout);
        sign_progressbar = (LinearLayout) parentView.findViewById(R.id.sign_progressbar);
        emptyLayout = (LinearLayout) parentView.findViewById(R.id.xgz_empty);
        // Only the error layout has this fragment as its click listener, which is why onClick
        // checks only R.id.xgz_error.
        errorLayout.setOnClickListener(this);
        mFragmentPresenter.getData(CompeteConfig.getCompeteType(tadId));
        return parentView;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.xgz_error) {
            // Retry swaps the error message for the progress bar before requesting again; onError
            // restores the opposite state.
            errorLayoutContent.setVisibility(View.GONE);
            sign_progressbar.setVisibility(View.VISIBLE);
            mFragmentPresenter.getData(CompeteConfig.getCompeteType(tadId));
        }
    }

    /**
     * The adapter, pager and tabs are wired only on the first call, using this subscriptions list.
     * Later calls only notify the existing adapter and do not hand it the new list. In both cases
     * onSuccess then hides the error and empty layouts.
     */
    public void setData(ArrayList<Subscription> subscriptions) {
        if (adapter == null) {
            adapter = new ChangduViewPagerAdapter(getChildFragmentManager(), context, subscriptions);
            viewPager.setAdapter(adapter);
            slidingTabLayout.setViewPager(viewPager);
            slidingTabLayout.setDistributeEvenly(true);
        } else {
            adapter.notifyDataSetChanged();
        }
        onSuccess();
    }


    @Override
    public void onSuccess() {
        if (errorLayout != null) {
            // isShown is true only if the view and every ancestor are visible and the view is
            // attached to a window. While the fragment's view is off screen, these checks
            // therefore skip the visibility change.
            if (errorLayout.isShown()) {
                errorLayout.setVisibility(View.GONE);
            }
        }

        if (emptyLayout != null) {
            if (emptyLayout.isShown()) {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError() {
        if (emptyLayout != null) {
            if (emptyLayout.isShown()) {
                emptyLayout.setVisibility(View.GONE);
            }
        }
        if (errorLayout != null) {
            if (!errorLayout.isShown()) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        // Unlike the other layouts, these two are used without null checks, so onError assumes
        // initView has already run.
        errorLayoutContent.setVisibility(View.VISIBLE);
        sign_progressbar.setVisibility(View.GONE);
    }

    @Override
    public void onEmpty() {
        if (errorLayout != null) {
            if (errorLayout.isShown()) {
                errorLayout.setVisibility(View.GONE);
            }
        }
        if (emptyLayout != null) {
            if (!emptyLayout.isShown()) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (errorLayout != null) {
            errorLayout.setOnClickListener(null);
        }
    }

    @Override
    public void play(VivaPlayerFeedView mPlayerView, VivaVideo videos) {
        if (adapter != null && viewPager != null) {
            // getCacheFragment may return null for a page that is not cached yet, and the command
            // is then dropped. The cast assumes every page is a NewBaseFragment.
            NewBaseFragment topic_freshwall = (NewBaseFragment) adapter.getCacheFragment(viewPager.getCurrentItem());
            if (topic_freshwall != null) {
                topic_freshwall.play(mPlayerView, videos);
            }
        }
    }

    @Override
    public void closePlayer() {
        if (adapter != null && viewPager != null) {
            NewBaseFragment topic_freshwall = (NewBaseFragment) adapter.getCacheFragment(viewPager.getCurrentItem());
            if (topic_freshwall != null) {
                topic_freshwall.closePlayer();
            }
        }
    }

    @Override
    public void zoomIn() {
        if (adapter != null && viewPager != null) {
            NewBaseFragment topic_freshwall = (NewBaseFragment) adapter.getCacheFragment(viewPager.getCurrentItem());
            if (topic_freshwall != null) {
                topic_freshwall.zoomIn();
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tabs are hidden in landscape and shown in portrait; any other orientation value leaves
        // them as they are.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            slidingTabLayout.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            slidingTabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Factory that stores the tag id under the "tagid" key that onCreate reads back.
     */
    public static XgzPersonalShowFragment invoke(long tadId) {
        XgzPersonalShowFragment changDuTypesListFragment = new XgzPersonalShowFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("tagid", tadId);
        changDuTypesListFragment.setArguments(bundle);
        return changDuTypesListFragment;
    }
}
