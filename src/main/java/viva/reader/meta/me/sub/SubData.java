package viva.reader.meta.me.sub;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common part of a subscription list page (new and all): the category's id, name, order and
 * number of children, as read by Sub_Model.
 */
public class SubData implements Parcelable {
	public int id;
	public String name;
	public int seq;
	public int childrenCount;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(seq);
		dest.writeInt(childrenCount);
	}
}
