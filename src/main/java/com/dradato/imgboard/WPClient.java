/*
 * Reads one page of posts from a site that serves a JSON view at rootUrl/page/N/?json=1. Each post
 * becomes a small object with a plain-text "title" and a "url" taken from the post content with
 * its HTML stripped. Any error is printed, and the posts converted so far are returned.
 */
package com.dradato.imgboard;

import android.text.Html;

import com.dradato.utils.http.HTTPClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WPClient {

	String rootUrl;

	public WPClient(String rootUrl) {
		this.rootUrl = rootUrl;
	}


	public List<JSONObject> getImages(int page) {
		HTTPClient httpClient = new HTTPClient();
		
		List<JSONObject> results = new ArrayList<JSONObject>();
		try {
			String json = httpClient.get("http://" + rootUrl + "/page/" + page + "/?json=1");
			JSONObject posts = new JSONObject(json);
			JSONArray jsonArray = posts.getJSONArray("posts");
			
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				String title = object.getString("title");
				title = Html.fromHtml(title).toString().trim();
				
				String url = object.getString("content");
				url = url.replace("&#215;", "x");
				url = Html.fromHtml(url).toString().trim();
				
				url = url.replace("\u00d7", "x");
				
				JSONObject injson = new JSONObject();
				injson.put("title", title);
				injson.put("url", url);
				
				results.add(injson);
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return results;
	}
}
