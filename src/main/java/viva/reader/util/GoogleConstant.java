package viva.reader.util;

/**
 * 统计事件名
 */
public class GoogleConstant {

	public static final String find_search_result_click = "find_search_result_click";
}
