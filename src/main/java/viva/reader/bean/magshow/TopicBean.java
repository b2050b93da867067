/*
 * Serializable holder of public fields for a topic post: ids, text, platform, title, permission
 * state, type and picture list.
 */
package viva.reader.bean.magshow;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicBean implements Serializable
{
	public String accessId;
	public String topicId;
	public String content;
	public String objId;
	public String platform;
	public String channeIno;
	public String title;
	public String objAction;
	public int permissionState;
	public int type;
	public ArrayList<String> picList;
}
