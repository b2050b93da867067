/*
 * Watches downward scrolls of a RecyclerView and calls onLoadNextPage once the last visible
 * adapter position reaches the final item. It handles linear and grid layout managers
 * (GridLayoutManager extends LinearLayoutManager) and staggered ones. It fires on every qualifying
 * scroll event, so a subclass has to guard against starting a second load.
 */
package viva.reader.widget.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Scroll listener of a paged RecyclerView: onLoadNextPage is called when the list is scrolled down
 * to its last item.
 */
public abstract class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {

	public abstract void onLoadNextPage(View view);

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// Only downward scrolls count, and the dy of 0 sent after a layout is ignored, so a list
		// too short to scroll never asks for a page.
		if (dy <= 0) {
			return;
		}
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		int lastVisible = RecyclerView.NO_POSITION;
		if (manager instanceof LinearLayoutManager) {
			lastVisible = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
		} else if (manager instanceof StaggeredGridLayoutManager) {
			// Each span reports its own last visible item and the largest is taken; a span showing
			// nothing reports NO_POSITION (-1), which max ignores.
			for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
				lastVisible = Math.max(lastVisible, position);
			}
		}
		// Example: with 20 items, a last visible position of 19 fires and 18 does not. Other
		// layout managers leave lastVisible at NO_POSITION and never fire.
		if (manager != null && manager.getItemCount() > 0 && lastVisible >= manager.getItemCount() - 1) {
			onLoadNextPage(recyclerView);
		}
	}
}
