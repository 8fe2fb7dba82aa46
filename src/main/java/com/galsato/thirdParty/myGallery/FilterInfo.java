/*
 * Holds a gallery item's drawable resource id and an integer type.
 */
package com.galsato.thirdParty.myGallery;

public class FilterInfo {

	public int filterID;
	public int type;
	
	public FilterInfo(int filterID, int type) {
		this.filterID = filterID;
		this.type = type;
	}

}
