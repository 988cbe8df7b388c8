/*
 * Holds one chart as sent by the server, built from a JSON object or a Parcel. It is parcelable
 * and has a labelled toString. The JSON constructor copies only the keys present, and the two
 * parcel methods move all ten fields in a shared order.
 */
package com.zennovex.sticker.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChartInfo implements Parcelable {
	
	private String idx;
	private String memberIdx;
	private String nickname;
	private String title;
	private int goalCount;
	private String imageUrl;
	private String regDate;
	private String latelyDate;
	private String shareCount;
	private int stickerSum;
	
	public ChartInfo () {
		
	}
	
	/**
	 * Keys absent from the object leave fields null, or 0 for the int fields. goalCount is read
	 * from the key spelled "gole_count". shareCount is kept as a String, while stickerSum is
	 * parsed with optInt.
	 */
	public ChartInfo (JSONObject json) {
		if (json.has("idx")) {
			this.idx = json.optString("idx");
		}
		if (json.has("member_idx")) {
			this.memberIdx = json.optString("member_idx");
		}
		if (json.has("nickname")) {
			this.nickname = json.optString("nickname");
		}
		if (json.has("title")) {
			this.title = json.optString("title");
		}
		if (json.has("gole_count")) {
			this.goalCount = json.optInt("gole_count");
		}
		if (json.has("image_url")) {
			this.imageUrl = json.optString("image_url");
		}
		if (json.has("reg_date")) {
			this.regDate = json.optString("reg_date");
		}
		if (json.has("lately_date")) {
			this.latelyDate = json.optString("lately_date");
		}
		if (json.has("share_count")) {
			this.shareCount = json.optString("share_count");
		}
		if (json.has("sticker_sum")) {
			this.stickerSum = json.optInt("sticker_sum");
		}
	}
	
	/**
	 * Used by CREATOR. All state comes from readFromParcel.
	 */
	public ChartInfo (Parcel in) {
		readFromParcel(in);
	}
	
	public String getIdx() {
		return idx;
	}
	public void setIdx(String idx) {
		this.idx = idx;
	}
	public String getMemberIdx() {
		return memberIdx;
	}
	public void setMemberIdx(String memberIdx) {
		this.memberIdx = memberIdx;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getGoalCount() {
		return goalCount;
	}
	public void setGoalCount(int goalCount) {
		this.goalCount = goalCount;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getRegDate() {
		return regDate;
	}
	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}
	public String getLatelyDate() {
		return latelyDate;
	}
	public void setLatelyDate(String latelyDate) {
		this.latelyDate = latelyDate;
	}
	public int getStickerSum() {
		return stickerSum;
	}
	public void setStickerSum(int stickerSum) {
		this.stickerSum = stickerSum;
	}
	public String getShareCount() {
		return shareCount;
	}
	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order matches writeToParcel, with stickerSum read before shareCount although the fields are
	 * declared the other way round. Both methods must change together, or later values land in the
	 * wrong fields.
	 */
	public void readFromParcel(Parcel in) {
		this.idx = in.readString();
		this.memberIdx = in.readString();
		this.nickname = in.readString();
		this.title = in.readString();
		this.goalCount = in.readInt();
		this.imageUrl = in.readString();
		this.regDate = in.readString();
		this.latelyDate = in.readString();
		this.stickerSum = in.readInt();
		this.shareCount = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Two ints sit among the strings: goalCount fifth and stickerSum ninth. readFromParcel
		// must use readInt at those same positions.
		dest.writeString(this.idx);
		dest.writeString(this.memberIdx);
		dest.writeString(this.nickname);
		dest.writeString(this.title);
		dest.writeInt(this.goalCount);
		dest.writeString(this.imageUrl);
		dest.writeString(this.regDate);
		dest.writeString(this.latelyDate);
		dest.writeInt(this.stickerSum);
		dest.writeString(this.shareCount);
	}
	
	/**
	 * The Parcel constructor does the work. newArray only sizes an empty array.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  
        @Override
        public ChartInfo createFromParcel(Parcel in) {  
            return new ChartInfo(in);  
       }  
        
        @Override
        public ChartInfo[] newArray(int size) {  
            return new ChartInfo[size];
        }  
   };

   @Override
	public String toString() {
		// Lists nine of the ten fields with labels, leaving out nickname.
		return " idx : " + this.idx + " memberIdx : " + this.memberIdx + " title : " + this.title
				+ " goalCount : " + this.goalCount + " imageUrl : " + this.imageUrl
				+ " stickerSum : " + this.stickerSum + " shareCount : " + this.shareCount
				+ " regDate : " + this.regDate + " latelyDate : " + this.latelyDate;
	}
}
