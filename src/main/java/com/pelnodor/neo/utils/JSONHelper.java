/*
 * Turns JSON text into lists of app data items and reads connection metadata into a string map.
 * buildList accepts either a bare array or an object wrapping one. For each element it creates the
 * requested class reflectively and lets the item fill itself from the element. getLiveTvMeta pulls
 * two trimmed string fields.
 */
package com.pelnodor.neo.utils;

import android.util.Log;

import com.pelnodor.neo.data.BaseAdapterItem;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONHelper {

	/**
	 * jsonString is parsed as JSON text. cls needs a public no-argument constructor and must extend
	 * BaseAdapterItem.
	 */
	public static <T> ArrayList<T> buildList(Class<T> cls,
			String jsonString, String listName) throws JSONException {
		ArrayList<T> items = new ArrayList<T>();
		JSONArray jsonArray = null;

		// Peeks at the first value only to tell object from array; the matching constructor then
		// parses the whole text again.
		if (new JSONTokener(jsonString).nextValue() instanceof JSONObject) {
			JSONObject jobj = new JSONObject(jsonString);
			// Only the "headlines" list is read from "report_list"; every other listName reads the
			// "data" array.
			if ("headlines".equals(listName)) {
				jsonArray = jobj.getJSONArray("report_list");
			} else {
				jsonArray = jobj.getJSONArray("data");
			}
		} else if (new JSONTokener(jsonString).nextValue() instanceof JSONArray) {
			jsonArray = new JSONArray(jsonString);

		}
		for (int i = 0; i < jsonArray.length(); i++) {
			// A failing element is logged and skipped, so the result can be shorter than the
			// array; for example, 10 elements with one bad one yield 9 items.
			try {
				T t = cls.newInstance();
				JSONObject innerObject = jsonArray.getJSONObject(i);
				((BaseAdapterItem) t).populateObject(innerObject,listName);
				items.add(t);
			} catch (Exception e) {
				Log.i("NEO", "Unexpected error in json parsing");
			}
		}

		return items;
	}
	
	
	public static Hashtable<String, String> getLiveTvMeta(String rawMetaData) throws JSONException{
		
		Hashtable<String, String> hashTable = new Hashtable<String, String>();
		
		JSONObject metaData = new JSONObject(rawMetaData);
		
		// The "key" field is stored under "session_id". A missing field throws JSONException to
		// the caller.
		hashTable.put("ip", metaData.getString("ip").trim());
		hashTable.put("session_id", metaData.getString("key").trim());

		return hashTable;
	}
}
