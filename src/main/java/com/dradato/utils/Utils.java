package com.dradato.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * A list that the caller may change (remove, set) without touching the array.
	 */
	public static List<JSONObject> jsonArrayToList(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			try {
				list.add(array.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static JSONArray listToJSONArray(List<JSONObject> list) {
		JSONArray array = new JSONArray();
		for (JSONObject object : list) {
			array.put(object);
		}
		return array;
	}

	/**
	 * Appends the items of from to the end of to.
	 */
	public static void addToJSONArray(JSONArray to, JSONArray from) {
		for (int i = 0; i < from.length(); i++) {
			to.put(from.opt(i));
		}
	}
}
