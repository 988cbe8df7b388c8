/*
 * Holds one device record and moves it two ways. The JSON constructor copies the keys idx,
 * device_token, version, reg_date and lately_date into fields. The Parcelable methods write and
 * read the same five strings so the object can pass between Android components. A key absent from
 * the JSON leaves its field null, and the empty constructor leaves all five null.
 */
package com.zennovex.sticker.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DeviceInfo implements Parcelable
{
	/** 디바이스 식별자 */
	private String idx;
	/** 디바이스 토큰 */
	private String deviceToken;
	/** 앱 버전 */
	private String version;
	/** 등록일 */
	private String regDate;
	/** 최근 접속일 */
	private String latelyDate;

	public DeviceInfo()
	{
		
	}

	public DeviceInfo(JSONObject json)
	{
		if (json.has("idx")) {
			idx = json.optString("idx");
		}
		if (json.has("device_token")) {
			deviceToken = json.optString("device_token");
		}
		if (json.has("version")) {
			version = json.optString("version");
		}
		if (json.has("reg_date")) {
			regDate = json.optString("reg_date");
		}
		if (json.has("lately_date")) {
			latelyDate = json.optString("lately_date");
		}
	}
	
	public DeviceInfo(Parcel in)
	{
		readFromParcel(in);
	}
	
	@Override
	public String toString()
    {
        return " idx : " + idx + " deviceToken : " + deviceToken + " version : " + version + " regDate : " + regDate + " latelyDate : " + latelyDate;
    }
	
	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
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
	 * Reads in exactly the order writeToParcel writes: idx, deviceToken, version, regDate,
	 * latelyDate. A Parcel holds values by position, so swapping two lines on one side only puts
	 * values into the wrong fields without any error.
	 */
	public void readFromParcel(Parcel in)
	{
		idx = in.readString();
		deviceToken = in.readString();
		version = in.readString();
		regDate = in.readString();
		latelyDate = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(idx);
		dest.writeString(deviceToken);
		dest.writeString(version);
		dest.writeString(regDate);
		dest.writeString(latelyDate);
	}

	/**
	 * Android calls createFromParcel to rebuild an instance through the Parcel constructor, and
	 * newArray to size arrays of instances.
	 */
	public static final Creator CREATOR = new Creator() {

		@Override
		public DeviceInfo createFromParcel(Parcel source)
		{
			return new DeviceInfo(source);
		}

		@Override
		public DeviceInfo[] newArray(int size)
		{
			return new DeviceInfo[size];
		}
	};
}
