/*
 * A list of gallery JSON objects, looked up by their "_id" and compared case-insensitively.
 * Galleries without an "_id" are skipped and the first match wins, so removeGallery removes only
 * that first match.
 */
package com.dradato.imgboard2;

import java.util.ArrayList;

import org.json.JSONObject;

public class GalleryList extends ArrayList<JSONObject>{

	public JSONObject getGallery(String gallId){
		
		for (JSONObject gall: this) {
			try {
				String newId = gall.getString("_id");
				if (gallId.equalsIgnoreCase(newId)) {
					return gall;
				}
			} catch (Throwable e) {
				continue;
			}
		}
		
		return null;
	}
	
	
	public boolean hasGallery(String gallId) {
		return getGallery(gallId) != null;
	}
	
	
	public void removeGallery(String gallId) {
		JSONObject gall = getGallery(gallId);
		if (gall != null) {
			remove(gall);
		}
	}
	
}
