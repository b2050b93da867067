/*
 * Declares an empty class with no fields or methods of its own.
 */
package viva.reader.meta;

public class MagDetailModel {
}
