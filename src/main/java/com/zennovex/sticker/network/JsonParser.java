/*
 * Turns JSON arrays returned by the server into model objects, with one static method per type and
 * no shared state. The list methods wrap each array element in a model constructor, in array
 * order. The single-object methods keep only the last element. A JSONException, raised when an
 * element is not an object, is logged and ends the loop early, so the caller gets whatever was
 * built before the bad element rather than an exception.
 */
package com.zennovex.sticker.network;

import com.zennovex.sticker.model.ChartHistoryInfo;
import com.zennovex.sticker.model.ChartInfo;
import com.zennovex.sticker.model.ChartShare;
import com.zennovex.sticker.model.DeviceInfo;
import com.zennovex.sticker.model.MemberInfo;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.model.StickerInfo;
import com.zennovex.util.AndLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser
{
	/**
	 * Delegates to the Result constructor with no error handling of its own.
	 */
	public static Result parserResult(JSONObject json) {
		return new Result(json);
	}

	/**
	 * Each element replaces the previous DeviceInfo, so [{idx:1},{idx:2}] yields idx "2". An empty
	 * array yields a DeviceInfo whose fields are all null. If element 1 fails, the object built
	 * from element 0 is returned.
	 */
	public static DeviceInfo parserDeviceInfo(JSONArray jsonArray) {
		DeviceInfo deviceInfo = new DeviceInfo();

        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                deviceInfo = new DeviceInfo(jsonObject);
            }
        } catch (JSONException ex) {
            AndLog.e("Error", "" + ex.toString());
        }
		return deviceInfo;
	}

	/**
	 * Same rule as parserDeviceInfo: the last element wins, and an empty array gives a blank
	 * MemberInfo.
	 */
	public static MemberInfo parserMemberInfo(JSONArray jsonArray)
    {
		MemberInfo memberInfo = new MemberInfo();

        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                memberInfo = new MemberInfo(jsonObject);
            }
        } catch (JSONException ex) {
            AndLog.e("Error", "" + ex.toString());
        }
		
		return memberInfo;
	}

	/**
	 * Elements are added in array order. If element 2 of 4 is not an object, the returned list
	 * holds elements 0 and 1 only.
	 */
	public static ArrayList<ChartInfo> parserChartInfoList(JSONArray jsonArray) {
		ArrayList<ChartInfo> chartInfoList = new ArrayList<ChartInfo>();

        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                chartInfoList.add(new ChartInfo(jsonObject));
            }
        } catch (JSONException ex) {
            AndLog.e("Error", "" + ex.toString());
        }

		return chartInfoList;
	}
	
	public static ArrayList<ChartHistoryInfo> parserChartHistoryInfoList(JSONArray jsonArray) {
		ArrayList<ChartHistoryInfo> chartHistoryInfoList = new ArrayList<ChartHistoryInfo>();

        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                chartHistoryInfoList.add(new ChartHistoryInfo(jsonObject));
            }
        } catch (JSONException ex) {
            AndLog.e("Error", "" + ex.toString());
        }

		return chartHistoryInfoList;
	}
	
	public static ArrayList<ChartShare> parserChartShareList(JSONArray jsonArray) {
		ArrayList<ChartShare> chartShareList = new ArrayList<ChartShare>();

        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                chartShareList.add(new ChartShare(jsonObject));
            }
        } catch (JSONException ex) {
            AndLog.e("Error", "" + ex.toString());
        }

		return chartShareList;
	}

	/**
	 * The list is created before the loop, so an empty or broken array still gives a list, never
	 * null.
	 */
	public static ArrayList<StickerInfo> parserStickerList(JSONArray jsonArray) {
		ArrayList<StickerInfo> stickerInfoList = new ArrayList<StickerInfo>();
		
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                stickerInfoList.add(new StickerInfo(jsonObject));
            }
        } catch (JSONException ex) {
            AndLog.e("Error", "" + ex.toString());
        }
		
		return stickerInfoList;
	}
	
	/**
	 * Returns 9 unless some element has a permission key, and each such element overwrites the
	 * value, so [{permission:1},{},{permission:2}] gives 2. If getInt cannot read a number, the
	 * exception ends the loop and the value found so far is returned.
	 */
	public static int parserPermission(JSONArray jsonArray) {
		int permission = 9;
		
        try {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if(jsonObject.has("permission")) {
                	permission = jsonObject.getInt("permission");
                }
            }
        } catch (JSONException ex) {
            AndLog.e("Error", "" + ex.toString());
        }
      
 		return permission;
 	}
}
