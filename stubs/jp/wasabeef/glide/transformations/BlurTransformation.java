// Working replacement for glide-transformations' BlurTransformation (Glide 3 flavour; the served Glide-3 build
// has other constructors): blurs the image with three box-blur passes (close to a Gaussian) in plain Java.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {
	private final int radius;

	public BlurTransformation(Context context, int radius) {
		super(context);
		this.radius = radius;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] scratch = new int[pixels.length];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, scratch, width, height, 1, width);
			boxBlur(scratch, pixels, height, width, width, 1);
		}
		Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/** Averages each pixel with its neighbours within radius along lines of `length` pixels, `step` apart. */
	private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
		int r = Math.max(1, radius);
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, red = 0, green = 0, blue = 0, count = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					green += (c >> 8) & 0xff;
					blue += c & 0xff;
					count++;
				}
				out[base + i * step] = (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | (blue / count);
			}
		}
	}

	@Override
	public String getId() {
		return "BlurTransformation(radius=" + radius + ")";
	}
}
