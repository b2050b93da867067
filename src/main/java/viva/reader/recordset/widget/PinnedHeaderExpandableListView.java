package viva.reader.recordset.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * ExpandableListView of the record-set lists. Its adapter describes the pinned group header: the
 * header's state at a position (0 hidden, 1 shown, 2 pushed up by the next group), how to fill
 * it, and each group's click status.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface HeaderAdapter {
		/**
		 * Returns 0, 1 or 2, as described above, for the row at this group and child position.
		 */
		int getHeaderState(int groupPosition, int childPosition);

		/**
		 * Fills the header view for the given group and child; alpha is passed on unchanged.
		 */
		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		/**
		 * Stores a group's click status so that getGroupClickStatus can return it later.
		 */
		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}
}
