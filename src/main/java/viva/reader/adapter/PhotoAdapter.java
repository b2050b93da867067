/*
 * Shows PhotoInfo entries as square image cells, each one third of the default display width, or
 * 200px if that division gives 0. The press-shade view gets the same layout params as the image so
 * it covers the image exactly. GlideUtil.loadImage gets the absolute path and the cell size for
 * both dimensions.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import viva.reader.R;
import viva.reader.bean.PhotoInfo;
import viva.reader.glideutil.GlideUtil;

public class PhotoAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<PhotoInfo> list;
	private Context mContext; 
	private WindowManager wm=null;
	private int width=0; 
	/**
	 * Holds the holder of the view last handled; getView reassigns it on every call.
	 */
	private ViewHolder viewHolder;
	public PhotoAdapter(Context context,List<PhotoInfo> list){
			this.mInflater =   LayoutInflater.from(context);
			this.mContext = context;
			this.list = list;
			wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
			// On a 1080px-wide display each cell is 360px square; a width under 3px divides to 0
			// and the fallback applies.
			width=wm.getDefaultDisplay().getWidth()/3;
			if(width == 0){
				width=200;
			}
	 }
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Sizing happens only when a view is inflated; recycled views keep the right size because
		// width never changes after construction.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_magshow_photoselect, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.imageView);
			ViewGroup.LayoutParams params=viewHolder.image.getLayoutParams();
			params.width = width;
			params.height = width;
			viewHolder.image.setLayoutParams(params);
			View view = convertView.findViewById(R.id.magshow_press_shade);
			view.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}		
		PhotoInfo photoInfo = list.get(position);
		GlideUtil.loadImage(mContext, photoInfo.getPath_absolute(),1f,0, viewHolder.image,width,width,null);
		return convertView;
	}
	
	public class ViewHolder {
		public ImageView image;
	}

}
