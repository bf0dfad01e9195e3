package com.welsanex.mobile.utils;

import android.util.Log;

import com.google.gson.Gson;

public class WsUtils {
	public static <T> T callSimpleService(String sPath, Class<T> rType) {
		T result = null;
		try {
			String sResponse = WebUtils.sendGet("http://api.service.example/Crawly/rest/"
					+ sPath);
			Gson gson = JsonUtils.getGson();
			T r = (T) gson.fromJson(sResponse, rType);
			result = r;
		} catch (Throwable t) {
			Log.e("WelsaNex", "callService error", t);
		}
		return result;
	}
}
