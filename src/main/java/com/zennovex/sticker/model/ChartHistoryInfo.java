/*
 * Holds one chart history entry, built either from a server JSON object or from a Parcel, so it
 * can be passed between Android components. The JSON constructor maps snake_case keys to camelCase
 * fields. writeToParcel and readFromParcel carry all eleven fields in one fixed order that both
 * must share.
 */
package com.zennovex.sticker.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChartHistoryInfo implements Parcelable {
	
	private String idx;
	private String chartIdx;
	private String memberIdx;
	private String nickname;
	private int qty;
	private String stickerIdx;
	private String categoryIdx;
	private String imageUrl;
	private String content;
	private String regDate;
	private String title;
	
	public ChartHistoryInfo () {
		
	}
	
	/**
	 * Each field is set only when its key is present, so a missing key leaves a String null and
	 * qty at 0. optInt also yields 0 when "qty" holds something that does not parse as a number.
	 */
	public ChartHistoryInfo (JSONObject json) {
		if (json.has("idx")) {
			this.idx = json.optString("idx");
		}
		if (json.has("chart_idx")) {
			this.chartIdx = json.optString("chart_idx");
		}
		if (json.has("member_idx")) {
			this.memberIdx = json.optString("member_idx");
		}
		if (json.has("nickname")) {
			this.nickname = json.optString("nickname");
		}
		if (json.has("qty")) {
			this.qty = json.optInt("qty");
		}
		if (json.has("sticker_idx")) {
			this.stickerIdx = json.optString("sticker_idx");
		}
		if (json.has("content")) {
			this.content = json.optString("content");
		}
		if (json.has("reg_date")) {
			this.regDate = json.optString("reg_date");
		}
		if (json.has("title")) {
			this.title = json.optString("title");
		}
		if (json.has("image_url")) {
			this.imageUrl = json.optString("image_url");
		}
		if (json.has("category_idx")) {
			this.categoryIdx = json.optString("category_idx");
		}
	}
	
	/**
	 * Rebuilds an instance from the values writeToParcel produced. CREATOR calls it.
	 */
	public ChartHistoryInfo (Parcel in) {
		readFromParcel(in);
	}
	
	
	public String getIdx() {
		return idx;
	}
	public void setIdx(String idx) {
		this.idx = idx;
	}
	public String getChartIdx() {
		return chartIdx;
	}
	public void setChartIdx(String chartIdx) {
		this.chartIdx = chartIdx;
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
	public int getQty() {
		return qty;
	}
	public void setQty(int qty) {
		this.qty = qty;
	}
	public String getStickerIdx() {
		return stickerIdx;
	}
	public void setStickerIdx(String stickerIdx) {
		this.stickerIdx = stickerIdx;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getRegDate() {
		return regDate;
	}
	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Zero because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads must follow writeToParcel's order exactly: idx, chartIdx, memberIdx, nickname, qty,
	 * stickerIdx, categoryIdx, imageUrl, content, regDate, title. Parcel values carry no names, so
	 * a field added or moved in only one of the two methods shifts every later value.
	 */
	public void readFromParcel(Parcel in) {
		this.idx = in.readString();
		this.chartIdx = in.readString();
		this.memberIdx = in.readString();
		this.nickname = in.readString();
		this.qty = in.readInt();
		this.stickerIdx = in.readString();
		this.categoryIdx = in.readString();
		this.imageUrl = in.readString();
		this.content = in.readString();
		this.regDate = in.readString();
		this.title = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings may be written here. readString returns them as null again.
		dest.writeString(this.idx);
		dest.writeString(this.chartIdx);
		dest.writeString(this.memberIdx);
		dest.writeString(this.nickname);
		dest.writeInt(this.qty);
		dest.writeString(this.stickerIdx);
		dest.writeString(this.categoryIdx);
		dest.writeString(this.imageUrl);
		dest.writeString(this.content);
		dest.writeString(this.regDate);
		dest.writeString(this.title);
	}
	
	/**
	 * Android looks up this public static field by name when unparcelling. createFromParcel
	 * delegates to the Parcel constructor, and newArray returns an empty array of the requested
	 * size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  
        @Override
        public ChartHistoryInfo createFromParcel(Parcel in) {  
            return new ChartHistoryInfo(in);  
       }  
        
        @Override
        public ChartHistoryInfo[] newArray(int size) {  
            return new ChartHistoryInfo[size];
        }  
   };
}
