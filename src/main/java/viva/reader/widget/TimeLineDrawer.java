/*
 * Hosts an inflated drawer layout whose button stays pinned at the right screen edge while the
 * content panel beside it is revealed by scrolling this group horizontally. Touch events go to a
 * GestureDetector, whose onScroll drags the panel with the finger, and on finger-up slidingMenu
 * snaps it open or shut. Scroller animations are started by the show and close methods and
 * advanced frame by frame in computeScroll. The open state lives in isTimelineOpen, and
 * isScrolling records whether the current gesture has dragged the panel.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Scroller;

import viva.reader.R;

public class TimeLineDrawer extends ViewGroup implements
		GestureDetector.OnGestureListener {
	private GestureDetector gestureDetector;

	private View mMainView;

	private Scroller scroller;
	private Context context;
	/** 时间轴按钮 */
	private Button mDragButton;
	/** 滑动动画时间 */
	private int duration = 500;

	/**
	 * Scroll offset at which the panel is fully open; onMeasure resets it to the content panel's
	 * measured width on every measure pass.
	 */
	private int distance;

	private int mScreenWidth;
	private View content_view;
	/**
	 * Optional listener notified on each animation frame in computeScroll, for every Scroller
	 * animation, not only closing ones.
	 */
	private CloseAnimation closeAnimation;

	public TimeLineDrawer(Context context) {
		super(context, null);
		initView(context);
	}

	public TimeLineDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TimeLineDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setCloseAnimation(CloseAnimation anAnimation) {
		closeAnimation = anAnimation;
	}

	private void initView(Context context) {
		this.context = context;
		scroller = new Scroller(context);
		mMainView = LayoutInflater.from(this.context).inflate(
				R.layout.drager_layout, null, false);
		mDragButton = (Button) mMainView
				.findViewById(R.id.drager_layout_timeline_button);
		content_view = mMainView.findViewById(R.id.drager_layout_time_seek);

		gestureDetector = new GestureDetector(this.context, this);
		this.mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		this.addView(mMainView);
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * Places the single child so that at scrollX 0 only the button shows. For example, with a
	 * screen 1080 wide, a button 80 wide and content 400 wide, the child spans 1000 to 1480. At
	 * scrollX 400 it appears at 600 to 1080 and the whole panel is visible.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getChildAt(0);
		int x = (mScreenWidth - mDragButton.getMeasuredWidth());

		child.layout(x, t, x + mDragButton.getMeasuredWidth()
				+ content_view.getMeasuredWidth(), b);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The child gets the same measure specs as this group, so its content width, and therefore
		// distance, follows the parent's constraints.
		getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec);
		setDistance(content_view.getMeasuredWidth());
	}

	/**
	 * Runs on each redraw while the Scroller is active; postInvalidate schedules the next frame
	 * until computeScrollOffset returns false.
	 */
	@Override
	public void computeScroll() {
		if (this.scroller.computeScrollOffset()) {
			scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
			postInvalidate();
			if (closeAnimation != null)
				closeAnimation.closeMenuAnimation();
		}
	}

	/**
	 * startScroll takes a relative delta, so subtracting the current offset makes the animation
	 * end exactly at the content width from any starting position.
	 */
	public void showTimeLine() {
		isTimelineOpen = true;
		scroller.startScroll(getScrollX(), 0, content_view.getWidth()
				- getScrollX(), 0, duration);
		this.invalidate();
	}

	public void closeTimeLine() {
		isTimelineOpen = false;
		// A relative delta of -distance returns to 0 only when starting from the fully open
		// offset.
		scroller.startScroll(getScrollX(), 0, -distance, 0, duration);
		this.invalidate();
	}

	/**
	 * Ends at the current offset plus distance minus the view width.
	 */
	public void close_1() {
		isTimelineOpen = false;
		scroller.startScroll(getScrollX(), 0, distance - getWidth(), 0,
				duration);
		this.invalidate();
	}

	public void close_2() {
		isTimelineOpen = false;
		// Ends at the current offset plus the view width.
		scroller.startScroll(getScrollX(), 0, getWidth(), 0, duration);
		this.invalidate();
	}

	public void setButtonTime(String time) {
		mDragButton.setText(time);
		this.invalidate();
	}

	private boolean isScrolling;
	public boolean isTimelineOpen = false;

	void slidingMenu() {
		Log.d("", "----------------------------- <<<<<<" + getScrollX()
				+ "   offset===" + (content_view.getWidth() + getScrollX())
				+ " content_width==" + content_view.getWidth());
		// Any offset below half the distance snaps back to 0; every other offset is above -60 and
		// snaps open, so the second test always holds when reached.
		if (getScrollX() < distance / 2) {
			// The delta of -getScrollX() makes the animation end at offset 0. For example, with
			// distance 400 and scrollX 150, 150 is below 200, so the panel snaps closed.
			scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, duration);
			isTimelineOpen = false;
			Log.d("", "-----------------------------d aaaaaa" + getScrollX());
		} else if (getScrollX() > -60) {
			// Ends at offset distance. For example, scrollX 300 with distance 400 animates by 100
			// to fully open.
			scroller.startScroll(getScrollX(), 0, distance - getScrollX(), 0,
					duration);
			isTimelineOpen = true;
			Log.d("", "-----------------------------d bbbbb" + getScrollX());
		}
		this.invalidate();
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	/**
	 * GestureDetector reports distanceX as the previous x minus the current x, so a positive value
	 * means the finger moved left and scrollBy reveals more of the panel. Each branch that moves
	 * the view sets isScrolling, so the following ACTION_UP triggers a snap.
	 */
	public boolean onScroll(MotionEvent event1, MotionEvent event2,
			float distanceX, float distanceY) {
		int scrollX = getScrollX();
		Log.d("", "scrollX ===222222" + scrollX + "  distance===" + distance
				+ " distanceX===" + distanceX + " isScrolling ==" + isScrolling);

		// While closed, a leftward drag follows the finger as long as the offset has not passed
		// the fully open distance.
		if (!isTimelineOpen && distanceX > 0 && scrollX <= distance) {
			Log.d("1", "-----------------------------1" + "  scrollX==="
					+ scrollX + " distanceX == " + distanceX
					+ "isTimelineOpen==" + isTimelineOpen + " distance==="
					+ distance);
			isScrolling = true;
			this.scrollBy((int) distanceX, 0);
		} else if (scrollX <= distance && distanceX < 0) {
			isScrolling = true;
			this.scrollBy((int) distanceX, 0);
			Log.d("1", "-----------------------------4" + "  scrollX==="
					+ scrollX + " distanceX == " + distanceX);
		} else if ((getScrollX() == -content_view.getWidth())
				&& (isTimelineOpen) && distanceX < 0) {
			Log.d("1", "-----------------------------2");
			isScrolling = false;
		} else if ((getScrollX() >= content_view.getWidth())
				&& (getScrollX() <= 0)) {
			Log.d("1", "-----------------------------3");
			isScrolling = true;
			this.scrollBy((int) distanceX, 0);
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	/**
	 * Events go to the GestureDetector before normal dispatch, so dragging works even when
	 * children consume the touch. Resetting isScrolling on ACTION_DOWN limits the snap at
	 * ACTION_UP to gestures that actually moved the panel.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			isScrolling = false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isScrolling)
				slidingMenu();
		}

		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

}
