package com.pelnodor.neo.data;

/**
 * One drawer row: its label, icon, the tag a screen names itself by, and its position.
 */
public class DrawerItem {

	private String itemName;
	private int imgResID;
	private String tag;
	private int position;

	public DrawerItem(String itemName, int imgResID, String tag, int position) {
		this.itemName = itemName;
		this.imgResID = imgResID;
		this.tag = tag;
		this.position = position;
	}

	public String getItemName() {
		return itemName;
	}

	public String getTag() {
		return tag;
	}

	public int getPosition() {
		return position;
	}
}
