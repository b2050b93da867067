/*
 * Fans out classroom messages from the SDK to the registered observers, in registration order, on
 * the caller's thread. The single instance is created lazily under a lock. The observers are kept
 * in a copy-on-write list, so registering or removing one during a dispatch does not disturb the
 * loop already running.
 */
package viva.reader.classlive.listener;

import com.tencent.TIMMessage;
import com.tencent.ticsdk.listener.IClassroomIMListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one classroom message listener handed to the classroom SDK; it passes each message on to
 * every registered observer.
 */
public class ClassroomIMObservable implements IClassroomIMListener {
	private static ClassroomIMObservable instance;
	private final List<IClassroomIMListener> observers = new CopyOnWriteArrayList<>();

	public static synchronized ClassroomIMObservable getInstance() {
		if (instance == null) {
			instance = new ClassroomIMObservable();
		}
		return instance;
	}

	public void addObserver(IClassroomIMListener observer) {
		// Null and duplicate observers are skipped, so no observer receives a message twice.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void deleteObserver(IClassroomIMListener observer) {
		observers.remove(observer);
	}

	@Override
	public void onRecvTextMsg(int type, String senderId, String message) {
		for (IClassroomIMListener observer : observers) {
			observer.onRecvTextMsg(type, senderId, message);
		}
	}

	@Override
	public void onRecvCustomMsg(int type, String senderId, byte[] message) {
		for (IClassroomIMListener observer : observers) {
			// Every observer gets the same byte array, so an observer that changes it also changes
			// what later observers read.
			observer.onRecvCustomMsg(type, senderId, message);
		}
	}

	@Override
	public void onRecvMessage(TIMMessage message) {
		for (IClassroomIMListener observer : observers) {
			observer.onRecvMessage(message);
		}
	}
}
