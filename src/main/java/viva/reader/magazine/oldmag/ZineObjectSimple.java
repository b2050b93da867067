package viva.reader.magazine.oldmag;

/**
 * A simple object only has binary data.
 */
public class ZineObjectSimple extends ZineObject {
	public final static String TAG = ZineObjectSimple.class.getSimpleName();

	/**
	 * Bytes are read only once; callers set data back to null after use to free memory.
	 */
	void loadBytes(VMagReader reader) {
		if (data == null) {
			data = reader.getBytes(offset, length);
		}
	}
}
