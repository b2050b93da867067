/*
 * Lets the user reorder grid items by long-pressing one and dragging a floating copy of it. Each
 * ACTION_DOWN seen in onInterceptTouchEvent records the touch point and installs a long-click
 * listener bound to that event. The long click snapshots the item into a bitmap, adds it to the
 * WindowManager as an enlarged floating view and hides the original. While that floating view
 * exists, onTouchEvent moves it with the finger through onDrag. When no shift is running, it also
 * animates the items between the dragged slot and the slot under the finger through OnMove, and
 * the end of the last animation swaps the data in the DragAdapter. Release or cancel removes the
 * floating view and makes the adapter show the dropped item again.
 */
package viva.reader.widget.channelManagerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.home.adapter.DragAdapter;
import viva.reader.meta.guidance.Subscription;
import viva.reader.util.AndroidUtil;

/**
 * support drag, can be used for GridView.
 *
 */
public class DragGrid extends GridView {

    private Vibrator mVibrator;//vibrate

    private WindowManager windowManager;

    private WindowManager.LayoutParams windowParams;

    /**
     * Adapter position of the item being dragged; it is set on long click and reset to
     * startPosition before each shift.
     */
    public int dragPosition;        //to be draged position

    /**
     * Position under the finger that the current shift moves the dragged item to.
     */
    private int dropPosition;        //to be fallen position

    /**
     * Position the dragged item holds in the adapter data; it becomes dropPosition each time a
     * shift's exchange finishes.
     */
    private int startPosition;

    private int itemHeight;          // item height

    private int itemWidth;           // item width

    /**
     * True while shift animations run; onTouchEvent skips OnMove then, so a new shift does not
     * start on top of a running one.
     */
    private boolean isMoving = false;

    /**
     * Offset of the down point from the item's top-left corner. It is subtracted from raw
     * coordinates so the floating copy stays under the finger at the point where it was grabbed.
     */
    private int win_view_x;          // touch point to window values

    private int win_view_y;          // touch point to window values

    public int windowX;

    public int windowY;

    public int downX;

    public int downY;

    int dragOffsetX;

    int dragOffsetY;

    /**
     * The floating copy is drawn at this multiple of the item's size, so a 100 by 80 pixel item
     * floats as 120 by 96.
     */
    private double dragScale = 1.2;

    private View dragImageView = null;  // floating copy of the dragged item

    private ViewGroup dragItemView = null;

    /**
     * Columns assumed by the row tests in OnMove, which also hard-code 4 and 3 for the same
     * layout.
     */
    private int nColumns = 4;

    private int nRows;

    /**
     * String form of the animation started for the item at dropPosition. onAnimationEnd matches
     * against it so the data swap runs once per shift, not once per moved item.
     */
    private String LastAnimationID;

    private int holdPosition;

    /*** item total count */
    private int itemTotalCount;

    private int Remainder;


    private ChangeEditStateListener changeEditStateListener;

    /**the horizontal space width */
    private float mHorizontalSpacing = 15;
    /** the vertical space height */
    private float mVerticalSpacing = 15;

    /** the head "item can't be draged" count ;
     *  if your drag grid has head , you need reset this value.
     *  not drag and drop to another position . */
    private int noDragCount = 0 ;

    /**
     * init
     */
    public void init(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Converts the default horizontal spacing from dp to pixels so OnMove can divide it by
        // item widths in pixels.
        mHorizontalSpacing = AndroidUtil.dip2px(context, mHorizontalSpacing);
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragGrid(Context context) {
        super(context);
        init(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A fresh listener per down event lets the long-click handler read this event's
        // coordinates.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            windowX = (int) ev.getX();
            windowY = (int) ev.getY();
            // register the long-click handler that starts dragging from this down event
            setOnItemClickListener(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling only runs once a long click has created the floating copy.
        if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
            super.onTouchEvent(ev);
            int action = ev.getAction();
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    windowX = (int) ev.getX();
                    downY = (int) ev.getY();
                    windowY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The floating window is removed first, then the adapter shows the item again.
                    // Finally the parent may intercept touches again, undoing the request made at
                    // the long click.
                    stopDrag();
                    onDrop(x , y);
                    requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen coordinates place the floating window, while x and y in the
                    // grid's own coordinates pick the target item.
                    int moveX = (int) ev.getRawX();
                    int moveY = (int) ev.getRawY();
                    onDrag(x , y,moveX,moveY);
                    if (!isMoving) {
                        OnMove(x,y);
                    }
                    pointToPosition(x, y);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * down--draging
     * @param x  dragPosition x position
     * @param y dragPosition y position
     */
    private void onDrag(int x, int y, int moveX, int moveY){

        if (dragImageView != null ) {
            windowParams .alpha = 0.6f;
            // Keeps the grab point under the finger by taking the raw position minus the touch's
            // offset within the item; the copy is drawn at 60% opacity while moving.
            windowParams.x = moveX - win_view_x;
            windowParams.y = moveY - win_view_y;
            windowManager.updateViewLayout(dragImageView, windowParams); //update view
        }
    }

    /**
     * while dragging, shifts the items between the dragged item and the
     * target position with animations; fixed items are no targets.
     * @param x x position
     * @param y y position
     */
    public void OnMove(int x,int y){
        // getChildAt takes this position as a child index, so -1 or a slot past the children
        // yields no view and no tag, and nothing happens. Only items whose getFix() is 0 can be a
        // target.
        int position = pointToPosition(x,y);
        Subscription viewOnMove = null;
        if (getChildAt(position) != null) {
            viewOnMove = (Subscription) getChildAt(position).getTag();
        }
        if (viewOnMove != null && viewOnMove.getFix() == 0) {
            if (position == AdapterView.INVALID_POSITION || position == dragPosition) {
                return;
            }
            dropPosition = position;
            // Shifts are measured from the item's current data position. After this reset the
            // condition below always holds, so shift is dropPosition minus dragPosition.
            if (dragPosition != startPosition) {
                dragPosition = startPosition;
            }
            int shift;
            if ((dragPosition == startPosition || dragPosition != dropPosition)) {
                shift = dropPosition - dragPosition;
            }else{
                shift = 0;
            }
            if (shift == 0) {
                return;
            }
            int shift_value = Math.abs(shift);

            if (position != dragPosition) {
                ViewGroup moveView = (ViewGroup) getChildAt(dragPosition);
                moveView.setVisibility(View.INVISIBLE);
                // One cell step as a fraction of the item's own size. With 100 pixel wide items
                // and 30 pixel spacing, x_value is 1.3, so a move by x_value lands an item on its
                // neighbour's slot.
                float x_value = 1 + mHorizontalSpacing / itemWidth;
                float y_value = 1 + mVerticalSpacing / itemHeight;
                Log.d("x_vlaue", "x_vlaue = " + x_value);
                for (int i = 0; i < shift_value; i++) {
                    float fromXType = 0, fromYType = 0;
                    // Moving forward, the items in between pull back one slot. Example with four
                    // columns, dragging 1 to 6: holds 2 and 3 share row 0 and move left one cell.
                    // Hold 4 starts row 1, so it moves up a row and right three cells into slot 3.
                    // Holds 5 and 6 move left one cell.
                    if (shift > 0) {
                        holdPosition = dragPosition + i + 1;
                        if (dragPosition / nColumns == holdPosition / nColumns) {
                            fromXType = -x_value;
                            fromYType = 0;
                        } else {
                            if (holdPosition % 4 == 0) {
                                fromXType = 3 * x_value;
                                fromYType = -y_value;
                            } else {
                                fromXType = -x_value;
                                fromYType = 0;
                            }
                        }
                    } else {
                        // Moving backward mirrors this: items move right one cell, and an item in
                        // a row's last column, where (hold + 1) % 4 == 0, moves down a row and
                        // left three cells into the next row's first slot.
                        holdPosition = dragPosition - i - 1;
                        if (dragPosition / nColumns == holdPosition / nColumns) {
                            fromXType = x_value;
                            fromYType = 0;
                        } else if ((holdPosition + 1) % 4 == 0) {
                            fromXType = -3 * x_value;
                            fromYType = y_value;
                        } else {
                            fromXType = x_value;
                            fromYType = 0;
                        }

                    }
                    ViewGroup moveViewGroup = (ViewGroup) getChildAt(holdPosition);
                    Animation moveAnimation = getMoveAnimation(fromXType, fromYType);
                    moveViewGroup.startAnimation(moveAnimation);
                    if (holdPosition == dropPosition) {
                        LastAnimationID = moveAnimation.toString();
                    }
                    moveAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                            isMoving = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {

                            // Every moved item fires this, but only the one that reached
                            // dropPosition swaps the adapter data. That one also makes
                            // dropPosition the new start and clears isMoving, so a later OnMove
                            // begins from the updated slot.
                            if (arg0.toString().equalsIgnoreCase(LastAnimationID)) {
                                DragAdapter mDragAdapter = (DragAdapter) getAdapter();
                                mDragAdapter.exchange(startPosition, dropPosition);
                                startPosition = dropPosition;
                                dragPosition = dropPosition;
                                isMoving = false;
                            }
                        }

                    });

                }

            }

        }
    }


    /**
     * installs the long-click handler that starts dragging an item
     */
    public void setOnItemClickListener(final MotionEvent ev){
        this.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view,
                                           int position, long arg3) {
                // The edit-state listener is told before the fixed check, so it fires even when a
                // fixed item refuses the drag.
                if (changeEditStateListener != null) {
                    changeEditStateListener.onChangeEditState();
                }
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // Both positions are set before the fixed check below, so a refused long click
                // still leaves them pointing at the pressed item.
                startPosition = position;
                dragPosition = position;
                Subscription subscription = (Subscription) view.getTag();
                if (subscription != null && subscription.getFix() == 1) {
                    return false;
                }


                // Child views are indexed from the first visible item, so the adapter position is
                // offset by getFirstVisiblePosition.
                ViewGroup mViewGroup = (ViewGroup)getChildAt(dragPosition - getFirstVisiblePosition());
                TextView tv = (TextView) mViewGroup.findViewById(R.id.text_item);
                tv.setSelected(true);
                tv.setEnabled(false);
                itemHeight = mViewGroup.getHeight();
                itemWidth = mViewGroup.getWidth();
                itemTotalCount = getCount();
                // The row count rounds up: 10 items in 4 columns give 2 full rows plus a remainder
                // of 2, so 3 rows.
                int j = itemTotalCount / nColumns;
                Remainder = itemTotalCount % nColumns;
                if (Remainder != 0) {
                    nRows = j + 1;
                }else{
                    nRows = j ;
                }


                if (dragPosition != AdapterView.INVALID_POSITION) {

                    win_view_x = windowX - mViewGroup.getLeft();
                    win_view_y = windowY - mViewGroup.getTop();
                    dragOffsetX = (int) (ev.getRawX() - x);
                    dragOffsetY = (int) (ev.getRawY() - y);
                    dragItemView = mViewGroup;
                    // Destroying the cache first forces a fresh snapshot, and createBitmap copies
                    // it so the floating image does not depend on the view's cache.
                    mViewGroup.destroyDrawingCache();
                    mViewGroup.setDrawingCacheEnabled(true);
                    Bitmap bm = Bitmap.createBitmap(mViewGroup.getDrawingCache());
                    mVibrator.vibrate(50);
                    startDrag(bm, (int) ev.getRawX(), (int) ev.getRawY());

                    // The adapter stops showing the dropped slot and the original view is hidden,
                    // leaving only the floating copy visible.
                    hideDropItem();
                    mViewGroup.setVisibility(View.INVISIBLE);
                    isMoving = false;
                    // Keeps the parent from taking over the move events that follow, so they reach
                    // onTouchEvent.
                    requestDisallowInterceptTouchEvent(true);
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
                return false;
            }
        });
    }

    /**start drag*/
    public void startDrag(Bitmap bm, int x, int y) {
        // Removing any earlier floating view first keeps at most one on screen.
        stopDrag();
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = x - win_view_x;
        windowParams.y = y - win_view_y;
        windowParams.width =(int) (dragScale * bm.getWidth());
        windowParams.height = (int) (dragScale * bm.getHeight());

        // Not focusable and not touchable, so touches keep reaching the grid below. Layout in
        // screen lets raw screen coordinates place the window.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(iv, windowParams);
        dragImageView = iv;
    }

    /**end drag*/
    private void stopDrag() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * set Height.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, so with AT_MOST the
        // grid measures to its full content height and lays out every row instead of scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private void hideDropItem() {
        ((DragAdapter)getAdapter()).setShowDropItem(false);
    }

    /**
     * @param fromXValue  coordinate x start value X
     * @param fromYValue  coordinate y start value Y
     * @return trans Animation
     */
    public Animation getMoveAnimation(float fromXValue, float fromYValue) {
        TranslateAnimation mTranslateAnimation;
        // Moves the item from its own place by the given multiples of its width and height.
        // fillAfter keeps it at the end offset, so shifted items stay displaced until the adapter
        // redraws.
        mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromXValue, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromYValue);
        mTranslateAnimation.setFillAfter(true);
        mTranslateAnimation.setDuration(300);
        return mTranslateAnimation;
    }

    /**
     * drop: shows the dropped item again.
     * @param x  coordinate x start value X
     * @param y  coordinate x start value Y
     */
    private void onDrop(final int x,final int y) {
        // dropPosition is recomputed from the release point. notifyDataSetChanged rebinds the grid
        // so the views match the swapped data and the hidden item shows again.
        dropPosition = pointToPosition(x, y);

        final DragAdapter mDragAdapter = (DragAdapter) getAdapter();
        mDragAdapter.setShowDropItem(true);
        mDragAdapter.notifyDataSetChanged();
    }

    public int getNoDragCount() {
        return noDragCount;
    }

    public void setNoDragCount(int noDragCount) {
        this.noDragCount = noDragCount;
    }

    public ChangeEditStateListener getChangeEditStateListener() {
        return changeEditStateListener;
    }

    public void setChangeEditStateListener(ChangeEditStateListener changeEditStateListener) {
        this.changeEditStateListener = changeEditStateListener;
    }
    /**
     * click item before, change the edit status.
     */
    public interface ChangeEditStateListener{
        void onChangeEditState();
    }

}
