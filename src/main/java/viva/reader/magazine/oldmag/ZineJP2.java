/*
 * Page background type for key 9002 that adds nothing to ZineObjectSimple.
 */
package viva.reader.magazine.oldmag;

public class ZineJP2 extends ZineObjectSimple {
}
