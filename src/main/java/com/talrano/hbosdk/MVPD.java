/*
 * Parcelable holder for two strings, an end URL and an image URL, so they can be passed between
 * components. Both parcel methods handle endUrl first, then imageUrl.
 */
package com.talrano.hbosdk;

import android.os.Parcel;
import android.os.Parcelable;

public class MVPD implements Parcelable {

	private String endUrl;
	private String imageUrl;

	public String getEndUrl() {
		return endUrl;
	}

	public void setEndUrl(String url) {
		endUrl = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageURL) {
		imageUrl = imageURL;
	}

	public MVPD(Parcel pc1) {
		readFromParcel(pc1);
	}

	public MVPD(String endPoint, String imgUrl) {
		setEndUrl(endPoint);
		setImageUrl(imgUrl);
	}

	/**
	 * Must read in writeToParcel's order. Both fields are strings, so a swap would not fail but
	 * would exchange the two values.
	 */
	public void readFromParcel(Parcel parcel) {
		endUrl = parcel.readString();
		imageUrl = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel pc1, int arg1) {
		pc1.writeString(endUrl);
		pc1.writeString(imageUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<MVPD> CREATOR = new Parcelable.Creator<MVPD>() {
		@Override
		public MVPD createFromParcel(Parcel in) {
			return new MVPD(in);
		}

		@Override
		public MVPD[] newArray(int size) {
			return new MVPD[size];
		}
	};
}
