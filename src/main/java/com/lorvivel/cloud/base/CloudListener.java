/*
 * Callback pair that receives either a response string or an error code with a message.
 */
package com.lorvivel.cloud.base;

public interface CloudListener {

	public void onResponse(String value);
	
	public void onError(int code, String message);
}
