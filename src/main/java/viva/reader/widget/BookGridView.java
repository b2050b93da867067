/*
 * A four-column grid whose titled items can be reordered by dragging after a long press.
 * dispatchTouchEvent records the pressed item and its offsets on each down, and posts
 * longPressRunnable after getDragResponseMS; leaving the item or lifting the finger cancels that
 * runnable. While dragging is true and a floating image exists, onTouchEvent moves the image, and
 * startDragMove chooses a target that is either animated toward through onMove or swapped straight
 * into the BookAdapter. On up, the image is removed, the adapter is refreshed and the focus
 * listener is notified. The package-private fields and the handler hold state shared with the
 * helper runnables and listeners.
 */
package viva.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import viva.reader.R;
import viva.reader.adapter.BookAdapter;
import viva.reader.app.InterestConfig;
import viva.reader.app.VivaApplication;
import viva.reader.widget.IListener.IGotFocusListener;

public class BookGridView extends GridView {

	private Context context;
	/**
	 * Default long-press delay; getDragResponseMS ignores it and returns 300 while isEdite is
	 * true.
	 */
	private long dragResponseMS = 600;
	/**
	 * onTouchEvent ignores drags unless this is true; it is set back to false when a drag ends.
	 */
	boolean dragging = false;
	private View dragItemView = null;
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragLayoutParams;
	Bitmap dragBitmap;
	private ImageView dragImageView;
	/**
	 * The floating image is this many times the bitmap's size, e.g. a 100×80 bitmap becomes a
	 * 120×96 window view.
	 */
	private double dragScale = 1.2;

	public boolean isEdite;
	private int statusBarHeight;
	/**
	 * The row arithmetic in onMove and startDragMove assumes exactly this many columns.
	 */
	public static final int NCOLUMNS = 4;
	private boolean sendMessageOnDrop = false;
	/**
	 * The values 101, 102 and 103 make onMeasure expand to the full content height.
	 */
	private int fromTab = 0;
	int itemNoMove = 1;
	/**
	 * Positions at or before this one are never drag targets; the default of -1 allows every
	 * position, and 0 also switches onMeasure to full height.
	 */
	private int noSwapPosition;

	public void setFromTab(int from) {
		fromTab = from;
	}

	public BookGridView(Context context) {
		this(context, null);
	}

	public BookGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BookGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
		// Resets the shared move flag in InterestConfig, which onTouchEvent sets during a drag and
		// clears on drop.
		InterestConfig.isMove=false;
		noSwapPosition = -1;
	}

	public void setDragResponseMS(long dragResponseMS) {
		this.dragResponseMS = dragResponseMS;
	}

	public long getDragResponseMS() {
		return isEdite ? 300 : dragResponseMS;
	}

	private int targetPosition;//target

	int dragPosition;
	int quarterHeight;
	int threeQuarterHeight;
	/**
	 * onMove divides these by the drag image size to get cell steps as fractions of an item's own
	 * size.
	 */
	private final int spacingX = 20; // The x spacing between GridView items
	private final int spacingY = 20; // The y spacing between GridView items

	IGotFocusListener focusListener;
    int downX;
    int downY;
    /**
     * hideCol is the number of whole rows scrolled off the top; when it is greater than 0, child
     * indices are adjusted by the first visible position.
     */
    public int allShowCount = 0;
    public int hideCol = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Runs before the children see the event, so long-press timing works even when an item
		// consumes the touch itself.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragCancelled = false;
			downX = (int) event.getX();
			downY = (int) event.getY();
			dragPosition = pointToPosition(downX, downY);
			if (dragPosition == INVALID_POSITION) {
				return super.dispatchTouchEvent(event);
			}
			// Any long-press runnable still pending is cleared here. It is posted again below
			// only for an item with a non-empty title.
			handler.removeCallbacks(longPressRunnable);
			// Child index is the adapter position minus the first visible position, e.g. position
			// 9 with first visible 4 is child 5.
			dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
			// touchOffset is the finger's position inside the item, and rawOffset is this view's
			// screen origin. showDragImage adds them so the image lines up with the item, e.g.
			// item left 100, touch x 130, raw x 150 gives 130 − 30 + 20 = 120.
			touchOffsetY = downY - dragItemView.getTop();
			touchOffsetX = downX - dragItemView.getLeft();
			rawOffsetY = (int) (event.getRawY() - downY);
			rawOffsetX = (int) (event.getRawX() - downX);
			quarterHeight = getHeight() / 4;
			threeQuarterHeight = getHeight() * 3 / 4;

			dragTextView = (TextView) dragItemView
					.findViewById(R.id.tv_interest_item);
			redPointView = (ImageView) dragItemView
					.findViewById(R.id.iv_insert_redmine);
			deleteIconView =(ImageView) dragItemView
                    .findViewById(R.id.interest_del_iv);
			// Only items with a non-empty title can start a drag.
			if (dragTextView != null
					&& !TextUtils.isEmpty(dragTextView.getText().toString())) {
				handler.postDelayed(longPressRunnable, getDragResponseMS());
			}

			break;

		case MotionEvent.ACTION_MOVE:
			int moveX = (int) event.getX();
			int moveY = (int) event.getY();
			// Sliding off the pressed item before the delay ends means no drag starts.
			if (!isTouchInView(dragItemView, moveX, moveY)) {
				handler.removeCallbacks(longPressRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragCancelled = false;
			handler.removeCallbacks(longPressRunnable);
			handler.removeCallbacks(dragScrollRunnable);

			break;
		}
		// Every event still reaches GridView, so normal clicks and scrolling keep working.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Bounds are in this view's coordinates and include both edges; a null view always gives
	 * false.
	 */
	private boolean isTouchInView(View view, int touchX, int touchY) {
		boolean result = false;
		if (view != null) {
			int[] location = new int[2];
			location[0] = view.getLeft();
			location[1] = view.getTop();
			if ((touchX >= location[0] && touchX <= location[0]
					+ view.getWidth())
					&& (touchY >= location[1] && touchY <= view.getHeight()
							+ location[1]))
				result = true;
		}

		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (fromTab == 101
				|| fromTab == 102
				|| fromTab == 103) {
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, so with AT_MOST
			// GridView measures every row instead of the height it was offered.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			if (noSwapPosition == 0) {
				int expandSpec = MeasureSpec.makeMeasureSpec(
						Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
				super.onMeasure(widthMeasureSpec, expandSpec);
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	String animationTag;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Outside an active drag, touches are handled as a normal GridView.
		if (!dragging || dragImageView == null || dragPosition == INVALID_POSITION)  //支持长按拖动
			return super.onTouchEvent(ev);

		int newX = (int) ev.getX();
		int newY = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragCancelled = false;
			break;
		case MotionEvent.ACTION_MOVE:
            InterestConfig.isMove =true;
			// The floating image is a window-level view, so it is placed with screen (raw)
			// coordinates, while target lookup uses local ones.
			updateDragImagePosition((int) ev.getRawX(), (int) ev.getRawY());
			moveX = (int) ev.getX();
			moveY = (int) ev.getY();
			// Once dragCancelled is set, the image still follows the finger but no more swaps
			// happen.
			if (!dragCancelled)
				startDragMove(newX, newY);
			if (pointToPosition(moveX, moveY) == -1) {
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dragCancelled = false;
			// The image is removed and the adapter refreshed before the drag state is reset.
			finishDrag(newX, newY);
			requestDisallowInterceptTouchEvent(false);
			deleteIconView.setVisibility(View.GONE);
            InterestConfig.isMove =false;
            // setFocusListener must have been called before any drag ends.
            focusListener.OnGotFocusListener(2);
			if (sendMessageOnDrop) {
				Message msg = Message.obtain();
				msg.arg1 = dragPosition;
				msg.what = 5;
				InterestConfig.mHandler.sendMessage(msg);
			}
			dragging = false;
			handler.sendEmptyMessageDelayed(1, 500);
			break;
		}
		// Consuming every event during a drag stops GridView from scrolling or clicking under the
		// finger.
		return true;
	}

	/**
	 * Replaces any earlier image. FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE keep touches going to
	 * the grid rather than to the floating window.
	 */
	private synchronized void showDragImage(Bitmap bitmap, int x, int y) {
		removeDragImage();
		dragLayoutParams = new WindowManager.LayoutParams();
		dragLayoutParams.format = PixelFormat.TRANSLUCENT;
		dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		dragLayoutParams.x = x - touchOffsetX + rawOffsetX;
		dragLayoutParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
		dragLayoutParams.alpha = 1.f;
		dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// These overwrite the WRAP_CONTENT values just set, using the dragScale size.
		dragLayoutParams.width = (int) (dragScale * bitmap.getWidth());
		dragLayoutParams.height = (int) (dragScale * bitmap.getHeight());
		dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		dragImageView = new ImageView(getContext());
		dragImageView.setImageBitmap(bitmap);
		windowManager.addView(dragImageView, dragLayoutParams);
	}

	/**
	 * Does nothing when no image is showing, so it can be called more than once.
	 */
	public void removeDragImage() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	private void startDragMove(int x, int y) {

        // Example: with positions 8 to 23 visible, allShowCount is 16 and hideCol is 8 / 4 = 2.
        allShowCount = getLastVisiblePosition() + 1 - getFirstVisiblePosition();
        if (allShowCount > 0) {
            if (getFirstVisiblePosition() != 0) {
                hideCol = getFirstVisiblePosition() / NCOLUMNS;
            }
        }

		updateDragTarget(x, y);
		// Posted again on each move, and removed on up or cancel in dispatchTouchEvent.
		handler.post(dragScrollRunnable);
	}
	
	/**
	 * A position is a target only if it is after noSwapPosition, differs from dragPosition and is
	 * valid. Items with an empty title or the "more" label are rejected, and so is the last
	 * visible position in the two fixed child-count cases below.
	 */
	private synchronized void updateDragTarget(int x, int y) {
		targetPosition = pointToPosition(x, y);

		if (targetPosition > noSwapPosition && targetPosition != dragPosition
				&& targetPosition != INVALID_POSITION) {
			if (targetPosition-getFirstVisiblePosition()>=getChildCount()) {
				if (getChildCount() >= 36) {
					if (targetPosition == getLastVisiblePosition()) {
						return;
					}
					if (targetPosition == getLastVisiblePosition() - 1) {
						View targetView = getChildAt(34);
						if (targetView == null)
							return;
						TextView targetText = (TextView) targetView
								.findViewById(R.id.tv_interest_item);
						if (targetText == null
								|| TextUtils.isEmpty(targetText.getText()
								.toString()))
							return;
						if (isMore(targetText))
							return;
					} else if (targetPosition == getLastVisiblePosition() - 2) {
						View targetView = getChildAt(33);
						if (targetView == null)
							return;
						TextView targetText = (TextView) targetView
								.findViewById(R.id.tv_interest_item);
						if (targetText == null
								|| TextUtils.isEmpty(targetText.getText()
								.toString()))
							return;
						if (isMore(targetText))
							return;
					} else if (targetPosition == getLastVisiblePosition() - 3) {
						View targetView = getChildAt(32);
						if (targetView == null)
							return;
						TextView targetText = (TextView) targetView
								.findViewById(R.id.tv_interest_item);
						if (targetText == null
								|| TextUtils.isEmpty(targetText.getText()
								.toString()))
							return;
						if (isMore(targetText))
							return;
					}
				} else if (getChildCount() <= 32) {
					if (targetPosition == getLastVisiblePosition()) {
						return;
					}
					if (targetPosition == getLastVisiblePosition() - 1) {
						View targetView = getChildAt(30);
						if (targetView == null)
							return;
						TextView targetText = (TextView) targetView
								.findViewById(R.id.tv_interest_item);
						if (targetText == null
								|| TextUtils.isEmpty(targetText.getText()
								.toString()))
							return;
						if (isMore(targetText))
							return;
					} else if (targetPosition == getLastVisiblePosition() - 2) {
						View targetView = getChildAt(29);
						if (targetView == null)
							return;
						TextView targetText = (TextView) targetView
								.findViewById(R.id.tv_interest_item);
						if (targetText == null
								|| TextUtils.isEmpty(targetText.getText()
								.toString()))
							return;
						if (isMore(targetText))
							return;
					} else if (targetPosition == getLastVisiblePosition() - 3) {
						View targetView = getChildAt(28);
						if (targetView == null)
							return;
						TextView targetText = (TextView) targetView
								.findViewById(R.id.tv_interest_item);
						if (targetText == null
								|| TextUtils.isEmpty(targetText.getText()
								.toString()))
							return;
						if (isMore(targetText))
							return;
					}
				}
			}else{
				// With rows scrolled away, the position is converted to a child index; otherwise
				// the position is used directly.
				View targetView = getChildAt(hideCol >0 ? targetPosition - getFirstVisiblePosition() :targetPosition);
				if (targetView == null)
					return;
				TextView targetText = (TextView) targetView
						.findViewById(R.id.tv_interest_item);
				if (targetText == null
						|| TextUtils.isEmpty(targetText.getText()
								.toString()))
					return;
				if (isMore(targetText))
					return;
			}


			ViewTreeObserver observer = getViewTreeObserver();
			observer.addOnPreDrawListener(new SwapPreDrawListener(this, observer));
			// Newer app versions animate the neighbours through onMove; others swap the two
			// adapter entries at once and move dragPosition to the target.
			if(VivaApplication.getVersionCode(VivaApplication.getAppContext())> 10){
                onMove(targetPosition);
            }else {
                ((BookAdapter) getAdapter()).exchange(dragPosition, targetPosition);
                dragPosition = targetPosition;
                InterestConfig.holdPosition = dragPosition;
            }
		}
	}

    /**
     * Hides the dragged cell and slides each item between it and the target one cell toward the
     * dragged item's old slot. Example: dragging 5 to 7 gives delta 2; items 6 and 7 share row 1
     * with 5, so each slides left by xpos.
     */
    public void onMove(int position) {
		if (position <= noSwapPosition
				|| position == INVALID_POSITION || position == dragPosition) {
			return;
		}
		targetPosition = position;
		int delta = 0;
		if (dragPosition == position || dragPosition != targetPosition) {
			 // Since position was already checked against dragPosition, this gives target minus
			 // drag; its sign sets the direction.
			 delta = targetPosition - dragPosition;
		}
		
		if (delta != 0) {
			int _delta = Math.abs(delta);
			if (position == dragPosition) {
				return;
			}
            ViewGroup v = null;
            if(hideCol>0){
                v = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
                if (v == null) {
                    v = (ViewGroup) getChildAt(dragPosition - hideCol * NCOLUMNS);
                    if(v== null){
                        // If no child can be found even here, the new position is recorded without
                        // animating.
                        v = (ViewGroup) getChildAt(getFirstVisiblePosition() == 0 ? 2 :getFirstVisiblePosition());
                        if(v==null) {
                            dragPosition = position;
                            InterestConfig.holdPosition = dragPosition;
                            dragCancelled = false;
                            return;
                        }
                    }
                }
            }else{
                v = (ViewGroup) getChildAt(dragPosition);
            }

            v.setVisibility(View.INVISIBLE);
			// One cell step as a fraction of an item's own size, e.g. spacing 20 and width 120
			// gives 20/120 + 1 ≈ 1.167.
			float xpos = (float) spacingX / dragLayoutParams.width + 1f;
			float ypos = (float) spacingY / dragLayoutParams.height + 1f;
			for (int j = 0; j < _delta; j++) {
				float toX;
				float toY;
				if (delta > 0) {
					animIndex = dragPosition + j + 1;
					if ((dragPosition / NCOLUMNS) == (animIndex / NCOLUMNS)) {
						toY = 0f;
						toX = -xpos;
					} else {
						// When moving forward, an item at the start of a later row moves to the
						// end of the row above, three cells right and one row up. Example:
						// dragging 3 to 5 moves item 4 this way and item 5 one cell left.
						if (animIndex % NCOLUMNS == 0) {
							toX = 3 * xpos;
							toY = (float) -(ypos - 0.2);
						} else {
							toY = 0f;
							toX = -xpos;
						}
					}
				} else {
					animIndex = dragPosition - j - 1;
					if ((dragPosition / NCOLUMNS) == (animIndex / NCOLUMNS)) {
						toY = 0f;
						toX = xpos;
					} else {
						if ((animIndex + 1) % NCOLUMNS == 0) {
							toX = -3 * xpos;
							toY = (float) (ypos - 0.2);
						} else {
							toY = 0f;
							toX = xpos;
						}
					}
				}
                ViewGroup viewGroup = null;
                if(hideCol>0) {
                    viewGroup = (ViewGroup) getChildAt(animIndex - getFirstVisiblePosition());
                }else {
                    viewGroup = (ViewGroup) getChildAt(animIndex);
                }
                // Items with no child view are skipped, so only on-screen cells are animated.
                if (viewGroup == null) {
                    // The item is off screen, so there is nothing to animate.
                    continue;
                }
				Animation moveAnimation = getMoveAnimation(toX, toY);
                viewGroup.startAnimation(moveAnimation);
				// The target item's animation is marked in animationTag.
				if (animIndex == targetPosition) {
					animationTag = moveAnimation.toString();
				}
				moveAnimation.setAnimationListener(new MoveAnimationListener(this, position));
			}
		}
	}

	/**
	 * Offsets are relative to the view's own size; fillAfter holds the view at its end offset once
	 * the 200 ms run is over.
	 */
	public Animation getMoveAnimation(float xpos, float ypos) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF,
				xpos, Animation.RELATIVE_TO_SELF, 0.f,
				Animation.RELATIVE_TO_SELF, ypos);
		animation.setFillAfter(true);
		animation.setDuration(200);
		return animation;
	}

	/**
	 * Centers the image on the finger horizontally and puts its bottom edge at the finger, e.g.
	 * width 120 at raw x 300 gives x 240. It only moves when redPointView was found on the pressed
	 * item.
	 */
	private void updateDragImagePosition(int x, int y) {
		if (redPointView != null) {
			dragLayoutParams.alpha = 1.f;
			dragLayoutParams.x = x - (int) (dragLayoutParams.width / 2); // locate dragImage in the middle

            dragLayoutParams.y = y - (int) (dragLayoutParams.height);

			windowManager.updateViewLayout(dragImageView, dragLayoutParams);
		}
	}

	/**
	 * setShowDropItem(true) followed by notifyDataSetChanged makes the adapter redraw every item
	 * after the drop.
	 */
	private void finishDrag(int x, int y) {
		removeDragImage();
		targetPosition = pointToPosition(x, y);
        BookAdapter bookAdapter = (BookAdapter) getAdapter();
        bookAdapter.setShowDropItem(true);
		bookAdapter.notifyDataSetChanged();
	}

    private Runnable longPressRunnable = new LongPressRunnable(this);

	private int moveX;
	int moveY;
	/**
	 * Cleared on every down, up and cancel, so it only lasts within one gesture.
	 */
	boolean dragCancelled = false;
	private int rawOffsetY;
	private int rawOffsetX;
	private int touchOffsetY;
	private int touchOffsetX;

	// index of the item currently being animated in onMove
	private int animIndex;

	Handler handler = new DragHandler(this);

	Runnable dragScrollRunnable = new DragScrollRunnable(this);

    public boolean isMore(TextView view) {
		return view.getText().toString()
				.equals(context.getResources().getString(R.string.interest_more));
	}

	/**
	 * The context must be an Activity because of the cast. If the visible frame's top is 0, the
	 * height is read by reflection from the framework's internal dimen; if that also fails, the
	 * result stays 0.
	 */
	private static int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            try {
                // 根据资源ID获取响应的尺寸值
                Class<?> c = null;
                Object obj = null;
                Field field = null;
                int x = 0;
                int sbar = 0;
                c = Class.forName("com.android.internal.R$dimen");
                obj = c.newInstance();
                field = c.getField("status_bar_height");
                x = Integer.parseInt(field.get(obj).toString());
                sbar = context.getResources().getDimensionPixelSize(x);
                statusBarHeight = sbar;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return statusBarHeight;
    }

	TextView dragTextView;
	private ImageView deleteIconView;
	ImageView redPointView;
	public void setFocusListener(IGotFocusListener focus){
		focusListener=focus;
	}

	/**
	 * Sets noSwapPosition; 0 also makes onMeasure use the full content height.
	 */
	public void setNoSwapNum(int num) {
		this.noSwapPosition = num;
	}

	public void setmItemNoMove(int mItemNoMove) {
		this.itemNoMove = mItemNoMove;
	}
}
