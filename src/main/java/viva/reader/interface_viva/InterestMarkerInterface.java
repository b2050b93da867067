/*
 * Shared integer constants naming two link-open types and two interest ids.
 */
package viva.reader.interface_viva;

public interface InterestMarkerInterface {
 public static int TYPE_OPEN_IN_LINK = 113;
 public static int TYPE_OPEN_OUT_LINK = 114;
 
 public static int XINGQU_ID_ZIMEITI = 144;
 public static int XINGQU_ID_OUZHOUBEI = 145;
	}
