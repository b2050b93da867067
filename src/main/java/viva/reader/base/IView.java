/*
 * Marker type for views; it declares no methods.
 */
package viva.reader.base;

public interface IView {
}
