/*
 * Parses a weather JSON payload into a WeatherModel of day and night values taken from the first
 * element of a nested array. The parser is obtained through a lazily created shared instance.
 */
package com.lorvivel.cloud.util;

import android.text.TextUtils;

import com.lorvivel.cloud.model.WeatherModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeathJsonParse {

	private static WeathJsonParse instance;

	private WeathJsonParse() {
	}

	public static WeathJsonParse getInstance() {
		if (instance == null) {
			instance = new WeathJsonParse();
		}
		return instance;
	}

	/**
	 * Returns null for null or empty input and for any JSONException, including a missing key;
	 * otherwise it returns the model.
	 */
	public WeatherModel getWeathModel(String jsonStr) {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		WeatherModel model = null;
		try {
			model = new WeatherModel();
			// The top-level "f" value and then its "f1" value are read as strings and parsed
			// again, so each may arrive as a nested JSON value or as a string holding one.
			JSONObject jObject = new JSONObject(jsonStr);
			String f = jObject.getString("f");
			JSONObject jObject2 = new JSONObject(f);
			String f1 = jObject2.getString("f1");
			JSONArray jArray = new JSONArray(f1);
			// With no entry, the model is returned with its fields unset. Only entry 0 is read.
			if (jArray != null && jArray.length() > 0) {
				// The first element is re-parsed the same way, and each of the nine fields is
				// passed through getJsonStr.
				JSONObject jobj1 = new JSONObject(jArray.getString(0));
				model.setDayWeather(getJsonStr(jobj1.getString("fa")));
				model.setNightWeather(getJsonStr(jobj1.getString("fb")));
				model.setDayDegree(getJsonStr(jobj1.getString("fc")));
				model.setNightDegree(getJsonStr(jobj1.getString("fd")));
				model.setDayWindDirection(getJsonStr(jobj1.getString("fe")));
				model.setNightWindDirection(getJsonStr(jobj1.getString("ff")));
				model.setDayWindPower(getJsonStr(jobj1.getString("fg")));
				model.setNightWindPower(getJsonStr(jobj1.getString("fh")));
				model.setDayNightInterval(getJsonStr(jobj1.getString("fi")));
			}
		} catch (JSONException e) {
			// Setting the model to null drops a partly filled model, so a failed parse never
			// returns a mix of set and unset fields.
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/**
	 * Replaces an empty value with "0": an entry whose "fc" is "" gives a day degree of "0", while
	 * "12" passes through unchanged.
	 */
	private String getJsonStr(String str) {
		return TextUtils.isEmpty(str) ? "0" : str;
	}
}
