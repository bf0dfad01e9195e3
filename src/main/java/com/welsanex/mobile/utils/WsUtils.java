/*
 * Sends a GET for a path under the REST base URL and parses the JSON reply with JsonUtils' Gson
 * into the requested type; any failure returns null.
 */
package com.welsanex.mobile.utils;

import android.util.Log;

import com.welsanex.mobile.conf.SystemConstants;
import com.google.gson.Gson;

public class WsUtils {
	public static <T> T callSimpleService(String sPath, Class<T> rType) {
		T result = null;
		try {
			String sResponse = WebUtils.sendGet(SystemConstants.BASE_REST_URL + "/"
					+ sPath);
			Gson gson = JsonUtils.getGson();
			result = gson.fromJson(sResponse, rType);
		} catch (Throwable t) {
			Log.e(SystemConstants.TAG, "callService error", t);
		}
		return result;
	}
}
