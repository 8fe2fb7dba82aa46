/*
 * Parcelable wrapper for ProcessHolder: writeToParcel stores it with writeValue as a Serializable,
 * and the Parcel constructor reads it back with ProcessHolder's class loader.
 */
package com.galsato.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class ProcessParcelable implements Parcelable {

	public ProcessHolder holder;
	
	public ProcessParcelable(Parcel parcel)
	{
		holder = (ProcessHolder) parcel.readValue(ProcessHolder.class.getClassLoader());
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(holder);
	}
	public ProcessParcelable(ProcessHolder p)
	{
		holder = p;
	}
   
	/**
	 * Lets Android rebuild instances and arrays of them from a Parcel.
	 */
	public static final Parcelable.Creator<ProcessParcelable> CREATOR = new Parcelable.Creator<ProcessParcelable>() {
		public ProcessParcelable createFromParcel(Parcel parcel) {
		 	return new ProcessParcelable(parcel);
		}
      
		public ProcessParcelable[] newArray(int size) {
		    return new ProcessParcelable[size];
		}
	};
}
