package viva.reader.widget.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Even gaps between the cells of a grid: horizontalSpace between columns, verticalSpace between
 * rows; the outer edges get none.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

	private final int mHorizontalSpace;
	private final int mVerticalSpace;

	public GridDividerDecoration(Context context, int horizontalSpace, int verticalSpace) {
		mHorizontalSpace = horizontalSpace;
		mVerticalSpace = verticalSpace;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// A view with no adapter position, such as one being removed, keeps zero offsets.
		if (position == RecyclerView.NO_POSITION) {
			return;
		}
		RecyclerView.LayoutManager manager = parent.getLayoutManager();
		// Other layout managers count as one column, so left and right stay 0.
		int spanCount = 1;
		int column = 0;
		if (manager instanceof GridLayoutManager) {
			spanCount = ((GridLayoutManager) manager).getSpanCount();
			column = ((GridLayoutManager) manager).getSpanSizeLookup().getSpanIndex(position, spanCount);
		} else if (manager instanceof StaggeredGridLayoutManager) {
			spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
			column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
		}
		// each cell gives up the same total width: column c keeps c/n of a gap on its left
		outRect.left = column * mHorizontalSpace / spanCount;
		// With a gap of 30 and 3 columns: column 0 gets 0|20, column 1 gets 10|10, column 2 gets
		// 20|0; each cell gives up 20.
		outRect.right = mHorizontalSpace - (column + 1) * mHorizontalSpace / spanCount;
		// The gap goes above every row but the first, taking the first spanCount positions as the
		// first row.
		outRect.top = position >= spanCount ? mVerticalSpace : 0;
		outRect.bottom = 0;
	}
}
