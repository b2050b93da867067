/*
 * Parcelable with no fields: writeToParcel writes nothing and CREATOR rebuilds a fresh empty
 * instance. Passing one through a Parcel therefore carries only its type.
 */
package viva.reader.meta.topic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic handed to the magshow reader in an Intent.
 */
public class TopicParcle implements Parcelable {

	public TopicParcle() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	/**
	 * Android reads this static CREATOR field to unparcel the class; newArray must return an array
	 * of the requested size.
	 */
	public static final Creator<TopicParcle> CREATOR = new Creator<TopicParcle>() {
		@Override
		public TopicParcle createFromParcel(Parcel source) {
			return new TopicParcle();
		}

		@Override
		public TopicParcle[] newArray(int size) {
			return new TopicParcle[size];
		}
	};
}
