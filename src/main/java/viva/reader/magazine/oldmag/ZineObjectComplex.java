package viva.reader.magazine.oldmag;

import viva.reader.magazine.ZineException;

/**
 * The base class of complex object. A complex object always has configuration parameters.
 * Parameters are stored in byte array as KTV format(Key-Type-Values).
 */
public abstract class ZineObjectComplex extends ZineObject {
	public static final String TAG = ZineObjectComplex.class.getSimpleName();

	/**
	 * Reads all parameter records of this object and passes each one to parseRecord.
	 * 
	 * @return true if the parameters were read, otherwise false.
	 */
	public boolean readParameters(OldZine reader) throws ZineException {
		boolean result = false;

		VMagReader zineReader = reader.getReader();
		try {
			byte[] temp = zineReader.getBytes(offset, length);
			if (null != temp) {

				int index = 0;
				int paramLength = temp.length;
				byte[] m1 = new byte[2];
				byte[] m2;
				byte type;
				int[] byteIndex;
				int indexOfIndex2;

				while (index < paramLength) {
					// Type
					type = temp[index++];

					// param index
					System.arraycopy(temp, index, m1, 0, 2);
					index += 2;
					indexOfIndex2 = OldZine.readShort(m1);

					// param value
					if (type == 2) {
						System.arraycopy(temp, index, m1, 0, 2);
						index += 2;
						// The value length comes from the record itself; a length past the buffer
						// end makes arraycopy throw, which ends parsing with false.
						m2 = new byte[OldZine.readShort(m1)];
						System.arraycopy(temp, index, m2, 0, m2.length);
						index += m2.length;
					} else {
						m2 = null;
					}

					// The index number selects an entry of the zine's index table, which
					// parseRecord receives as pageIndex2.
					byteIndex = reader.getPageIndex2().get(indexOfIndex2);
					parseRecord(reader, byteIndex, m2);
				}

				result = true;
			} else {
				// A failed read is reported by returning false, since the catch below also catches
				// this exception.
				throw new ZineException("read parameters fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 解析一条参数记录
	 * 
	 * @param zine
	 *            所属云志
	 * @param pageIndex2
	 *            参数的索引项
	 * @param paramBytes
	 *            参数值，没有时为 null
	 */
	abstract void parseRecord(OldZine zine, int[] pageIndex2, byte[] paramBytes);

}
