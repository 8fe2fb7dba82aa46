/*
 * Lets a MemorizeHolder cross a Parcel, as in an Intent extra. writeToParcel writes it with
 * writeValue, which serializes a Serializable object, and CREATOR rebuilds it through the Parcel
 * constructor.
 */
package com.galsato.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class MemorizeParcelable implements Parcelable {
	public static final Parcelable.Creator<MemorizeParcelable> CREATOR = new Creator<MemorizeParcelable>() {

		@Override
		public MemorizeParcelable createFromParcel(Parcel source) {
			return new MemorizeParcelable(source);
		}

		@Override
		public MemorizeParcelable[] newArray(int size) {
			return new MemorizeParcelable[size];
		}
	};
	
	public MemorizeHolder holder;

	public MemorizeParcelable(Parcel source) {
		// The holder's class loader is passed so readValue can resolve MemorizeHolder while
		// deserializing.
		holder = (MemorizeHolder)source.readValue(MemorizeHolder.class.getClassLoader());
	}
	
	public MemorizeParcelable(MemorizeHolder holder){
		this.holder = holder;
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
