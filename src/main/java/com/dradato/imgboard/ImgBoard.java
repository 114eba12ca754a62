/*
 * Fetches image lists for a board from an HTTP JSON service on the configured domain: a plain
 * page, a search page, or a given count of random images. Each method URL-encodes the board id
 * (and the search text) as UTF-8, parses the response as a JSON array of objects, and normalises
 * each object's "url" field. Any failure is printed and ends the parse, so the caller gets the
 * objects added before the error, possibly an empty list. The HTTP client is closed in every case.
 */
package com.dradato.imgboard;

import com.dradato.utils.http.HTTPClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImgBoard {

	String domain = "imgboard.example";

	public ImgBoard() {
	}

	public ImgBoard(String domain) {
		this.domain = domain;
	}

	
	public List<JSONObject> searchImages(String boardId, String search, int page) {
		HTTPClient httpClient = new HTTPClient();
		
		List<JSONObject> results = new ArrayList<JSONObject>();
		try {
			String json = httpClient.get("http://" + domain + "/board/" + URLEncoder.encode(boardId, "UTF-8") + "/search/" + URLEncoder.encode(search, "UTF-8") + "/page/" + page);
			JSONArray jsonArray = new JSONArray(json);
			
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				// The "url" field arrives as a string that holds a JSON array. It is parsed,
				// single quotes are stripped from each entry (so 'a.jpg' becomes a.jpg), and the
				// field is replaced by the real array.
				String urlString = object.getString("url");
				JSONArray urls = new JSONArray(urlString);
				for (int k = 0; k < urls.length(); k++) {
					String value = urls.getString(k).replace("'", "");
					urls.put(k, value);
				}
				object.put("url", urls);
				
				results.add(object);
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			httpClient.close();
		}
		
		return results;
	}


	public List<JSONObject> getImages(String boardId, int page) {
		HTTPClient httpClient = new HTTPClient();
		
		List<JSONObject> results = new ArrayList<JSONObject>();
		try {
			// BoardNavigator's first request passes page 0, because its counter starts at -1 and
			// is incremented before the call.
			String json = httpClient.get("http://" + domain + "/board/" + URLEncoder.encode(boardId, "UTF-8") + "/page/" + page);
			JSONArray jsonArray = new JSONArray(json);
			
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				String urlString = object.getString("url");
				JSONArray urls = new JSONArray(urlString);
				for (int k = 0; k < urls.length(); k++) {
					String value = urls.getString(k).replace("'", "");
					urls.put(k, value);
				}
				object.put("url", urls);
				
				results.add(object);
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			httpClient.close();
		}
		
		return results;
	}
	
	
	public List<JSONObject> getRandomImages(String boardId, int count) {
		HTTPClient httpClient = new HTTPClient();
		
		List<JSONObject> results = new ArrayList<JSONObject>();
		try {
			// count goes into the path as given; BoardNavigator asks for one image per call.
			String json = httpClient.get("http://" + domain + "/board/" + URLEncoder.encode(boardId, "UTF-8") + "/random/count/" + count);
			JSONArray jsonArray = new JSONArray(json);
			
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				String urlString = object.getString("url");
				JSONArray urls = new JSONArray(urlString);
				for (int k = 0; k < urls.length(); k++) {
					String value = urls.getString(k).replace("'", "");
					urls.put(k, value);
				}
				object.put("url", urls);
				
				results.add(object);
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			httpClient.close();
		}
		
		return results;
	}
	
}
