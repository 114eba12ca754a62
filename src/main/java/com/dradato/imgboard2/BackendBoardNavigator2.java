/*
 * Implements BoardNavigator2 over ImgBoard2, paging galleries with a key instead of a page number:
 * currentKey holds the "date" of the last gallery loaded and is sent with the next request. All
 * loaded galleries stay in list, with currentImage as the cursor, so back() and a non-empty
 * current() need no network. vote() replaces an entry in place with the server's updated copy.
 * Each key that has been used is recorded in keyQueue, which startOver clears along with the list
 * and the cursor.
 */
package com.dradato.imgboard2;

import com.dradato.utils.Utils;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendBoardNavigator2 implements BoardNavigator2{

	JSONArray list = new JSONArray();
	int currentImage = -1;
	String currentKey = null;
	
	Queue<String> keyQueue = new ConcurrentLinkedQueue<String>();
	
	@Override
	public ImgBoard2 getBoard() {
		return board;
	}

	ImgBoard2 board = null;
	String boardName;
	
	public BackendBoardNavigator2(String boardName) {
		board = new ImgBoard2();
		this.boardName = boardName;
	}
	
	public BackendBoardNavigator2(String domain, String boardName) {
		board = new ImgBoard2(domain);
		this.boardName = boardName;
	}
	
	
	/**
	 * id is a position in list, not a gallery id. The gallery's "_id" is sent to the board, and
	 * the entry at that position is replaced by the returned object. Any failure, including an
	 * out-of-range id, returns null and leaves list unchanged.
	 */
	@Override
	public JSONObject vote(int id, int vote) {
		try {
			JSONObject object = list.getJSONObject(id);
			if (object == null){
				return null;
			}
			
			String galleryId = object.getString("_id");
			
			object = board.vote(boardName, galleryId, vote);
			if (object == null) {
				return null;
			}
			
			list.put(id, object);
			
			return object;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public JSONArray getList() {
		return list;
	}

	@Override
	public String getCurrentKey() {
		return currentKey;
	}

	@Override
	public void setCurrentKey(String currentKey) {
		this.currentKey = currentKey;
	}

	@Override
	public JSONObject current() {
		if (list.length() == 0) {
			return next();
		} 
		
		try {
			return list.getJSONObject(currentImage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public JSONObject next() {
		try {
			JSONObject lastItem = null;
			// A fetch happens only when the cursor is on the last loaded gallery or before the
			// first. lastItem is read before the first item is dropped, so the key always moves to
			// the final gallery of the response.
			if ((currentImage >= (list.length() - 1)) 
					|| (currentImage == -1)) {
				JSONArray images = board.getNewGalls(boardName, currentKey);
				
				if (images == null || images.length() == 0) {
					return null;
				}
				
				lastItem = images.getJSONObject(images.length() - 1);
				
				if (currentKey != null) {
					keyQueue.offer(currentKey);
				}
				
				// a follow-up page starts with the item the key points at, so drop it
				if (currentKey != null) {
					List<JSONObject> resultList = Utils.jsonArrayToList(images);
					JSONObject firstItem = resultList.get(0);
					resultList.remove(firstItem);
					images = Utils.listToJSONArray(resultList);
				}

				// For example, a first page of 10 galleries is appended whole and the key becomes
				// the date of item 9. The next page starts with that same gallery, which is
				// dropped, so 9 more are appended and list grows to 19.
				currentKey = lastItem.getString("date") + "";
				
				Utils.addToJSONArray(list, images);
			}
			
			// If a follow-up page held only the gallery already seen, nothing was appended, so
			// null is returned and the cursor does not move.
			if ((currentImage + 1 ) >= list.length()) {
				return null;
			}
			
			currentImage++;
			return list.getJSONObject(currentImage);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	@Override
	public void downloadNextPage(){
		
		if (list.length() == 0) {
			next();
		} else {
			// Moving the cursor to the last loaded gallery forces next() to fetch, and the cursor
			// then ends on the first new gallery; with 19 loaded, it becomes 19.
			currentImage = list.length() - 1;
			next();
		}
		
	}
	
	@Override
	public JSONObject back() {
		currentImage--;
		if (currentImage < 0) {
			currentImage = 0;
			return null;
		}
		
		try {
			return list.getJSONObject(currentImage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void startOver() {
		currentImage = -1;
		currentKey = null;
		keyQueue.clear();
		// A new array is assigned instead of clearing in place, so an array obtained earlier from
		// getList keeps its old contents.
		list = new JSONArray();
	}

	@Override
	public int getCurrentImage() {
		return currentImage;
	}

	@Override
	public void setCurrentImage(int currentImage) {
		this.currentImage = currentImage;
	}

	@Override
	public String getBoardName() {
		return boardName;
	}

	
	
	
	
}
