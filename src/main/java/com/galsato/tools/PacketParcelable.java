/*
 * Wraps a Packet so it can travel in a Parcel: writeToParcel writes it with writeValue, which
 * handles it as a Serializable, and the Parcel constructor reads it back with Packet's class
 * loader.
 */
package com.galsato.tools;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @func android对象可以在activity间传递
 */
public class PacketParcelable implements Parcelable {

	public Packet holder;
	
	public PacketParcelable(Parcel parcel)
	{
		holder = (Packet) parcel.readValue(Packet.class.getClassLoader());
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(holder);
	}
	
	public PacketParcelable(Packet p)
	{
		holder = p;
	}
   
	/**
	 * Required by Parcelable; rebuilds the wrapper through the Parcel constructor.
	 */
	public static final Parcelable.Creator<PacketParcelable> CREATOR = new Parcelable.Creator<PacketParcelable>() {
		public PacketParcelable createFromParcel(Parcel parcel) {
		 	return new PacketParcelable(parcel);
		}
      
		public PacketParcelable[] newArray(int size) {
		    return new PacketParcelable[size];
		}
	};
}
