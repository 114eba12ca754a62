/*
 * Walks a board's images page by page with a cursor, loading pages from ImgBoard on demand. Every
 * loaded image stays in downloadedImages, so back() can revisit images without network calls. A
 * separate cursor over randomResults does the same for random images, fetched one at a time. init
 * must be called before any navigation, because board stays null until then.
 */
package com.dradato.imgboard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BoardNavigator {

	
	ImgBoard board = null;
	String boardId = "";
	int currentPage = -1;
	int currentImage = -1;
	
	List<JSONObject> downloadedImages = new ArrayList<JSONObject>();
	
	int currentRandom = -1;
	List<JSONObject> randomResults = new ArrayList<JSONObject>();
	
	
	public List<JSONObject> getDownloadedImages() {
		return downloadedImages;
	}

	public void init(String domain, String boardId) {
		board = new ImgBoard(domain);
		this.boardId = boardId; 
	}
	
	public JSONObject current() {
		if (downloadedImages.size() == 0) {
			return next();
		} 
		
		return downloadedImages.get(currentImage);
	}
	
	public JSONObject next() {
		
		// A page is fetched only when the cursor is on the last loaded image or before the first.
		// For example, with 20 images loaded and currentImage at 19, page 1 is appended and the
		// call returns index 20. If the page adds nothing, null is returned and the cursor stays
		// where it was.
		if ((currentImage >= (downloadedImages.size() - 1)) 
				|| (currentImage == -1)) {
			currentPage++;
			List<JSONObject> images = board.getImages(boardId, currentPage);
			downloadedImages.addAll(images);
		}
		
		if ((currentImage + 1 ) >= downloadedImages.size()) {
			return null;
		}
		
		currentImage++;
		return downloadedImages.get(currentImage);
		
	}
	
	
	public void downloadNextPage(){
		currentPage++;
		List<JSONObject> images = board.getImages(boardId, currentPage);
		downloadedImages.addAll(images);
	}
	
	public JSONObject back() {
		// Stepping back from index 0 leaves the cursor at 0 and returns null instead of moving to
		// -1.
		currentImage--;
		if (currentImage < 0) {
			currentImage = 0;
			return null;
		}
		
		return downloadedImages.get(currentImage);
	}

	public void startOver() {
		currentImage = -1;
		currentPage = -1;
		downloadedImages.clear();
	}
	
	
	public JSONObject nextRandom(){
		if (currentRandom >= (randomResults.size() - 1) 
				|| (currentRandom == -1)) {
			// Each step past the end fetches one random image. Moving forward again after
			// backRandom replays earlier images from randomResults without a request.
			List<JSONObject> results = board.getRandomImages(boardId, 1);
			if (results.isEmpty()) {
				return null;
			}
			randomResults.add(results.get(0));
		}
		
		currentRandom++;
		
		return randomResults.get(currentRandom);
	}
	
	public JSONObject backRandom() {
		currentRandom--;
		if (currentRandom < 0) {
			currentRandom = 0;
			return null;
		}
		
		return randomResults.get(currentRandom);
	}
}
