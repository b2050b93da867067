/*
 * Scrolls an article web view and the children stacked below it as one vertical column. onMeasure
 * adds up the children's heights to find how far the container can scroll. onInterceptTouchEvent
 * decides for each drag whether the web view or this container handles it, using hasReachedBottom,
 * the current scrollY and the web content's height. onTouchEvent moves the container by each
 * finger step, limited by moveBy. When the finger lifts, completeMove may start an OverScroller
 * fling that computeScroll advances. If that fling reaches the top, half of its speed is handed to
 * the web view. A nested receiver reapplies font size changes in the web view through JavaScript.
 */
package viva.reader.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import viva.reader.R;
import viva.reader.app.VivaApplication;

public class CustomArticleScrollView extends ViewGroup {
	
	/**
	 * Result of the latest onInterceptTouchEvent call; it is reset to false at the start of every
	 * call.
	 */
	private boolean isIntercept;
	/**
	 * Read by measure, touch and scroll code without a null check; onFinishInflate sets it from the
	 * CustomArticleWebView child before the first measure or touch.
	 */
	private CustomArticleWebView webView;
	/**
	 * Full content height from onMeasure: children plus their margins plus padding, at least the
	 * suggested minimum. Unlike the measured height, it is not limited by the parent's spec.
	 */
	private int desireHeight;
	private int desireWidth;
	/**
	 * Starts as the configured screen height from init and is replaced by this view's measured
	 * height after every measure pass.
	 */
	private int mScreenHeight;
	/**
	 * Set through setReachedBottom, or set to true during interception when the web content is no
	 * taller than the web view. It gates interception, flinging and the re-scroll after a font
	 * size change.
	 */
	private boolean hasReachedBottom;
	/**
	 * Y of the previous event seen by onInterceptTouchEvent; it is updated on every move, so moveY
	 * there is a per-event step, not the distance from the first touch.
	 */
	private float downY = 0;
	/**
	 * Last Y of the tracked pointer; onTouchEvent scrolls by the difference from it.
	 */
	private float y;
  /**
   * Private and never reassigned in this class, so it stays 0; it is the first scroll position and
   * is subtracted from scrollYButtom.
   */
  private int top_hight = 0;
  /**
   * Content height minus viewport minus top_hight; completeMove flings only while this is
   * positive.
   */
  private int scrollYButtom = 0;
  /**
   * Largest allowed scrollY, content height minus measured height; for example 3000 minus 1920
   * gives 1080. moveBy and the fling both stop there.
   */
  private int nScrollYButtom = 0;
  /**
   * Makes onMeasure jump to top_hight only on the first measure pass, so later passes keep the
   * user's position.
   */
  private Boolean isFirst = true;
  private TextsizeChangedReceiver mTextsizeChangedReceiver;
  private Context mContext;
  
  /**
   * 	按下fling的时候是否可以把webView的fling事件传递过去
   */
  private boolean canScrollWebView = false;
  /**
   * True while the fling started by completeMove is still running; refreshed on each
   * computeScroll.
   */
  private boolean isAutoScroll = false;
  // 子ViewGroup TouchEvent的触点id
  private int mPointerId;
  // 子ViewGroup滑动速度跟踪器
  private VelocityTracker velocityTracker;
  // 子ViewGroup滑动时的最大最小速度
  private int maxFlingVelocity, minFlingVelocity;
  // 子ViewGroupScroller，用于ViewGroup先关Scroll行为
  private OverScroller mScroller;
  
  /**
   * Fling speed in px/s saved by completeMove. computeScroll passes half of it to the web view
   * when the container fling reaches the top.
   */
  private int webViewVelocityY = 0;
  
	public CustomArticleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs, 0);
	}

    /**
     * Created with the constructing thread's Looper; the font size receiver posts its work here.
     * It is set to null on detach.
     */
    private Handler handler = new Handler();
	public CustomArticleScrollView(Context context) {
		super(context);
		mContext = context;
		init(null, 0);
	}

	public CustomArticleScrollView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init(attrs, defStyleAttr);
	}

	/**
	 * Reads the density-scaled fling speed limits. mScreenHeight is only a default until the first
	 * measure. attrs and defStyle are not read.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		mScroller = new OverScroller(getContext());
		maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
		minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
		mScreenHeight = VivaApplication.config.getHeight();
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft;
		int childTop;
		
		final int paddingLeft = getPaddingLeft();
		
		final int width = r - l;
		final int child_right_w = width - getPaddingRight();
		int mPaddingTop = getPaddingTop();

		childTop = mPaddingTop;

		final int count = getChildCount();
		
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final LayoutParams lp =
						(LayoutParams) child.getLayoutParams();

				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();

				final int hGravity = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
				
				 // An unset gravity of -1 masks to 7. That matches no case, so the child falls to
				 // default and sits at the left padding. CENTER_HORIZONTAL example: width 1080, no
				 // padding, child width 600 gives (1080 - 600) / 2 = 240, moved by leftMargin
				 // minus rightMargin.
				 switch (hGravity) {//按照LinearLayout的中心和左，右对齐来布局所有子视图:水平方向
			        case Gravity.CENTER_HORIZONTAL:
			            childLeft = (child_right_w - paddingLeft - childWidth) / 2 + paddingLeft +
			                    lp.leftMargin - lp.rightMargin;
			            break;
			        case Gravity.RIGHT:			        	
			        	childLeft = child_right_w - childWidth - lp.rightMargin;
			        	break;
			        // LEFT falls through to default, so left margins are ignored for left-aligned
			        // children.
			        case Gravity.LEFT:
			        	
			        default:
			        	childLeft = paddingLeft;
			        	
			        	break;
			    }

				childTop += lp.topMargin;
				child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
				childTop += childHeight + lp.bottomMargin;
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof CustomArticleWebView) {
				webView = (CustomArticleWebView) getChildAt(i);
			}
		}
	}
	
	public int getScrollYTop(){
		return top_hight;
	}
	
	public int getScrollYButtom(){
		return scrollYButtom;
	}
	
	/**
	 * Upper scroll limit; moveBy and the fling both treat 0 as the top.
	 */
	public int getNScrollYTop(){
		return 0;
	}
	
	public int getNScrollYButtom(){
		return nScrollYButtom;
	}
	
	/**获取WidthMeasureSpec和HeightMeasureSpec中的SpecMode以及SpecSize 当Mode为EXACTLY或者AT_MOST时 才采取相应的MeasureSize 否则返回0*/
	public int measureWidth(int measureSpec) {
		 int specMode = MeasureSpec.getMode(measureSpec); 
	    int specSize = MeasureSpec.getSize(measureSpec);
	    if (specMode == MeasureSpec.AT_MOST) {
	      return specSize;
	    } else if (specMode == MeasureSpec.EXACTLY) {
	      return specSize;
	    } else {
	      return 0;
	    }	
	}

	public int measureHeight(int measureSpec) {
		  int specMode = MeasureSpec.getMode(measureSpec); 
	    int specSize = MeasureSpec.getSize(measureSpec);
	    if (specMode == MeasureSpec.AT_MOST) {
	      return specSize;
	    } else if (specMode == MeasureSpec.EXACTLY) {
	      return specSize;
	    } else {
	      return 0;
	    }
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureHeight(heightMeasureSpec);
		desireWidth = 0; 
		desireHeight = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // Each child is measured against the full incoming specs with no used space, so it can be
        // as tall as the parent's spec allows.
        measureChildWithMargins(child,widthMeasureSpec, 0, heightMeasureSpec, 0);
				if(child == webView){
					desireWidth = Math.max(desireWidth, child.getMeasuredWidth()+lp.leftMargin+lp.rightMargin);
					desireHeight += child.getMeasuredHeight()+lp.topMargin+lp.bottomMargin;
				}else{
					measureChild(child,widthMeasureSpec,mScreenHeight);
					desireWidth = Math.max(desireWidth, child.getMeasuredWidth()+lp.leftMargin+lp.rightMargin);
					desireHeight += child.getMeasuredHeight()+lp.topMargin+lp.bottomMargin;
				}
			}
		}
		
		// Check against our minimum height and width
		desireWidth += getPaddingLeft() + getPaddingRight();
		desireHeight += getPaddingTop() + getPaddingBottom();
		desireWidth = Math.max(desireWidth, getSuggestedMinimumWidth());
		desireHeight = Math.max(desireHeight, getSuggestedMinimumHeight());
		
		// With an EXACTLY spec the size is the spec size; with AT_MOST it is the smaller of
		// desired and spec, so a tall column is clipped and made scrollable.
		setMeasuredDimension (resolveSize(desireWidth, widthMeasureSpec), 
							  resolveSize(desireHeight, heightMeasureSpec));
		scrollYButtom = desireHeight-getMeasuredHeight()- top_hight;
		nScrollYButtom = desireHeight-getMeasuredHeight();
		
		mScreenHeight = getMeasuredHeight();
		if(isFirst){
			scrollTo(0, top_hight);
			isFirst  = false;
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return new ViewGroup.LayoutParams(p);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// A down that starts on a screen edge is left to the children.
		if (action == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }
		isIntercept = false;
		
		switch(action){
			case MotionEvent.ACTION_DOWN:
				// A down during a running fling is taken, so onTouchEvent can stop the fling.
				isIntercept = !mScroller.isFinished();
				
				mPointerId = ev.getPointerId(0);
				this.y = downY =  ev.getY();
				canScrollWebView = false;
				webViewVelocityY = 0;
				// At the container top before the article end, the web view keeps the down so it
				// can scroll itself.
				if (!hasReachedBottom && getScrollY() == 0){
					isIntercept = false;
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = ev.getY() - downY;
				/**
				 * 滑动至正文底部时，手指Y轴上移，进行底部滑动显示评论区域；手指Y轴下滑，进行隐藏评论区域
					手指按下时，ScrollView停留在正文底部时，自动滚动切换至评论顶部
					手指按下时，ScrollView停留在评论顶部时，向下滑动进行切换至正文底部；向上滑动，滑至评论底部，底部滑动区域显示评论区
				 */
				/**判断滑动手势*/
				if ((!inRangeOfView(webView, ev) && Math.abs(moveY) < 5)||(inRangeOfView(webView, ev) && Math.abs(moveY) < 5)){
					isIntercept = false;
				}else if(((int)(webView.getContentHeight() * webView.getScale()) - 5) <=  webView.getHeight()){//判断是否需要显示评论
					//网页内容不超出webView高度，直接进行底部滚动显示评论区域
					hasReachedBottom = true;
					isIntercept = true;
				} else if(!hasReachedBottom && getScrollY() > 0){
					isIntercept = false;
				} else if(getScrollY() > 0 && hasReachedBottom) {
					isIntercept = true;
				} else if(getScrollY() == 0 && hasReachedBottom) {
					//between
					float curMoveY = ev.getY() - downY;
					if (curMoveY < 0){
						isIntercept = true;
					} else if (curMoveY > 0){
						isIntercept = false;
					}
				} else if(getScrollY() == 0 && !hasReachedBottom) {
					isIntercept = false;
				} else {
					isIntercept = true;
				}
				
				downY = ev.getY();
				// Resets the tracked pointer and y on takeover, so the first onTouchEvent move
				// does not jump.
				if(isIntercept){
					mPointerId = ev.getPointerId(0);
					y = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				solvePointerUp(ev);
				break;
		}
		
		return isIntercept;
	}
	
	/**
	 * 处理多点触摸的时候ActionUp，恢复备用mPointerId
	 * 
	 * @param ev
	 */
	private void solvePointerUp(MotionEvent ev) {
		int pointerIndex = ev.getActionIndex();
		int upPointerId = ev.getPointerId(pointerIndex);
		if (mPointerId == upPointerId) {
			// 替换旧的 PointerId, 移除旧 PointerId 的跟踪
			int newIndex = pointerIndex == 0 ? 1 : 0;
			mPointerId = ev.getPointerId(newIndex);
			y = ev.getY(newIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int pointerId;
		int action = ev.getActionMasked();
		//velocityTracker --> 速度追踪器，用于检测手指拖动移动的速率
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		
		switch(action){
		case MotionEvent.ACTION_DOWN:
			mPointerId = ev.getPointerId(0);
			y = ev.getY();
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}	
			break;
		case MotionEvent.ACTION_MOVE: 
			int pointHeight = (int) (webView.getContentHeight() * webView.getScale());
			// Drags move the container only if the bottom is reached and the web content is taller
			// than the view, if the column is taller than the view, or if the container is already
			// scrolled.
			if ((hasReachedBottom && pointHeight > mScreenHeight) 
				|| desireHeight > mScreenHeight
				|| getScrollY() > 0) {
				// A finger moving up 30 px gives y - moveY = +30, scrolling the content up.
				float moveY = ev.getY(ev.findPointerIndex(mPointerId));
				moveBy(0, (int) (y - moveY));
				y = moveY;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mPointerId = -1;
			break;
		case MotionEvent.ACTION_UP:
			// Speed in pixels per second, limited to the system maximum fling speed.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			float incrementX = -velocityTracker.getXVelocity(mPointerId);
			// Negated so an upward flick (negative finger speed) becomes a positive scroll speed.
			float incrementY = -velocityTracker.getYVelocity(mPointerId);
			completeMove(incrementX, incrementY);
			
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			mPointerId = -1;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int pointerIndex = ev.getActionIndex();
		    pointerId = ev.getPointerId(pointerIndex);
			if (mPointerId == pointerId) {
				int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				mPointerId = ev.getPointerId(newPointerIndex);
				y = ev.getY(newPointerIndex);
				if (velocityTracker != null) {
					velocityTracker.clear();
				}
			}
		}
	
		return true;
	}
	
	/**
	 * 是否在View的范围内
	 * 
	 * @param v
	 * @param ev
	 * @return
	 */
	private boolean inRangeOfView(View v, MotionEvent ev) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		if (ev.getX() < left || ev.getX() > left + v.getWidth()
				|| ev.getY() < top || ev.getY() > top + v.getHeight()) {
			return false;
		}
		return true;
	}
	
	/**
	 * dx is not used. A fling starts only if the speed reaches the minimum, the scroll range is
	 * positive and the bottom is reached. For example, dy -3000 flings at -3600 toward the top,
	 * and the web view later receives -1500.
	 */
	private void completeMove(float dx, float dy) {
		int oldScrollY = getScrollY();
		//如果webView滚动到最底部，父view开始fling
		int sYButtom = getScrollYButtom();

		/*手势停止滑动时，高速回弹*/
		if (Math.abs(dy) >= minFlingVelocity && sYButtom > 0 && hasReachedBottom) {
			mScroller.fling(0, oldScrollY, 0, (int) (dy*1.2F), 0, 0, getNScrollYTop(), getNScrollYButtom());
			invalidate();
			canScrollWebView = true;
			webViewVelocityY = (int)dy;
		}
	}
	
	/**按y移动，结果限制在顶部和底部之间*/
	public void moveBy(int x, int y) {
		int oldScrollY = getScrollY();
		if (y < 0 && oldScrollY + y <= getNScrollYTop()) {
			y =  getNScrollYTop() - oldScrollY;    // 限制在顶部
		}
		if (y > 0 && oldScrollY + y > getNScrollYButtom()) { 
			y = getNScrollYButtom() - oldScrollY;  // 限制在底部
		}
		scrollBy(0, y);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	/** 执行Scroller的fling滚动*/
	@Override
	public void computeScroll() {
		isAutoScroll = mScroller.computeScrollOffset();
		if (isAutoScroll) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
			// The hand-off fires once, the first time the fling reaches 0; the flag is cleared
			// straight after.
			if (mScroller.getCurrY() == 0 && canScrollWebView) {//滚动到顶部时把剩余速度交给webView
				webView.flingScroll(0, (int)(webViewVelocityY * 0.5));
				canScrollWebView = false;
				webViewVelocityY = 0;
			}
		} else {
			if(canScrollWebView && getScrollY() <= 0) {
				Math.abs(webViewVelocityY);
			}
			// Once the fling ends, the hand-off is disarmed so a later fling cannot reuse a stale
			// speed.
			canScrollWebView = false;
			webViewVelocityY = 0;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// The receiver is dropped along with the handler, so no font size work runs on a detached
		// view.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mTextsizeChangedReceiver);
		handler = null;
		mTextsizeChangedReceiver = null;
		removeAllViews();
	}

	/**接收改变字体大小的广播*/
	private class TextsizeChangedReceiver extends BroadcastReceiver{
	
		private int currentTextSize = -1;
		private boolean isBlowUp;//是否变大了字体大小
		
		public TextsizeChangedReceiver (){
			currentTextSize = VivaApplication.config.getDefaultFontSize();	
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "textsize" extra reads as 9.
			int textSize = intent.getIntExtra("textsize",9);
			// Computed before the change check, so it records whether the new size is larger than
			// the last one applied.
			isBlowUp = currentTextSize<textSize;
			if (currentTextSize == -1 || currentTextSize != textSize){
				currentTextSize = textSize;
				handler.post(new Runnable() {
				
					@Override
					public void run() {
						if(webView != null){
							webView.loadUrl("javascript:changeFontSize(" + currentTextSize+")");
							if (hasReachedBottom){//如果已经到底部
								// Removing the pending callback first means a quick run of size
								// changes re-scrolls only once, 500 ms after the last one.
								handler.removeCallbacks(delayedCallBack);
								handler.postDelayed(delayedCallBack, 500);
							}
						}
					}
			    });
			}
		}
		
		private Runnable delayedCallBack =  new Runnable() {
			
			@Override
			public void run() {
				// Nudges the web view in the direction of the size change, then scrolls to the
				// scaled content height so the view ends at the article's end.
				webView.flingScroll(0, isBlowUp? 1: -1);
				//滚动到网页内容底部
				int range = (int)(webView.getContentHeight() * webView.getScale());
				webView.scrollTo(0, range);
				webView.flingScroll(0, 1);				
				System.out.println("range===============:"+range);
			}
		};
		
	}

	/**
	 * Margin layout params plus a horizontal gravity, which is -1 when unset.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		public int gravity = -1;
		public LayoutParams(int width, int height, int gravity) {
			super(width, height);

			this.gravity = gravity;
		}
		
		public LayoutParams(int width, int height) {
			this(width, height, -1);
		}
		
		public LayoutParams(Context c, AttributeSet attrs) {
      super(c,attrs);
      // Gravity is read from index 0 of the SlideGroup styleable, defaulting to -1.
      TypedArray array = c.obtainStyledAttributes(attrs, R.styleable.SlideGroup);
			gravity = array.getInt(0, -1);
			array.recycle();
		}

		/**
		 * The copy constructors leave gravity at -1.
		 */
		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
		}
	}
	
	
	/**
	 * Public switch for hasReachedBottom, which decides whether drags and flings move the
	 * container.
	 */
	public void setReachedBottom (boolean hasReachedBottom){
		this.hasReachedBottom = hasReachedBottom;
	}
 
 
}
