package viva.reader.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 行为日志中各页面层级的名称
 */
public class LogModleFactory {

	public static final int LEVEL_SEARCH_RESULT = 1;

	public static final Map<Integer, String> levelMap = new HashMap<Integer, String>();

	static {
		levelMap.put(LEVEL_SEARCH_RESULT, "search_result");
	}
}
