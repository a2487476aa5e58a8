package com.example.fotoeditor;

/**
 * One entry of the frame strip: the thumbnail path and whether the frame is on the device.
 */
public class HsItem {
	public String path;
	public boolean isAvailable;

	public HsItem(String path, boolean isAvailable) {
		this.path = path;
		this.isAvailable = isAvailable;
	}
}
