/*
 * Lets the user pick photos from local albums, up to a limit, and uploads them. onCreate asks the
 * presenter for albums, and setImg fills the grid with the first one; the album overlay switches
 * which album the grid shows. setCheckData records one toggled photo, and setCheckImgList takes a
 * whole replacement selection. Both keep the shared listBean, the counter and the button styles in
 * step. Finishing compresses the selection through PicChooseUtil with this activity as listener;
 * onCompressCompleted then uploads it, and the upload callback posts each returned image URL on
 * EventBus and closes the screen.
 */
package viva.reader.recordset.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.bean.AlbumInfo;
import viva.reader.bean.PhotoInfo;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.glideutil.GlideUtil;
import viva.reader.recordset.adapter.ChooseImgAdapter;
import viva.reader.recordset.bean.ChooseListBean;
import viva.reader.recordset.fragment.ChooseImgFragment;
import viva.reader.recordset.presenter.ChooseImgActivityPersenter;
import viva.reader.util.AppUtil;
import viva.reader.util.PicChooseUtil;

public class ChooesImgActivity extends NewBaseFragmentActivity<ChooseImgActivityPersenter> implements View.OnClickListener, PicChooseUtil.onCompressCompletedListener {

    /**
     * Grid of the current album's photos; it is built with maxNum, so it must be created after
     * onCreate has read the intent extras.
     */
    ChooseImgAdapter adapter;
    /**
     * Album list for the overlay; it reads albumInfos directly, so it needs no data of its own.
     */
    AllPictreAdapter allPictre;

    private TextView choose_back;
    private TextView choose_num;
    private TextView choose_text_yulan;
    private TextView choose_all_img;
    private ListView choose_all_picture;
    private GridView choodse_gridview;
    private LinearLayout choose_finish;
    private LinearLayout choose_all_layout;
    /**
     * Albums received by setImg; until then it is null and the album list shows no rows.
     */
    private ArrayList<AlbumInfo> albumInfos;
    private CheckBox choose_yuantu;
    /**
     * Selection limit shown in the counter; it defaults to 9 when the intent lacks the extra.
     */
    private int maxNum;
    /**
     * Passed to both compression and upload; with 5 the upload callback reads the reply's data as
     * one string, otherwise as an array. A missing extra gives -1.
     */
    private int type;
    /**
     * Handed unchanged to the upload call; it is null when the screen is started through the
     * two-argument invoke.
     */
    private String params;
    private FrameLayout layuot_content;
    private RelativeLayout progress_container;
    /**
     * Current selection, shared by the counter, the preview and the upload; setCheckData creates
     * it when needed, and a successful upload drops it.
     */
    private ChooseListBean listBean;
    /**
     * Set just before a change to the original-image box made by code, so that the box's listener
     * copies the new state onto every selected photo; the listener clears it after each change it
     * sees.
     */
    boolean  isCheckData = false;
    /**
     * The preview fragment while it is on screen; when it is non-null, back closes the preview
     * instead of the activity.
     */
    private ChooseImgFragment fragment;

    @Override
    protected ChooseImgActivityPersenter getPresenter() {
        return new ChooseImgActivityPersenter(this);
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_img);
        Intent intent = getIntent();
        if (intent != null){
            // The extras are read before initView because the adapter and the counter text use
            // maxNum.
            maxNum = intent.getIntExtra("maxNum",9);
            type = intent.getIntExtra("type",-1);
            params = intent.getStringExtra("params");
        }
        initView();
        getImg();
        // The progress overlay stays hidden until getBitMapArray starts compressing.
        progress_container.setVisibility(View.GONE);
    }

    private void initView() {
        choose_back = ((TextView) findViewById(R.id.choose_back));
        choose_num = ((TextView) findViewById(R.id.choose_num));
        choose_text_yulan = ((TextView) findViewById(R.id.choose_text_yulan));
        choose_all_img = ((TextView) findViewById(R.id.choose_all_img));
        choose_finish = ((LinearLayout) findViewById(R.id.choose_finish));
        choodse_gridview = ((GridView) findViewById(R.id.choodse_gridview));
        choose_yuantu = ((CheckBox) findViewById(R.id.choose_yuantu));
        choose_all_layout = (LinearLayout) findViewById(R.id.choose_all_layout);
        choose_all_picture = (ListView) findViewById(R.id.choose_all_picture);
        layuot_content = (FrameLayout) findViewById(R.id.layuot_content);
        progress_container = (RelativeLayout) findViewById(R.id.progress_container);
        setAdpater();
          /* 默认原图 */
        choose_yuantu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change made while isCheckData is set writes isYT on the selected photos;
                // a plain tap changes only the box. Calling setChecked with the value the box
                // already has does not fire the listener again.
                if (isCheckData) {
                    choose_yuantu.setChecked(isChecked);
                    if (listBean != null && listBean.list != null) {
                        Iterator<PhotoInfo> iterator = listBean.list.iterator();
                        while (iterator.hasNext()){
                            PhotoInfo info = iterator.next();
                            info.isYT = isChecked;
                        }
                    }
                }
                isCheckData = false;
            }
        });
        // The box starts checked; isCheckData is still false here, so no photo flags change.
        choose_yuantu.setChecked(true);
        choose_finish.setOnClickListener(this);
        choose_all_layout.setOnClickListener(this);
        choose_text_yulan.setOnClickListener(this);
        choose_all_img.setOnClickListener(this);
        choose_back.setOnClickListener(this);
        // The counter starts at zero, for example "0/9" with the default limit, and the finish
        // button starts grey.
        choose_num.setText("0"+"/"+maxNum);
        choose_finish.setBackgroundResource(R.drawable.activity_choose_gray_background);
    }

    private void setAdpater() {
        adapter = new ChooseImgAdapter(null,this,maxNum);
        choodse_gridview.setAdapter(adapter);
        allPictre = new AllPictreAdapter();
        choose_all_picture.setAdapter(allPictre);
        choose_all_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the tapped album as checked so that only its row shows the tick. It
                // then loads that album's photos into the grid and closes the overlay.
                int length = albumInfos.size();
                for (int i = 0; i < length; i++){
                    AlbumInfo info = albumInfos.get(i);
                    if (info != null){
                        if (i == position) {
                            info.setCheck(true);
                        }else {
                            info.setCheck(false);
                        }
                    }
                }
                allPictre.notifyDataSetChanged();
                adapter.notifyAllData(albumInfos.get(position).getList());
                choose_all_layout.setVisibility(View.GONE);
            }
        });
    }

    private void getImg() {
        mPresenter.getImg(this);
    }

    /**
     * Takes a raw list that is expected to hold AlbumInfo. The grid shows the first album; a null
     * or empty list leaves the grid as it was.
     */
    public void setImg(ArrayList albumInfos) {
        this.albumInfos = albumInfos;
        if (this.albumInfos != null && this.albumInfos.size() > 0){
            adapter.notifyAllData(this.albumInfos.get(0).getList());
        }
    }

    /**
     * If any photo has isYT false, the box is cleared through the isCheckData path, which sets
     * isYT false on every photo in the list. If the box was already clear, the listener does not
     * run and isCheckData stays set until the next change. Unchecked photos are then removed. The
     * loop walks a copy, so removing items from listBean.list does not break the iteration.
     */
    public void setCheckImgList(ChooseListBean listBean) {
        this.listBean = listBean;
        if (this.listBean != null && this.listBean.list != null) {
            ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
            list.addAll(this.listBean.list);
            for (PhotoInfo info : list) {
                if (info != null) {
                    if (!info.isYT) {
                        isCheckData = true;
                        choose_yuantu.setChecked(false);
                    }
                    if (!info.isChecked) {
                        this.listBean.list.remove(info);
                    }
                }
            }
            // With nothing selected, the finish and preview buttons get their inactive styles;
            // otherwise they get the active ones.
            int size = listBean.list.size();
            if (size == 0){
                choose_finish.setBackgroundResource(R.drawable.activity_choose_gray_background);
                choose_text_yulan.setBackgroundResource(R.drawable.activity_choose_uncheck_yulan);
                choose_text_yulan.setTextColor(Color.parseColor("#999999"));
            }else {
                choose_finish.setBackgroundResource(R.drawable.activity_choose_background);
                choose_text_yulan.setBackgroundResource(R.drawable.activity_choose_yulan);
                choose_text_yulan.setTextColor(Color.parseColor("#DB261C"));
            }

            choose_num.setText(size+"/"+maxNum);
            adapter.notifyData(this.listBean.list);
        }
    }

    /**
     * Adds a photo that is not yet in the selection, whatever its isChecked value. A photo that is
     * already present is removed only if its isChecked is now false, and contains relies on
     * PhotoInfo's equals. No limit is checked here. With three photos and the default limit, the
     * counter shows "3/9".
     */
    public void setCheckData(PhotoInfo info) {
        if (listBean == null) {
            listBean = new ChooseListBean();
        }
        if (listBean.list == null) {
            listBean.list = new ArrayList<PhotoInfo>();
        }
        if (!listBean.list.contains(info)) {
            listBean.list.add(info);
        }else {
            if (!info.isChecked) {
                listBean.list.remove(info);
            }
        }
        int size = listBean.list.size();
        if (size == 0){
            choose_finish.setBackgroundResource(R.drawable.activity_choose_gray_background);
            choose_text_yulan.setBackgroundResource(R.drawable.activity_choose_uncheck_yulan);
            choose_text_yulan.setTextColor(Color.parseColor("#999999"));
        }else {
            choose_finish.setBackgroundResource(R.drawable.activity_choose_background);
            choose_text_yulan.setBackgroundResource(R.drawable.activity_choose_yulan);
            choose_text_yulan.setTextColor(Color.parseColor("#DB261C"));
        }
        choose_num.setText(size+"/"+maxNum);
    }

    @Override
    public void onCompressCompleted(List<byte[]> compressedImgs, int type) {
        // On a null result only the progress overlay is hidden; no upload and no message follow.
        if(compressedImgs == null){
            progress_container.setVisibility(View.GONE);
            return;
        }
        PicChooseUtil.uploadPic(this,compressedImgs ,type ,getUpLoadFileCallBack(),params);
    }

    public static void invoke(Context context, int maxNum) {
        // Uses type 2 and no params.
        invoke(context,maxNum,2,null);
    }

    public static void invoke(Context context, int maxNum, int type,String params) {
        Intent intent = new Intent(context,ChooesImgActivity.class);
        intent.putExtra("maxNum",maxNum);
        intent.putExtra("type",type);
        intent.putExtra("params",params);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // While the preview is open, back pops it and calls its setCheckData before forgetting it,
        // instead of leaving the activity.
        if(fragment!= null){
            AppUtil.back(getSupportFragmentManager());
            fragment.setCheckData();
            fragment = null;
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These click listeners are removed after the base teardown; the album list's item
        // listener and the checkbox listener are left in place.
        choose_finish.setOnClickListener(null);
        choose_all_layout.setOnClickListener(null);
        choose_text_yulan.setOnClickListener(null);
        choose_all_img.setOnClickListener(null);
        choose_back.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.choose_back:
                finish();
                break;
            case R.id.choose_finish:
                // Finish does nothing when the selection is missing or empty; preview below
                // follows the same rule.
                if (listBean != null && listBean.list != null && listBean.list.size() > 0 ) {
                    this.getBitMapArray();
                }else {
                    return;
                }
                break;
            case R.id.choose_all_layout:
                choose_all_layout.setVisibility(View.GONE);
                break;
            case R.id.choose_all_img:
                choose_all_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.choose_text_yulan:
                if (listBean != null && listBean.list != null && listBean.list.size() > 0 ) {
                    // Shows the preview over the content frame and keeps a reference so that back
                    // can close it.
                    fragment = ChooseImgFragment.invoke(listBean);
                    AppUtil.addFrament(R.id.layuot_content,getSupportFragmentManager(),fragment,true);
                }else {
                    return;
                }
                break;
        }
    }

    /**
     * Compresses the whole selection with the current type and shows the progress overlay while
     * that runs.
     */
    public void getBitMapArray() {
        if (listBean != null && listBean.list != null) {
            PicChooseUtil.compressPic(this, type, listBean.list);
            progress_container.setVisibility(View.VISIBLE);
        }
    }

    private PicChooseUtil.UpLoadFileCallBack getUpLoadFileCallBack() {
        PicChooseUtil.UpLoadFileCallBack callBack = new PicChooseUtil.UpLoadFileCallBack(){
            @Override
            public void UpLoadFileCallBack(JSONObject data) {
                // A reply counts as a success only when its code is the string "0". Each image URL
                // is then posted as an UP_LOAD_IMG event before the screen finishes. A missing
                // code, or a missing data array for types other than 5, goes to the JSONException
                // branch and shows the same failure tip as a null reply.
                if (data !=null){
                    try {
                        String code = data.getString("code");
                        if ("0".equals(code)) {
                            if (type == 5){
                                String imgUrl = data.optString("data");
                                EventBus.getDefault().post(new VivaApplicationEvent(VivaEventID.UP_LOAD_IMG,imgUrl));
                            }else {
                                JSONArray imgArray = data.getJSONArray("data");
                                for (int i = 0; i< imgArray.length(); i++ ){
                                    String imgUrl = imgArray.getString(i);
                                    EventBus.getDefault().post(new VivaApplicationEvent(VivaEventID.UP_LOAD_IMG,imgUrl));
                                }
                            }
                            progress_container.setVisibility(View.GONE);
                            finish();
                            // The list is cleared as well as nulled, so any other holder of that
                            // same list object also sees it empty.
                            if (listBean != null && listBean.list != null) {
                                listBean.list.clear();
                                listBean.list = null;
                                listBean = null;
                            }

                        }else{
                            progress_container.setVisibility(View.GONE);
                            PicChooseUtil.showTipMessage(ChooesImgActivity.this, R.string.record_set_upload_failed);
                        }
                    } catch (JSONException e) {
                        progress_container.setVisibility(View.GONE);
                        PicChooseUtil.showTipMessage(ChooesImgActivity.this, R.string.record_set_upload_failed);
                        e.printStackTrace();
                    }
                }else {
                    progress_container.setVisibility(View.GONE);
                    PicChooseUtil.showTipMessage(ChooesImgActivity.this,R.string.record_set_upload_failed);
                }
            }
            @Override
            public void UploadFileFial() {
                progress_container.setVisibility(View.GONE);
                PicChooseUtil.showTipMessage(ChooesImgActivity.this, R.string.record_set_upload_failed);
            }
        };
        return callBack;
    }

    /**
     * Rows for the album overlay; each row's tick follows the album's check flag, which the item
     * click sets.
     */
    private class AllPictreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albumInfos == null ? 0 : albumInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return albumInfos == null ? null : albumInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Each inflated row gets one holder, stored as its tag, so recycled rows skip the view
            // lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ChooesImgActivity.this).inflate(R.layout.activity_choose_picture_item, null, false);
                holder.chooser_picture_item_check = ((ImageView) convertView.findViewById(R.id.chooser_picture_item_check));
                holder.chooser_picture_item_img = ((ImageView) convertView.findViewById(R.id.chooser_picture_item_img));
                holder.chooser_picture_item_text = ((TextView) convertView.findViewById(R.id.chooser_picture_item_text));
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row shows the album name, a tick when the album is checked, and the image at
            // the album's absolute path loaded through GlideUtil.
            AlbumInfo allPictureInfo = albumInfos.get(position);
            if (allPictureInfo != null){
                holder.chooser_picture_item_text.setText(allPictureInfo.getName_album());
                if (allPictureInfo.isCheck()){
                    holder.chooser_picture_item_check.setVisibility(View.VISIBLE);
                }else {
                    holder.chooser_picture_item_check.setVisibility(View.GONE);
                }
                GlideUtil.loadImage(ChooesImgActivity.this,allPictureInfo.getPath_absolute(),1f,0,holder.chooser_picture_item_img,null);
            }
            return convertView;
        }

        private class ViewHolder{
            ImageView chooser_picture_item_check;
            ImageView chooser_picture_item_img;
            TextView chooser_picture_item_text;
        }
    }

}
