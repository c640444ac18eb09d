/*
 * Immutable bundle of what is needed to play one video: its address, texts, ad tags and cast
 * settings. It can be passed between Android components as a Parcelable. The constructor
 * parameters, writeToParcel and the Parcel constructor all follow one shared order, which differs
 * from the field declaration order. castEnable is stored last as a single byte.
 */
package com.velsarix.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoListItem implements Parcelable {

	public final String url;

	public final String title;
	public final String duration;
	public final String remoteID;

	public final boolean castEnable;
	public final String description;
	public final String date;

	public final String showName;
	public final String absoluteURL;
	public final String overLayUrl;
	public final String adSize;

	public final String prerollTag;
	public final String posterTag;
	public final String productTag;
	public final String tickerTag;
	public final String castWallPaper;

	/**
	 * Every value except castEnable is a String, so ids and durations arrive already converted.
	 * The compiler cannot catch two swapped neighbouring arguments.
	 */
	public VideoListItem(String remoteID, String title, String showName, String url, String date, String duration,
			String description, String absoluteURL, String overLayUrl, String adSize, String prerollTag, String posterTag,
			String productTag, String tickerTag, String castWallPaper, boolean castEnable) {
		this.remoteID = remoteID;
		this.title = title;
		this.showName = showName;
		this.url = url;
		this.date = date;
		this.duration = duration;
		this.absoluteURL = absoluteURL;
		this.description = description;
		this.overLayUrl = overLayUrl;
		this.adSize = adSize;
		this.prerollTag = prerollTag;
		this.posterTag = posterTag;
		this.productTag = productTag;
		this.tickerTag = tickerTag;
		this.castWallPaper = castWallPaper;
		this.castEnable = castEnable;
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Reading one field out of place would shift
	 * every field after it.
	 */
	private VideoListItem(Parcel parcel) {
		this.remoteID = parcel.readString();
		this.title = parcel.readString();
		this.showName = parcel.readString();
		this.url = parcel.readString();
		this.date = parcel.readString();
		this.duration = parcel.readString();
		this.description = parcel.readString();
		this.absoluteURL = parcel.readString();
		this.overLayUrl = parcel.readString();
		this.adSize = parcel.readString();
		this.prerollTag = parcel.readString();
		this.posterTag = parcel.readString();
		this.productTag = parcel.readString();
		this.tickerTag = parcel.readString();
		this.castWallPaper = parcel.readString();
		// Any nonzero byte reads back as true.
		this.castEnable = parcel.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(remoteID);
		dest.writeString(title);
		dest.writeString(showName);
		dest.writeString(url);
		dest.writeString(date);
		dest.writeString(duration);
		dest.writeString(description);
		dest.writeString(absoluteURL);
		dest.writeString(overLayUrl);
		dest.writeString(adSize);

		dest.writeString(prerollTag);
		dest.writeString(posterTag);
		dest.writeString(productTag);
		dest.writeString(tickerTag);
		dest.writeString(castWallPaper);
		// The boolean is stored as a byte: 1 for true, 0 for false.
		dest.writeByte((byte) (castEnable ? 1 : 0));
	}

	/**
	 * Required by the Parcelable contract for rebuilding items from a parcel.
	 */
	public static final Parcelable.Creator<VideoListItem> CREATOR = new Parcelable.Creator<VideoListItem>() {
		public VideoListItem createFromParcel(Parcel parcel) {
			return new VideoListItem(parcel);
		}

		public VideoListItem[] newArray(int size) {
			return new VideoListItem[size];
		}
	};
}
