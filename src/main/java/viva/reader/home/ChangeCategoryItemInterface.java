/*
 * Callback contract through which an implementer receives a category string.
 */
package viva.reader.home;

public interface ChangeCategoryItemInterface {
	public void getCategoryItem(String category);
}
