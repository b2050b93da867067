/*
 * Lets the user tick photos in an album grid, up to a limit, and returns the chosen paths. Photos
 * come from VivaApplication.config.photoList, and picked paths collect in the global
 * config.mPhotoPathList. The adapter callbacks pickPhoto and cancelPick keep that list in step
 * with mHasPickedNum. Preview screens are started with request 12306, and a result with code 12306
 * is passed straight back as this screen's result. Finishing merges the grid's checked flags into
 * the global list before returning it.
 */
package viva.reader.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;

public class TopicPhotoPickActivity extends BaseFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener,TopicPhotoPickAdapter.PickPhotoCallBack{

    private GridView mPhotosGridView;
    private TopicPhotoPickAdapter mPickAdapter;
    private ArrayList<PhotoInfo> mPhotoInfoList;
    private ImageView mBtnBack;
    private TextView mBtnFinish, mBtnPreView;
    private RelativeLayout mPickNumContainer;
    /**
     * mHasPickedNum counts picked photos and drives the bottom buttons; mMaxPickNum is the
     * caller's overall limit, -1 when the extra is absent.
     */
    private int mHasPickedNum = 0 ,mMaxPickNum = -1;
    private ArrayList<String> mPickedPhotoList;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0,0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_photo_pick);
        initView();
        setViewEvent();
    }

    private void initView(){
        mBtnBack = (ImageView) findViewById(R.id.back);
        mBtnPreView  = (TextView) findViewById(R.id.topic_photopick_preview);
        mBtnFinish  = (TextView) findViewById(R.id.topic_photopick_finish);
        mPickNumContainer = (RelativeLayout) findViewById(R.id.pickphotonum_show_view);
        mTitle = (TextView) findViewById(R.id.tv_title);
        String titleName = getIntent().getStringExtra("album_name");
        mMaxPickNum = getIntent().getIntExtra("max_pick_num",-1);
        if(!TextUtils.isEmpty(titleName)){
            mTitle.setText(titleName);
        }

        mPhotosGridView = (GridView) findViewById(R.id.topic_photo_pick_gridview);
        mPhotoInfoList = VivaApplication.config.photoList;
        mPickedPhotoList = getIntent().getStringArrayListExtra("photo_list");
        mPickAdapter = new TopicPhotoPickAdapter(TopicPhotoPickActivity.this, mPhotoInfoList, mHasPickedNum);
        // The grid may only add what the caller's limit leaves after the photos already chosen,
        // e.g. a limit of 9 with 3 paths in photo_list allows 6.
        mPickAdapter.setMaxPickNum(mMaxPickNum-mPickedPhotoList.size());
        mPickAdapter.setPicNum(VivaApplication.config.mPhotoPathList.size());
        mPhotosGridView.setAdapter(mPickAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks may have changed in the preview screen, so the count is re-read from the global
        // list and pushed to the adapter before the buttons are updated.
        mHasPickedNum = VivaApplication.config.mPhotoPathList.size();
        if(mPickAdapter != null){
            mPickAdapter.setPicNum(mHasPickedNum);
            mPickAdapter.notifyDataSetChanged();
        }
        updatePickNum();
    }

    private void updatePickNum(){
        // With nothing picked, preview and finish are disabled and dimmed; otherwise the finish
        // label carries the count, e.g. 2 picks show "(2)完成".
        if(mHasPickedNum == 0) {
            mBtnPreView.setEnabled(false);
            mBtnPreView.setTextColor(Color.parseColor("#7faaaaaa"));
            mBtnFinish.setEnabled(false);
            mBtnFinish.setText("完成");
            mBtnFinish.setTextColor(Color.parseColor("#7faaaaaa"));
        } else {
            mBtnFinish.setText("(" + mHasPickedNum + ")完成");
            mBtnPreView.setEnabled(true);
            mBtnPreView.setTextColor(Color.parseColor("#aaaaaa"));
            mBtnFinish.setEnabled(true);
            mBtnFinish.setTextColor(Color.parseColor("#aaaaaa"));
        }
    }

    private void setViewEvent(){
        mBtnPreView.setOnClickListener(this);
        mBtnFinish.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mPhotosGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //进入大图预览
        Intent pre = new Intent(this,TopicPreviewPicActivity.class);
        pre.putExtra("position",position);
        pre.putExtra("pick_num",mHasPickedNum);
        // Preview from a tapped photo gets the adapter's reduced limit; the preview button passes
        // the caller's full limit and the global picked list instead.
        pre.putExtra("max_pick_num",mPickAdapter.getMaxPickNum());
        pre.putStringArrayListExtra("photo_list", mPickedPhotoList);
        startActivityForResult(pre, 12306);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.topic_photopick_preview:
                Intent previewPic = new Intent(this,TopicPreviewPicActivity.class);
                previewPic.putExtra("position",0);
                previewPic.putExtra("pick_num",mHasPickedNum);
                previewPic.putExtra("action","preview" );
                previewPic.putExtra("max_pick_num",mMaxPickNum );
                previewPic.putStringArrayListExtra("photo_list",VivaApplication.config.mPhotoPathList);
                startActivityForResult(previewPic, 12306);
                break;
            case R.id.topic_photopick_finish:
                // Finish does nothing while the count is zero.
                if(mHasPickedNum > 0){
                    if(mPhotoInfoList == null){
                        return;
                    }
                    Intent result = new Intent();
                    /*
                    * 直接终止当前activity，并合并选中信息
                    * */
                    if(VivaApplication.config.mPhotoPathList != null){
                        int itemSize = mPhotoInfoList.size();
                        // The size is read once before the loop, so a list that starts empty takes
                        // the add-only branch for every item.
                        int result_photo_size = VivaApplication.config.mPhotoPathList.size();
                        for(int i=0; i< itemSize; i++){
                            PhotoInfo info = mPhotoInfoList.get(i);
                            if(result_photo_size == 0){
                                if(info.isChecked){
                                    VivaApplication.config.mPhotoPathList.add(info.getPath_absolute());
                                }
                            } else {
                                // Otherwise each photo is reconciled: a listed path whose photo is
                                // unchecked is removed, and an unlisted checked one is added. E.g.
                                // list [a] with a unchecked and b checked ends as [b].
                                if(VivaApplication.config.mPhotoPathList.contains(info.getPath_absolute())){
                                    if( !info.isChecked){
                                        VivaApplication.config.mPhotoPathList.remove(info.getPath_absolute());
                                    }
                                } else {
                                    if( info.isChecked){
                                        VivaApplication.config.mPhotoPathList.add(info.getPath_absolute());
                                    }
                                }
                            }
                        }
                    } else {
                        int itemsize = mPhotoInfoList.size();
                        for(int i=0; i<itemsize;i++){
                            PhotoInfo p = mPhotoInfoList.get(i);
                            if(p!=null && p.isChecked()){
                                VivaApplication.config.mPhotoPathList.add(p.getPath_absolute());
                            }
                        }
                    }
                    result.putStringArrayListExtra("photo_list", VivaApplication.config.mPhotoPathList);
                    // 12306 is used as the result code too, the same code this class's
                    // onActivityResult forwards.
                    setResult(12306, result);
                    finish();
                }
                break;
        }
    }

    @Override
    public void pickPhoto(int pickNum, String photoPath) {
        // Called by the adapter after it accepts a tick; the count and the global list grow
        // together.
        mHasPickedNum ++;
        if(VivaApplication.config.mPhotoPathList != null){
            VivaApplication.config.mPhotoPathList.add(photoPath);
        }
        updatePickNum();
    }

    @Override
    public void cancelPick(int pickNum, String photoPath) {
        // Mirror of pickPhoto for an untick.
        mHasPickedNum --;
        if(VivaApplication.config.mPhotoPathList != null){
            VivaApplication.config.mPhotoPathList.remove(photoPath);
        }
        updatePickNum();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result that has data and code 12306 closes this screen, passing the preview's
        // data on unchanged; other results leave it open.
        if(data != null && resultCode == 12306){
            setResult(12306,data);
            finish();
        }
    }
}
