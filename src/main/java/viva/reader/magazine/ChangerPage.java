/*
 * Callback the hosting activity implements to turn pages; PageAdFragment passes 1 for up and 2 for
 * down.
 */
package viva.reader.magazine;

public interface ChangerPage {
	void CPage(int state);
}
