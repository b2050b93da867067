/*
 * Resizes an activity's content view so it follows the visible window height as the soft keyboard
 * shows or hides. ins creates one static instance that hooks a global layout listener on the first
 * child of the content frame. On each layout pass the listener compares the visible display frame
 * height with the last one seen and, on a change, sets the child's layout height and requests a
 * new layout. clearListener detaches the listener and drops the static instance; until it runs,
 * later ins calls return the instance bound to the first activity.
 */
package viva.reader.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import viva.reader.app.VivaApplication;
import viva.reader.recordset.activity.CreateArticleActivity;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.util.AppUtil;

public class AndroidBug5497Workaround {

    /**
     * Stays non-null from the first ins call until clearListener runs.
     */
    private static AndroidBug5497Workaround bug5497Workaround;

    // Returns the shared instance, creating it for the given activity on first use
    public static AndroidBug5497Workaround ins(Activity activity) {
        if (bug5497Workaround == null) {
            bug5497Workaround = new AndroidBug5497Workaround(activity);
        }
        return bug5497Workaround;
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass with a non-zero visible height always resizes.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    public AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // Only these two activity types get a height without the extra status bar height.
        onGlobalLayoutListener = getOnGlobalLayoutListener(activity instanceof CreateArticleActivity || activity instanceof RecordSetActivity);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private ViewTreeObserver.OnGlobalLayoutListener getOnGlobalLayoutListener(final boolean isCreateActivity) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once clearListener has nulled the static instance, a callback that is still
                // pending does nothing.
                if (null == bug5497Workaround) {
                    return;
                }
                possiblyResizeChildOfContent(isCreateActivity);
            }
        };
    }

    private void possiblyResizeChildOfContent(boolean isCreateActivity) {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A gap above a quarter of the root height counts as a shown keyboard; e.g. root 1920
            // and visible 1000 give a gap of 920, above 480, so the height becomes 1920 - 920 =
            // 1000, or 1000 plus the status bar height for other activities.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                if (isCreateActivity) {
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                } else {
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference
                            + AppUtil.getStatusBarHeight(VivaApplication.getAppContext());
                }
            } else {
                // keyboard probably just became hidden
                if (isCreateActivity) {
                    frameLayoutParams.height = usableHeightNow;
                } else {
                    frameLayoutParams.height = usableHeightNow
                            + AppUtil.getStatusBarHeight(VivaApplication.getAppContext());
                }
            }
            mChildOfContent.requestLayout();
            // Stored only after a resize, so later passes with the same height do not request
            // another layout.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The visible display frame leaves out the area the keyboard covers, so this height
        // shrinks while the keyboard is open.
        return r.bottom - r.top;
    }

    // Releases the shared instance and detaches the layout listener
    public void clearListener() {
        if (null == bug5497Workaround) {
            return;
        }
        // The static is cleared first, so a repeat call returns at the guard above.
        bug5497Workaround = null;
        // Picks between the newer and the older method for removing a global layout listener.
        if (AppUtil.hasJellyBean()) {
            mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(
                    onGlobalLayoutListener);
        } else {
            mChildOfContent.getViewTreeObserver().removeGlobalOnLayoutListener(
                    onGlobalLayoutListener);
        }
        onGlobalLayoutListener = null;
    }

}
