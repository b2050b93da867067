/*
 * Lists the device's image albums from the MediaStore images table and opens the chosen album's
 * photos. onCreateView reads the arguments first, then clears albums and starts AlbumLoadTask.
 * That task groups the image rows by bucket name into albums and gives the list to the adapter
 * when it finishes. Picking an album copies its photos into the shared
 * VivaApplication.config.photoList. It then starts either MagshowPhotoActivity or, in the topic
 * flow, TopicPhotoPickActivity for a result. Back handling clears the shared mPhotoPathList for
 * the topic flow.
 */
package viva.reader.fragment.magshow;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.MagshowPhotoActivity;
import viva.reader.adapter.PhotoFolderAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.AlbumInfo;
import viva.reader.bean.PhotoInfo;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.TopicPhotoPickActivity;

public class PhotoFolderFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
    private ListView listView;
    private PhotoFolderAdapter adapter;
    private ContentResolver contentResolver;
    private Button backButton;
    private TextView titleView;

    /**
     * Value stored under "from_where" by getInstance. Any other value, including the default -1
     * when no arguments are set, selects the non-topic flow.
     */
    public static int FROM_TOPIC = 101;
    private int fromWhere = -1;
    /**
     * Pick limit passed through unchanged to TopicPhotoPickActivity.
     */
    private int maxPickNum = -1;

    public PhotoFolderFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_photofolder, null);
        // Must run before initViews, because the title set there depends on fromWhere.
        loadArguments();
        initViews(view);

        //清空列表
        albums.clear();
        // reload AsyncTask
        AlbumLoadTask task = new AlbumLoadTask();
        // The albums field outlives the view, so it is emptied before each load. The task fills it
        // off the main thread and binds it to listView only in onPostExecute, so the list is empty
        // until the query finishes.
        task.execute();

        return view;
    }

    /**
     * Builds a topic-flow instance. photo_list is read back only in onItemClick and forwarded to
     * TopicPhotoPickActivity.
     */
    public static PhotoFolderFragment getInstance(int maxPickNum, ArrayList<String> list){
        PhotoFolderFragment fragment = new PhotoFolderFragment();
        Bundle bd = new Bundle();
        bd.putInt("from_where", FROM_TOPIC);
        bd.putInt("max_pick_num", maxPickNum);
        bd.putStringArrayList("photo_list", list);
        fragment.setArguments(bd);
        return fragment;
    }

    private void loadArguments(){
        Bundle bd = getArguments();
        // Without arguments both fields keep -1. A bundle that lacks a key gives 0 from getInt
        // instead.
        if (bd != null){
            fromWhere = bd.getInt("from_where");
            maxPickNum = bd.getInt("max_pick_num");
        }
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.photo_folder_list);
        backButton = (Button) view.findViewById(R.id.back);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        if (fromWhere == FROM_TOPIC){
            titleView.setText("相册");
        }else{
            titleView.setText("选择照片");
        }
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        contentResolver = getActivity().getContentResolver();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            // The topic flow runs in its own activity, so back finishes it and empties the shared
            // path list. Otherwise the fragment sits on the back stack and is popped.
            if (fromWhere == FROM_TOPIC){
                getActivity().finish();
                VivaApplication.config.mPhotoPathList.clear();
            }else{
                getActivity().getSupportFragmentManager().popBackStack();
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position indexes albums directly, in the same order the adapter received. photoList is
        // replaced rather than appended, so the next screen sees only this album's photos.
        ArrayList<PhotoInfo> list = albums.get(position).getList();
        VivaApplication.config.photoList.clear();
        VivaApplication.config.photoList.addAll(list);
        if (fromWhere != FROM_TOPIC){
            Intent intent = new Intent(getActivity(), MagshowPhotoActivity.class);
            getActivity().startActivity(intent);
        }else{
            Intent intent = new Intent(getActivity(), TopicPhotoPickActivity.class);
            intent.putExtra("album_name", albums.get(position).getName_album());
            intent.putExtra("max_pick_num", maxPickNum);
            // In the topic flow fromWhere came from the arguments, so getArguments is set here.
            ArrayList<String> photoList = getArguments().getStringArrayList("photo_list");
            intent.putStringArrayListExtra("photo_list",photoList);
            // The request is started through the activity, so its result is delivered to the host
            // activity's onActivityResult.
            getActivity().startActivityForResult(intent, 12306);
        }
    }

    /**
     * Builds albums from every external image row, grouping by bucket display name. Albums keep
     * the order in which each bucket first appears.
     */
    private class AlbumLoadTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            Cursor cursor;
            // Rows come newest-modified first. So the first row of each bucket, its latest image,
            // becomes the album cover, and each album's photo list stays newest first.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");

            // 专辑名称 -> 专辑信息
            HashMap<String, AlbumInfo> mContentMap = new HashMap<String, AlbumInfo>();

            // 数据提取
            if (cursor != null && cursor.moveToFirst()) {
                // mContentMap maps a bucket name to the AlbumInfo object that is also held in
                // albums, so an album can be found without scanning the list.
                do {
                    // 实例化照片信息
                    PhotoInfo info;
                    // 获取图片信息

                    // 图片绝对路径
                    String path_absolute = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // 专辑名称
                    String name_album = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                    // A fresh list is made for every row, but it is kept only when the row starts
                    // a new album.
                    ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();

                    // 实例化专辑信息
                    AlbumInfo album = null;
                    info = new PhotoInfo();

                    // For a known bucket, the album from the map is the same object held in
                    // albums, so the photo is appended to it in place. For example, rows A1, B1,
                    // A2 give albums [A{A1, A2}, B{B1}].
                    if (mContentMap.containsKey(name_album))
                    {
                        int index = 0;

                        // 从映射MAP中取出相应专辑信息
                        album = mContentMap.remove(name_album);

                        if (albums.contains(album))
                            index = albums.indexOf(album);

                        // 存入图片路径
                        info.setPath_absolute(path_absolute);

                        // 加入专辑里
                        album.getList().add(info);

                        // 加入列表中
                        albums.set(index, album);

                        // 专辑重新加入映射MAP
                        mContentMap.put(name_album, album);
                    }
                    else
                    {
                        // 新专辑
                        album = new AlbumInfo();
                        // 清空所有已有图片列表
                        list.clear();
                        // 存入图片路径
                        info.setPath_absolute(path_absolute);
                        // 加入列表
                        list.add(info);
                        // 存入专辑封面
                        album.setPath_absolute(path_absolute);
                        // 存入专辑名称
                        album.setName_album(name_album);
                        // 存入该专辑对应的图片列表
                        album.setList(list);

                        // 加入总的相册列表
                        albums.add(album);
                        // 加入映射表MAP中
                        mContentMap.put(name_album, album);
                    }
                }
                while (cursor.moveToNext());
            }

            // 关闭Cursor游标
            if (cursor != null)
            {
                // The cursor is closed whether or not it held any rows.
                cursor.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            // The fragment may have been detached by the time the query returns. In that case
            // nothing is bound.
            if (getActivity() != null){
                listView.setVisibility(View.VISIBLE);
                adapter = new PhotoFolderAdapter(getActivity(),albums);
                listView.setAdapter(adapter);
            }
        }

    }

    /**
     * Static, so the host calls it without a fragment instance. It clears the shared path list on
     * the back key and reports every key as handled.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            VivaApplication.config.mPhotoPathList.clear();
            break;
        }
        return true;
    }
}
