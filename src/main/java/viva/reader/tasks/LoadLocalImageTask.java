/*
 * Decodes a local image file off the UI thread into a square bitmap and stores it in the shared
 * ImageCache under the path joined with a key. It then sets the bitmap on the given ImageView back
 * on the UI thread, but only when decoding produced one.
 */
package viva.reader.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import viva.reader.util.BitmapUtil;
import viva.reader.util.ImageCache;

public class LoadLocalImageTask extends AsyncTask<String, Integer, Bitmap>{
	
	private ImageView mImageView;
	
	private int mWidth;  
	
	public LoadLocalImageTask(ImageView imageView,int width){
		this.mImageView = imageView;
		this.mWidth = width;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = null;
		String imageCacheKey = null;
		// Two strings must always be passed, because both params[0] and params[1] are read. If
		// either one is empty, url and key both stay null and the cache key becomes the string
		// "nullnull".
		if (!TextUtils.isEmpty(params[0]) && !TextUtils.isEmpty(params[1])) {
			url = params[0];
			imageCacheKey = params[1];
		}
		Bitmap bmp = null;
		// A width of zero falls back to a 200 by 200 target.
		if(mWidth != 0){
			bmp = BitmapUtil.decodeBitmap(url, mWidth, mWidth);
		}else{
			bmp = BitmapUtil.decodeBitmap(url, 200, 200);
		}
		ImageCache.getInstance().putImage(url + imageCacheKey, bmp);
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bmp) {
		super.onPostExecute(bmp);
		if(bmp != null)
			mImageView.setImageBitmap(bmp);
	}

}
