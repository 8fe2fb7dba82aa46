/*
 * Carries a MessageHolder through a Parcel. writeToParcel stores it with writeValue, and CREATOR
 * rebuilds it by reading that value back and casting it.
 */
package com.galsato.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageParcelable implements Parcelable {
	public static final Parcelable.Creator<MessageParcelable> CREATOR = new Creator<MessageParcelable>() {

		@Override
		public MessageParcelable createFromParcel(Parcel source) {
			return new MessageParcelable(source);
		}

		@Override
		public MessageParcelable[] newArray(int size) {
			return new MessageParcelable[size];
		}
	};
	
	public MessageHolder holder;
	
	public MessageParcelable(MessageHolder mh) {
		holder = mh;
	}

	public MessageParcelable(Parcel source) {
		// The cast needs the parceled value to be a MessageHolder; the class loader lets readValue
		// resolve that type.
		holder = (MessageHolder)source.readValue(MessageHolder.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(holder);
	}

}
