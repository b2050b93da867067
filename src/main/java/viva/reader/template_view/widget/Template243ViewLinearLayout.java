/*
 * Lets a horizontally scrolling list be dragged past its end to reveal a trailing label, then
 * springs back. After inflation, a header view is placed left of the single XML child and the
 * label right of it, both MAX_WIDTH pixels wide. The layout is then scrolled by MAX_WIDTH so only
 * the child shows. As a nested scrolling parent, onNestedPreScroll takes horizontal drags once the
 * RecyclerView target cannot scroll further toward its end, and onStopNestedScroll starts
 * ProgressAnimation to return to the MAX_WIDTH rest offset. A release past the threshold with
 * hasMoreContent set is reported to the ScrollListener from onInterceptTouchEvent.
 */
package viva.reader.template_view.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;

public class Template243ViewLinearLayout extends LinearLayout implements NestedScrollingParent {

    private View mChildView;
    /**
     * Drag divisor: the layout moves by dx / mDrag, so 2 makes it follow the finger at half speed.
     */
    private int mDrag = 2;
    /**
     * Width in pixels, not dp, of the header and the label, and also the resting scroll offset;
     * scrollTo allows 0 to twice this value.
     */
    public static final int MAX_WIDTH = 230;
    private View mHeaderView;
    private TextView more;

    /**
     * True while ProgressAnimation runs; onStartNestedScroll refuses new nested scrolls meanwhile.
     */
    private boolean isRunAnim;
    /**
     * Set when a drag goes past the release threshold with hasMoreContent on; read when the finger
     * lifts.
     */
    private boolean startAction = false;
    private ScrollListener scrollListener;

    private float velocityX;

    private boolean hasMoreContent = false;

    private boolean isOrigTemplte = false;


    public Template243ViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);

        more = new TextView(context);
        more.setTextSize(12);
        more.setMaxLines(1);
        more.setGravity(Gravity.CENTER);
        more.setTextColor(getResources().getColor(R.color.color_333333));

        mHeaderView = new View(context);
        mHeaderView.setBackgroundColor(0xFFFFC125);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        // Taken before the inserts below, so index 0 is still the inflated child.
        mChildView = getChildAt(0);

        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(MAX_WIDTH,
                AndroidUtil.dip2px(getContext(), 172));

        // The header goes before the child and the label after it, both 172 dp high.
        addView(mHeaderView, 0, childLayoutParams);
        addView(more, getChildCount(), childLayoutParams);


        // Starts at the rest offset MAX_WIDTH, hiding the header; scrollBy goes through the
        // clamped scrollTo below.
        scrollBy(MAX_WIDTH, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {

            // ACTION_UP reaches this parent before the child handles it and stops its nested
            // scroll, so startAction still holds the drag's result here; onStopNestedScroll clears
            // it afterwards.
            if (startAction && null != scrollListener) {
                scrollListener.onScroll(getScrollX());
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Makes the child as wide as this layout so it fills the visible area, leaving the header
        // and label off screen until scrolled in.
        mChildView.getLayoutParams().width = getMeasuredWidth();
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only RecyclerView targets are accepted, and none while the spring-back runs or after
        // setOrigTemplte(true).
        if(target instanceof RecyclerView && !isRunAnim && !isOrigTemplte)
            return true;

        return false;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {

    }

    @Override
    public void onStopNestedScroll(View view) {
        // Each nested scroll end springs back toward MAX_WIDTH, even when the offset is already
        // there.
        ProgressAnimation animation = new ProgressAnimation();
        startAnimation(animation);

        startAction = false;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Keeps the outer parent from taking the gesture while this layout handles it.
        getParent().requestDisallowInterceptTouchEvent(true);
        // dx < 0 with the label partly shown moves back toward rest; dx > 0 with the target at its
        // end reveals more of the label.
        final boolean isScrollLeft = dx < 0 && getScrollX() > MAX_WIDTH && !ViewCompat.canScrollHorizontally(target, 1);
        final boolean isScrollRight = dx > 0 && !ViewCompat.canScrollHorizontally(target, 1);

        if (isScrollLeft || isScrollRight) {
            // Example: dx = 30 moves this layout 15 px, yet all 30 are marked consumed, so the
            // target does not move.
            scrollBy(dx / mDrag, 0);
            consumed[0] = dx;
            if(hasMoreContent){
                // Past 410 the label switches to the release prompt and a lift will notify the
                // listener; at or below it the default prompt and a cleared flag return.
                if(getScrollX() > 410){
                    startAction = true;
                    more.setText("松开查看");
                }else {
                    more.setText("查看更多");
                    startAction = false;
                }
            }

        }

        // If the target also cannot scroll toward its start, the offset is reset to MAX_WIDTH.
        if (dx > 0 && getScrollX() > MAX_WIDTH && !ViewCompat.canScrollHorizontally(target, -1)) {
            scrollTo(MAX_WIDTH, 0);
        }

        // Keeps a drag from pulling the header in: the offset does not stay below MAX_WIDTH here.
        if (dx < 0 && getScrollX() < MAX_WIDTH && !ViewCompat.canScrollHorizontally(target, 1)) {
            scrollTo(MAX_WIDTH, 0);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Stored only for getVelocityX; returning false leaves the fling to the target.
        this.velocityX = velocityX;
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // While the offset is away from rest, the fling is consumed so the list does not fling
        // during the spring-back.
        if(getScrollX() != MAX_WIDTH){
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return super.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public int getNestedScrollAxes() {
        return 0;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps to 0..2 * MAX_WIDTH (0..460); View.scrollBy calls scrollTo, so relative scrolls
        // are clamped too.
        if (x < 0) {
            x = 0;
        } else if (x > MAX_WIDTH * 2) {
            x = MAX_WIDTH * 2;
        }

        super.scrollTo(x, y);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears both flags so a reattached view is not left blocking nested scrolls.
        startAction = false;
        isRunAnim = false;
    }

    private class ProgressAnimation extends Animation {

        private float startProgress = 0f;
        private float endProgress = 1.0f;

        private ProgressAnimation() {
            isRunAnim = true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Equals the interpolated time, from 0 to 1.
            float sign = startProgress + (endProgress - startProgress) * interpolatedTime;
            // move back toward the resting position MAX_WIDTH
            float scrollX = (MAX_WIDTH - getScrollX()) * sign;

            // Each frame closes this fraction of the remaining gap: at scrollX 330 and sign 0.5
            // the step is (230 − 330) × 0.5 = −50, giving 280; at sign 1 the gap closes fully. The
            // cast truncates toward zero.
            int nextX = (int) scrollX;
            Template243ViewLinearLayout.this.scrollBy(nextX, 0);

            // Only the final frame reaches 1 and re-enables nested scrolling.
            if (sign == 1) {
                isRunAnim = false;
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Lasts 260 ms on an accelerating curve, so the return starts slowly.
            setDuration(260);
            setInterpolator(new AccelerateInterpolator());
        }
    }

    public float getVelocityX() {
        return velocityX;
    }

    public ScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener{
        void onScroll(int currentX);
    }

    public void setMoreText(String moreText){
        // Empty text is ignored; onNestedPreScroll overwrites the label while hasMoreContent is
        // set.
        if(more != null && !StringUtil.isEmpty(moreText)){
            more.setText(moreText);
        }
    }

    public void setHasMoreContent(boolean hasMoreContent) {
        this.hasMoreContent = hasMoreContent;
    }

    public void setOrigTemplte(boolean origTemplte) {
        isOrigTemplte = origTemplte;
    }
}
