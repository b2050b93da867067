/*
 * Serves byte ranges from a file by opening a new FileInputStream on each call and delegating the
 * read to BytesUtil.readBytes. A negative offset or non-positive length returns null at once, open
 * and read failures are logged and also yield null, and the stream is closed in the finally block.
 */
package viva.reader.magazine.oldmag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import viva.reader.util.BytesUtil;
import viva.reader.util.Log;

public class FileVMagReader implements VMagReader {
	private final static String TAG = FileVMagReader.class.getSimpleName();
	private File file = null;
	
	public FileVMagReader(File file) {
		if(null == file)
			throw new NullPointerException("file == null");
		
		this.file = file;
	}
	
	@Override
	public byte[] getBytes(int offset, int length) {
		byte[] bytes = null;
		
		if(offset < 0 || length <=0)
			return bytes;
		 
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(file);
			
			bytes = BytesUtil.readBytes(fis, offset, length);
		} catch (FileNotFoundException e) {
			Log.w(TAG, e.getMessage());
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.w(TAG, e.getMessage());
				}
			}
		}
		
		return bytes;
	}
}
