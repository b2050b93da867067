package viva.reader.magazine.oldmag;

/**
 * Base of every object of an old-format zine. An index entry holds four values: type code,
 * object id, offset and length of the object's bytes in the zine file.
 */
public class ZineObject {
	int encoding;
	int offset;
	int length;
	byte[] data;
	/** red, green, blue of a colour object, which has no bytes of its own: packed in the offset. */
	int[] l;

	/**
	 * index needs at least four entries. index[1], the object id, is not kept here.
	 */
	public void setIndex(int[] index) {
		encoding = index[0];
		offset = index[2];
		length = index[3];
		// Computed for every object but only meaningful for a colour. Bits above 24 are dropped:
		// offset 0x01FF8000 gives {255, 128, 0}.
		l = new int[] { (offset >> 16) & 0xFF, (offset >> 8) & 0xFF, offset & 0xFF };
	}
}
