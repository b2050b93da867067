/*
 * Text resource decoded on first use from its bytes, with the charset and compression chosen by
 * the encoding code. The text is cached, and the raw bytes are released after each attempt.
 */
package viva.reader.magazine.oldmag;

import viva.reader.util.GZIP;

public class ZineString extends ZineObjectSimple {
	String text;

	public String getString() {
		return text;
	}

	String decode(VMagReader reader) {
		if (text != null) {
			return text;
		}

		try {
			if (data == null) {
				loadBytes(reader); 
			}

			// codes ending in 10 are gzip-compressed
			switch (encoding) {
			case 1000: {
				text = new String(data, "gb2312");
				break;
			}
			case 1010: {
				byte[] newData = GZIP.inflate(data);
				text = new String(newData, "gb2312");
				break;
			}

			case 1100: {
				text = new String(data, "UTF-16");
				break;
			}
			case 1110: {
				byte[] newData = GZIP.inflate(data);
				text = new String(newData, "UTF-16");
				break;
			}

			case 1200: {
				text = new String(data, "UTF-8");
				break;
			}
			case 1210: {
				byte[] newData = GZIP.inflate(data);
				text = new String(newData, "UTF-8");
				break;
			}

			case 1400: {
				
				text = new String(data);
				break;
			}
			case 1410: {
				byte[] newData = GZIP.inflate(data);
				
				text = new String(newData); 
				break;
			}
			}
		} catch (Exception err) {
		}

		// Cleared even on failure or an unknown code; text then stays null, and the next call
		// loads the bytes again and retries.
		data = null;
		return text;
	}
}
