package viva.reader.widget.IListener;

/**
 * Told the new height of a grid whose rows changed.
 */
public interface IHeightChangeListener {
	/**
	 * This receives whatever height the grid reports after its rows change.
	 */
	void OnHeightChange(int height);
}
