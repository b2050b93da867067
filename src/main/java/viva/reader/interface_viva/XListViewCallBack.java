/*
 * Receives scroll position and direction changes, and the scroll state reported when a touch ends
 * or is cancelled.
 */
package viva.reader.interface_viva;

import com.github.ksoichiro.android.observablescrollview.ScrollState;

public interface XListViewCallBack
{
    public void onScrollchanged(int position, boolean direction);
    
    public void onUpOrCancelMotionEvent(ScrollState state);
}
