/*
 * Shows an insert-page ad as one page of the magazine pager. newInstance packs the ad, page number
 * and page count into arguments, and onCreate reads them back. onAttach takes the activity as
 * scroll listener and page changer when it implements those interfaces. onCreateView builds a
 * spinner and up and down buttons. When TaskThread reports the load, onLoadFinished swaps the
 * spinner for the ad view built by GetAd, or switches to the error state if none is built. The up
 * and down buttons ask the activity to turn the page.
 */
package viva.reader.magazine;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.model.AdData;
import com.solnorix.view.AdView;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.CustomScrollView;
import viva.reader.widget.ToastUtils;
import android.content.Context;
import com.solnorix.listeners.OnShareListener;
import viva.reader.util.TopicItemClickUtil;

public class PageAdFragment extends VPlayerBaseFragment implements View.OnClickListener, OnPageLoadFinishedListener {

    private AdData adData;
    private CustomScrollView scrollView;
    private CircularProgress progress;
    private int pageNum = 0;
    private int pageCount = 0;
    // 1: loading, 2: loaded, 3: error
    private int contentState = ArticleActivity.CONTENT_STATE_LOADING;
    private CustomScrollView.OnScrollChangedListener scrollListener;
    private ChangerPage pageChanger;
    private View rootView;
    private TextView upView;
    private TextView downView;
    /**
     * The argument keys written here must match the ones onCreate reads.
     */
    public static PageAdFragment newInstance(int pageNum, int pageCount, AdData adData) {
        PageAdFragment f = new PageAdFragment();
        // Supply page data as arguments.
        Bundle args = new Bundle();
        args.putSerializable("adItem", adData);
        args.putInt("pageNum", pageNum);
        args.putInt("pageCount", pageCount);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getContentState() {
        return contentState;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity does not implement the scroll interface, the cast fails and the listener
        // stays null, so scroll changes go unreported.
        try {
            scrollListener = (CustomScrollView.OnScrollChangedListener) activity;
        } catch (Exception e) {
            scrollListener = null;
        }

        // If the activity does not implement ChangerPage, the field stays null and the up and down
        // clicks do nothing.
        try {
            pageChanger = (ChangerPage) activity;
        } catch (Exception e) {
            pageChanger = null;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            adData = (AdData) args.getSerializable("adItem");
            pageNum = args.getInt("pageNum");
            pageCount = args.getInt("pageCount");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vp_ad_page_new, container, false);
        progress = (CircularProgress) rootView.findViewById(R.id.vp_pageitem_adpage_progress);
        scrollView = (CustomScrollView) rootView.findViewById(R.id.vp_adpage_content_scroll);
        scrollView.setOnScrollChangedListener(scrollListener);
        upView = (TextView) rootView.findViewById(R.id.vp_up);
        downView = (TextView) rootView.findViewById(R.id.vp_down);
        upView.setOnClickListener(this);
        downView.setOnClickListener(this);
        // pageNum is the adapter position and pageCount the item count; with 10 items, position 9
        // is the last page, so down is disabled there. Up is never disabled.
        if (pageNum == pageCount - 1) {
            downView.setEnabled(false);
        }

        setupContent();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these makes a late onLoadFinished, arriving after the view is gone, return
        // early.
        rootView = null;
        progress = null;
        scrollView = null;
    }

    private void setupContent() {
    }

    @Override
    public void onLoadFinished(String content) {
        // Returns early when the fragment is detached, because the ad view needs an activity
        // context, or when its view has been destroyed.
        if (getActivity() == null || progress == null || scrollView == null) {
            return;
        }
        // The state is set to loaded before the ad view is built; if no view comes back,
        // onPageError moves it to error.
        contentState = ArticleActivity.CONTENT_STATE_LOADED;

        progress.stopSpinning();
        progress.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        // The content argument is not used here; the ad view is built from adData alone.
        AdView view = GetAd.instance().getMagView(getActivity(), adData);
        if (view == null) {
            onPageError();
        } else {

            // The listener holds the fragment, so sharing uses whatever activity the fragment has
            // when the user taps.
            view.setShareListener(new AdShareListener(this));
            scrollView.addView(view);
        }

    }

    /**
     * Reached from onLoadFinished after its null checks; progress must be non-null when this is
     * called.
     */
    public void onPageError() {
        contentState = ArticleActivity.CONTENT_STATE_ERROR;
        progress.stopSpinning();
        progress.setVisibility(View.GONE);
        ToastUtils.instance().showTextToast("load page error");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.vp_up:
                if (pageChanger != null) {
                    // ChangerPage state 1 asks for the previous page and state 2 for the next.
                    pageChanger.CPage(1);
                }
                break;
            case R.id.vp_down:
                if (pageChanger != null) {
                    pageChanger.CPage(2);
                }
                break;
            default:
                break;
        }

    }

    /** Shares the ad or opens its app target from this page's activity. */
    static class AdShareListener implements OnShareListener {
        /**
         * Holds the fragment so each callback can reach its current activity.
         */
        private final PageAdFragment fragment;

        AdShareListener(PageAdFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onShare(AdData data) {
            GetAd.instance().adShare(fragment.getActivity(), data);
        }

        @Override
        public void onJumpApp(Context context, AdData data) {
            // The passed context is ignored; the fragment's activity is used instead.
            TopicItemClickUtil.adOnClick(fragment.getActivity(), data, null);
        }
    }
}
