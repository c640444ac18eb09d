/*
 * Plain holder for one pushed notification: its numeric id, text and category details.
 */
package com.pelnodor.neo.data;

public class AppNotifications {

	public int catID = -1;
	public int remoteID = 0;
	public String title = null;
	public String catName = "";
	public String type = "";
	public String group = "";

	public AppNotifications() {
	}
}
