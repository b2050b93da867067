package com.tencent.boardsdk.file;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The document types the whiteboard can show as pages (by file extension).
 */
public class FileTypeChecker {

	private static final Set<String> SUPPORTED = new HashSet<>(Arrays.asList("ppt", "pptx", "pdf", "doc", "docx"));

	public static boolean isSupported(String type) {
		// An extension without the dot, in any case: "PDF" passes, ".pdf" does not.
		return type != null && SUPPORTED.contains(type.toLowerCase(Locale.US));
	}
}
