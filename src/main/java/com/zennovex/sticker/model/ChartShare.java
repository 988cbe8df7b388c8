/*
 * Holds one chart share record from the server, built from a JSON object or a Parcel. It is
 * parcelable and has a toString that labels every field. The JSON constructor copies only the keys
 * present, and writeToParcel and readFromParcel carry the eight fields in the same order.
 */
package com.zennovex.sticker.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChartShare implements Parcelable {
	
	private String idx;
	private String chartIdx;
	private String memberIdx;
	private String nickname;
	private int permission;
	private int state;
	private String regDate;
	private String latelyDate;
	
	public ChartShare () {
		
	}
	
	/**
	 * Missing keys leave the strings null, and permission and state at 0. optInt also gives 0 for
	 * a value that does not parse as a number, so 0 cannot tell an absent key from a bad one.
	 */
	public ChartShare (JSONObject json) {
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
		if (json.has("permission")) {
			this.permission = json.optInt("permission");
		}
		if (json.has("state")) {
			this.state = json.optInt("state");
		}
		if (json.has("reg_date")) {
			this.regDate = json.optString("reg_date");
		}
		if (json.has("lately_date")) {
			this.latelyDate = json.optString("lately_date");
		}
	}
	
	/**
	 * CREATOR calls this to restore an instance from its parcelled form.
	 */
	public ChartShare (Parcel in) {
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
	public int getPermission() {
		return permission;
	}
	public void setPermission(int permission) {
		this.permission = permission;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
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
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order must match writeToParcel: four strings, then permission and state as ints, then
	 * regDate and latelyDate. A mismatch shifts every later value.
	 */
	public void readFromParcel(Parcel in) {
		this.idx = in.readString();
		this.chartIdx = in.readString();
		this.memberIdx = in.readString();
		this.nickname = in.readString();
		this.permission = in.readInt();
		this.state = in.readInt();
		this.regDate = in.readString();
		this.latelyDate = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.idx);
		dest.writeString(this.chartIdx);
		dest.writeString(this.memberIdx);
		dest.writeString(this.nickname);
		dest.writeInt(this.permission);
		dest.writeInt(this.state);
		dest.writeString(this.regDate);
		dest.writeString(this.latelyDate);
	}
	
	/**
	 * Android finds this field by name when unparcelling. It returns new ChartShare objects and
	 * empty arrays of the requested size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  
        @Override
        public ChartShare createFromParcel(Parcel in) {  
            return new ChartShare(in);  
       }  
        
        @Override
        public ChartShare[] newArray(int size) {  
            return new ChartShare[size];
        }  
   };

   @Override
	public String toString() {
		// Includes all eight fields, each with its label, nulls printed as "null".
		return " idx : " + this.idx + " chartIdx : " + this.chartIdx + " memberIdx : " + this.memberIdx
				+ " nickname : " + this.nickname + " permission : " + this.permission
				+ " state : " + this.state + " regDate : " + this.regDate + " latelyDate : " + this.latelyDate;
	}
}
