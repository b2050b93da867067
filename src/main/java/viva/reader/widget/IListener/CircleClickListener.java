/*
 * Callback contract passing a clicked item's URL string and integer type.
 */
package viva.reader.widget.IListener;

public interface  CircleClickListener {
    void onClick(String url , int type);
}
