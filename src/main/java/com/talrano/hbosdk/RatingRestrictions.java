/*
 * Parcelable record of one rating restriction: a numeric rating id, the rating text and its
 * category type, passed between components through Parcels.
 */
package com.talrano.hbosdk;

import android.os.Parcel;
import android.os.Parcelable;

public class RatingRestrictions implements Parcelable {

	private int mRatingId;
	private String mRating;
	private String mCategoryType;
	
	public int getRatingId() {
		return mRatingId;
	}
	public void setRatingId(int ratingId) {
		mRatingId = ratingId;
	}
	
	public String getRating() {
		return mRating;
	}
	public void setRating(String rating) {
		mRating = rating;
	}
	
	public String getCategoryType() {
		return mCategoryType;
	}
	public void setCategoryType(String categorytype) {
		mCategoryType = categorytype;
	}
	
	public RatingRestrictions(Parcel pc1)
	{
		readFromParcel(pc1);
	}
	
	public RatingRestrictions(int ratingId,String rating,String categorytype)
	{
		setRatingId(ratingId);
		setRating(rating);
		setCategoryType(categorytype);
	}
	
	/**
	 * Fields come back in writeToParcel's order: the int id, then the rating, then the category.
	 * Swapping the two strings would not fail; it would silently exchange their values.
	 */
	public void readFromParcel(Parcel parcel) {
		mRatingId = parcel.readInt();
		mRating = parcel.readString();
		mCategoryType = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel pc1, int arg1) {
		// Write order defines the parcel layout. A field added here must be read at the same
		// position in readFromParcel.
		pc1.writeInt(mRatingId);
		pc1.writeString(mRating);
		pc1.writeString(mCategoryType);

	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this field by name to rebuild instances. newArray only allocates, so every
	 * slot starts null.
	 */
	public static final Parcelable.Creator<RatingRestrictions> CREATOR = new Parcelable.Creator<RatingRestrictions>() {
		@Override
		public RatingRestrictions createFromParcel(Parcel in) {
			return new RatingRestrictions(in);
		}

		@Override
		public RatingRestrictions[] newArray(int size) {
			return new RatingRestrictions[size];
		}
	};

}
