/*
 * Scans the device's image store on a background task, groups the images into albums by bucket
 * name, and lists the albums. Arguments from getInstance set the mode, the maximum pick count and
 * the already selected paths. In topic mode, tapping an album copies its photos into the shared
 * config photo list and starts TopicPhotoPickActivity for a result. Back handling in topic mode
 * clears the shared selected-path list. mAlbumList is filled off the main thread and is handed to
 * the adapter only in onPostExecute.
 */
package viva.reader.fragment;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.PhotoFolderAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.AlbumInfo;
import viva.reader.bean.PhotoInfo;
import viva.reader.home.TopicPhotoPickActivity;

public class PhotoFolderFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{

	private ListView mPhotoFolderListView;
	private ContentResolver mPhotoResolver;
	private PhotoFolderAdapter mAdapter;
	private List<AlbumInfo> mAlbumList = new ArrayList<AlbumInfo>();

	private ImageView mBtnBack;
	private TextView mTitle;
	/**
	 * Stays -1 when no arguments are passed, which selects the non-topic title and behaviour.
	 */
	private int mFromWhere = -1;
	public static int FROM_TOPIC = 101;

	private int mMaxPickNum = -1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_photofolder, null);
		// getPassData must run first because initView picks the title from the mode; initView also
		// sets the resolver that the task needs.
		getPassData();
		initView(view);
		// The list is a field and outlives the view, so clearing it keeps a recreated view from
		// listing each album twice.
		mAlbumList.clear();
		new LocalPhotosGetTask().execute();
		return view;
	}

	private class LocalPhotosGetTask extends AsyncTask<Void, Void, Object>
	{

		@Override
		protected Object doInBackground(Void... params)
		{
			// Images are sorted newest first by modification date, so each album's first photo,
			// which is also its cover, is its most recently modified one.
			Cursor cursor = mPhotoResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_MODIFIED
					+ " DESC");
			// Maps each bucket name to its album object; it is local, so it only groups images
			// within this one scan.
			HashMap<String, AlbumInfo> tmpMap = new HashMap<String, AlbumInfo>();
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					String image_id = cursor.getString(cursor.getColumnIndex("_data"));
					String bucket_display_name = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
					ArrayList<PhotoInfo> tmp = new ArrayList<PhotoInfo>();
					PhotoInfo photoInfo = new PhotoInfo();
					// For a known bucket the photo is appended to the same album object, which
					// keeps its place in mAlbumList.
					if (tmpMap.containsKey(bucket_display_name))
					{
						int index = 0;
						AlbumInfo tmpAlbumInfo = tmpMap.remove(bucket_display_name);
						if (mAlbumList.contains(tmpAlbumInfo))
						{
							index = mAlbumList.indexOf(tmpAlbumInfo);
						}
						photoInfo.setPath_absolute(image_id);
						tmpAlbumInfo.getList().add(photoInfo);
						mAlbumList.set(index, tmpAlbumInfo);
						tmpMap.put(bucket_display_name, tmpAlbumInfo);
					}
					else
					{
						// A new album takes the first image seen for its bucket as its cover path.
						AlbumInfo tmpAlbumInfo1 = new AlbumInfo();
						tmp.clear();
						photoInfo.setPath_absolute(image_id);
						tmp.add(photoInfo);
						tmpAlbumInfo1.setPath_absolute(image_id);
						tmpAlbumInfo1.setName_album(bucket_display_name);
						tmpAlbumInfo1.setList(tmp);
						mAlbumList.add(tmpAlbumInfo1);
						tmpMap.put(bucket_display_name, tmpAlbumInfo1);
					}

				} while (cursor.moveToNext());
			}
			if (cursor != null)
			{
				cursor.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			// Skips the adapter setup if the fragment has been detached while the scan ran.
			if (getActivity() == null)
			{
				return;
			}
			mPhotoFolderListView.setVisibility(View.VISIBLE);
			mAdapter = new PhotoFolderAdapter(getActivity(), mAlbumList);
			mPhotoFolderListView.setAdapter(mAdapter);
		}

	}

	/**
	 * Always builds a topic-mode instance that carries the pick limit and the already selected
	 * paths.
	 */
	public static PhotoFolderFragment getInstance(int maxNum,ArrayList<String> selected){
		PhotoFolderFragment f = new PhotoFolderFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("from_where",FROM_TOPIC);
		bundle.putInt("max_pick_num", maxNum);
		bundle.putStringArrayList("photo_list",selected);
		f.setArguments(bundle);

		return f;
	}
	private void getPassData()
	{
		Bundle b = getArguments();
		if(b != null){
			// If a bundle is present but a key is missing, getInt returns 0 rather than -1.
			mFromWhere = b.getInt("from_where");
			mMaxPickNum = b.getInt("max_pick_num");
		}
	}

	private void initView(View v)
	{
		mPhotoFolderListView = (ListView) v.findViewById(R.id.photo_folder_list);
		mBtnBack = (ImageView) v.findViewById(R.id.back);
		mTitle = (TextView) v.findViewById(R.id.tv_title);
		if (mFromWhere == FROM_TOPIC)
		{
			mTitle.setText("相册");
		}
		else
		{
			mTitle.setText("选择照片");
		}
		mBtnBack.setOnClickListener(this);
		mPhotoFolderListView.setOnItemClickListener(this);
		mPhotoResolver = getActivity().getContentResolver();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.back)
		{
			if (mFromWhere == FROM_TOPIC)
			{
				// Topic mode closes the whole activity and clears the shared path list; otherwise
				// only this fragment is popped.
				getActivity().finish();
				VivaApplication.config.mPhotoPathList.clear();
			}
			else
			{
				getActivity().getSupportFragmentManager().popBackStack();
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ArrayList<PhotoInfo> list = mAlbumList.get(position).getList();
		// Replaces the shared list's contents with the tapped album's photos.
		VivaApplication.config.photoList.clear();
		VivaApplication.config.photoList.addAll(list);
		if (mFromWhere == FROM_TOPIC)
		{
			Intent i = new Intent(getActivity(), TopicPhotoPickActivity.class);
			i.putExtra("album_name",mAlbumList.get(position).getName_album());
			i.putExtra("max_pick_num", mMaxPickNum);
			i.putStringArrayListExtra("photo_list", getArguments().getStringArrayList("photo_list"));
			// Started from the activity, so the result goes to the host activity's
			// onActivityResult and not to this fragment.
			getActivity().startActivityForResult(i, 12306);
		}
	}

	/**
	 * Static and tied to no instance; it clears the shared path list on back and returns true for
	 * every key code.
	 */
	public static boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			VivaApplication.config.mPhotoPathList.clear();
		}
		return true;
	}
}
