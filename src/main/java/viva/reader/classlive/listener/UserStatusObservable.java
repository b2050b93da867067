/*
 * Relays forced-offline and expired-signature events to each registered observer, in the order
 * they registered. The single instance is created lazily and synchronized. A copy-on-write list
 * lets an observer remove itself while it is being notified.
 */
package viva.reader.classlive.listener;

import com.tencent.TIMUserStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one user-status listener handed to the classroom SDK; it passes forced-offline and
 * expired-signature events on to every registered observer.
 */
public class UserStatusObservable implements TIMUserStatusListener {
	private static UserStatusObservable instance;
	private final List<TIMUserStatusListener> observers = new CopyOnWriteArrayList<>();

	public static synchronized UserStatusObservable getInstance() {
		if (instance == null) {
			instance = new UserStatusObservable();
		}
		return instance;
	}

	public void addObserver(TIMUserStatusListener observer) {
		// Null or already registered observers are ignored.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void deleteObserver(TIMUserStatusListener observer) {
		observers.remove(observer);
	}

	@Override
	public void onForceOffline() {
		for (TIMUserStatusListener observer : observers) {
			observer.onForceOffline();
		}
	}

	@Override
	public void onUserSigExpired() {
		for (TIMUserStatusListener observer : observers) {
			observer.onUserSigExpired();
		}
	}
}
