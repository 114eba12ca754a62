package com.dradato.imgboard2;

import com.google.gson.Gson;
import com.dradato.utils.http.HTTPClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImgBoard2 {

	String domain = "backend.example";
	
	HTTPClient client = new HTTPClient();
	Gson gson = new Gson();
	/**
	 * Shared by vote, getGallery and getRandomGallery, so it reflects only the most recent of
	 * those calls.
	 */
	String backendResponse = "";
	
	public ImgBoard2() {
		
	}
	
	public ImgBoard2(String domain) {
		this.domain = domain;
	}
	
	public JSONArray getNewGalls(String boardName, String startKey) {
		try {
			String body;
			// A null startKey fetches the first page; otherwise the encoded key is appended after
			// "/startkey/".
			if (startKey == null) {
				body = client.get("http://" + domain + "/2/board/" + URLEncoder.encode(boardName, "UTF-8"));
			} else {
				body = client.get("http://" + domain + "/2/board/" + URLEncoder.encode(boardName, "UTF-8") + "/startkey/" + URLEncoder.encode(startKey, "UTF-8"));				
			}
			return new JSONArray(body);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public JSONArray getTopRatio(String boardName) {
		JSONArray array = null;
		try {
			
			String body = client.get("http://" + domain + "/2/board/" + URLEncoder.encode(boardName, "UTF-8") + "/top/ratio");
			array = new JSONArray(body);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return array;
	}
	
	public JSONArray getTopRatio10(String boardName) {
		JSONArray array = null;
		try {
			
			String body = client.get("http://" + domain + "/2/board/" + URLEncoder.encode(boardName, "UTF-8") + "/top/ratio/10");
			array = new JSONArray(body);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return array;
	}	
	
	public JSONArray getTopVotes(String boardName) {
		JSONArray array = null;
		try {
			String body = client.get("http://" + domain + "/2/board/" + URLEncoder.encode(boardName, "UTF-8") + "/top/votes");
			array = new JSONArray(body);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return array;
	}	
	
	public String getBackendResponse() {
		return backendResponse;
	}
	
	public JSONObject vote(String boardName, String galleryId, int vote) {	
		JSONObject response = null;
		
		try {
			backendResponse = "";
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			nvps.add(new BasicNameValuePair("galleryid", galleryId));			
			nvps.add(new BasicNameValuePair("vote", "" + vote));
			
			String body = client.post("http://" + domain + "/2/board/" + URLEncoder.encode(boardName, "UTF-8") + "/vote", new UrlEncodedFormEntity(nvps));
			// Reads the status that HTTPClient recorded for the post just made.
			int responseCode = client.getLastResponse();
			// The body is parsed before the status is checked, so an error body that is not JSON
			// ends in the catch, returning null and leaving backendResponse empty.
			JSONObject object = new JSONObject(body);
			
			if (responseCode != 200) {
				backendResponse = object.getString("msg");
				response = null;
			} else {
				response = object; 
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}	
		
		return response;
	}
	
	public JSONObject getGallery(String boardName, String galleryId) {		
		JSONObject response = null;
		
		try {
			backendResponse = "";
			// galleryId is appended as given, without URL encoding.
			String body = client.get("http://" + domain + "/2/board/" + URLEncoder.encode(boardName, "UTF-8") + "/gallery/" + galleryId);				
			int responseCode = client.getLastResponse();
			JSONObject object = new JSONObject(body);
			
			if (responseCode != 200) {
				backendResponse = object.getString("msg");
				response = null;
			} else {
				response = object; 
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}			
		
		return response;
	}
	
	public JSONObject getRandomGallery(String boardName, String key) {		
		JSONObject response = null;
		
		try {
			backendResponse = "";
			String body;
			
			// A null key asks for a random gallery with no key; otherwise the key, which is the
			// previous gallery's "date" in the random navigator, is appended as given.
			if (key == null) {
				body = client.get("http://" + domain + "/2/board/" + URLEncoder.encode(boardName, "UTF-8") + "/random");
			} else {
				body = client.get("http://" + domain + "/2/board/" + URLEncoder.encode(boardName, "UTF-8") + "/random/" + key);
			}
			
			int responseCode = client.getLastResponse();
			JSONObject object = new JSONObject(body);
			
			if (responseCode != 200) {
				backendResponse = object.getString("msg");
				response = null;
			} else {
				response = object; 
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}			
		
		return response;
	}
}
