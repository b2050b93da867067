/*
 * Holds a channel list read from JSON: a time value and the channels, each parsed into a
 * Subscription.
 */
package viva.reader.home.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import viva.reader.meta.guidance.Subscription;

public class ChannelList {
	private long time;
	private ArrayList<Subscription> subscriptions;

	/**
	 * Reads the time stamp of the channel order and every channel of the list.
	 */
	public void parseJson(JSONObject object) {
		// optLong gives 0 when "time" is missing.
		time = object.optLong("time");
		// A new list on every parse, so parsing again replaces the old channels. The list is empty
		// rather than null when "channels" is missing, and entries that are not objects are
		// skipped.
		subscriptions = new ArrayList<Subscription>();
		JSONArray array = object.optJSONArray("channels");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject channel = array.optJSONObject(i);
				if (channel != null) {
					Subscription subscription = new Subscription();
					subscription.parseJson(channel);
					subscriptions.add(subscription);
				}
			}
		}
	}

	public long getTime() {
		return time;
	}

	public ArrayList<Subscription> getSubscriptions() {
		// null until parseJson has run.
		return subscriptions;
	}
}
