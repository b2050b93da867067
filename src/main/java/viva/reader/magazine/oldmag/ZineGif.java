/*
 * Declares an empty class with no fields or methods.
 */
package viva.reader.magazine.oldmag;

public class ZineGif {
}
