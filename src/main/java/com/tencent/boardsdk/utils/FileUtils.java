package com.tencent.boardsdk.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * File and folder helpers of the whiteboard SDK.
 */
public class FileUtils {

	/** The last path segment of a path or url. */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		// Both '/' and the platform separator count, so urls and file paths both work; a trailing
		// slash gives "".
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
		return slash < 0 ? path : path.substring(slash + 1);
	}

	/** true when the folder exists or could be made. */
	public static boolean createOrExistsDir(String dirPath) {
		File dir = new File(dirPath);
		// An existing path that is not a folder gives false.
		return dir.exists() ? dir.isDirectory() : dir.mkdirs();
	}

	public static boolean isFileExists(String filePath) {
		return filePath != null && new File(filePath).exists();
	}

	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// A missing file counts as deleted; a folder is never deleted and gives false.
		return !file.exists() || (file.isFile() && file.delete());
	}

	/** Deletes the files of the folder that the filter accepts; false when one could not be. */
	public static boolean deleteFilesInDirWithFilter(String dirPath, FileFilter filter) {
		File[] files = new File(dirPath).listFiles();
		// When the path is not a folder or cannot be listed, there is nothing to delete, so the
		// result is true.
		if (files == null) {
			return true;
		}
		boolean ok = true;
		for (File file : files) {
			// Only plain files directly in the folder; subfolders are neither entered nor deleted.
			if (file.isFile() && filter.accept(file) && !file.delete()) {
				ok = false;
			}
		}
		return ok;
	}
}
