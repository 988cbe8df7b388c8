package com.zennovex.sticker.model;

import org.json.JSONObject;

/**
 * The "result" object of every server reply: code 0 is success, any other code carries a message
 * for the member.
 */
public class Result {

	private int code;
	private String message;

	public Result(JSONObject json) {
		this.code = json.optInt("code", -1);
		this.message = json.optString("message");
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return " code : " + this.code + " message : " + this.message;
	}
}
