/*
 * Parcelable value pairing a country name with its integer id, so countries can travel in Intents
 * and Bundles. The Parcel constructor and CREATOR rebuild it by reading the fields in the order
 * writeToParcel wrote them.
 */
package com.talrano.hbosdk;

import android.os.Parcel;
import android.os.Parcelable;

public class Country implements Parcelable{

	private String mCountryName;
	private int mCountryId;
	
	public String getCountryName() {
		return mCountryName;
	}
	public void setCountryName(String name) {
		mCountryName = name;
	}
	
	public int getCountryId() {
		return mCountryId;
	}
	public void setCountryId(int countryId) {
		mCountryId = countryId;
	}
	
	public Country(Parcel pc1)
	{
		readFromParcel(pc1);
	}
	
	public Country(String countryStr,int countryID)
	{
		setCountryName(countryStr);
		setCountryId(countryID);
	}
	
	/**
	 * Read order must match writeToParcel: the name string first, then the int id. Swapping them
	 * would misread the parcel.
	 */
	public void readFromParcel(Parcel parcel) {
		mCountryName = parcel.readString();
		mCountryId = parcel.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel pc1, int arg1) {
		pc1.writeString(mCountryName);
		pc1.writeInt(mCountryId);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	 public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
			@Override
			public Country createFromParcel(Parcel in) {
				return new Country(in);
			}

			@Override
			public Country[] newArray(int size) {
				return new Country[size];
			}
		};

}
