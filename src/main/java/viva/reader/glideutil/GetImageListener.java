/*
 * Callback through which a loaded Bitmap is handed back to the caller.
 */
package viva.reader.glideutil;

import android.graphics.Bitmap;

public interface GetImageListener {
    public  void getImage(Bitmap bitmap);
}
