/*
 * Callback interface whose single no-argument method, loadHeader, implementers define.
 */
package viva.reader.mine.interf;

public interface LoadHeaderListener {
    void loadHeader();
}
