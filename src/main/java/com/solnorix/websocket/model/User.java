/*
 * Serializable record of a chat participant, with both a numeric id and a string userId.
 */
package com.solnorix.websocket.model;

import java.io.Serializable;

public class User implements Serializable {
	public int id;
	public String name;
	public String avatar;
	public int status;
	public String role;

	public String userId;

}
