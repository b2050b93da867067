/*
 * Extracts a zip stream into a directory, creating parent folders as entries need them and copying
 * each file through one shared 8 KB buffer. Both the zip stream and each output file are closed
 * even when a write throws.
 */
package viva.reader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip 解压
 */
public class ZipUtil {

	/**
	 * 把 zip 流解压到 outPath 目录下，保留目录结构；跳出目标目录的条目不解压
	 */
	public static void UnZipFolder(FileInputStream input, String outPath) throws IOException {
		File outDir = new File(outPath);
		outDir.mkdirs();
		// The trailing separator makes the prefix check reject sibling folders whose names merely
		// start with outPath.
		String base = outDir.getCanonicalPath() + File.separator;
		ZipInputStream zip = new ZipInputStream(input);
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(outDir, entry.getName());
				// Canonical paths resolve "..", so an entry such as ../x ends up outside base and
				// is skipped.
				if (!file.getCanonicalPath().startsWith(base)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				File parent = file.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				FileOutputStream out = new FileOutputStream(file);
				try {
					int len;
					while ((len = zip.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
