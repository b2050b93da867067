/*
 * Shows six membership benefits as a swipeable card pager that stays in step with a scrollable tab
 * strip and a row of round indicator buttons. initView inflates the layout. initGroup fills the
 * title map, builds one bean per title through initPagerData and adds one tab per title.
 * initViewPager sizes the pages from the screen width, and initRoundGroup adds one dot per title.
 * Tab clicks, page swipes and a delayed startup call all go through setCurrentSelectTabView, which
 * updates the tab selection, the strip scroll and the checked dot together. The starting index
 * arrives as the "position" argument that invoke stores.
 */
package viva.reader.pay.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.pay.activity.MagVipActivity;
import viva.reader.pay.bean.MemberBenefitsItemBean;
import viva.reader.pay.presenter.MagVipMemberBenefitsPresenter;
import viva.reader.util.ScaleInTransformer;

public class MagVipMemberBenefits extends NewBaseFragment<MagVipMemberBenefitsPresenter> {

    /**
     * Tab titles keyed 0 to 5. Its size sets the number of tabs, pages and indicator dots.
     */
    private SparseArray<String> array = new SparseArray<>(6);
    private ViewPager viewPager;
    private RadioGroup group;
    private RadioGroup itemGroup;
    /**
     * One bean per title, filled by initPagerData. MyAdapter holds this same list, so the pager
     * shows whatever it contains.
     */
    private ArrayList<MemberBenefitsItemBean> arrayList = new ArrayList<>(6);
    private HorizontalScrollView scrollView;
    /**
     * Set in onAttach. A host that is not a MagVipActivity makes the cast throw
     * ClassCastException.
     */
    private MagVipActivity activity;
    private TextView textView;

    /**
     * Index of the page and tab shown first. It stays 0 when no arguments were supplied.
     */
    private int position;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MagVipActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null){
            // getInt returns 0 when the key is absent.
            position = bundle.getInt("position");
        }
    }

    @Nullable
    @Override
    protected MagVipMemberBenefitsPresenter getmFragmentPresenter() {
        // Supplies no presenter; all state here is built by the fragment itself.
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_magvip_member_benefits, null, false);
        group = (RadioGroup) view.findViewById(R.id.fragment_magvip_member_titlegroup);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_magvip_member_viewpager);
        itemGroup = (RadioGroup) view.findViewById(R.id.fragment_magvip_member_roundgroup);
        textView = (TextView) view.findViewById(R.id.fragment_magvip_member_textview);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.fragment_magvip_member_scrollview);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // The order matters: initGroup fills both array and arrayList, and initViewPager and
        // initRoundGroup read them.
        initGroup();
        initViewPager();
        initRoundGroup();
        // The tab highlight and strip scroll wait 200 ms because setCurrentSelectTabView reads
        // measured width, left and screen location, which are only set once layout has run. Called
        // now, they would all read zero.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentSelectTabView(position);
            }
        }, 200);
        // Jumps straight to the starting page with no scroll animation.
        viewPager.setCurrentItem(position,false);
        return view;
    }

    private void initGroup() {
        array.put(0, "杂志阅读");
        array.put(1, "杂志下载");
        array.put(2, "超级神券");
        array.put(3, "身份标识");
        array.put(4, "V钻奖励");
        array.put(5, "V币奖励");
        int size = array.size();
        initPagerData(size);
        for (int i = 0; i < size; i++) {
            View inflate = LayoutInflater.from(activity).inflate(R.layout.changdu_tab_list_item, group, false);
            TextView tab = (TextView) inflate.findViewById(R.id.channel_name);
            String string = array.get(i);
            tab.setText(string);
            // The tab's id and tag are its index and title. The dots in itemGroup reuse the same
            // ids 0 to 5, but in a separate group.
            inflate.setId(i);
            inflate.setTag(string);
            // Each listener captures its own index, so a click selects that tab and page.
            inflate.setOnClickListener(getOnItemClickListener(i));
            group.addView(inflate);
        }
    }

    private void initViewPager() {
        final int w = VivaApplication.config.getWidth();
        // page height keeps the 864:1153 aspect of the benefit cards
        int h = w * 1153 / 864;
        // With w = 1080, h = 1080 * 1153 / 864 = 1441 after integer truncation. The 42 px margin
        // separates neighbouring cards.
        viewPager.setPageMargin(42);
        viewPager.setPageTransformer(false, new ScaleInTransformer());
        MyAdapter myAdapter = new MyAdapter(arrayList, activity, w, h);
        // Keeps up to two pages on each side alive, so with six pages most stay created while
        // swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(myAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the tabs, strip scroll and dots the same way a tab click does.
                setCurrentSelectTabView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initRoundGroup() {
        for (int i = 0; i < array.size(); i++) {
            RadioButton radioButton = new RadioButton(activity);
            // Removes the default radio mark so only the background drawable is visible.
            radioButton.setButtonDrawable(null);
            // Sizes are raw pixels, not dp: a 14 by 14 dot with a 7 px gap to its right.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(14, 14);
            params.setMargins(0, 0, 7, 0);
            radioButton.setLayoutParams(params);
            radioButton.setBackgroundResource(R.drawable.memberbenefits_round);
            // The id equals the page index, so itemGroup.check(position) checks the matching dot.
            radioButton.setId(i);
            itemGroup.addView(radioButton);
        }
        itemGroup.setGravity(Gravity.CENTER);
    }

    private void initPagerData(int size) {
        // Clearing first keeps a second view creation from appending a duplicate set of beans;
        // array.put simply overwrites.
        arrayList.clear();
        for (int i = 0; i < size; i++) {
            // An index past 5 would leave bean null. instantiateItem then adds the page without
            // binding any text or images.
            MemberBenefitsItemBean bean = null;
            if (i == 0) {
                bean = new MemberBenefitsItemBean(array.get(i), getString(R.string.member_benetits_one), R.drawable.vip_mag_reader_img, R.drawable.vip_mag_reader_bg, R.drawable.vip_mag_reader_big_img);
            } else if (i == 1) {
                bean = new MemberBenefitsItemBean(array.get(i), getString(R.string.member_benetits_two), R.drawable.vip_mag_down_img, R.drawable.vip_mag_down_bg, R.drawable.vip_mag_down_big_img);
            } else if (i == 2) {
                bean = new MemberBenefitsItemBean(array.get(i), getString(R.string.member_benetits_three), R.drawable.vip_super_conpous, R.drawable.vip_super_conpous_bg, R.drawable.vip_super_conpous_big_img);
            } else if (i == 3) {
                bean = new MemberBenefitsItemBean(array.get(i), getString(R.string.member_benetits_four), R.drawable.vip_degree_img, R.drawable.vip_degree_bg, R.drawable.vip_degree_big_img);
            } else if (i == 4) {
                bean = new MemberBenefitsItemBean(array.get(i), getString(R.string.member_benetits_five), R.drawable.vip_vz_img, R.drawable.vip_vb_vz_bg, R.drawable.vip_vz_big_img);
            } else if (i == 5) {
                bean = new MemberBenefitsItemBean(array.get(i), getString(R.string.member_benetits_six), R.drawable.vip_vb_img, R.drawable.vip_vb_vz_bg, R.drawable.vip_vb_big_img);
            }
            arrayList.add(bean);
        }
    }


    private View.OnClickListener getOnItemClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selects the tab at once and then animates the pager. When the page changes,
                // onPageSelected applies the same selection again.
                setCurrentSelectTabView(position);
                viewPager.setCurrentItem(position, true);
            }
        };
    }

    private void setCurrentSelectTabView(int position) {
        // Guards calls made before the view exists.
        if (group == null) return;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            group.getChildAt(i).setSelected(i == position);
        }
        View childAt = group.getChildAt(position);
        // Null when position is outside the tab range; the scroll and the dot update are then
        // skipped.
        if (childAt == null) return;
        int width = childAt.getMeasuredWidth();
        int left = childAt.getLeft();
        int[] locations = new int[2];
        childAt.getLocationOnScreen(locations);
        int wl = locations[0];
        // scroll the tab strip so the selected tab is fully visible
        if (wl <= 0) {
            scrollView.smoothScrollTo(left, 0);
        }
        if (wl >= (VivaApplication.config.getWidth() - width)) {
            int screenWidth = VivaApplication.config.getWidth();
            int maxWidth = left + width - screenWidth;
            scrollView.smoothScrollTo(maxWidth, 0);
        }
        // Clears any previously checked dot, then checks the one whose id matches the page.
        itemGroup.clearCheck();
        itemGroup.check(position);

    }

    /**
     * Inflates a fresh page for each position with no view reuse. destroyItem removes the page
     * from the container when the pager drops it.
     */
    private class MyAdapter extends PagerAdapter {
        private ArrayList<MemberBenefitsItemBean> array;
        private Context context;
        private int width, height;

        public MyAdapter(ArrayList<MemberBenefitsItemBean> array, Context context, int width, int height) {
            this.array = array;
            this.context = context;
            this.width = width;
            this.height = height;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return array == null ? 0 : array.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.fragment_magvip_member_benefits_items, null, false);
            MemberBenefitsItemBean bean = array.get(position);
            if (bean != null) {
                RelativeLayout topbg = (RelativeLayout) inflate.findViewById(R.id.fragment_magvip_member_items_topbg);
                ImageView logo = (ImageView) inflate.findViewById(R.id.fragment_magvip_member_items_img);
                TextView title = (TextView) inflate.findViewById(R.id.fragment_magvip_member_items_textbig);
                TextView desc = (TextView) inflate.findViewById(R.id.fragment_magvip_member_items_textsmall);
                ImageView img = (ImageView) inflate.findViewById(R.id.fragment_magvip_member_items_big_img);
                // Each page is sized to the screen width and the height computed in initViewPager.
                inflate.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                title.setText(bean.title);
                desc.setText(bean.desc);
                logo.setBackgroundResource(bean.logoId);
                topbg.setBackgroundResource(bean.bgId);
                // The large image is requested at width by width.
                GlideUtil.loadImage(context, bean.imgId, 1f, R.color.transparent1, img, width, width);
            }
            container.addView(inflate);
            return inflate;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison
            // matches a page to its key.
            return view == object;
        }
    }


    /**
     * Creates the fragment with its starting index stored under "position", the key onCreate reads
     * back.
     */
    public static MagVipMemberBenefits invoke(int position){
        MagVipMemberBenefits benefits = new MagVipMemberBenefits();
        Bundle bundle  = new Bundle();
        bundle.putInt("position",position);
        benefits.setArguments(bundle);
        return benefits;
    }

}
