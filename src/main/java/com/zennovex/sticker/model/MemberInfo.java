/*
 * Holds one member record, built either from a server JSON object or from a Parcel, and written
 * back to a Parcel for passing between Android components. Besides its strings it carries one int
 * field, shareMode, which stays 0 when the share_mode key is absent. The string fields stay null
 * when their keys are absent.
 */
package com.zennovex.sticker.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MemberInfo implements Parcelable
{
	/** 멤버 식별자 */
	private String idx;
	/** 디바이스 식별자 */
	private String deviceIdx;
	/** 닉네임 */
	private String nickName;
	/** 공유모드 */
	private int shareMode;
	/** 등록일 */
	private String regDate;
	/** 최근 접속일 */
	private String latelyDate;
	
	public MemberInfo()
	{
		
	}

	public MemberInfo(JSONObject json)
	{
		if (json.has("idx")) {
			idx = json.optString("idx");
		}
		if (json.has("device_idx")) {
			deviceIdx = json.optString("device_idx");
		}
		if (json.has("nickname")) {
			nickName = json.optString("nickname");
		}
		if (json.has("share_mode")) {
			// optInt gives 0 when the value cannot be read as a number, so a 0 here does not tell
			// a missing key from an unreadable one.
			shareMode = json.optInt("share_mode");
		}
		if (json.has("reg_date")) {
			regDate = json.optString("reg_date");
		}
		if (json.has("lately_date")) {
			latelyDate = json.optString("lately_date");
		}
	}
	
	public MemberInfo(Parcel in)
	{
		readFromParcel(in);
	}
	
	@Override
	public String toString()
    {
        return " idx : " + idx + " deviceIdx : " + deviceIdx + " nickName : " + nickName + " shareMode : " + shareMode + " regDate : " + regDate + " latelyDate : " + latelyDate;
    }
	
	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public String getDeviceIdx() {
		return deviceIdx;
	}

	public void setDeviceIdx(String deviceIdx) {
		this.deviceIdx = deviceIdx;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getShareMode() {
		return shareMode;
	}

	public void setShareMode(int shareMode) {
		this.shareMode = shareMode;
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
	public int describeContents()
	{
		return 0;
	}

	/**
	 * shareMode sits third, between deviceIdx and nickName, on both the read and the write side.
	 * The read must mirror the write exactly, or the int and string reads fall out of step and
	 * every later field comes out wrong.
	 */
	public void readFromParcel(Parcel in)
	{
		idx = in.readString();
		deviceIdx = in.readString();
		shareMode = in.readInt();
		nickName = in.readString();
		regDate = in.readString();
		latelyDate = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(idx);
		dest.writeString(deviceIdx);
		dest.writeInt(shareMode);
		dest.writeString(nickName);
		dest.writeString(regDate);
		dest.writeString(latelyDate);
	}

	/**
	 * Rebuilds instances through the Parcel constructor when Android unpacks a MemberInfo, and
	 * sizes typed arrays for it.
	 */
	public static final Creator CREATOR = new Creator() {

		@Override
		public MemberInfo createFromParcel(Parcel source)
		{
			return new MemberInfo(source);
		}

		@Override
		public MemberInfo[] newArray(int size)
		{
			return new MemberInfo[size];
		}
	};
}
