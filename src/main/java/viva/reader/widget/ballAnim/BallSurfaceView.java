/*
 * Hosts a bouncing-ball animation on a translucent surface drawn above the window. startAnim
 * starts a background thread that asks Ball to draw one frame about every 20 ms. Each time Ball
 * reaches its end state, the thread resets it, pauses 80 ms and counts one bounce, and it stops
 * after mAnimRepeatCount bounces. The flags animDoing, isVisibility and isSurfaceViewCreated are
 * shared by the UI thread and the refresh thread, and they decide whether anything touches the
 * surface. When the loop finishes, the end listener is posted to the view's handler so it runs on
 * the UI thread.
 */
package viva.reader.widget.ballAnim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import viva.reader.util.AndroidUtil;

/**
 * @desc animationView
 *
 */
public class BallSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	
	SurfaceHolder holder ;
	//animation
	private Ball ball ;
	// animation repeat count
	private int mAnimRepeatCount = 2;
	//is animation moving
	private boolean animDoing = false;
	//if changed the visible of ball, always show the ball
	private boolean isVisibility = true ;
	//is create the surfaceView
	private boolean isSurfaceViewCreated = false ;
	//bitmap size by size
	private int mBitmapWidth = 0;
	private int mBitmapHeight = 0;
	
	private AnimEndListener animEndListener ;
	
	public BallSurfaceView(Context context) {
		super(context);
		init();
	}
	
	public BallSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public BallSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void  init(){
		ball = new Ball(0, 0, getContext() );
		// The default thumbnail is a square 18 dp on each side.
		mBitmapWidth = AndroidUtil.dip2px(getContext(),18);
		mBitmapHeight = mBitmapWidth;
		holder = this.getHolder();
		holder.addCallback(this);
		// A translucent surface placed on top lets the CLEAR fill that Ball draws before each
		// frame show what lies beneath instead of black.
		holder.setFormat(PixelFormat.TRANSLUCENT);
		setZOrderOnTop(true);
	}
	
	private void myDraw(){
		if (isSurfaceViewCreated) {
			ball.onDraw(holder,animDoing);
		}
	}
	
	public void setAnimEndListener(AnimEndListener animEndListener){
		this.animEndListener = animEndListener ;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceViewCreated = true ;
		//if first hide or show by before operation
		if (isVisibility) {
			setBallVisibility(true);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isSurfaceViewCreated = false;
		isVisibility = false ;
	}
	
	public void startAnim() {
		animDoing = true ;
		isVisibility = true ;
		// Each call starts a separate RefreshThread, which runs until its bounce count is done or
		// stopAnim clears animDoing.
		new RefreshThread().start();
	}
	
	public void stopAnim(){
		animDoing = false ;
	}

	public void setBitmap(Bitmap bitmap){
		if (ball != null && bitmap != null) {
			// Scales and centre-crops the image to mBitmapWidth by mBitmapHeight, and Ball derives
			// its floor and rest heights from that height.
			Bitmap ballBitmap = ThumbnailUtils.extractThumbnail(bitmap, mBitmapWidth, mBitmapHeight);
			ball.setBitmap(ballBitmap);
		}
	}
	
	private class RefreshThread extends Thread{
		@Override
		public void run() {
			int count = 0;
			while(count < mAnimRepeatCount){
				while(animDoing){
					try {
						myDraw();
						Thread.sleep(20);
						// Ball reports ANIM_LIFECYCLE_END once it climbs back above its rest
						// height, and resetting it here ends one bounce. With mAnimRepeatCount 2
						// the ball bounces twice; if stopAnim clears animDoing, the remaining
						// counts pass without drawing.
						if (ball.getSequence() == Ball.ANIM_LIFECYCLE_END) {
							ball.reSetStatus();//reset
							Thread.sleep(80);
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				count ++;
			}
			animDoing = false;
			ball.reSetStatus();//reset
			// getHandler returns null once the view is detached, and then the listener is skipped.
			if (animEndListener != null && getHandler() != null) {
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						animEndListener.onCallBack();
					}
				});
			}
		}
		
	}
	
	public interface AnimEndListener {
		void onCallBack();
	}
	
	/**
	 * show ball, off ball
	 * @param visibility true show , other hide
	 */
	public void setBallVisibility(boolean visibility) {
		isVisibility = visibility ;
		// While animating, only the flag is stored, because the refresh thread is drawing on the
		// surface.
		if (!animDoing && isSurfaceViewCreated) {//is not anim
			ball.setBallVisiblity(visibility,holder);
		}
	}
	
	/**
	 * paint bitmap count
	 */
	public void setAnimRepeatCount(int repeatCount) {
		mAnimRepeatCount = repeatCount ;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		animDoing = false ;
		// animDoing is cleared first to end a running refresh loop's drawing; then Ball recycles
		// its bitmap.
		ball.recycle();
	}
	
	/**
	 * bitmap width and height size pixel
	 */
	public void setBitmapSize(int width, int height) {
		// Non-positive sizes are ignored, and a new size only applies from the next setBitmap
		// call.
		if (width > 0 && height > 0) {
			mBitmapWidth = width;
			mBitmapHeight = height;
		}
	}
}
