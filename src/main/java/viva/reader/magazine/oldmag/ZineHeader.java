package viva.reader.magazine.oldmag;

/**
 * Header record, stored in the first 512 bytes of the file.
 */
public class ZineHeader {

	int vmagId = 0;
	int fileSize = 0;
	String version;
	String crcCode = null;
	String unusedText1 = null;
	String unusedText2 = null;
	String unusedText3 = null;
	String unusedText4 = null;
	String unusedText5 = null;
	String unusedText6 = null;

	boolean valid;
	int indexAmount;
	int indexLength;

	public ZineHeader(byte[] headerBytes) {
		// Needs 520 bytes: the 512-byte header plus 4 marker bytes and two 2-byte counts after it.
		if (headerBytes == null || headerBytes.length < 520) {
			valid = false;
			return;
		}

		valid = parseHeader(headerBytes);
		
		// read other data.
		byte[] data = new byte[4];
		System.arraycopy(headerBytes, 512, data, 0, data.length);
		String exif = new String(data);

		// The index counts are read only when the marker follows the header; otherwise both stay
		// 0.
		if (exif.equals("EXIF")) {
			byte[] numBytes = new byte[2];
			
			// amount of index2
			System.arraycopy(headerBytes, 512 + data.length, numBytes, 0,
					numBytes.length);
			indexAmount = OldZine.readShort(numBytes);
	
			// index length
			System.arraycopy(headerBytes, 512 + data.length + numBytes.length,
					numBytes, 0, numBytes.length);
			indexLength = OldZine.readShort(numBytes);
		}
	}

	/**
	 * Get the zine ID stored in this header.
	 * 
	 * @return Zine ID if the header is valid.<br>0 if the header is invalid.
	 */
	public int getVmagID() {
		return vmagId;
	}

	/**
	 * Get the file size stored in this header.
	 * 
	 * @return File size if the header is valid.<br>0 if the header is invalid.
	 */
	public int getFileSize() {
		return fileSize;
	}

	public String getVersion() {
		return version;
	}
	
	public String getCRCCode(){
		return crcCode;
	}
	
	public boolean isValidate(){
		return valid;
	}
	
	public int getIndexAmount(){
		return indexAmount;
	}
	
	public int getIndexLength(){
		return indexLength;
	}

	/**
	 * Read and parse header information.
	 * 
	 * @param headerBytes
	 *            Header bytes.
	 * @return true if the header is valid, otherwise false.
	 */
	private boolean parseHeader(byte[] headerBytes) {
		boolean result = false;
		try {
			int zineId = 0;
			int fileSize = 0;
			
			byte[] temp = new byte[8];
			System.arraycopy(headerBytes, 0, temp, 0, temp.length);
			String vmag = new String(temp, "UTF-8");
			// Only these two signatures are accepted; any other leaves version, ID, size and CRC
			// unset and the header invalid.
			if (vmag.equals("vmag2001") || vmag.equals("vmag2002")) {
				version = vmag;
				// zineId
				System.arraycopy(headerBytes, temp.length, temp, 0, temp.length);
				zineId = OldZine.readLong(temp);
				vmagId = zineId;

				// file size
				temp = new byte[4];
				System.arraycopy(headerBytes, 2 * 8, temp, 0, temp.length);
				fileSize = OldZine.readInt(temp);
				this.fileSize = fileSize;

				// The 128-byte and 356-byte blocks are copied but not parsed; they only fix the
				// CRC offset at 8+8+4+128+356 = 504.
				temp = new byte[128];
				System.arraycopy(headerBytes, 2 * 8 + 4, temp, 0, temp.length);
				
				temp = new byte[356];
				System.arraycopy(headerBytes, 2*8+4+128, temp, 0, temp.length);
				
				temp = new byte[8];
				System.arraycopy(headerBytes, 2*8+4+128+356, temp, 0, temp.length);
				crcCode = new String(temp,"UTF-8");
				
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}
}
