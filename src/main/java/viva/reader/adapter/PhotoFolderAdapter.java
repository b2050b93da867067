/*
 * Binds a list of AlbumInfo into recycled rows showing cover, name and photo count, caching each
 * row's views in a ViewHolder tag. The caller's list is held by reference, and a null list shows
 * no rows.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import viva.reader.R;
import viva.reader.bean.AlbumInfo;
import viva.reader.glideutil.GlideUtil;

/**
 * Rows of the phone's photo albums: cover (the newest photo), name and number of photos.
 */
public class PhotoFolderAdapter extends BaseAdapter {
	private Context context;
	private List<AlbumInfo> list;

	public PhotoFolderAdapter(Context context, List<AlbumInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_folder_item, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.photo_folder_cover);
			holder.name = (TextView) convertView.findViewById(R.id.photo_folder_name);
			holder.count = (TextView) convertView.findViewById(R.id.photo_folder_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlbumInfo album = list.get(position);
		// The cover is requested only when the album has a path, and that path is wrapped in a
		// File before loading.
		if (album.getPath_absolute() != null) {
			GlideUtil.loadImage(context, new File(album.getPath_absolute()), 0.1f, 0, holder.cover);
		}
		holder.name.setText(album.getName_album());
		// A null photo list shows 0; otherwise the count is the list size, so a list of 12 photos
		// shows 12.
		holder.count.setText(album.getList() == null ? "0" : String.valueOf(album.getList().size()));
		return convertView;
	}

	static class ViewHolder {
		ImageView cover;
		TextView name;
		TextView count;
	}
}
