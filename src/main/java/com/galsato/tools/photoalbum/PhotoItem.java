package com.galsato.tools.photoalbum;

import java.io.Serializable;

/**
 * One picture of an album: its MediaStore id, its file and whether it is chosen.
 */
public class PhotoItem implements Serializable {

	private static final long serialVersionUID = 8682674788506891598L;

	private int photoID;
	private String path;
	private boolean select = false;

	public PhotoItem(int photoID, String path) {
		this.photoID = photoID;
		this.path = path;
	}

	public int getPhotoID() {
		return photoID;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
