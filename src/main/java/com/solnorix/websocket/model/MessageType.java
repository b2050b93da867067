/*
 * Defines the string codes for the kind of event a message carries. These range from plain chat
 * text, entering and leaving to sticking, stamping, invalidating and deleting content, and to
 * moderation such as banning, unbanning and kicking. Each value is its constant's name without the
 * MESSAGE_TYPE_ prefix, so it reads the same wherever it appears.
 */
package com.solnorix.websocket.model;

public class MessageType {
	public static final String MESSAGE_TYPE_ENTER = "ENTER";
	public static final String MESSAGE_TYPE_LEAVE = "LEAVE";
	public static final String MESSAGE_TYPE_MESSAGE = "MESSAGE";
	public static final String MESSAGE_TYPE_STICK = "STICK";
	public static final String MESSAGE_TYPE_UNSTICK = "UNSTICK";
	public static final String MESSAGE_TYPE_STATUS = "STATUS";
	public static final String MESSAGE_TYPE_CONTENT_INVALIDATE = "CONTENT_INVALIDATE"; //撤回
	public static final String MESSAGE_TYPE_USER_COUNT = "USER_COUNT"; //在线人数
	public static final String MESSAGE_TYPE_STAMP = "STAMP"; //标记结束
	public static final String MESSAGE_TYPE_CLOSE = "CLOSE"; //关闭聊天
	public static final String MESSAGE_TYPE_SWITCH = "SWITCH";//聊天开关
	public static final String MESSAGE_TYPE_UNSTAMP = "UNSTAMP";
	public static final String MESSAGE_TYPE_DELETE = "DELETE";//删除
	public static final String MESSAGE_TYPE_BANNED = "BANNED";//禁言
	public static final String MESSAGE_TYPE_UNBANNED = "UNBANNED";//取消禁言
	public static final String MESSAGE_TYPE_KICK = "KICK";//踢人
	public static final String MESSAGE_TYPE_UR_BANNED = "UR_BANNED";//本人被禁言
	public static final String MESSAGE_TYPE_BULLET_STATUS = "BULLET_STATUS";
}
