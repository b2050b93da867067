// Working replacement for glide-transformations' RoundedCornersTransformation (Glide 3 flavour; the served
// Glide-3 build has other constructors and no CornerType): rounds all corners or the top ones, inside a margin.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {
	/**
	 * Only two of the library's corner types; it also has single corners, sides and diagonals.
	 */
	public enum CornerType {
		ALL, TOP
	}

	private final int radius;
	private final int margin;
	private final CornerType cornerType;

	public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
		super(context);
		this.radius = radius;
		this.margin = margin;
		this.cornerType = cornerType;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float bottomRadius = cornerType == CornerType.TOP ? 0 : radius;
		float[] radii = { radius, radius, radius, radius, bottomRadius, bottomRadius, bottomRadius, bottomRadius };
		Path path = new Path();
		path.addRoundRect(new RectF(margin, margin, width - margin, height - margin), radii, Path.Direction.CW);
		new Canvas(result).drawPath(path, paint);
		return result;
	}

	@Override
	public String getId() {
		// The library's id also includes the diameter, after the margin.
		return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType + ")";
	}
}
