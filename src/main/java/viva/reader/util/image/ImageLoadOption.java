/*
 * Carries the per-request settings for an image load and decides how the finished bitmap is put on
 * a view. Callers fill the public fields before passing the object to the loader. showDefaultImage
 * places a placeholder with CENTER scaling, and showImage later swaps in the real bitmap, turning
 * that CENTER into CENTER_CROP unless orgScaleType overrides it. Setting autoShow to false turns
 * both display methods into no-ops.
 */
package viva.reader.util.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.Map;

public class ImageLoadOption {

	public boolean userCache = true;

	public String diskCachePath;

	public String fileName;

	public String imageVersion;

	public String uri;

	public Map<String, String> requestHeader;

	public int loadMinWidth = 640;
	public int loadMinHeight = 320;

	public int loadMaxWidth = 480;
	public int loadMaxHeight = 800;

	// 如果大于0则使用延时下载
	public int delayed = 0;

	public boolean setBackGround = false;
	public boolean autoShow = true;

	public boolean errorNeedDown = true;

	public String filePath = null;

	public boolean mIsTransparent = false;

	public boolean mIsScale = true;
	public boolean isLocalFile = false;

	public ImageView.ScaleType orgScaleType = null;

	public LoadImageListener loadListener;
	public int screenWidth = 0;
	public int screenHeight = 0;
	public int densityDpi = 0;

	public int isFullScreenValue = 350;

	public interface BitmapProcess {
		public Bitmap doProcess(Bitmap origin);
	}

	/**
	 * Default post-processing clips the bitmap to the oval inscribed in its bounds. The opaque
	 * oval is drawn first, then SRC_IN keeps only the source pixels inside the oval, leaving the
	 * corners transparent. Returns null on any exception or out-of-memory error.
	 */
	public BitmapProcess bitmapProcess = new BitmapProcess() {
		@Override
		public Bitmap doProcess(Bitmap origin) {
			try {
				Bitmap bitmap = Bitmap.createBitmap(origin.getWidth(),
						origin.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(0xffffcc44);
				RectF rectF = new RectF(0, 0, origin.getWidth(),
						origin.getHeight());
				canvas.drawOval(rectF, paint);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(origin, 0, 0, paint);
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} catch (OutOfMemoryError e) {
				return null;
			}
		}
	};

	public ImageLoadOption() {
		mIsScale = true;

		isLocalFile = false;

		orgScaleType = null;
	}

	public void showImage(View imageview, Bitmap bitmap) {
		if (!autoShow)
			return;
		if (setBackGround) {
			imageview.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			try {
				// A view that is not an ImageView throws ClassCastException here, which the catch
				// below only logs.
				ImageView img = ((ImageView) imageview);
				if (orgScaleType != null) {
					img.setScaleType(orgScaleType);
				} else if (img.getScaleType() == ScaleType.CENTER) {
					img.setScaleType(ScaleType.CENTER_CROP);
				}
				img.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showDefaultImage(View imageView, Bitmap bitmap) {
		if (!autoShow)
			return;
		try {
			ImageView img = ((ImageView) imageView);
			img.setScaleType(ScaleType.CENTER);
			img.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
