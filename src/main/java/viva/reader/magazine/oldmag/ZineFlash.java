/*
 * Empty type with only a no-argument constructor.
 */
package viva.reader.magazine.oldmag;

public class ZineFlash {

	public ZineFlash() {

	}
}
