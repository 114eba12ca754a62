/*
 * A process-wide singleton that holds the app context, the external-storage save path, the
 * preferences file name and the main board navigator, and builds three more navigators on top of
 * it. init must run first, because preference access, isConnectedToNetwork and every navigator's
 * board calls go through the context and navigator it sets. The favorites navigator re-reads the
 * "favorites" preference on each call and refetches each gallery from the main navigator's board.
 * The top navigator loads a ranked list lazily, and the random navigator grows its list one
 * backend fetch at a time. Each get*Navigator accessor resets that navigator's position state and
 * returns the same shared instance.
 */
package com.dradato.imgboard2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.dradato.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores application global settings and logic
 */
public class Img2AppCore {

	// singleton instance
	private static Img2AppCore instance = null;

	// application context
	protected Context context;

	// application cache path
	protected String savePath = Environment.getExternalStorageDirectory().getPath() + "/.get";

	// app prefs
	protected String prefsName = "Prefs";
	
	// main navigator
	BoardNavigator2 navigator;
	
	
	// % favorites navigator
	int favoritesPosition = 0;
	/**
	 * Walks the stored favorites by index favoritesPosition, wrapping at both ends. setCurrentKey,
	 * setCurrentImage and downloadNextPage do nothing, and getCurrentKey returns null.
	 */
	BoardNavigator2 favoritesNavigator = new BoardNavigator2() {
		
		@Override
		public void startOver() {
			// Setting -1 makes the next call to next() land on index 0.
			favoritesPosition = -1;
		}
		
		@Override
		public void setCurrentKey(String key) {	
		}
		
		@Override
		public void setCurrentImage(int image) {		
		}
		
		@Override
		public JSONObject next() {
			GalleryList favs = getFavorites();
			// Wraps at the end: with 3 favorites and position 2, the position becomes -1 and then
			// 0 after the increment. With an empty list the check is against -1, so get(0) throws,
			// the exception is caught and null is returned.
			if (favoritesPosition >= favs.size() - 1) {
				favoritesPosition = -1;
			}
			
			favoritesPosition ++;
			
			// Only the "_id" is taken from the stored entry. The full gallery is refetched from
			// the main board, so a network or JSON failure yields null.
			try {
				String galleryId = favs.get(favoritesPosition).getString("_id");			
				String boardName = getNavigator().getBoardName();			
				return navigator.getBoard().getGallery(boardName, galleryId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		public JSONArray getList() {		
			GalleryList favorites = getFavorites();
			return Utils.listToJSONArray(favorites);
		}
		
		@Override
		public String getCurrentKey() {		
			return null;
		}
		
		@Override
		public int getCurrentImage() {
			return favoritesPosition;
		}
		
		@Override
		public ImgBoard2 getBoard() {
			return navigator.getBoard();
		}
		
		@Override
		public void downloadNextPage() {
		}
		
		@Override
		public JSONObject current() {	
			GalleryList favorites = getFavorites();
			if (favorites.size() == 0) {
				return null;			
			}
						
			// last resort scroll position correction 
			if (favoritesPosition >= favorites.size()) {
				favoritesPosition = favorites.size() - 1;
			}
			
			try {
				String galleryId = favorites.get(favoritesPosition).getString("_id");			
				String boardName = getNavigator().getBoardName();			
				return navigator.getBoard().getGallery(boardName, galleryId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		public JSONObject back() {
			// Wraps at the start: position 0 with 4 favorites becomes 3.
			favoritesPosition --;
			GalleryList favs = getFavorites();
			
			if (favoritesPosition < 0) {
				favoritesPosition = favs.size() - 1;
			}		
			
			try {
				String galleryId = favs.get(favoritesPosition).getString("_id");			
				String boardName = getNavigator().getBoardName();			
				return navigator.getBoard().getGallery(boardName, galleryId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		public String getBoardName() {		
			return navigator.getBoardName();
		}

		@Override
		public JSONObject vote(int galleryPosition, int value) {
			try {
				GalleryList favorites = getFavorites();
				// galleryPosition indexes the favorites list as it is stored at this moment.
				JSONObject localGallery = favorites.get(galleryPosition);
				
				String boardName = getNavigator().getBoardName();
				String galleryId = localGallery.getString("_id");			
				JSONObject gallery = getNavigator().getBoard().vote(boardName, galleryId, value);
				
				if (gallery == null) {
					return null;
				}
				
				// Re-reads the favorites after the network vote, puts the returned gallery at the
				// same index and persists the list.
				favorites = getFavorites();
				favorites.set(galleryPosition, gallery);
				setFavorites(favorites);
				return gallery;
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			return null;
		}
	};
	
	// % top navigator
	
	List<JSONObject> top = new ArrayList<JSONObject>();
	int topPosition = 0;	
	/**
	 * Walks the cached top list by topPosition, wrapping at both ends. Unlike favorites, entries
	 * are returned as cached, with no refetch. Only current() fills the list, so next() and back()
	 * work on whatever current() last loaded.
	 */
	BoardNavigator2 topNavigator = new BoardNavigator2() {
		
		@Override
		public void startOver() {
			topPosition = -1;
		}
		
		@Override
		public void setCurrentKey(String key) {
		}
		
		@Override
		public void setCurrentImage(int image) {		
		}
		
		@Override
		public JSONObject next() {
			if (topPosition >= top.size() - 1) {
				topPosition = -1;
			}
			
			topPosition ++;
			return top.get(topPosition);
		}
		
		@Override
		public JSONArray getList() {
			
			return Utils.listToJSONArray(top);
		}
		
		@Override
		public String getCurrentKey() {
			return null;
		}
		
		@Override
		public int getCurrentImage() {
			return topPosition;
		}
		
		@Override
		public String getBoardName() {		
			return navigator.getBoardName();
		}
		
		@Override
		public ImgBoard2 getBoard() {		
			return navigator.getBoard();
		}
		
		@Override
		public void downloadNextPage() {

		}
		
		@Override
		public JSONObject current() {
			
			// Loads the list only when it is empty, using the top-10 endpoint when
			// getTopNavigator10 set top10Mode.
			if (top.size() == 0) {
				JSONArray ratio;
				if (!top10Mode) {
					ratio = navigator.getBoard().getTopRatio(getBoardName());
				}	else {
					ratio = navigator.getBoard().getTopRatio10(getBoardName());
				}
				
				top = Utils.jsonArrayToList(ratio);
			}
			
			return top.get(topPosition);
		}
		
		@Override
		public JSONObject back() {		
			topPosition --;
			
			if (topPosition < 0) {
				topPosition = top.size() - 1;
			}
				
			return top.get(topPosition);
		}

		@Override
		public JSONObject vote(int galleryPosition, int value) {		
			try {
				String boardName = getNavigator().getBoardName();
				String galleryId = top.get(galleryPosition).getString("_id");			
				JSONObject gallery = getNavigator().getBoard().vote(boardName, galleryId, value);
				
				if (gallery == null) {
					return null;
				}
				
				// Swaps in the gallery returned by the backend so later reads show the vote. This
				// updates memory only.
				top.set(galleryPosition, gallery);
				return gallery;
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			return null;
		}
	};
	
	/**
	 * Set by getTopNavigator and getTopNavigator10 and read by the top navigator's current().
	 */
	boolean top10Mode = false;

	
	// % top random navigator
	List<JSONObject> random = new ArrayList<JSONObject>();
	int randomPosition = 0;
	String randomLastKey = null;
	/**
	 * Random navigation that appends each backend fetch to the random list. back() clamps at 0,
	 * and moving past the last cached entry triggers a new fetch.
	 */
	BoardNavigator2 randomNavigator = new BoardNavigator2() {
		
		@Override
		public void startOver() {
			randomPosition = -1;
		}
		
		@Override
		public void setCurrentKey(String key) {
		}
		
		@Override
		public void setCurrentImage(int image) {		
		}
		
		@Override
		public JSONObject next() {
			
			// A fetch is needed only at or past the last cached entry; for example, with size 2
			// and position 1, one gallery is fetched and the position moves to 2. A null fetch
			// returns null and leaves the position unchanged.
			if (randomPosition >= random.size() - 1) {
				JSONObject object = navigator.getBoard().getRandomGallery(getBoardName(), randomLastKey);
				
				if (object == null) {
					return null;
				}
				
				try {
					// The previous gallery's "date" is the key for the next random request. If the
					// field is missing, the old key stays.
					randomLastKey = object.getString("date");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				random.add(object);
			}
			
			randomPosition ++;
			return random.get(randomPosition);
		}
		
		@Override
		public JSONArray getList() {
			return Utils.listToJSONArray(random);
		}
		
		@Override
		public String getCurrentKey() {
			return null;
		}
		
		@Override
		public int getCurrentImage() {
			return randomPosition;
		}
		
		@Override
		public String getBoardName() {		
			return navigator.getBoardName();
		}
		
		@Override
		public ImgBoard2 getBoard() {		
			return navigator.getBoard();
		}
		
		@Override
		public void downloadNextPage() {
			// Fetching the next page is done by advancing, so this also moves randomPosition.
			next();
		}
		
		@Override
		public JSONObject current() {
			// After getRandomNavigator resets the state, the first call fetches one gallery, and
			// position 0 points at it.
			if (random.size() == 0) {
				JSONObject object = navigator.getBoard().getRandomGallery(getBoardName(), randomLastKey);
				
				if (object == null) {
					return null;
				}
				
				try {
					randomLastKey = object.getString("date");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				random.add(object);
			}
		
			return random.get(randomPosition);
		}
		
		@Override
		public JSONObject back() {
			randomPosition --;
			// Clamps rather than wraps, since the list has no fixed end.
			if (randomPosition < 0) {
				randomPosition = 0;
			}
			return random.get(randomPosition);
		}

		@Override
		public JSONObject vote(int galleryPosition, int value) {		
			try {
				String boardName = getNavigator().getBoardName();
				String galleryId = random.get(galleryPosition).getString("_id");			
				JSONObject gallery = getNavigator().getBoard().vote(boardName, galleryId, value);
				
				if (gallery == null) {
					return null;
				}
				
				// Replaces the cached entry with the gallery returned by the backend.
				random.set(galleryPosition, gallery);
				return gallery;
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			return null;
		}
	};
	
	// % singleton
	
	public static Img2AppCore getInstance() {
		// Created on the first call; later calls return the same object, which init configures.
		if (instance == null) {
			instance = new Img2AppCore();
		}
		
		return instance;
	}
	
	protected Img2AppCore() {
		
	}
	
	/**
	 * Replaces the default save path with the external storage root plus savePathSuffix, and
	 * builds the main navigator for the given domain and board.
	 */
	public void init(Context context, String savePathSuffix, String prefsName, String domain, String board) {
		this.context = context;
		this.savePath = Environment.getExternalStorageDirectory().getPath() + "/" + savePathSuffix;
		this.prefsName = prefsName;
		navigator = new BackendBoardNavigator2(domain, board);
	}
	
	/**
	 * Same as the other overload, but the navigator is built without a domain.
	 */
	public void init(Context context, String savePathSuffix, String prefsName, String board) {
		this.context = context;
		this.savePath = Environment.getExternalStorageDirectory().getPath() + "/" + savePathSuffix;
		this.prefsName = prefsName;
		navigator = new BackendBoardNavigator2(board);
	}	

	public BoardNavigator2 getNavigator() {
		return navigator;
	}	
	
	/**
	 * Create caching dir if required
	 */
	public boolean mkSavePath() {
		File dirs = new File(getSavePath());
		// mkdirs returns false both on failure and when the directory already exists.
		return dirs.mkdirs();
	}
	
	/**
	 * Returns a list of cached files, newest first
	 */
	public File[] listFavs() {
		// listFiles returns null when the path is not a directory or cannot be read, so callers
		// get an empty array instead.
		File files [] = new File(getSavePath()).listFiles();

		if (files == null) {
			files = new File[] {};
		} else {
			Arrays.sort(files, new Comparator<File>() {

					@Override
					public int compare(File object1, File object2) {
						// Negating the comparison puts the most recently modified file first.
						return Long.valueOf(object1.lastModified()).compareTo(object2.lastModified()) * -1;
					}
			});			
		}
		

		return files;
	}
	
	/**
	 * Checks if we have internet connection
	 */
	public boolean isConnectedToNetwork() {
		// Needs the context set by init or setContext.
		ConnectivityManager cm = (ConnectivityManager)
				this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		} else {
			return ni.isConnected();
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public GalleryList getFavorites() {
		// Favorites are kept as JSON array text under "favorites"; a missing or unparsable value
		// gives an empty list. Each call parses a fresh list, so edits persist only through
		// setFavorites.
		String favoritesRaw = get("favorites", null);
		GalleryList favorites;
		
		if (favoritesRaw == null) {
			favorites = new GalleryList();
		}	else {
			try {
				JSONArray favs = new JSONArray(favoritesRaw);
				favorites = new GalleryList();
				favorites.addAll(Utils.jsonArrayToList(favs));
			} catch (Throwable e) {
				e.printStackTrace();
				favorites = new GalleryList();
			}

		}
		
		return favorites;
	}
	
	public void setFavorites(GalleryList favorites) {
		// String concatenation calls JSONArray.toString, giving the text that getFavorites parses
		// back.
		JSONArray array = Utils.listToJSONArray(favorites);
		set("favorites", "" + array);
	}
	
	public BoardNavigator2 getFavoritesNavigator() {
		// Reopening favorites always starts at the first entry.
		favoritesPosition = 0;
		return favoritesNavigator;
	}
	
	public BoardNavigator2 getTopNavigator() {
		topPosition = 0;
		top.clear();
		top10Mode = false;
		return topNavigator;
	}
	
	public BoardNavigator2 getTopNavigator10() {
		topPosition = 0;
		top.clear();
		top10Mode = true;
		return topNavigator;
	}	
	
	public BoardNavigator2 getRandomNavigator() {
		random.clear();
		randomPosition = 0;	
		randomLastKey = null;
		return randomNavigator;
	}
	
	public String get(String name) {
		SharedPreferences settings;
		settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);			
		// This overload defaults to "", while the two-argument form lets the caller choose the
		// default, such as null.
		return settings.getString(name, "");
	}	
	
	public String get(String name, String defValue) {
		SharedPreferences settings;
		settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);			
		return settings.getString(name, defValue);
	}
	
	public void set(String name, String value) {
		SharedPreferences settings;
		settings = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();		
		editor.putString(name, value);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getPrefsName() {
		return prefsName;
	}

	public void setPrefsName(String prefsName) {
		this.prefsName = prefsName;
	}
	
}
