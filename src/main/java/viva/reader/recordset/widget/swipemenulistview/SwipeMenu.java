package viva.reader.recordset.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one row, filled by a SwipeMenuCreator for the row's adapter view type; its items are
 * indexed in the order they were added.
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<>();
	private final int mViewType;

	/**
	 * Package-private: only the list view makes menus, a new one whenever a row's view type
	 * changes.
	 */
	SwipeMenu(int viewType) {
		mViewType = viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	/**
	 * The live list, in the order items were added; the button index reported on a tap is its
	 * place here.
	 */
	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	public int getViewType() {
		return mViewType;
	}
}
