/*
 * Callback handing over a dynamic-feed item with its list position and type.
 */
package viva.reader.interface_viva;

public interface DynamicInterface {
	void getData(Object mDynamic, int position, int type);
}
