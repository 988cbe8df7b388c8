package com.zennovex.sticker.network;

/**
 * Receives the outcome of one asynchronous request: the response text or an error message.
 */
public interface OnNetworkResultListener
{
	public void onNetworkingSuccess(String msg);
	public void onNetworkingError(String msg);
}
