package viva.reader.widget.IListener;

/**
 * Told by a drag grid which of its parts got the focus (the type is the caller's own code).
 */
public interface IGotFocusListener {
	/**
	 * type is a code agreed between the grid and its listener.
	 */
	void OnGotFocusListener(int type);
}
