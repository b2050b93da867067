package viva.reader.widget;

/**
 * Told by the time-line drawer to run the animation that closes its menu.
 */
public interface CloseAnimation {
	/**
	 * This takes no arguments; the implementer knows which menu to close.
	 */
	void closeMenuAnimation();
}
