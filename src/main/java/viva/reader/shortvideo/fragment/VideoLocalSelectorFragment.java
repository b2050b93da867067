/*
 * Shows the device's local videos in a grid and opens the chosen one for editing. The video list
 * is read by a background task and handed to setData on the UI thread, which shows either a grid
 * or a no-data view. Tapping a cell runs doSelect, which rejects null, damaged or missing files
 * and checks the duration against rules chosen by videoType. A video that passes is handed to
 * VideoRecordActivity.startEditVideo. The duration limit and type come from the arguments set by
 * invoke, and the host must be a VideoRecordActivity.
 */
package viva.reader.shortvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragment;
import viva.reader.shortvideo.VideoRecordConfig;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.reader.shortvideo.bean.TCVideoFileInfo;
import viva.reader.shortvideo.utils.TCVideoEditerMgr;
import viva.reader.shortvideo.utils.TCVideoEditerWrapper;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

public class VideoLocalSelectorFragment extends NewBaseFragment {

    private LinearLayout video_local_nodata;
    private GridView gridView;
    private ImageView close;
    private Activity activity;

    /**
     * This default of 60000 ms applies when no arguments are supplied, and the same value is the
     * fallback for a missing "time" key.
     */
    private int maxDuration = 60 * 1000; // 允许的视频文件最大时长，单位ms
    private int videoType = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            maxDuration = bundle.getInt("time", 1000 * 60);
            videoType = bundle.getInt("videoType", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_video_local, null, false);
        initView(view);

        // Loading starts here, during onCreateView, and onAttach has already stored the activity
        // that the background task uses.
        loadVideoList();
        return view;
    }

    private void initView(View view) {
        video_local_nodata = (LinearLayout) view.findViewById(R.id.video_local_nodata);
        gridView = (GridView) view.findViewById(R.id.video_local_gridview);
        close = (ImageView) view.findViewById(R.id.video_local_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.back(((FragmentActivity) activity).getSupportFragmentManager());
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // A failed cast or lookup is printed and ignored, so the tap does nothing.
                    TCVideoFileInfo fileInfo = (TCVideoFileInfo) parent.getAdapter().getItem(position);
                    doSelect(fileInfo);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    private void loadVideoList() {
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query runs off the UI thread, and setData is posted back because it
                    // touches views. If the query throws, the exception is only printed, so
                    // neither the grid nor the no-data view gets updated.
                    final ArrayList<TCVideoFileInfo> fileInfoArrayList = TCVideoEditerMgr.getAllVideo(activity);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setData(fileInfoArrayList);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    private void setData(ArrayList<TCVideoFileInfo> fileInfoArrayList) {
        // A null or empty list shows the no-data view and hides the grid, and no adapter is set.
        if (fileInfoArrayList == null || fileInfoArrayList.size() == 0) {
            video_local_nodata.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            return;
        }
        VideoAdapter videoAdapter = new VideoAdapter(fileInfoArrayList, activity);
        gridView.setAdapter(videoAdapter);
    }

    private void doSelect(TCVideoFileInfo fileInfo) {
        if (fileInfo == null) {
            ToastUtils.instance().showTextToast("select file null");
            return;
        }
        // The damaged check runs before the existence check, so a missing file whose stored
        // duration is 0 is reported as damaged.
        if(isVideoDamaged(fileInfo)){
            ToastUtils.instance().showTextToast("该视频文件已经损坏");
            return;
        }
        if(!new File(fileInfo.getFilePath()).exists()){
            ToastUtils.instance().showTextToast("选择的文件不存在");
            return;
        }

        // The duration check depends on the type: competition types, class types and all other
        // types each use their own rule.
        if(VideoRecordConfig.isCompetionVideoType(videoType)){
            if(VideoRecordConfig.isSgleOrXgzCompetitionType(videoType)){
                // The upper bound compares minutes with a 0.010 tolerance against whole minutes of
                // maxDuration. For example, with maxDuration 300000 the limit is 5. A 300500 ms
                // clip gives 5.0083 - 0.010 = 4.998 and passes, while 301000 ms gives 5.0067 and
                // fails. The lower bound uses truncated seconds, so 2999 ms becomes 2 and is
                // rejected.
                if((fileInfo.getDuration() / (1000 * 1.f) / 60  - 0.010) > (maxDuration / 1000 / 60)  ||fileInfo.getDuration() / 1000 < 3){
                    ToastUtils.instance().showTextToast("视频时长在3秒-"+(maxDuration / 1000 / 60)+"分之间哦");
                    return;
                }
            }else{
                // The lower bound here is 3 minutes, not 3 seconds, so a 179000 ms clip (2.98
                // minutes) is rejected.
                if((fileInfo.getDuration() / (1000 * 1.f) / 60 - 0.010) > (maxDuration / 1000 / 60)  ||(fileInfo.getDuration() / (1000 * 1.f) / 60) < 3 ){
                    ToastUtils.instance().showTextToast("视频时长在3-"+(maxDuration / 1000 / 60)+"分之间哦");
                    return;
                }
            }

        }else if (VideoRecordConfig.isClassType(videoType)){
            // This branch reads the cut duration stored in the shared wrapper and ignores the
            // selected file's own duration.
            long cutterDuration = TCVideoEditerWrapper.getInstance().geCutterDuration();
            if(cutterDuration/1000 > 180 * 1000){
                ToastUtils.instance().showTextToast("视频时长在3秒-3分之间哦");
                return;
            }
        }else{
            // Both sides compare truncated seconds. With maxDuration 60000, a 60999 ms clip gives
            // 60 and passes, 61000 ms gives 61 and fails, and anything under 3000 ms fails.
            if(fileInfo.getDuration() / 1000 > maxDuration / 1000  ||fileInfo.getDuration() / 1000 < 3){
                ToastUtils.instance().showTextToast("视频时长在3-"+(maxDuration / 1000)+"秒之间哦");
                return;
            }
        }

        ((VideoRecordActivity) activity).startEditVideo(null, fileInfo.getFilePath(), 4);

    }

    /**
     * The file is probed only when its recorded duration is 0, and any nonzero duration is
     * trusted. The file counts as damaged if the retriever cannot open it or reports an empty or
     * zero duration. A non-numeric value makes Integer.valueOf throw, which reaches the grid click
     * handler's catch.
     */
    private boolean isVideoDamaged(TCVideoFileInfo fileInfo){
        if(fileInfo.getDuration() == 0){
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(fileInfo.getFilePath());
            }catch (Exception e){
                return true;
            }

            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if(TextUtils.isEmpty(duration)){
                return true;
            }else {
                return Integer.valueOf(duration) == 0;
            }
        }
        return false;
    }

    /**
     * Returns true at the first damaged entry in the list, and false for an empty list.
     */
    private boolean isVideoDamaged(List<TCVideoFileInfo> fileInfoArrayList){
        for (TCVideoFileInfo fileInfo : fileInfoArrayList){
            if(isVideoDamaged(fileInfo)) return true;
        }
        return false;
    }


    /**
     * Binds each video as a square thumbnail with its formatted length, reusing cells through a
     * ViewHolder stored in the view tag.
     */
    static class VideoAdapter extends BaseAdapter {

        public VideoAdapter(ArrayList<TCVideoFileInfo> tcVideoFileInfos, Context context) {
            this.tcVideoFileInfos = tcVideoFileInfos;
            this.context = context;
        }

        private ArrayList<TCVideoFileInfo> tcVideoFileInfos;
        private Context context;
        /**
         * The cell size is fixed when the adapter is created, at one third of the configured
         * width.
         */
        private int width = VivaApplication.config.getWidth() / 3;

        @Override
        public int getCount() {
            return tcVideoFileInfos == null ? 0 : tcVideoFileInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return tcVideoFileInfos == null ? null : tcVideoFileInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_video_local_item, null, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.video_local_item_img);
                holder.textView = (TextView) convertView.findViewById(R.id.video_local_item_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TCVideoFileInfo tcVideoFileInfo = tcVideoFileInfos.get(position);
            // A null entry is not bound, so a recycled cell keeps what it showed before.
            if (tcVideoFileInfo != null) {
                ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = width;

                // Glide decodes a frame from the local file and scales it to the square cell size,
                // without a fade-in.
                Glide.with(context).load(Uri.fromFile(new File(tcVideoFileInfo.getFilePath())))
                        .dontAnimate()
                        .override(width, width)
                        .into(holder.imageView);

                // The duration is converted from milliseconds to seconds before formatting.
                holder.textView.setText(AndroidUtil.parserTimeLongToHMS(tcVideoFileInfo.getDuration() / 1000));
            }
            return convertView;
        }

        class ViewHolder {
            public ImageView imageView;
            public TextView textView;
        }
    }

    @Override
    protected BasePresenter getmFragmentPresenter() {
        return null;
    }

    /**
     * Builds the fragment with the maximum duration in milliseconds under "time" and the video
     * type under "videoType", the keys onCreate reads.
     */
    public static VideoLocalSelectorFragment invoke(int time, int videoType) {
        VideoLocalSelectorFragment fragment = new VideoLocalSelectorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("time", time);
        bundle.putInt("videoType", videoType);

        fragment.setArguments(bundle);
        return fragment;
    }
}
