/*
 * Fans out the classroom SDK's class events to every registered observer, in the order they
 * registered, on whichever thread the SDK calls in on. One instance is created lazily and shared.
 * The observers sit in a copy-on-write list, so an observer may add or remove itself while an
 * event is being delivered without breaking the loop.
 */
package viva.reader.classlive.listener;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ticsdk.listener.IClassEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one class-event listener handed to the classroom SDK; it passes each event on to every
 * registered observer.
 */
public class ClassEventObservable implements IClassEventListener {
	private static ClassEventObservable instance;
	/**
	 * Iteration runs over a snapshot, so an observer removed during a dispatch still receives that
	 * event but none after it.
	 */
	private final List<IClassEventListener> observers = new CopyOnWriteArrayList<>();

	/**
	 * Synchronized so that two threads making the first call concurrently still end up with one
	 * shared instance.
	 */
	public static synchronized ClassEventObservable getInstance() {
		if (instance == null) {
			instance = new ClassEventObservable();
		}
		return instance;
	}

	public void addObserver(IClassEventListener observer) {
		// Null and repeated registrations are ignored, so each observer hears each event only
		// once.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void deleteObserver(IClassEventListener observer) {
		observers.remove(observer);
	}

	@Override
	public void onLiveVideoDisconnect(int errorCode, String errorMsg) {
		for (IClassEventListener observer : observers) {
			observer.onLiveVideoDisconnect(errorCode, errorMsg);
		}
	}

	@Override
	public void onRecordTimestampRequest(ILiveCallBack<Long> callBack) {
		// The same callback object goes to every observer, so more than one of them may answer it.
		for (IClassEventListener observer : observers) {
			observer.onRecordTimestampRequest(callBack);
		}
	}

	@Override
	public void onMemberJoin(List<String> ids) {
		for (IClassEventListener observer : observers) {
			observer.onMemberJoin(ids);
		}
	}

	@Override
	public void onMemberQuit(List<String> ids) {
		for (IClassEventListener observer : observers) {
			observer.onMemberQuit(ids);
		}
	}

	@Override
	public void onClassroomDestroy() {
		for (IClassEventListener observer : observers) {
			observer.onClassroomDestroy();
		}
	}
}
