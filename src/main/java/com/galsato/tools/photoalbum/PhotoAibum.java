package com.galsato.tools.photoalbum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册: its name and its pictures. Serializable, so it travels as the "aibum" extra.
 */
public class PhotoAibum implements Serializable {

	private static final long serialVersionUID = -2503640457386233373L;

	private String name;
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public PhotoAibum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
