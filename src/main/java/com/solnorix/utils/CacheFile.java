package com.solnorix.utils;

/**
 * Text read from one of the SDK's string cache files.
 */
public class CacheFile {
	/**
	 * Whole text of the cache file as read; null until set.
	 */
	public String fileContent;
}
