package com.bravator.media.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an ad page hands to the player activity: the player's properties and where to place it.
 */
public class PlayerTypes {

	/** Position and size of the player on the screen, in pixels. */
	public static class ExpandDimensions implements Parcelable {
		public int x;
		public int y;
		public int width;
		public int height;

		public ExpandDimensions() {
		}

		/**
		 * Fields are read in the order writeToParcel writes them; both must change together.
		 */
		ExpandDimensions(Parcel in) {
			x = in.readInt();
			y = in.readInt();
			width = in.readInt();
			height = in.readInt();
		}

		/**
		 * A Parcel holds no field names, so this order is the format.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(x);
			dest.writeInt(y);
			dest.writeInt(width);
			dest.writeInt(height);
		}

		/**
		 * 0: nothing here is a file descriptor.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<ExpandDimensions> CREATOR = new Creator<ExpandDimensions>() {
			@Override
			public ExpandDimensions createFromParcel(Parcel in) {
				return new ExpandDimensions(in);
			}

			@Override
			public ExpandDimensions[] newArray(int size) {
				return new ExpandDimensions[size];
			}
		};
	}

	/**
	 * How to play: the page's script function told the stop position when the player closes, and
	 * the start style ("fullscreen" shows a close button over the player).
	 */
	public static class PlayerProperties implements Parcelable {
		private String completeCallback;
		private String startStyle;

		public PlayerProperties() {
		}

		/**
		 * Reads back completeCallback, then startStyle, as writeToParcel wrote them.
		 */
		PlayerProperties(Parcel in) {
			completeCallback = in.readString();
			startStyle = in.readString();
		}

		public String getCompleteCallback() {
			return completeCallback;
		}

		public void setStartStyle(String startStyle) {
			this.startStyle = startStyle;
		}

		/**
		 * Exact, case-sensitive match; a null or other style is not full screen.
		 */
		public boolean isFullScreen() {
			return "fullscreen".equals(startStyle);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(completeCallback);
			dest.writeString(startStyle);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<PlayerProperties> CREATOR = new Creator<PlayerProperties>() {
			@Override
			public PlayerProperties createFromParcel(Parcel in) {
				return new PlayerProperties(in);
			}

			@Override
			public PlayerProperties[] newArray(int size) {
				return new PlayerProperties[size];
			}
		};
	}
}
