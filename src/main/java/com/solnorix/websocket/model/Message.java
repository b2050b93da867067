/*
 * Holds one chat message as a serializable record of public fields, covering its sender, an
 * optional referenced message, and image, gift and live-room details. Equality and hashing use
 * only id, so two instances with the same id count as one in sets and maps even when their other
 * fields differ.
 */
package com.solnorix.websocket.model;

import java.io.Serializable;

public class Message implements Serializable {

	public int id;
	public String type;
	public String status;
	public long time;
	public int count;
	public User user;
	
	public String location;
	public String content;
	public double order;
	public Message refer;
	public int imageWidth;
	public int imageHeight;
	public String image;
	public boolean history;
	public String stamp;
	public boolean deleted;
	public String supportBulletCurtain;
	public int roomId;
	public long position;
	public int messageId;
	public long createTime;

	public String liveUrl;

	public int liveRoomType;

	public String sessionId;

	public boolean messageImage;

	public String messageImageId;

	public boolean messageGift;

	public String messageGiftId;

	public String messageGiftName;
	public String messageGiftUrl;
	public String messageGiftAnimatedUrl;

	public String messageImageUrl;
	public String messageImagePackageId;

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Message) {
			if (((Message) o).id == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the id itself, which keeps it consistent with equals; for example, a message with id
	 * 42 hashes to 42.
	 */
	@Override
	public int hashCode() {
		return id;
	}

}
