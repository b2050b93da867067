/*
 * Empty utility class that declares no fields or methods.
 */
package viva.reader.comment.util;

public class CommentUtil {
}
