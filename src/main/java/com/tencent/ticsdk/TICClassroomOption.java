/*
 * Gathers the settings for entering a classroom through chained setters, each of which stores one
 * value and returns the same object. Fields have no access modifier, so code in this package reads
 * them directly. Without setters, the user is a student with the whiteboard on, the room id is 0,
 * the control role is null, and speaker, mic, camera and recording start off.
 */
package com.tencent.ticsdk;

import com.tencent.ticsdk.listener.IClassEventListener;
import com.tencent.ticsdk.listener.IClassroomIMListener;

/**
 * How to enter a classroom: the room, the user's role and control role, which devices start on,
 * recording, the whiteboard, and the listeners of the room's messages and events.
 */
public class TICClassroomOption {

	public enum Role {
		TEACHER, STUDENT
	}

	/**
	 * Stays 0 until setRoomId is called.
	 */
	int roomId;
	String controlRole;
	/**
	 * Stays the student role unless setRole changes it.
	 */
	Role role = Role.STUDENT;
	boolean autoSpeaker;
	boolean autoMic;
	boolean autoCamera;
	boolean autoRecord;
	/**
	 * On by default; the other boolean flags default to false.
	 */
	boolean enableWhiteboard = true;
	IClassroomIMListener classroomIMListener;
	IClassEventListener classEventListener;

	/**
	 * Returns this, so calls chain: new
	 * TICClassroomOption().setRoomId(1001).setRole(Role.TEACHER).autoMic(true).
	 */
	public TICClassroomOption setRoomId(int roomId) {
		this.roomId = roomId;
		return this;
	}

	public TICClassroomOption controlRole(String controlRole) {
		this.controlRole = controlRole;
		return this;
	}

	public TICClassroomOption setRole(Role role) {
		this.role = role;
		return this;
	}

	public TICClassroomOption autoSpeaker(boolean autoSpeaker) {
		this.autoSpeaker = autoSpeaker;
		return this;
	}

	public TICClassroomOption autoMic(boolean autoMic) {
		this.autoMic = autoMic;
		return this;
	}

	public TICClassroomOption autoCamera(boolean autoCamera) {
		this.autoCamera = autoCamera;
		return this;
	}

	public TICClassroomOption autoRecord(boolean autoRecord) {
		this.autoRecord = autoRecord;
		return this;
	}

	public TICClassroomOption setEnableWhiteboard(boolean enableWhiteboard) {
		this.enableWhiteboard = enableWhiteboard;
		return this;
	}

	/**
	 * Storing null clears the earlier listener.
	 */
	public TICClassroomOption setClassroomIMListener(IClassroomIMListener listener) {
		this.classroomIMListener = listener;
		return this;
	}

	public TICClassroomOption setClassEventListener(IClassEventListener listener) {
		this.classEventListener = listener;
		return this;
	}
}
