/*
 * Contract for message-center storage: adding messages, checking whether a message is already
 * stored, updating one message's status, marking messages read, and paging stored messages.
 */
package viva.reader.db;

import android.content.Context;

import java.util.ArrayList;

import viva.reader.meta.me.MessageCenterModel;

//消息中心的数据库访问接口
public interface MessageCenterDAO {
	public boolean addMessage(MessageCenterModel entity,Context contex);
	public boolean checkMessage(long id, Context contex);//检查通信记录是否在数据库
	/**
	 * Takes an int id, while checkMessage takes a long.
	 */
	public boolean updataMessageStatus(int id,Context contex);
	//获取消息数据库消息
	public ArrayList<MessageCenterModel> getMessages(ArrayList<MessageCenterModel> dbAllMessage,Context context,int offset, int length);//offet:从0开始；length查询长度
	public boolean updataMessageReadStatus(Context contex);
}
