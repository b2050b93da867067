/*
 * Image resource whose bytes are read from the reader and then either decoded into a cached
 * Android Bitmap or written to a file. Both paths set data back to null afterwards, so only the
 * bitmap stays in memory.
 */
package viva.reader.magazine.oldmag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import viva.reader.util.Log;

public class ZineImage extends ZineObjectSimple {
	public static final String TAG = ZineImage.class.getName();
	Bitmap bitmap;

	public Bitmap getBitmap(VMagReader reader) {
		if (bitmap != null)
			return bitmap;
		loadBytes(reader);
		// If decodeByteArray cannot decode the bytes it returns null, bitmap stays null, and the
		// next call loads and decodes again.
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		data = null;
		return bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void clearData() {
    }

	public void toFile(VMagReader reader, File file) {
		loadBytes(reader);
		// File.length() is 0 for a missing or empty file, so only such a file is written and an
		// existing copy is left unchanged.
		if (file != null && file.length() == 0 && data != null) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.flush();
				out.close();
			} catch (IOException e) {
				Log.d(TAG, e.getMessage());
			}
		}
		data = null;
		System.gc();
	}

}
