package viva.reader.meta.guidance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import viva.reader.meta.Login;

/**
 * A group of subscriptions shown together on the discover page (hot magazines, one media
 * category): the group's own id and name plus its children. The type tells which kind of group
 * it is (1001 hot magazines, 1000 media). A child that has its own "list" is itself a group, so
 * the children are Subscriptions or SubscriptionSets.
 */
public class SubscriptionSet extends Subscription {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("rawtypes")
	private ArrayList children;
	private int childCount;

	public SubscriptionSet(JSONObject jsonObject, int user_id, Login login, Context context, int type) {
		super(jsonObject, user_id, false);
		// The type passed in replaces whatever the superclass stored. The same type is handed down
		// to every nested set, so the whole tree shares one type.
		setType(type);
		ArrayList<Subscription> list = new ArrayList<Subscription>();
		JSONArray array = jsonObject.optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject child = array.optJSONObject(i);
				// A null or non-object entry is skipped, so childCount can be less than the array
				// length.
				if (child == null) {
					continue;
				}
				// Any child carrying a "list" key becomes a nested set, even when that list is
				// empty.
				if (child.has("list")) {
					list.add(new SubscriptionSet(child, user_id, login, context, type));
				} else {
					list.add(new Subscription(child, user_id, false));
				}
			}
		}
		// Always non-null after construction. A missing "list" gives an empty list.
		children = list;
		// A snapshot of the size. setChildren does not update it, so call setChildCount alongside
		// it.
		childCount = list.size();
	}

	@SuppressWarnings("rawtypes")
	public ArrayList getChildren() {
		return children;
	}

	@SuppressWarnings("rawtypes")
	public void setChildren(ArrayList children) {
		this.children = children;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}
}
