/*
 * Full-screen image pager with two modes, chosen by the "from_where" extra. With -1 it is a
 * photo-picking preview: pages are PhotoInfo objects, the check icon toggles each photo's
 * isChecked, mPickNum and the finish button follow those toggles, and the shared config lists
 * mPhotoPathList and photoList are kept in step. Finish reconciles mPhotoPathList with the check
 * states and returns it as "photo_list" via setResult. Any other value shows a read-only pager of
 * path strings, with the finish button and check icon hidden. In both modes the page-change
 * listener rewrites the back button as a "current/total" counter.
 */
package viva.reader.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.widget.ToastUtils;

public class TopicPreviewPicActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * from_where value for picking mode; also the default when the extra is missing.
     */
    private static final int FROM_CREATE_TOPIC = -1;

    private TextView mBtnBack;
    private TextView mBtnFinish;
    private ImageView mCheckState;

    private TopicPreviewPicAdapter mContentAdapter;

    private ViewPager mContentViewPager;
    private ArrayList<PhotoInfo> mPhotoInfoList;
    private int mPreState;
    /**
     * Count of selected photos, seeded from "pick_num" and changed by each toggle; updateBtnState
     * reads it for the finish label.
     */
    private int mPickNum = 0;
    /**
     * Upper bound from "max_pick_num"; a toggle that would push mPickNum above it is undone.
     */
    private int mMaxPickNum = -1;
    /**
     * Paths from the "photo_list" extra; these are the pages in view mode and, in picking mode
     * with a non-empty action, the source of the PhotoInfo pages.
     */
    private ArrayList<String> mPickedPhotoList;
    private int fromWhere = FROM_CREATE_TOPIC;//进入预览大图页面的标识，普通点击进入的时候为-1，点击动态的评论图片传1，图贴评论传2
    private String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Zero resources turn off the enter animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_preview_pic);
        fromWhere = getIntent().getIntExtra("from_where", -1);
        // Only picking mode wires the check icon and finish button; the other branch builds a
        // view-only pager.
        if(fromWhere == FROM_CREATE_TOPIC){
            initView();
            setViewEvent();
        }else{
            mBtnBack = (TextView) findViewById(R.id.back);
            mBtnFinish = (TextView) findViewById(R.id.topic_previewpic_finish);
            mBtnFinish.setVisibility(View.GONE);
            mCheckState = (ImageView) findViewById(R.id.topic_previewpic_pick);
            mCheckState.setVisibility(View.GONE);
            mContentViewPager = (ViewPager) findViewById(R.id.topic_previewpic_content);
            mBtnBack.setOnClickListener(this);
            int current = getIntent().getIntExtra("position",-1);
            mPickedPhotoList = getIntent().getStringArrayListExtra("photo_list");
            // Without a list the pager stays empty and the back button keeps its layout text.
            if(mPickedPhotoList != null){
                TopicCreateLookPicAdapter adapter = new TopicCreateLookPicAdapter();
                adapter.setDataList(mPickedPhotoList);
                mContentViewPager.setAdapter(adapter);

                mContentViewPager.setOnPageChangeListener(this);
                if (current > -1){
                    mContentViewPager.setCurrentItem(current);
                }
                // Position is zero-based, so position 2 of 5 paths shows "3/5".
                current++;
                mBtnBack.setText(current + "/" + mPickedPhotoList.size());
            }
        }

    }

    /**
     * Starts this activity with only paths, mode and start position; pick_num, max_pick_num and
     * action stay unset.
     */
    public static void invoke(Context context, ArrayList<String> photo_list, int from_where, int pos){
        Intent intent = new Intent(context, TopicPreviewPicActivity.class);
        intent.putStringArrayListExtra("photo_list", photo_list);
        intent.putExtra("position", pos);
        intent.putExtra("from_where", from_where);
        context.startActivity(intent);
    }

    private void initView() {
        Intent intent = getIntent();
        int current = intent.getIntExtra("position",-1);
        mPickNum = intent.getIntExtra("pick_num",-1);
        mMaxPickNum = intent.getIntExtra("max_pick_num",-1);
        mPickedPhotoList = intent.getStringArrayListExtra("photo_list");
        action=intent.getStringExtra("action");

        mBtnBack = (TextView) findViewById(R.id.back);
        mBtnFinish = (TextView) findViewById(R.id.topic_previewpic_finish);
        mCheckState = (ImageView) findViewById(R.id.topic_previewpic_pick);
        mContentViewPager = (ViewPager) findViewById(R.id.topic_previewpic_content);
        // Shared config list; the adapter holds this same reference, so toggling isChecked here
        // changes the shared PhotoInfo objects directly.
        mPhotoInfoList = VivaApplication.config.photoList;
        mContentAdapter = new TopicPreviewPicAdapter();
        // Null or empty action shows the whole shared gallery list; otherwise each passed path
        // gets a new PhotoInfo marked checked.
        if(TextUtils.isEmpty(action)){
            mContentAdapter.setDataList(mPhotoInfoList);
        }else{
            mPhotoInfoList = new ArrayList<>();
            for(String p:mPickedPhotoList) {
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setChecked(true);
                photoInfo.setPath_absolute(p);
                mPhotoInfoList.add(photoInfo);
            }
            mContentAdapter.setDataList(mPhotoInfoList);

        }
        mContentViewPager.setAdapter(mContentAdapter);

        // Run before position handling so the finish button matches the incoming pick count.
        updateBtnState();

        // The page listener is attached later in setViewEvent, so onPageSelected does not run for
        // this first setCurrentItem and the label and icon are set here by hand.
        if ( current >= 0 ){

            // Left-to-right evaluation adds current+1 as integers before concatenating, so current
            // 2 gives "3/…".
            mBtnBack.setText(current+1 + "/" + mPhotoInfoList.size());
            mContentViewPager.setCurrentItem(current);
            if ( mPhotoInfoList.get(current).isChecked()){

                mCheckState.setBackgroundResource(R.drawable.topic_preview_checked_day);
            }else{

                mCheckState.setBackgroundResource(R.drawable.topic_preview_uncheck_day);
            }

        }
    }

    private void updateBtnState() {
        // Finish is enabled only with at least one pick; 3 picks shows "(3)完成", and the two colors
        // differ only in alpha.
        if ( mPickNum > 0 ){
            mBtnFinish.setText( "(" + mPickNum + ")完成");
            mBtnFinish.setEnabled(true);
            mBtnFinish.setTextColor(Color.parseColor("#90aaaaaa"));
        }else{
            mBtnFinish.setText("完成");
            mBtnFinish.setEnabled(false);
            mBtnFinish.setTextColor(Color.parseColor("#50aaaaaa"));
        }
    }

    private void setViewEvent() {
        mContentViewPager.setOnPageChangeListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnFinish.setOnClickListener(this);
        mCheckState.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int status) {
        // A drag that settles to idle on the first or last page shows a hint toast.
        if (mPreState == ViewPager.SCROLL_STATE_DRAGGING && status == ViewPager.SCROLL_STATE_IDLE) {
            if (mContentViewPager.getCurrentItem() == 0) {
                Toast.makeText(TopicPreviewPicActivity.this, "已经在第一页了哦", Toast.LENGTH_SHORT).show();
            }
            if (mPreState == ViewPager.SCROLL_STATE_DRAGGING && status == ViewPager.SCROLL_STATE_IDLE) {
                if (mContentViewPager.getCurrentItem() == (mPhotoInfoList.size() - 1)) {
                    Toast.makeText(TopicPreviewPicActivity.this, "已经在最后一页了哦", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onPageSelected(int status) {
        // Converted to 1-based for the counter, then back to an index for the check icon.
        status++;
        // In view mode mPhotoInfoList is null, so the total comes from the path list.
        if ( mPhotoInfoList != null ){
            mBtnBack.setText(status + "/" + mPhotoInfoList.size());
        }else{
            mBtnBack.setText(status + "/" + mPickedPhotoList.size());
        }
        if(fromWhere == FROM_CREATE_TOPIC){
            status--;
            // The icon is refreshed on every page change because the check state belongs to each
            // photo.
            if (mPhotoInfoList.get(status).isChecked()) {
                mCheckState.setBackgroundResource(R.drawable.topic_preview_checked_day);
            } else {
                mCheckState.setBackgroundResource(R.drawable.topic_preview_uncheck_day);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.topic_previewpic_pick:
                // Toggles the photo on the page now shown.
                int pickedWhich = mContentViewPager.getCurrentItem();
                if (mPhotoInfoList != null ){
                    PhotoInfo photoInfo = mPhotoInfoList.get(pickedWhich);
                    photoInfo.isChecked = !photoInfo.isChecked;
                    if ( photoInfo.isChecked ){
                        mPickNum++;
                        // Over the limit the toggle is rolled back: with max 9 and 9 picked,
                        // checking another gives 10 > 9, so the count returns to 9 and the photo
                        // stays unchecked.
                        if ( mPickNum > mMaxPickNum){
                            ToastUtils.instance().showMaxSelectCount(mMaxPickNum);
                            mPickNum = mMaxPickNum;
                            photoInfo.isChecked = false;
                            mCheckState.setBackgroundResource(R.drawable.topic_preview_uncheck_day);
                        }else {
                            // Records the path and marks matching entries of the shared gallery
                            // list, which differ from these objects when pages were built from the
                            // action path list.
                            if (VivaApplication.config.mPhotoPathList != null) {
                                VivaApplication.config.mPhotoPathList.add(photoInfo.getPath_absolute());
                                for (PhotoInfo p : VivaApplication.config.photoList) {
                                    if (p.getPath_absolute().equals(photoInfo.getPath_absolute())) {
                                        p.isChecked = true;
                                    }
                                }
                            }
                            mCheckState.setBackgroundResource(R.drawable.topic_preview_checked_day);
                        }
                    }else{
                        mCheckState.setBackgroundResource(R.drawable.topic_preview_uncheck_day);
                        // Unchecking clears the matching gallery entries and removes the path from
                        // the shared list.
                        if (VivaApplication.config.mPhotoPathList != null) {
                            for (PhotoInfo p : VivaApplication.config.photoList) {
                                if (p.getPath_absolute().equals(photoInfo.getPath_absolute())) {
                                    p.isChecked = false;
                                }
                            }
                            VivaApplication.config.mPhotoPathList.remove(photoInfo.getPath_absolute());
                        }
                        mPickNum--;
                    }
                    updateBtnState();
                }
                break;
            // Returns the selection to the caller, keeping the shared path list in line with the
            // check states.
            case R.id.topic_previewpic_finish:
                if (mPhotoInfoList != null) {
                    Intent intent = new Intent();
                    if (VivaApplication.config.mPhotoPathList != null) {
                        int l = mPhotoInfoList.size();
                        int s = VivaApplication.config.mPhotoPathList.size();
                        for (int i = 0; i < l; i++) {
                            PhotoInfo photoInfo = mPhotoInfoList.get(i);

                            // s is the size before the loop; an empty list just takes checked
                            // paths in page order, otherwise checked paths are appended and
                            // unchecked ones removed, keeping the existing order.
                            if (s == 0) {
                                if (photoInfo.isChecked) {
                                    VivaApplication.config.mPhotoPathList.add(photoInfo.getPath_absolute());
                                }
                            } else {
                                if (VivaApplication.config.mPhotoPathList.contains(photoInfo.getPath_absolute())) {
                                    if (!photoInfo.isChecked) {
                                        VivaApplication.config.mPhotoPathList.remove(photoInfo.getPath_absolute());
                                    }
                                } else {
                                    if (photoInfo.isChecked) {
                                        VivaApplication.config.mPhotoPathList.add(photoInfo.getPath_absolute());
                                    }
                                }
                            }
                        }
                    }else{
                        // No shared list yet: one is created from the checked entries in page
                        // order.
                        VivaApplication.config.mPhotoPathList = new ArrayList<>();
                        int size = mPhotoInfoList.size();
                        for (int i = 0; i < size; i++) {
                            PhotoInfo photoInfo = mPhotoInfoList.get(i);
                            if(photoInfo != null){
                                if(photoInfo.isChecked()){
                                    VivaApplication.config.mPhotoPathList.add(photoInfo.getPath_absolute());
                                }
                            }
                        }
                    }
                    intent.putStringArrayListExtra("photo_list", VivaApplication.config.mPhotoPathList);
                    // The caller reads "photo_list" from the result intent under this result code.
                    setResult(12306,intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Picking-mode pages: one ImageView per PhotoInfo, loaded through GlideUtil at the screen
     * width and height held in config.
     */
    private class TopicPreviewPicAdapter extends PagerAdapter {
        private ArrayList<PhotoInfo> mList;

        public void setDataList(ArrayList<PhotoInfo> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero pages.
            if (mList != null && mList.size() > 0) {
                return mList.size();
            } else {
                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            PhotoInfo picinfo = mList.get(position);

            ImageView imageview = new ImageView(TopicPreviewPicActivity.this);
            // A null entry yields an ImageView that is returned but never added to the container.
            if (picinfo != null) {
                GlideUtil.loadImage(TopicPreviewPicActivity.this, picinfo.getPath_absolute(),1.0F, R.color.color_04000000, imageview, VivaApplication.config.getWidth(), VivaApplication.config.getHeight(),null);
                view.addView(imageview);
            }
            return imageview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Drops the page view that instantiateItem returned, which the pager matches by
            // identity in isViewFromObject.
            container.removeView((View) object);
        }
    }


    //查看大图
    private class TopicCreateLookPicAdapter extends PagerAdapter {
        /**
         * View-mode pages built from path strings; the GlideUtil call depends on fromWhere.
         */
        private ArrayList<String> mList;

        public void setDataList(ArrayList<String> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            if (mList != null && mList.size() > 0) {
                return mList.size();
            } else {
                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;

        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            String url = mList.get(position);
            final ImageView imageview = new ImageView(TopicPreviewPicActivity.this);
            if (url != null) {
                // Mode 1 loads with the screen size, mode 2 without it; for any other value the
                // ImageView is returned without being added.
                if(fromWhere == 1){
                    GlideUtil.loadImage(TopicPreviewPicActivity.this, url,1.0F, R.color.color_04000000, imageview, null, VivaApplication.config.getWidth(), VivaApplication.config.getHeight());
                    view.addView(imageview);
                }else if(fromWhere ==2){
                    GlideUtil.loadImage(TopicPreviewPicActivity.this, url,1.0F, R.color.color_04000000, imageview,null);

                    view.addView(imageview);
                }

            }
            return imageview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
