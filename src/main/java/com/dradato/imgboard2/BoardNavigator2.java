/*
 * Contract for cursor-based navigation over a board's galleries held as a JSON array, with access
 * to the paging key, voting by list position, and a reset through startOver.
 */
package com.dradato.imgboard2;

import org.json.JSONArray;
import org.json.JSONObject;

public interface BoardNavigator2 {

	
	JSONArray getList();

	String getCurrentKey();

	void setCurrentKey(String currentKey);

	JSONObject current();

	JSONObject next();

	void downloadNextPage();

	JSONObject back();

	void startOver();

	int getCurrentImage();

	void setCurrentImage(int currentImage);

	String getBoardName();

	ImgBoard2 getBoard();

	JSONObject vote(int id, int vote);

}
