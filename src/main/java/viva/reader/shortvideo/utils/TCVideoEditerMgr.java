/*
 * Lists local videos for the edit screen from the external media store. It queries each video's
 * path and duration, newest modification first, and skips rows whose path is null or no longer
 * points to an existing file.
 */
package viva.reader.shortvideo.utils;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import viva.reader.shortvideo.bean.TCVideoFileInfo;

/**
 * Finds the videos on the phone for the edit screen.
 */
public class TCVideoEditerMgr {

    /**
     * Every video of the media store whose file exists, newest first.
     */
    public static ArrayList<TCVideoFileInfo> getAllVideo(Activity activity) {
        ArrayList<TCVideoFileInfo> videos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        // The content resolver may return null; the caller then gets an empty list rather than an
        // exception.
        if (cursor == null) {
            return videos;
        }
        // The finally block closes the cursor even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                // Both columns are in the projection, so getColumnIndex finds them.
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                TCVideoFileInfo info = new TCVideoFileInfo();
                info.setFilePath(path);
                // MediaStore reports video duration in milliseconds.
                info.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                videos.add(info);
            }
        } finally {
            cursor.close();
        }
        return videos;
    }
}
