package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * ExpandableListView of the download list. Its adapter describes the group header kept at the
 * top: the header's state at a position (0 hidden, 1 shown, 2 pushed up by the next group), how to
 * fill it, and what a tap on it does.
 */
public class QQExpandableListView extends ExpandableListView {

	public QQExpandableListView(Context context) {
		super(context);
	}

	public QQExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QQExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Implemented by the adapter of this list. The states for getTreeHeaderState are those listed
	 * in the class comment.
	 */
	public interface AphoneTreeHeaderAdapter {
		int getTreeHeaderState(int groupPosition, int childPosition);

		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		/**
		 * The status returned here is passed as the status argument of onHeadViewClick.
		 */
		int getHeadViewClickStatus(int groupPosition);

		void onHeadViewClick(int groupPosition, int status);
	}
}
