/*
 * Shows a swipeable full-screen preview of a photo list passed in as a serialized bean, and lets
 * the user flip per-photo flags before handing the list back to the host activity. onCreate reads
 * the bean from the arguments, and onCreateView binds the views and installs the pager adapter.
 * Each page change stores the position in index, which the click handlers use to find the photo to
 * toggle. Back and finish both give the same bean to the activity and pop the fragment; finish
 * also calls getBitMapArray first.
 */
package viva.reader.recordset.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragment;
import viva.reader.bean.PhotoInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.recordset.activity.ChooesImgActivity;
import viva.reader.recordset.bean.ChooseListBean;
import viva.reader.util.AppUtil;

public class ChooseImgFragment extends NewBaseFragment implements View.OnClickListener {
    private TextView choose_fragment_back;
    private TextView choose_fragmnt_num;
    private LinearLayout choose_fragment_finish;
    private ChooseListBean bean;
    /**
     * Same list object as bean.list, so flags flipped here are visible through bean when it is
     * handed to the activity.
     */
    private ArrayList<PhotoInfo> beans;
    Context context;
    private ViewPager choose_fragment_viewpager;
    /**
     * Image views of the pages the adapter has instantiated.
     */
    private ArrayList<ImageView> arrayList = new ArrayList<ImageView>();
    private CheckBox choose_fragment_yuantu;
    private CheckBox choose_fragmnt_check;
    /**
     * Position of the page on screen; starts at 0 to match the first-page state set in setData.
     */
    private int index;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity; click handling later casts it to BaseFragmentActivity and
        // ChooesImgActivity.
        context = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (null != arguments) {
            // The key must match the one written by invoke.
            bean = (ChooseListBean) arguments.getSerializable("bean");
            if(null!=bean){
                beans = bean.list;
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_img, null, false);
        initView(view);
        setData();
        return view;
    }


    private void initView(View view) {
        choose_fragment_back = (TextView) view.findViewById(R.id.choose_fragment_back);
        choose_fragmnt_num = (TextView) view.findViewById(R.id.choose_fragmnt_num);
        choose_fragment_finish = (LinearLayout) view.findViewById(R.id.choose_fragment_finish);
        choose_fragment_viewpager = (ViewPager) view.findViewById(R.id.choose_fragment_viewpager);
        choose_fragment_yuantu = (CheckBox) view.findViewById(R.id.choose_fragment_yuantu);
        choose_fragmnt_check = (CheckBox) view.findViewById(R.id.choose_fragmnt_check);
        // onPageSelected only fires when the page changes, so the first page's labels and boxes
        // are filled in by setData instead.
        choose_fragment_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;
                PhotoInfo photoInfo = beans.get(index);
                choose_fragment_yuantu.setChecked(photoInfo.isYT);
                choose_fragmnt_check.setChecked(photoInfo.isChecked);
                // Shows the 1-based position over the total, e.g. position 2 of 5 gives "（3/5）".
                choose_fragment_back.setText("（" + (position + 1) + "/" + beans.size() + "）");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Only the model flag is flipped here; the CheckBox toggles its own checked state on
        // click, so both stay in step and no counter changes.
        choose_fragment_yuantu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoInfo photoInfo = beans.get(index);
                photoInfo.isYT = !photoInfo.isYT;
            }
        });
        choose_fragment_back.setOnClickListener(this);
        choose_fragment_finish.setOnClickListener(this);
        choose_fragmnt_check.setOnClickListener(this);
    }

    private void setData() {
        // Labels, box states and the adapter are set only when there is at least one photo.
        if(beans!=null && beans.size()>0){
            int listSize = beans.size();
            choose_fragment_back.setText("（1/" + listSize + "）");
            // Starts as size over size, e.g. "4/4" for four photos; it is recounted from isChecked
            // only after the check box is clicked.
            choose_fragmnt_num.setText(listSize+"/"+listSize);
            PhotoInfo photoInfo = beans.get(0);
            choose_fragment_yuantu.setChecked(photoInfo.isYT);
            choose_fragmnt_check.setChecked(photoInfo.isChecked);
            ViewPagerAdapter adapter = new ViewPagerAdapter();
            choose_fragment_viewpager.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_fragment_back:
                // Hands the edited bean to the activity before the fragment is popped.
                setCheckData();
                AppUtil.back(((BaseFragmentActivity)context).getSupportFragmentManager());
                break;
            // Finish passes the bean, then asks the activity for its bitmaps, and only then pops
            // the fragment.
            case R.id.choose_fragment_finish:
                ((ChooesImgActivity)context).setCheckImgList(bean);
                ((ChooesImgActivity)context).getBitMapArray();
                AppUtil.back(((BaseFragmentActivity)context).getSupportFragmentManager());
                break;
            case R.id.choose_fragmnt_check:
                // Flips the current photo's flag, then recounts all checked photos, e.g. three of
                // five checked gives "3/5".
                PhotoInfo photoInfo = beans.get(index);
                photoInfo.isChecked = !photoInfo.isChecked;
                int num =0;
                for (PhotoInfo info: beans) {
                    if(info.isChecked){
                        num++;
                    }
                }
                // Re-applies the model value to the box after the click.
                choose_fragmnt_check.setChecked(photoInfo.isChecked);
                choose_fragmnt_num.setText(num+"/"+beans.size());
                break;
        }
    }

    public void setCheckData() {
        ((ChooesImgActivity)context).setCheckImgList(bean);
    }

    /**
     * Builds the fragment with the bean in its arguments under "bean", where onCreate looks for
     * it.
     */
    public static ChooseImgFragment invoke(ChooseListBean bean) {
        ChooseImgFragment chooseImgFragment = new ChooseImgFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        chooseImgFragment.setArguments(bundle);
        return chooseImgFragment;
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list yields no pages.
            return beans == null ? 0 : beans.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated with the container for layout params but not attached, since addView below
            // attaches it.
            LinearLayout inflate = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fragment_choose_item, container, false);
            ImageView choose_item_img = (ImageView) inflate.findViewById(R.id.fragmetn_choose_item_img);
            PhotoInfo photoInfo = beans.get(position);

            // A null entry still gets a page, just without an image loaded.
            if(photoInfo!=null) {
                GlideUtil.loadImage(context,photoInfo.getPath_absolute(),1f,R.color.color_40000000,choose_item_img,null);
            }
            // Views are added here and removed again in destroyItem, so this list only holds
            // pages that are still alive.
            arrayList.add(choose_item_img);
            container.addView(inflate);
            return inflate;
        }

        @Override
        public int getItemPosition(Object object) {
            return (int) object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view returned by instantiateItem, so it can be removed
            // directly.
            container.removeView((View) object);
            arrayList.remove(((View) object).findViewById(R.id.fragmetn_choose_item_img));
        }
    }

    @Override
    protected BasePresenter getmFragmentPresenter() {
        // This fragment works without a presenter.
        return null;
    }
}
