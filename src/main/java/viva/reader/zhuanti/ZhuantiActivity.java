/*
 * Shows one special subject as a horizontal row of tabs above a pager. onCreate reads id, type and
 * currentId from the intent written by invoke, and initView wires the views before asking the
 * presenter for the tab list. Results come back through initData, which builds the tabs and the
 * pager adapter, or through errorView. Tab highlight and pager page are kept in step by
 * setCurrentSelectTabView, which is called from page changes and from tab clicks. The share button
 * reads share data from the current page's OrigZhuantiFragment and builds the link with
 * ZhuantiConfig.getShareUrl.
 */
package viva.reader.zhuanti;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;
import viva.reader.widget.ChangduViewPager;
import viva.reader.zhuanti.adapter.ZhuantiAdapter;
import viva.reader.zhuanti.bean.ZhuantiDayTopTitleBean;
import viva.reader.zhuanti.bean.ZhuantiShareBean;
import viva.reader.zhuanti.fragment.OrigZhuantiFragment;
import viva.reader.zhuanti.presenter.ZhuantiPresenter;

public class ZhuantiActivity extends NewBaseFragmentActivity<ZhuantiPresenter> implements View.OnClickListener{
    private HorizontalScrollView scrollView;
    private ChangduViewPager changduViewPager;
    private RadioGroup group;
    private ZhuantiAdapter adapter;
    private ImageView share;
    /**
     * Tab list from the server; the pager adapter is built from this same list, and tab ids and
     * click indices use positions in it.
     */
    private ArrayList<ZhuantiDayTopTitleBean> arrayList;
    private String id;
    private int type;//type: 36(HOT_ZHUANTI_TYPE) 37(DAY_ZHUANTI_TYPE) 5(ORIG_ZHUANTI_TYPE)
    /**
     * Id of the tab to open first; initGroup matches it against each bean's id.
     */
    private String currentId;
    private LinearLayout netfailedView;
    private LinearLayout discover_net_error_Layout;
    private LinearLayout sign_progressbar;
    @Override
    protected ZhuantiPresenter getPresenter() {
        return new ZhuantiPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuanti);
        Intent intent = getIntent();
        if (intent != null){
            id = intent.getStringExtra("id");
            // When the intent carries no type, DAY_ZHUANTI (37) is used.
            type = intent.getIntExtra("type", ZhuantiConfig.DAY_ZHUANTI);
            currentId = intent.getStringExtra("currentId");
        }
        initView();
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }

    private void initView() {
        ImageView leftView = (ImageView) findViewById(R.id.me_title);
        TextView centerView = (TextView) findViewById(R.id.me_center_title);
        share = (ImageView) findViewById(R.id.me_right);
        scrollView = (HorizontalScrollView) findViewById(R.id.activity_zhaunti_scroller);
        group = (RadioGroup) findViewById(R.id.zhaunti_tab_list);
        changduViewPager = (ChangduViewPager) findViewById(R.id.zhaunti_tab_viewpager);
        // Keeps one page on each side of the current page alive.
        changduViewPager.setOffscreenPageLimit(1);
        netfailedView = (LinearLayout)findViewById(R.id.activity_zhuanti_fragment_net_failed);
        discover_net_error_Layout = (LinearLayout)findViewById(R.id.discover_net_error_Layout);
        sign_progressbar = (LinearLayout)findViewById(R.id.sign_progressbar);
        // The refresh text does not consume taps itself, so the retry is handled by
        // netfailedView's click listener.
        findViewById(R.id.discover_net_error_flush_text).setClickable(false);
        netfailedView.setOnClickListener(this);

        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) share.getLayoutParams();
        rl.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        rl.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        rl.setMargins(0, 0, 42, 0);
        share.setLayoutParams(rl);
        share.setImageResource(R.drawable.zhuanti_share);
        share.setOnClickListener(this);

        leftView.setOnClickListener(this);
        centerView.setText("精彩专题");


        changduViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to a page moves the tab highlight to match.
                setCurrentSelectTabView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The data request is made only after all views and listeners are set up, so a result can
        // fill ready views.
        mPresenter.getData(id);
    }

    /**
     * Entry point for the fetched tab list: stores it and rebuilds the tabs and pager.
     */
    public void initData(ArrayList<ZhuantiDayTopTitleBean> arrayList){
        this.arrayList = arrayList;
        initGroup();
    }

    private void initGroup() {
        // Old tabs are removed first, so an empty list leaves no tabs, no new adapter, and the
        // error view in whatever state it had.
        group.removeAllViews();
        int count = arrayList.size();
        int globalPosition = 0;
        if (count == 0){
            return;
        }
        for (int i = 0; i < count; i++) {
            View tab = LayoutInflater.from(this).inflate(R.layout.changdu_tab_list_item, group, false);
            TextView valueTextView = (TextView) tab.findViewById(R.id.channel_name);
            View valueTabBottom = tab.findViewById(R.id.tab_bottom_line);
            valueTabBottom.setVisibility(View.GONE);
            ZhuantiDayTopTitleBean bean = arrayList.get(i);
            // A null bean gets no tab, but i still advances, so setId(i) and each click index stay
            // equal to the position in the list.
            if (bean == null){
                continue;
            }
            valueTextView.setText(bean.title);
            tab.setId(i);
            tab.setTag(bean);
            tab.setOnClickListener(getOnItemClickListener(i));
            // The last match wins: currentId "b" with ids a, b, c gives position 1; with no match,
            // position 0 is used.
            if (bean.id != null && bean.id.equals(currentId)){
                globalPosition = i;
            }
            group.addView(tab);
        }
        adapter = new ZhuantiAdapter(getSupportFragmentManager(), this, arrayList,type);
        changduViewPager.setAdapter(adapter);
        changduViewPager.setCurrentItem(globalPosition, false);
        final int finalPosition = globalPosition;
        // Runs after 300 ms so that the tabs have been laid out; before the first layout,
        // getMeasuredWidth and getLeft return 0 and the scroll calculation would be wrong.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentSelectTabView(finalPosition);
            }
        }, 300);

        // Data has arrived, so any earlier error view is hidden.
        if (netfailedView.getVisibility() != View.GONE){
            netfailedView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置当前选中标签项
     */
    private void setCurrentSelectTabView(int index) {
        // Marks only the tab at index as selected; an index with no child clears all selections
        // and returns at the null check.
        for (int i = 0; i < group.getChildCount(); i++) {
            View tab = group.getChildAt(i);
            if (i == index) {
                tab.setSelected(true);
            } else {
                tab.setSelected(false);
            }
        }
        View viewSelect = group.getChildAt(index);
        if (viewSelect == null)
            return;
        //选中项超出屏幕时滚动使其完整显示
        final int childViewWidth = viewSelect.getMeasuredWidth();
        final int left = viewSelect.getLeft();
        int[] ls = new int[2];
        viewSelect.getLocationOnScreen(ls);
        // The tab starts at or past the screen's left edge; for example, left 500 with padding 30
        // scrolls to x 470, so the padding stays visible before the tab.
        if (ls[0] <= 0) {
            int setx = left - getResources()
                    .getDimensionPixelSize(R.dimen.changdu_tab_list_left_padding);
            scrollView.smoothScrollTo(setx, 0);
        }
        // The tab's right edge reaches past the screen: with width 1080, left 1200 and tab width
        // 200, the scroll goes to 320, aligning the tab's right edge with the screen's right edge.
        // If both checks match, this later scroll wins.
        if (ls[0] >= VivaApplication.config.getWidth() - childViewWidth) {
            int setx = left + childViewWidth - VivaApplication.config.getWidth();
            scrollView.smoothScrollTo(setx, 0);
        }
    }
    /**
     * Each listener captures its list index; the page switch is not animated, and when the page
     * actually changes, onPageSelected applies the same selection again.
     */
    private View.OnClickListener getOnItemClickListener(final int i){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentSelectTabView(i);
                changduViewPager.setCurrentItem(i,false);
            }
        };
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.activity_zhuanti_fragment_net_failed:
                // Retry: the progress bar replaces the error message while the tab list is
                // requested again; the error container itself stays visible until initGroup hides
                // it.
                sign_progressbar.setVisibility(View.VISIBLE);
                discover_net_error_Layout.setVisibility(View.GONE);
                mPresenter.getData(id);
                break;
            case R.id.me_title://返回按钮
                finish();
                break;
            case R.id.me_right:
                if (adapter != null){
                    // A share menu is shown only when there is an adapter, the current page has an
                    // OrigZhuantiFragment, and its share data has an item.
                    int currentPosition = changduViewPager.getCurrentItem();
                    OrigZhuantiFragment fragment = adapter.getOrigZhuantiFragment(currentPosition);
                    if (fragment != null){
                        ZhuantiShareBean bean = fragment.getShareData();
                        if (bean != null && bean.item != null){
                            ShareModel modelBean = new ShareModel(6);
                            modelBean.setContent(bean.item.getTitle());//分享内容
                            // The title and link are set only when the list entry at the current
                            // position exists; otherwise the model keeps only the content and the
                            // image.
                            if (arrayList != null && arrayList.get(currentPosition) != null){
                                modelBean.title = arrayList.get(currentPosition).title;//分享标题
                                modelBean.link = ZhuantiConfig.getShareUrl(bean.shareUrl,id,type, arrayList.get(currentPosition).id);//分享链接
                            }
                            modelBean.imageUrl = bean.item.getImg(); //分享图片
                            ShareMenuFragment shareMenuFragment=  ShareMenuFragment.newInstance(modelBean,"");
                            shareMenuFragment.show(getSupportFragmentManager());
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (share != null){
            share.setImageResource(0);
        }
    }

    /**
     * Failure display: shows the error container with its message and hides the progress bar,
     * changing each view only when its visibility differs.
     */
    public void errorView() {
        if (netfailedView.getVisibility() != View.VISIBLE){
            netfailedView.setVisibility(View.VISIBLE);
        }
        if (sign_progressbar.getVisibility() != View.GONE){
            sign_progressbar.setVisibility(View.GONE);
        }
        if (discover_net_error_Layout.getVisibility() != View.VISIBLE){
            discover_net_error_Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The extra keys must match those read in onCreate; type is always written here, so the
     * DAY_ZHUANTI default applies only to intents built elsewhere.
     */
    public static void invoke(Context context,String zhantiId,String currentId,int type){
        Intent intent = new Intent(context,ZhuantiActivity.class);
        intent.putExtra("id",zhantiId);
        intent.putExtra("type",type);
        intent.putExtra("currentId",currentId);
        context.startActivity(intent);
    }
}
