/*
 * Holds broadcast action strings used within the app, plus one short companion value for the
 * start-foreground broadcast.
 */
package viva.reader.base;

/**
 * 
 * 本工程中的viva.reader.base意向的广播
 *
 */
public class VivaIntent {

	public static final String  broadcast_weixin_finish="viva.reader.weixin.finish";
	public static final String  broadcast_discover_loadfinish="viva.reader.discover.loadfinish";
	public static final String broadcast_changdu_startforeground="viva.reader.changdu.startforeground";
	/**
	 * Unlike the other constants this value has no dotted package prefix.
	 */
	public static final String broadcast_changdu_startforeground_showicon="showicon";
	public static final String broadcast_changdu_time="viva.reader.changdu.time";
}
