package viva.reader.widget.ballAnim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.SurfaceHolder;

import viva.reader.R;

/**
 * @desc ball of animation in BallSurfaceView by paint bitmap
 *
 */
public class Ball {
	
	//the animation start
	public final static int ANIM_LIFECYCLE_START = 0;
	//squashing at the floor
	public final static int ANIM_LIFECYCLE_BOTTOM_1 = 1;
	//stretching back at the floor
	public final static int ANIM_LIFECYCLE_BOTTOM_2 = 2;
	//leaving the floor
	public final static int ANIM_LIFECYCLE_BOTTOM_3 = 3;
	//back at the top, the animation end
	public final static int ANIM_LIFECYCLE_END = 4;

	//speed of Gravitational acceleration
	private final float RATE = 9.8f;
	//speed when up
	private final float STARTSPEED = 2.5f;
	//the top-left x coordinate
	private int runX;
	//the top-left y coordinate
	private int runY;
	private Bitmap ballBitmap;
	// tag switch state
	private boolean upDirection = false;
	// bitmap default height
	public int mBallHeight = 50;
	// paint zoom value
	private final float SCALERATE = 0.1f;
	// bitmap
	private Bitmap defaultBitmap ;
	//bitmap zoom value
	public float scale = 1.0f;
	//paint animation
	private Paint paint;
	private float time =0;
	/**
	 * Starts at STARTSPEED because time is 0 here. reSetStatus sets it back to the same value.
	 */
	private float currentSpeed = STARTSPEED+RATE*time;
	private int maxHeight;
	private int minHeight;
	private Context mContext;
	//matrix 
	private Matrix matrix = new Matrix();

	private int sequence = ANIM_LIFECYCLE_START;
	
	/**
	 * @param x int :(0,0)the top-left x coordinate
	 * @param y int :(0,0)the top-left y coordinate
	 */
	public Ball(int x, int y,Context context){
		mContext = context;
		runX = x;
		defaultBitmap = ballBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.activity_tab_head_hover);
		initBasicData(ballBitmap);
		paint = new Paint();
	}
	
	/**
	 * this bitmap needs to be thumbnail.
	 * @param bitmap
	 */
	public void setBitmap(Bitmap bitmap){
		if(bitmap != null){
			ballBitmap = bitmap;
			defaultBitmap = ballBitmap;
			initBasicData(ballBitmap);
		}
	}
	
	/**
	 * The floor is where the bitmap's bottom meets the bar's bottom, and the top is the bitmap
	 * centred in the bar. With a 48 px bar and an 18 px ball, maxHeight is 30 and minHeight is 15.
	 */
	private void initBasicData(Bitmap bitmap){
		mBallHeight = bitmap.getHeight();
		int height = (int) mContext.getResources().getDimension(R.dimen.top_bar_height);
		maxHeight = height - mBallHeight;
		minHeight = runY = (height - bitmap.getHeight()) / 2;
	}
	
	private void myDraw(Canvas canvas){
		// Clamps runY into [minHeight, maxHeight] and switches phase before this frame is drawn.
		boundaryTest();
		if(canvas != null){
			switch (sequence) {

				case ANIM_LIFECYCLE_BOTTOM_1:  // squash
					scale = scale - SCALERATE;
					// Scale falls by 0.1 per frame, so the squash lasts about five frames.
					if(scale<=0.5f){
						sequence = ANIM_LIFECYCLE_BOTTOM_2;
					}
					matrix.postScale(1.0f, scale);
					// Shifts the squashed bitmap down so its bottom edge stays on the floor. With
					// an 18 px ball at scale 0.5 the offset is 9 px.
					matrix.postTranslate(runX, runY + mBallHeight-scale * mBallHeight);
					canvas.drawBitmap(ballBitmap, matrix, paint);
					// Clears the matrix so the next frame's scale starts from identity instead of
					// compounding.
					matrix.reset();
					break;
				case ANIM_LIFECYCLE_BOTTOM_2:  // stretch back
					scale = scale + SCALERATE;
					if(scale >= 1.f){
						sequence = ANIM_LIFECYCLE_BOTTOM_3;
						// Pins scale to exactly 1 so accumulated float error is dropped.
						scale = 1.0f;
					}
					matrix.postScale(1.0f, scale);
					matrix.postTranslate(runX, runY +mBallHeight- scale * mBallHeight);
					canvas.drawBitmap(ballBitmap, matrix, paint);
					matrix.reset();
					break;
				default:
					canvas.drawBitmap(ballBitmap, runX, runY, paint);
					break;
			}
			
		}
		// Runs even with a null canvas, so the ball keeps moving while nothing is drawn.
		move();
	}
	

	public void onDraw(SurfaceHolder holder , boolean isAnimDoing){
		if(holder == null ){
			return ;
		}
		if(isAnimDoing){
			Canvas canvas = null ;
			try {
				
				// CLEAR wipes the previous frame to transparent. SRC is restored before the ball
				// is drawn.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas = holder.lockCanvas();//get canvas
				if (canvas != null) {
					canvas.drawPaint(paint);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
					//if bitmap is null , return the default value
					if(ballBitmap == null ){
						ballBitmap = defaultBitmap ;
					}
					myDraw(canvas);
				}
			} catch (Exception e) {
			}finally{
				// Only a canvas that was locked may be posted back.
				if(canvas != null && holder != null){
					try {
						//unlock the lock canvas
						holder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {
					}
				}
			}
		}else{
			myDraw(null);
		}

	}
	
	
	private void move(){
		// The ball stays on the floor during squash and stretch.
		if(sequence == ANIM_LIFECYCLE_BOTTOM_1 || sequence == ANIM_LIFECYCLE_BOTTOM_2){
			return ;
		}
		if(upDirection){
			// Each frame adds or removes RATE*time, and time grows by 0.1 per frame, so the speed
			// changes faster every frame. Falling from the start gives speeds of 2.5, 3.48, then
			// 5.44. The cast to int truncates.
			currentSpeed = currentSpeed - RATE*time;
			runY = (int) (runY-currentSpeed);
		}else{
			currentSpeed = currentSpeed + RATE*time;
			runY = (int) (runY+currentSpeed);
		}
		time = time+SCALERATE;
	}
	
	private boolean boundaryTest() {
		// At either bound the direction flips and time restarts. currentSpeed is kept, so the ball
		// leaves the floor with the speed it arrived with.
		if (runY > maxHeight) { // floor
			upDirection = !upDirection;
			runY = maxHeight;
			sequence = ANIM_LIFECYCLE_BOTTOM_1;
			time = 0;
		} else if (runY < minHeight) {// sky
			upDirection = !upDirection;
			runY = minHeight;
			// Reaching the top ends one bounce, and RefreshThread watches for this value.
			sequence = ANIM_LIFECYCLE_END;
			time = 0;
		}
		
		return upDirection;
		
	}
	
	public int getSequence(){
		return sequence;
	}
	
	public void reSetStatus(){
		sequence = ANIM_LIFECYCLE_START;
		upDirection = false;
		time = 0;
		currentSpeed = STARTSPEED;
		scale = 1;
		runY = minHeight;
	}


	/**
	 * show ball, off ball
	 * @param visibility show 
	 * @param holder
     */
	public void setBallVisiblity(boolean visibility,SurfaceHolder holder){
		if(holder == null){
			return;
		}
		Canvas canvas = null ;
		try {
			
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas = holder.lockCanvas();//get canvas
			if (canvas != null) {
				canvas.drawPaint(paint);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
				//reset the ball to its top position
				runY =minHeight;
				
				if(visibility){
					canvas.drawBitmap(ballBitmap, runX, runY,paint);
				}else{
					//hide the ball, draw a fully transparent bitmap.
					canvas.drawBitmap(getTransparentBitmap(ballBitmap, 0), 0, 0, paint);
				}
			}
		} catch (Exception e) {
		}finally{
			if(canvas != null && holder != null){
				try {
					//unlock the lock canvas
					holder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
				}
			}
		}
	}
	
    public Bitmap getTransparentBitmap(Bitmap sourceImg, int number) {                
        int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
        sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());//get all pixels information
        // Maps a 0 to 100 percentage to an alpha byte, so 50 gives 127.
        number = number * 255 / 100;                                                                           
        for (int i = 0; i < argb.length; i++) {
            // Replaces the alpha byte and keeps the colour bits.
            argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);
        }
        int top_bar_height = (int) mContext.getResources().getDimension(R.dimen.top_bar_height);
        // The result is top_bar_height square, not the size of the source.
        return Bitmap.createBitmap(argb, top_bar_height , top_bar_height, Bitmap.Config.ARGB_8888);     
    }

	public void recycle() {
		// ballBitmap and defaultBitmap always hold the same bitmap, so one recycle covers both.
		if (defaultBitmap != null) {
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
		ballBitmap = null;
		paint = null;
		
	}
}
