/*
 * Handles touches on one template ImageView as a small state machine in mode: 0 idle, 1 drag, 2
 * pinch zoom, 3 long-press move. Each gesture snapshots the image matrix into savedMatrix on touch
 * down. Every move rebuilds matrix from that snapshot, and the result is applied to the view after
 * each event. A long press is posted for 1000 ms only when imageView and otherImageView differ,
 * and it is cancelled by moving beyond the touch slop or by a second finger. In mode 3 a floating
 * copy follows the finger, and a drop on otherImageView swaps bitmaps through LocalTouchListener
 * callbacks.
 */
package viva.reader.fragment.magshow.template;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import viva.reader.R;
import viva.reader.activity.MagshowMakeActivity;
import viva.reader.util.MagshowXmlUtil;
import viva.reader.util.VivaLog;
import viva.reader.util.WindowManagerUtil;
import viva.reader.widget.MagImageView;

    /**
     * 触摸换位.
     *
	 */
	public class TouchListener implements View.OnTouchListener {
        /**
         * Log tag used by getMinScale.
         */
        public static final String TAG = "TouchListener";

		MagshowMakeActivity activity;
        ImageView imageView;
        private ImageView otherImageView;
        private LocalTouchListener localTouchListener;//当图片不换位之后的判断

        /**
         * The matrix starts from the view's current image matrix. Passing the same view as
         * otherImageView, as MagshowTemp06 does, turns off the long press.
         */
        public TouchListener(MagshowMakeActivity activity,ImageView imageView,ImageView otherImageView,LocalTouchListener localTouchListener) {
			super();
			this.activity = activity;
			this.imageView=imageView;
			this.otherImageView=otherImageView;
			this.localTouchListener=localTouchListener;
            matrix.set(this.imageView.getImageMatrix());
		}

        /**
         * 0 idle, 1 drag, 2 pinch zoom, 3 long-press move.
         */
        int mode = 0;// 初始状态
        private float maxScale = 10f;
        /**
         * Lower clamp for the per-gesture zoom ratio; half of it (0.15) is also the floor for the
         * current scale when shrinking.
         */
        private float minScale = 0.3f;// 最小缩放比例
        private PointF lastPoint = new PointF(); // 记录开始滑动时的触摸点
        public Matrix matrix = new Matrix(); // 当前矩阵
        private Matrix savedMatrix = new Matrix(); // 保存的矩阵

        private float oldDistance;       // 手指触摸两点距离
        private PointF midPoint;         // 手指触摸两点中点

        Handler handler = new Handler();
        Runnable longPressRunnable;
        /** 按下时的屏幕坐标 */
        int downX, downY;
        /** 显示移动window */
        WindowManagerUtil windowManagerUtil = WindowManagerUtil.getInstance();
        /**
         * originBitmap is restored after a cancelled or missed drop; swapBitmap is what gets
         * handed to the other view.
         */
        Bitmap originBitmap,swapBitmap;
        /**
         * Rendered snapshot of the view, shown in the floating window during a long-press move.
         */
        Bitmap bitmap;

        /**
         * 记录imageview是否有图片
         */
        private boolean imageBitmapNull;

		/**
		 * Owners set this to true when the picture is removed; while it is true, onTouch consumes
		 * every event and does nothing else.
		 */
		public void setImageBitmapNull(boolean imageBitmapNull) {
			this.imageBitmapNull = imageBitmapNull;
		}
		private boolean isBitmapNull(){
			return this.imageBitmapNull;
		}

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Focus is taken even when the view is empty, so the fragment can route the next photo
            // event to this view.
            this.imageView.requestFocus();

            if(isBitmapNull()){
            	return true;
            }
            /** 通过与运算保留最后八位 MotionEvent.ACTION_MASK = 255 */
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // 主点按下
                case MotionEvent.ACTION_DOWN:
                    // The casts expect the drawable to be a BitmapDrawable, which holds once a
                    // bitmap has been set.
                    originBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    swapBitmap= ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    ((MagImageView)this.imageView).operateStroke(true);
                    bitmap = MagshowXmlUtil.getInstance().getImageViewBitmap(imageView);
                    ((MagImageView)this.imageView).operateStroke(false);
                    // Called with false while a gesture is active and with true when it ends or a
                    // finger lifts.
                    activity.stopViewPagerScroll(false);

                    savedMatrix.set(imageView.getImageMatrix());
                    matrix.set(savedMatrix);
                    lastPoint.set(event.getX(), event.getY());

                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();

                    longPressRunnable = new LongPressRunnable(this);
                    // No long press when both references are the same view, since there is nowhere
                    // to drop.
                    if(this.imageView!=otherImageView) {
                    	handler.postDelayed(longPressRunnable, 1000);
                    }
                    break;
                // 手指放开
                case MotionEvent.ACTION_UP:
                    activity.cancelInput();
                    // The "long_press_action" broadcast is sent on every finger up, whatever the
                    // mode.
                    Intent intent = new Intent("long_press_action");
                    activity.sendBroadcast(intent);
                    activity.stopViewPagerScroll(true);

                    handler.removeCallbacks(longPressRunnable);
                    windowManagerUtil.removeWindow();
                    // Drop test in raw screen coordinates; a drop outside the other view puts the
                    // original bitmap back.
                    if (mode == 3 && isInView(otherImageView, (int) event.getRawX(), (int) event.getRawY())) {
                        swapImages();
                    } else if (mode == 3) {
                        imageView.setImageBitmap(originBitmap);
                    }
                    mode = 0;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    activity.stopViewPagerScroll(true);
                    handler.removeCallbacks(longPressRunnable);
                    windowManagerUtil.removeWindow();
                    if (mode == 3) {
                        imageView.setImageBitmap(originBitmap);
                    }
                    mode = 0;
                    break;
                // 副点按下
                case MotionEvent.ACTION_POINTER_DOWN:
                	activity.stopViewPagerScroll(false);
                    // Zoom is armed only when the fingers are more than 10 px apart; otherwise
                    // ACTION_MOVE arms it once the spacing grows past 10.
                    mode = 2;
                    oldDistance = spacing(event);
                    if (oldDistance > 10f) {
                        midPoint = midPoint(event);
                        savedMatrix.set(imageView.getImageMatrix());
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    activity.stopViewPagerScroll(true);
                    mode = 0;
                    break;
                // 滑动
                case MotionEvent.ACTION_MOVE:
                    activity.stopViewPagerScroll(false);
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();
                    if (longPressRunnable != null) {
                        // Moving beyond the system touch slop before the long press fires switches
                        // to drag and cancels the pending press.
                        if (mode != 2 && mode != 3
                                && distance(moveX - downX, moveY - downY) > ViewConfiguration.get(activity).getScaledTouchSlop()) {
                            handler.removeCallbacks(longPressRunnable);
                            mode = 1;
                        }
                        // A second finger cancels the long press for the rest of the gesture by
                        // nulling the runnable.
                        if (mode == 2) {
                            handler.removeCallbacks(longPressRunnable);
                            longPressRunnable = null;
                        }
                    }
                    // The matrix restarts from the down-time snapshot, so the offset is the total
                    // since touch down. For example, down at x=100 and now at x=130 gives a
                    // translation of 30, whatever events came between.
                    if (mode == 1) {
                        float dx = event.getX() - lastPoint.x;
                        float dy = event.getY() - lastPoint.y;
                        matrix.set(savedMatrix);
                        matrix.postTranslate(dx, dy);
                    } else if (mode == 2) {
                        float newDistance = spacing(event);
                        if (oldDistance <= 10f && newDistance > 10f) {
                            oldDistance = newDistance;
                            midPoint = midPoint(event);
                            savedMatrix.set(imageView.getImageMatrix());
                        }
                        if (newDistance > 10f) {
                            // The ratio is measured against the spacing when zoom was armed; for
                            // example, 200 px growing to 300 px gives 1.5, scaled around the
                            // midpoint.
                            float scale = newDistance / oldDistance;
                            // 缩小到一定比例后，禁止再缩小
                            if (getMinScale() < minScale / 2 && scale < 1)
                            	break;
                            
                            if (scale < minScale) {
                                scale = minScale;
                            }
                            
                            matrix.set(savedMatrix);
                            
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                    } else if (mode == 3) {
                        // The floating window moves by the delta since the previous event, and the
                        // new position becomes the next reference.
                        int currX = (int) (moveX - downX);
                        int currY = (int) (moveY - downY);
                        windowManagerUtil.updatePosition(currX, currY);
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                    }
                    break;
            }
            // 设置ImageView的Matrix
            imageView.setImageMatrix(matrix);
            return true;    //返回false，imageview的点击事件不会响应
        }

        /**
         * 两点的距离
         */
        private float spacing(MotionEvent event) {
            // With a single pointer, getX(1) throws IllegalArgumentException; the result is then
            // 0, which stays below the 10 px zoom threshold.
            float distance;
            try {
				float x = event.getX(1) - event.getX(0);
				float y = event.getY(1) - event.getY(0);
				/**  返回浮点值均方根 (x * x + y * y) */
				distance = FloatMath.sqrt(x * x + y * y);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				distance = 0;
			}
            return distance;
        }

        /**
         * 触点距离
         */
        private float distance(int x,int y) {
            // Length of the finger's offset from the touch-down point, in pixels.
            return FloatMath.sqrt(x * x + y * y);

        }

        /**
         * 两点的中点
         */
        private PointF midPoint(MotionEvent event) {
            float x = event.getX(1) + event.getX(0);
            float y = event.getY(1) + event.getY(0);
            return new PointF(x / 2, y / 2);
        }

        /**
         * 是否在View的范围内
         */
        private boolean isInView(View view,int x, int y){
            // Edges count as inside, and the bounds come from the measured size.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            if (y < top || y > bottom) {
                return false;
            } else if (x < left || x > right) {
                return false;
            } else {
                return true;
            }

        }

        /**
         * 交换两图
         */
        private void swapImages(){
    		// Nothing happens without a LocalTouchListener; MagshowTemp06 passes null, so drops
    		// there never swap.
    		if(localTouchListener != null){
    			if (!localTouchListener.isOneImage()) {
        			// 两个ImageView中的图片位置交换
                    if (imageView != otherImageView) {
                        // Moves the dragged bitmap to the other view and gives it focus; the
                        // source view shows the default background and is marked empty, so it
                        // ignores touches.
                        localTouchListener.setLocalTouchListener(imageView, otherImageView, swapBitmap);
                        otherImageView.setImageBitmap(swapBitmap);
						otherImageView.requestFocus();
                        imageView.setBackgroundResource(R.drawable.magshow_default_bg);
                        this.setImageBitmapNull(true);
                    } else {
                        imageView.setImageBitmap(swapBitmap);
                    }
                } else {
                    //ImageView第2张图片移动到第1张ImageView上
                    Bitmap otherBitmap = ((BitmapDrawable) otherImageView.getDrawable()).getBitmap();
                    if (otherBitmap != null) {
                        imageView.setImageBitmap(otherBitmap);
                        otherImageView.setImageBitmap(swapBitmap);
						otherImageView.requestFocus();
                        localTouchListener.exchangeKeyValue();
                    }
                }
    		}
        }
        
        
    /**
     * 移动ImageView使其水平与垂直居中
     * 
     * @param horizontal
     * @param vertical
     */
    protected void center(boolean horizontal, boolean vertical) {
        // Maps the original bitmap's bounds through the current matrix and shifts the image to
        // centre or edge-align it. For example, a mapped height of 400 in a 600 px view with top
        // 50 gives deltaY = 100 - 50 = 50. It needs originBitmap, which is set on touch down.
        Matrix m = new Matrix();
        m.set(matrix);  //复制当前的Matrix
        RectF rect = new RectF(0, 0, originBitmap.getWidth(), originBitmap.getHeight());
        m.mapRect(rect);    //得到变换后图片所占的区域

        float height = rect.height();   //已缩放的图的高度
        float width = rect.width();     //已缩放的图的宽度

        float deltaX = 0, deltaY = 0;

        if (vertical) {
            int screenHeight = imageView.getHeight();   //ImageView高度
            if (height < screenHeight) {
                //图片高度小于ImageView时，垂直居中
                deltaY = (screenHeight - height) / 2 - rect.top;    
            } else if (rect.top > 0) {
                //图片上边缘在ImageView内，向上移动使上边缘对齐
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {
                //图片下边缘在ImageView内，向下移动使下边缘对齐
                deltaY = imageView.getHeight() - rect.bottom;
            }
        }

        if (horizontal) {
            int screenWidth = imageView.getWidth();
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 获取图片当前的放大倍数
     */
    public float getMinScale(){
	    // After a 90-degree rotation MSCALE_X is 0 and the scale sits in MSKEW_X, so that value is
	    // used instead; both are taken as absolute values.
	    float[] values = new float[9];          //缩放矩阵的数组
	    matrix.getValues(values);

        // 获取绽放比例
        VivaLog.d(TAG, "x scale: " + values[Matrix.MSCALE_X] + " skew: "
                + Math.abs(values[Matrix.MSKEW_X]));

        return values[Matrix.MSCALE_X] == 0 ? Math.abs(values[Matrix.MSKEW_X])
                : Math.abs(values[Matrix.MSCALE_X]);
    }

    public float getMaxScale(){
	    float[] values = new float[9];
	    matrix.getValues(values);
	    // Signed values without skew, so a rotated or mirrored matrix can give a smaller result
	    // than getMinScale.
	    return Math.max(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
    }

    /**
     * 重置Matrix
     */
    public void resetMatrix(){
        // Resyncs both matrices with the view, for use after the view's matrix was changed
        // elsewhere.
        savedMatrix.set(imageView.getImageMatrix());
        matrix.set(savedMatrix);
    }

    /**
     * Callbacks through which the owner carries out swaps between the two views.
     */
    public interface LocalTouchListener{
		public void setLocalTouchListener(View currentView,View otherView,Bitmap currBitmap);
		public boolean isOneImage();
		public void exchangeKeyValue();
	}

    /**
     * Long press: switches to move mode (3), floats a copy of the image over its place and fades the
     * image in the view until the drop.
     */
    static class LongPressRunnable implements Runnable {
        private final TouchListener listener;

        LongPressRunnable(TouchListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Mode 3 makes ACTION_MOVE drive the floating window and makes ACTION_UP run the drop
            // test.
            listener.mode = 3;
            int[] location = new int[2];
            listener.imageView.getLocationOnScreen(location);
            // The window is placed at the view's current on-screen location and shows the snapshot
            // taken on touch down.
            listener.windowManagerUtil.getWindowInstance(listener.activity, listener.bitmap, location[1], location[0]);
            listener.imageView.setImageBitmap(WindowManagerUtil.getTransparentBitmap(listener.originBitmap, 30));
        }
    }
}
