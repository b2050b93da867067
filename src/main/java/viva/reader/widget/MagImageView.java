/*
 * Image view for a magazine-making editor that scales each bitmap to cover the whole view, centers
 * it and crops the overflow, then draws a frame over the image. The frame is a dashed border whose
 * color follows focus, or an invisible hairline once stroke mode is turned on through
 * operateStroke. Setting a bitmap builds the cover matrix first, hands the bitmap to ImageView,
 * then asks the attached TouchListener to reset its matrix. Any touch also cancels text input when
 * the host is MagshowMakeActivity.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import viva.reader.activity.MagshowMakeActivity;
import viva.reader.fragment.magshow.template.TouchListener;
import viva.reader.util.VivaLog;

public class MagImageView extends ImageView {

	private TouchListener touchListener = null;

	public MagImageView(Context context) {
		super(context);
	}

	public MagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = canvas.getClipBounds();
		// Pull the right and bottom edges in by one pixel so the frame's last column and row fall
		// inside the visible area.
		rect.right--;
		rect.bottom--;
		Paint rectPaint = new Paint();
		if(!strokeMode){
			if (this.isFocused()) {
				// 被选中
				rectPaint.setColor(Color.parseColor("#ff6c6c"));
			} else {
				// 未被选中
				rectPaint.setColor(Color.parseColor("#aaaaaa"));
			}
			
			// Dashes of 10 on and 10 off, starting 1 pixel into the pattern.
			PathEffect effects = new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1); 
			rectPaint.setPathEffect(effects); 
			
			rectPaint.setStyle(Paint.Style.STROKE);

			rectPaint.setStrokeWidth(5);
			rectPaint.setAntiAlias(true);
		}else{
			// In stroke mode the paint is cleared and set fully transparent with hairline width,
			// so no frame shows.
			rectPaint.reset();
			rectPaint.setColor(Color.parseColor("#00000000")); 
			rectPaint.setStyle(Paint.Style.STROKE);
			rectPaint.setStrokeWidth(0);
			rectPaint.setAntiAlias(true);
		}

		canvas.drawRect(rect, rectPaint);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// 背景色
		setBackground(null);
		setBackgroundColor(Color.parseColor("#f5f5f5"));

		/*
		 * 填充整个背景，按比例拉伸
		 */
		 resetMagMatrix2(bm);

			super.setImageBitmap(bm);

		/*
		 * 重置偏移量
		 */
		if (touchListener != null) {
			touchListener.resetMatrix();
		}
	}

	private boolean strokeMode;
	public void operateStroke(boolean strokeMode){
		this.strokeMode=strokeMode;
	}
	private void resetMagMatrix2(Bitmap bm) {
		VivaLog.d("TouchListener", "resetMagMatrix(). bm = " + bm);

		if (bm == null) {
			return;
		}
		
		float limitWidth = this.getWidth();
		float limitHeigth = this.getHeight();
		float imgWidth = bm.getWidth();
		float imgHeigth = bm.getHeight();

		Matrix matrix = new Matrix();
		float scale;
		// Pick the larger ratio so the bitmap covers both dimensions; e.g. a 400x300 view and a
		// 200x100 bitmap give max(2, 3) = 3, so the bitmap becomes 600x300 and 100 px spill past
		// each side.
		scale = Math.max(limitWidth / imgWidth, limitHeigth / imgHeigth);
		VivaLog.d("TouchListener", "scale = " + scale);

		// Center first, then scale around the view's center, so the overflow splits evenly between
		// both sides; the view size is read at call time.
		matrix.postTranslate((limitWidth - imgWidth) / 2,
				(limitHeigth - imgHeigth) / 2);
		matrix.postScale(scale, scale, limitWidth / 2, limitHeigth / 2);

		this.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(getContext() instanceof MagshowMakeActivity) {
			((MagshowMakeActivity)getContext()).cancelInput();
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// The listener must be a TouchListener or null, because it is cast before being stored.
		touchListener = (TouchListener) l;

		super.setOnTouchListener(l);
	}
}
