package viva.reader.home;

import java.util.ArrayList;

import viva.reader.meta.guidance.Subscription;

/**
 * Told of the user's subscriptions after they change (registered through SubOrUnsubInterface).
 */
public interface ISubEvent {
	/**
	 * Gets the subscriptions as they stand once the change is made.
	 */
	void subStatus(ArrayList<Subscription> subs);
}
