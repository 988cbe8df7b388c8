/*
 * Holds one sticker's identifier, category identifier and image URL, filled from the JSON keys
 * idx, category_idx and image_url or from a Parcel. Keys absent from the JSON leave their fields
 * null.
 */
package com.zennovex.sticker.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class StickerInfo implements Parcelable
{
	/** 스티커 식별자 */
	private String idx;
	/** 스티커 카테고리 식별자 */
	private String categoryIdx;
	/** 스티커 이미지 url */
	private String imageUrl;
	
	public StickerInfo()
	{
		
	}

	public StickerInfo(JSONObject json)
	{
		if (json.has("idx")) {
			idx = json.optString("idx");
		}
		if (json.has("category_idx")) {
			categoryIdx = json.optString("category_idx");
		}
		if (json.has("image_url")) {
			imageUrl = json.optString("image_url");
		}
	}
	
	public StickerInfo(Parcel in)
	{
		readFromParcel(in);
	}
	
	@Override
	public String toString()
    {
        // Debug text only; it is neither the JSON form nor the Parcel form.
        return " idx : " + idx + " categoryIdx : " + categoryIdx + " imageUrl : " + imageUrl;
    }
	
	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public String getCategoryIdx() {
		return categoryIdx;
	}

	public void setCategoryIdx(String categoryIdx) {
		this.categoryIdx = categoryIdx;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The order idx, categoryIdx, imageUrl must stay identical to writeToParcel, because a Parcel
	 * holds values by position, not by name.
	 */
	public void readFromParcel(Parcel in)
	{
		idx = in.readString();
		categoryIdx = in.readString();
		imageUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(idx);
		dest.writeString(categoryIdx);
		dest.writeString(imageUrl);
	}

	/**
	 * Used by Android to recreate a StickerInfo from a Parcel and to allocate typed arrays of
	 * them.
	 */
	public static final Creator CREATOR = new Creator() {

		@Override
		public StickerInfo createFromParcel(Parcel source)
		{
			return new StickerInfo(source);
		}

		@Override
		public StickerInfo[] newArray(int size)
		{
			return new StickerInfo[size];
		}
	};
}
