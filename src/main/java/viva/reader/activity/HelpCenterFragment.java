/*
 * Builds a help screen with a ViewPager holding two fixed pages of bundled HTML, plus a RadioGroup
 * of equal-width tab buttons. initData fills mTagModeList first, because initView creates the
 * pager adapter from it and initRadioGroup builds one button per entry. Tab clicks move the pager,
 * and page changes re-check the matching button. currentSelected is shared by both directions, so
 * a click on the tab already shown does nothing. The adapter builds a fresh WebFragment for each
 * page from the entry's cover URL and keeps weak references to the fragments by position. The back
 * image finishes the host activity when AppUtil.back allows it.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import viva.reader.R;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.guidance.Subscription;
import viva.reader.util.AppUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.widget.MyFragmentStatePagerAdapter;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpCenterFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private List<Subscription> mTagModeList;
    private RadioGroup mRadioGroup;
    /**
     * -1 until a tab is clicked or a page is selected; afterwards it holds the index of the page
     * shown.
     */
    private int currentSelected = -1;
    private InputMethodManager imm;

    public static HelpCenterFragment newInstance() {
        return new HelpCenterFragment();
    }

    public HelpCenterFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the host activity's own header; the fragment's layout has its own me_header, which
        // initView makes visible.
        getActivity().findViewById(R.id.me_header).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_center, null);
        // Order matters: initView and initRadioGroup both read mTagModeList, which would be null
        // if initData ran later.
        initData();
        initView(v);
        initRadioGroup(inflater);
        return v;
    }

    private void initData() {
        mTagModeList = new ArrayList<Subscription>();
        // Each entry's coverUrl field holds the page address; getItem passes it to WebFragment as
        // the "url" argument.
        Subscription fristINTroduce = new Subscription();
        fristINTroduce.setId(1);
        fristINTroduce.setName("新功能介绍");
        fristINTroduce.setCoverUrl("file:///android_asset/changeforyou.html");
        mTagModeList.add(fristINTroduce);
        Subscription seconINtroduce = new Subscription();
        seconINtroduce.setId(2);
        seconINtroduce.setName("使用指南");
        seconINtroduce.setCoverUrl("file:///android_asset/mission.html");
        mTagModeList.add(seconINtroduce);
    }

    private void initView(View v) {
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard still open for the window when the help screen appears.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        View header = v.findViewById(R.id.me_header);
        header.setVisibility(View.VISIBLE);
        ImageView backImg = (ImageView) v.findViewById(R.id.me_title);
        backImg.setBackgroundResource(R.drawable.my_activity_left_btn);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(this);
        TextView topTitle = (TextView) v.findViewById(R.id.me_center_title);
        topTitle.setText("帮助中心");
        mViewPager = (ViewPager) v.findViewById(R.id.help_center_container);
        mViewPager.setOnPageChangeListener(this);
        mRadioGroup = (RadioGroup) v.findViewById(R.id.help_center_tags);
        mAdapter = new ViewPagerAdapter(getFragmentManager(), mTagModeList, getActivity());
        mViewPager.setAdapter(mAdapter);
        View statusView = v.findViewById(R.id.status_view);
        // From KitKat on, status_view is sized to the status bar height so the header starts below
        // the bar; on older versions it is removed.
        if (AppUtil.hasKitkat()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusView.getLayoutParams();
            params.height = AppUtil.getStatusBarHeight(getActivity());
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    private void initRadioGroup(LayoutInflater inflater) {
        int width = DeviceUtil.getScreenWidth(getActivity());
        // Splits the screen width evenly between the tabs, e.g. a 1080 px screen with two entries
        // gives 540 px per button.
        int buttonWidth = width / mTagModeList.size();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (mRadioGroup != null) {
            mRadioGroup.removeAllViews();
        }
        for (int i = 0; i < mTagModeList.size(); i++) {
            // Inflated without attaching, then added by hand after its layout params and button
            // are set up.
            View rootView = inflater.inflate(R.layout.live_detail_radio_button, mRadioGroup, false);
            rootView.setLayoutParams(params);
            // The wrapper is not clickable; selection is handled by the listener on the
            // RadioButton inside it.
            rootView.setClickable(false);
            RadioButton tabButton = (RadioButton) rootView.findViewById(R.id.rb_btn);
            // The button id equals its page index, so RadioGroup.check(position) in onPageSelected
            // finds the button for that page.
            tabButton.setId(i);
            tabButton.setText(mTagModeList.get(i).getName());
            tabButton.setOnClickListener(getOnItemClickListener(i));
            mRadioGroup.addView(rootView);
        }
        mViewPager.setCurrentItem(0);
        // Starts on the first page with its button checked.
        mRadioGroup.check(0);
    }

    /**
     * One listener per tab index; it moves the pager only when that index is not already current.
     */
    private View.OnClickListener getOnItemClickListener(final int selectId) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectId != currentSelected) {
                    currentSelected = selectId;
                    mViewPager.setCurrentItem(selectId);
                }
            }
        };
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Runs on swipes and on clicks alike, keeping currentSelected and the checked button in
        // step with the pager.
        currentSelected = arg0;
        mRadioGroup.clearCheck();
        mRadioGroup.check(arg0);
    }

    /**
     * Page adapter; getItemPosition forces pages to be rebuilt for a limited number of calls after
     * resetOldCount.
     */
    class ViewPagerAdapter extends MyFragmentStatePagerAdapter {
        private Fragment mCurrentView;
        FragmentManager fm;
        private List<Subscription> mTagModeList;
        private HashMap<Integer, WeakReference<Fragment>> mFragmentCacheMap = new HashMap<Integer, WeakReference<Fragment>>();
        private int mOldCount;

        public ViewPagerAdapter(FragmentManager fm, List<Subscription> tagModeList, Activity activity) {
            super(fm, activity);
            this.fm = fm;
            this.mTagModeList = tagModeList;
            mOldCount = 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past the end of the list fall back to the first entry rather than
            // throwing.
            if (position >= mTagModeList.size()) {
                position = 0;
            }
            Subscription subscription = mTagModeList.get(position);
            WebFragment webFragment = new WebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", subscription.getCoverUrl());
            bundle.putInt("index", position);
            webFragment.setArguments(bundle);
            // Weak references let the cache track fragments without keeping them alive;
            // getCacheObject returns null once one is collected.
            mFragmentCacheMap.put(position, new WeakReference<Fragment>(webFragment));
            return webFragment;
        }

        public Fragment getCacheObject(int position) {
            WeakReference<Fragment> reference = mFragmentCacheMap.get(position);
            if (reference == null)
                return null;

            return reference.get();
        }

        public void clearCacheObj() {
            mFragmentCacheMap.clear();
        }

        @Override
        public int getCount() {
            return mTagModeList.size();
        }

        @Override
        public Parcelable saveState() {
            // Hands back null instead of a saved-state bundle.
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
            super.restoreState(arg0, arg1);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Records the fragment the pager currently shows, for getPrimaryItem.
            mCurrentView = (Fragment) object;
        }

        public Fragment getPrimaryItem() {
            return mCurrentView;
        }

        @Override
        public int getItemPosition(Object object) {
            // After resetOldCount sets 5, the next five calls report POSITION_NONE, so the pager
            // drops and recreates those pages; later calls report POSITION_UNCHANGED.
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back image is handled; when AppUtil.back returns true, the keyboard is hidden
        // if a view has focus and the host activity finishes.
        if (R.id.me_title == id) {
            if (AppUtil.back(getActivity().getSupportFragmentManager())) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                getActivity().finish();
            }
        }

    }

    /** One help page: a WebView that loads the "url" argument and keeps links inside itself. */
    public static class WebFragment extends Fragment {
        private WebView webView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The WebView is created in code, with JavaScript enabled for the bundled pages.
            webView = new WebView(getActivity());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            String url = getArguments() == null ? null : getArguments().getString("url");
            // Without a "url" argument the view stays blank.
            if (url != null) {
                webView.loadUrl(url);
            }
            return webView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Releases the WebView with its view; the next onCreateView builds a new one.
            webView.destroy();
        }
    }
}
