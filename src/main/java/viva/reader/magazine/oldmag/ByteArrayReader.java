/*
 * Serves byte ranges from an in-memory array as new copies, returning null when the offset is
 * negative, the length is not positive or the range passes the end.
 */
package viva.reader.magazine.oldmag;

public class ByteArrayReader implements VMagReader {

	private byte[] data = null;
	
	public ByteArrayReader(byte[] data) {
		if(null == data)
			throw new NullPointerException("data == null");
		
		this.data = data;
	}
	
	@Override
	public byte[] getBytes(int offset, int length) {
		byte[] bytes = null;
		
		if(offset < 0 || length <=0 || (offset + length) > data.length)
			return bytes;
		bytes = new byte[length];
		
		System.arraycopy(data, offset, bytes, 0, length);
		return bytes;
	}
}
