/*
 * Shows images from one of four board navigators in a horizontal Gallery, chosen by the intent's
 * "type" extra, and loads thumbnails through Volley with a disk cache under the external cache
 * directory. Selecting the last item pages in more entries on a worker thread. The action bar
 * offers a favorite toggle, a rating dialog, setting the wallpaper, downloading to storage and
 * starting over. The selected Gallery position is the index into navigator.getList() for all of
 * these. Network work runs on plain threads that post adapter refreshes and toasts back through
 * runOnUiThread, and the shared loading flag keeps page fetches from overlapping.
 */
package com.braverex.ewall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.view.Window;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.analytics.tracking.android.EasyTracker;
import com.dradato.imgboard2.BoardNavigator2;
import com.dradato.imgboard2.GalleryList;
import com.dradato.imgboard2.Img2AppCore;
import com.dradato.utils.UIUtils;
import com.dradato.utils.http.HTTPClient;

import java.io.File;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SherlockActivity {

	/**
	 * Picked in onCreate from type; if type matches none of the four modes it stays null, and
	 * getCount then reports 0 items.
	 */
	BoardNavigator2 navigator;
	
	/**
	 * The _id of the entry being rated, written by setUpVoteDialog and vote and used to build the
	 * "vote_" preference key.
	 */
	String galleryId = "";
	
	RequestQueue requestQueue = null;
	ImageLoader imageLoader =  null;
	
	/**
	 * Read from the "type" extra; a missing key gives 0, which is MODE_NEW.
	 */
	int type = 0;
	
	static int MODE_NEW = 0;
	static int MODE_FAVORITES = 1;
	static int MODE_TOP = 2;
	static int MODE_RANDOM = 3;
	
	/**
	 * 86,400,000 ms, the minimum gap between two votes on the same entry.
	 */
	final static long HOURS_24 = 24 * 60 * 60 * 1000; 
	
	public boolean isConnectedToNetwork() {
	    ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    if(ni == null) return false;
	    return ni.isConnected();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setTheme(R.style.Theme_Sherlock);
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        type = getIntent().getExtras().getInt("type");
        if(type == MODE_NEW)
        	navigator = Img2AppCore.getInstance().getNavigator();
        if(type == MODE_FAVORITES)
        	navigator = Img2AppCore.getInstance().getFavoritesNavigator();
        if(type == MODE_TOP)
        	navigator = Img2AppCore.getInstance().getTopNavigator();
        if(type == MODE_RANDOM)
        	navigator = Img2AppCore.getInstance().getRandomNavigator();
        
        setContentView(R.layout.activity_main);
        // The spinner stays hidden until loadNext turns it on.
        setSupportProgressBarIndeterminateVisibility(false);
        
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new DiskBitmapCache(getExternalCacheDir()));
        
        Gallery gallery = (Gallery)findViewById(R.id.gallery);
        gallery.setAdapter(new BaseAdapter(){

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if(view == null)
				{
					view = LayoutInflater.from(MainActivity.this).inflate(R.layout.item, null);
				}
				try{
					// The adapter position is the index into the navigator's JSON array, matching
					// getItemId below.
					JSONObject img = navigator.getList().getJSONObject(position);
					
					// Gallery binds the neighbouring items too, so only the selected one sets the
					// title and favorite icon.
					boolean selected = position == ((AdapterView<?>) parent).getSelectedItemPosition();
					if(selected)
						setTitle(img.getString("title"));
					
					String _id = img.getString("_id");
					if(fav != null && selected)
					{
						if(Img2AppCore.getInstance().getFavorites().hasGallery(_id))
						{
							fav.setIcon(R.drawable.fav_remove);
						}
						else
						{
							fav.setIcon(R.drawable.fav_add);
						}
					}
					
					// Takes the first URL without "thumb_" and requests it with "thumb_"
					// prepended, e.g. "x.jpg" is fetched as ".../thumb_x.jpg". If every entry
					// contains "thumb_", url stays "".
					JSONArray urls = img.getJSONArray("urls");
					String url = "";
					for(int i = 0; i < urls.length(); i++)
					{
						if(! urls.getString(i).contains("thumb_"))
						{
							url = urls.getString(i);
							break;
						}
					}
					ImageView image = (ImageView)view.findViewById(R.id.image);
					// If url stayed "", the request goes to the bare "thumb_" path and the
					// listener shows the error drawable.
					imageLoader.get("http://wallpaper-host.example/thumb_" + url, ImageLoader.getImageListener(image, R.drawable.loading, R.drawable.error));
				}
				catch(Throwable t){
					t.printStackTrace();
				}
				
				return view;
			}

			@Override
			public long getItemId(int position) {
				// Ids equal positions, so getSelectedItemId() elsewhere yields a list index
				// directly.
				return position;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return navigator == null ? 0 : navigator.getList().length();
			}
        	
        });
        
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A selection that moves without a new layout binds nothing, so the selected item
				// is bound again for its title and favorite icon.
				parent.getAdapter().getView(position, view, parent);
				
				// Reaching the final item starts the next page; with 20 loaded entries, selecting
				// position 19 triggers it.
				if(position == navigator.getList().length() - 1)
				{
					// The same flag guards loadNext, so a paging fetch is skipped while another
					// load is in progress.
					if(! loading.get())
					{
						loading.set(true);
						
						new Thread(){
							public void run()
							{
								UIUtils.showProgress(MainActivity.this, "Loading...");
								try {
									Thread.sleep(100);
								} catch (Throwable e) {
								}
								
								navigator.downloadNextPage();
								
								UIUtils.hideProgress();
								// notifyDataSetChanged must run on the UI thread, so the refresh
								// is posted there after the download finishes.
								runOnUiThread(new Runnable(){

									@Override
									public void run() {
										Gallery gallery = (Gallery)findViewById(R.id.gallery);
										( (BaseAdapter) gallery.getAdapter()).notifyDataSetChanged();
										
									}
									
								});
								
								// Cleared only after the refresh is posted, so selecting the last
								// item again can fetch a further page.
								loading.set(false);
									
								
							}
						}.start();
					}	
						
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        	
        });
    }

    /**
     * Created in onCreateOptionsMenu; getView checks for null because items can be bound before
     * the menu exists.
     */
    MenuItem fav = null;
    
    /**
     * Toggles the selected entry in the favorites list: it removes the entry if its _id is
     * present, otherwise it adds the whole JSON entry, and each time it writes the list back
     * through setFavorites and flips the icon to match. In favorites mode, removing the last
     * favorite closes the activity; otherwise the gallery is refreshed and reset to the first
     * item.
     */
    void processFavorite()
    {
    	Gallery gallery = (Gallery)findViewById(R.id.gallery);
    	int imgId = (int) gallery.getSelectedItemId();
		JSONObject info;
		try {
			info = navigator.getList().getJSONObject(imgId);
		} catch (JSONException e1) {
			e1.printStackTrace();
			// Without a valid entry there is nothing to toggle, so the icon and list stay
			// unchanged.
			return;
		}
		
		try{
			String id = info.getString("_id");
			
			
			if(Img2AppCore.getInstance().getFavorites().hasGallery(id))
			{
				fav.setIcon(R.drawable.fav_add);
				
				GalleryList list = Img2AppCore.getInstance().getFavorites();
				list.removeGallery(id);
				Img2AppCore.getInstance().setFavorites(list);
				
				Toast.makeText(getApplicationContext(), "Removed...", Toast.LENGTH_SHORT).show();
				
				if(type == MODE_FAVORITES)
				{
					if(Img2AppCore.getInstance().getFavorites().size() == 0)
					{
						finish();	
					}
					else
					{
						((BaseAdapter)gallery.getAdapter()).notifyDataSetChanged();
						gallery.setSelection(0);
					}
				}
				
			}
			else
			{
				fav.setIcon(R.drawable.fav_remove);
				
				GalleryList list = Img2AppCore.getInstance().getFavorites();
				list.add(info);
				Img2AppCore.getInstance().setFavorites(list);
				
				Toast.makeText(getApplicationContext(), "Added...", Toast.LENGTH_SHORT).show();
			}
			
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
    }
    
    /**
     * Fills the rating dialog for the selected entry: the five counters are first reset to "0", so
     * any lookup that fails leaves zeros rather than stale numbers. It also records the entry's
     * _id in galleryId.
     */
    void setUpVoteDialog(Dialog dialog)
    {
    
    	TextView star1Txt = (TextView)dialog.findViewById(R.id.star1Txt);
		TextView star2Txt = (TextView)dialog.findViewById(R.id.star2Txt);
		TextView star3Txt = (TextView)dialog.findViewById(R.id.star3Txt);
		TextView star4Txt = (TextView)dialog.findViewById(R.id.star4Txt);
		TextView star5Txt = (TextView)dialog.findViewById(R.id.star5Txt);
		
		star1Txt.setText("0");
		star2Txt.setText("0");
		star3Txt.setText("0");
		star4Txt.setText("0");
		star5Txt.setText("0");
		
		Gallery gallery = (Gallery)findViewById(R.id.gallery);
    	int imgId = (int) gallery.getSelectedItemId();
    	
    	JSONObject currentImg;
		try {
			currentImg = navigator.getList().getJSONObject(imgId);
			galleryId = currentImg.getString("_id");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
    	
    	TextView totalVotes = (TextView)dialog.findViewById(R.id.totalVotes);
    	
    	try {
			// "#,##0.#" keeps at most one decimal and groups thousands, so a ratio of 3.75 shows
			// as "3.8" and 1234.0 as "1,234".
			totalVotes.setText("Total votes : " + currentImg.getInt("votes") + " Rating : " + new DecimalFormat("#,##0.#").format(currentImg.getDouble("ratio")));
			
			// vote_stats maps star counts "1" to "5" to vote totals; a missing key shows 0, and a
			// JSON error stops filling, leaving the remaining counters at 0.
			JSONObject voteStats = currentImg.getJSONObject("vote_stats");
			
			if(voteStats.has("5"))
				star5Txt.setText(""+voteStats.getInt("5"));
			else
				star5Txt.setText("0");
			
			if(voteStats.has("4"))
				star4Txt.setText(""+voteStats.getInt("4"));
			else
				star4Txt.setText("0");
			
			if(voteStats.has("3"))
				star3Txt.setText(""+voteStats.getInt("3"));
			else
				star3Txt.setText("0");
			
			if(voteStats.has("2"))
				star2Txt.setText(""+voteStats.getInt("2"));
			else
				star2Txt.setText("0");
			
			if(voteStats.has("1"))
				star1Txt.setText(""+voteStats.getInt("1"));
			else
				star1Txt.setText("0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
    }
    
    /**
     * Sends the dialog's rating for the selected entry. A rating of 0 only shows a toast, and a
     * vote within HOURS_24 of the last stored vote for the same _id is refused. Otherwise
     * navigator.vote runs on a worker thread, and its result decides both the stored timestamp and
     * the toast.
     */
    void vote(final Dialog dialog)
    {
    	RatingBar bar = (RatingBar)dialog.findViewById(R.id.ratingBar1);
    	
    	// Ratings are truncated to whole stars, so 3.5 sends 3.
    	final int value = (int)bar.getRating();
    	
    	if(value == 0)
    	{
    		Toast.makeText(this, "Rating not selected", Toast.LENGTH_SHORT).show();
    		dialog.dismiss();
    	}
    	else
    	{
    		Gallery gallery = (Gallery)findViewById(R.id.gallery);
        	final int imgId = (int) gallery.getSelectedItemId();
        	try {
				galleryId = navigator.getList().getJSONObject(imgId).getString("_id");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
    		
    		String lastVote = Img2AppCore.getInstance().get("vote_" + galleryId, "");
    		if(lastVote.length() != 0)
    		{
    			// The stored value is the millisecond time of the last successful vote; voting
    			// again 23 hours later gives a gap of 82,800,000, which is within HOURS_24 and is
    			// refused.
    			long time = Long.valueOf(lastVote);
    			
    			if(System.currentTimeMillis() - time <= HOURS_24)
    			{
    				Toast.makeText(this, "You can vote once in 24 hours...", Toast.LENGTH_SHORT).show();
    				dialog.dismiss();
    				return;
    			}
    			
    		}
    		
    		
    		UIUtils.showProgress(MainActivity.this, "Vote...");
    		
    		new Thread(){
    			
    			public void run()
    			{
    				try{
    					// A null result counts as failure: no timestamp is stored, and the toast
    					// shows the board's backend response.
    					final JSONObject img = navigator.vote(imgId, value);
    					
    					Thread.sleep(100);
    					
						if(img != null)
						{
							// The time is saved only on success, so a failed vote can be retried
							// at once.
							Img2AppCore.getInstance().set("vote_" + galleryId, "" + System.currentTimeMillis());
						}
						
    					UIUtils.hideProgress();
    					runOnUiThread(new Runnable() {
							
    						@Override
							public void run() {
								dialog.dismiss();
							
								if(img != null)
								{
									Toast.makeText(MainActivity.this, "Done!", Toast.LENGTH_SHORT).show();
								}
								else
								{
									Toast.makeText(MainActivity.this, "Failed... " + navigator.getBoard().getBackendResponse(), Toast.LENGTH_SHORT).show();
								}
								
							}
						});
    				}
    				catch(Throwable t)
    				{
    					t.printStackTrace();
    				}
    			}
    		}.start();
    		
    	
    	}
    	
    }
    
    /**
     * Builds three always-shown icons (favorite, rate, and a submenu holding wallpaper, download
     * and start-over). Titles are empty so only icons appear. The favorite icon starts as fav_add
     * and getView corrects it for the selected entry.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	fav = menu.add("");
    	fav.setIcon(R.drawable.fav_add);
    	fav.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	fav.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				processFavorite();
				
				return true;
			}
    		
    	});
    	
    	MenuItem up = menu.add("");
    	up.setIcon(R.drawable.up);
    	up.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				
				// The rating dialog opens only when the navigator reports a current entry.
				final JSONObject currentImg = navigator.current();
				if(currentImg != null)
				{
					final Dialog rankDialog = new Dialog(MainActivity.this);
					rankDialog.setContentView(R.layout.rank_dialog);
					rankDialog.setCancelable(true);

					setUpVoteDialog(rankDialog);
					
					// now that the dialog is set up, it's time to show it    
					Button updateButton = (Button) rankDialog.findViewById(R.id.rank_dialog_button);
					updateButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							vote(rankDialog);
						}
					});

					rankDialog.show();

				}
			
				
				return true;
			}
		});
    	up.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	
    	SubMenu subMenu = menu.addSubMenu("");
		 
		MenuItem subMenuItem = subMenu.getItem();
		subMenuItem.setIcon(R.drawable.ic_menu_example);
		subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		MenuItem wallpaper = subMenu.add("Set wallpaper");
		wallpaper.setIcon(R.drawable.wallpaper);
		wallpaper.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				Gallery gallery = (Gallery)findViewById(R.id.gallery);
				// The selected index is captured on the UI thread before the worker starts, so
				// later scrolling does not change which image is used.
				final int id = (int) gallery.getSelectedItemId();
				
				UIUtils.showProgress(MainActivity.this, "Updating wallpaper...");
				
				// result lives on the thread object so the posted Runnable can read what the
				// worker decided.
				new Thread(){
					// What the toast tells once the worker is done.
					String result = "Done";
					
					public void run()
					{
						try{
							JSONObject img = navigator.getList().getJSONObject(id);
							JSONArray urls = img.getJSONArray("urls");
							
							String url = "";
							// Picks the same full-size URL as the thumbnail code, but requests it
							// without the "thumb_" prefix.
							for(int i = 0; i < urls.length(); i++)
							{
								if(! urls.getString(i).contains("thumb_"))
								{
									url = urls.getString(i);
									break;
								}
							}
							
							File outputDir = getApplicationContext().getExternalCacheDir();
							// The image is downloaded to a temporary file in the external cache,
							// decoded as ARGB_8888, and the file is deleted before the bitmap is
							// handed to WallpaperManager.
							File outputFile = File.createTempFile("prefix", "extension", outputDir);
							
							String imgUrl = "http://wallpaper-host.example/" + url;
							
							HTTPClient client = new HTTPClient();
							client.getToFile(imgUrl, outputFile.getAbsolutePath());
							
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inPreferredConfig = Bitmap.Config.ARGB_8888;
							Bitmap bitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);
							outputFile.delete();
							
							WallpaperManager manager =
									WallpaperManager.getInstance(getApplicationContext());
							
							manager.setBitmap(bitmap);
							
						}
						catch(Throwable t)
						{
							t.printStackTrace();
							result = "Failed...";
						}
						finally{
							// The toast and hiding the progress run whether or not the wallpaper was
							// set.
							System.gc();
							runOnUiThread(new Runnable(){
								
								public void run()
								{
									Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
									UIUtils.hideProgress();
								}
							});
						}
					}
				}.start();
				
				
				
				return true;
			}
		});
		
		MenuItem saveToSdcard = subMenu.add("Download to SDCard");
		saveToSdcard.setIcon(R.drawable.download);
		saveToSdcard.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			// Kept on the listener so the posted Runnable can read the path the worker thread
			// builds; null after a failed download.
			String file = "";
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				Gallery gallery = (Gallery)findViewById(R.id.gallery);
				final int id = (int) gallery.getSelectedItemId();
				
				UIUtils.showProgress(MainActivity.this, "Downloading...");
				
				new Thread(){
					public void run()
					{
						try{
							JSONObject img = navigator.getList().getJSONObject(id);
							JSONArray urls = img.getJSONArray("urls");
							
							String url = "";
							for(int i = 0; i < urls.length(); i++)
							{
								if(! urls.getString(i).contains("thumb_"))
								{
									url = urls.getString(i);
									break;
								}
							}
							
							// The save directory is created before the target path is built inside
							// it.
							Img2AppCore.getInstance().mkSavePath();
							
							String imgUrl = "http://wallpaper-host.example/" + url;
							
							// The extension is the text after the last dot of the URL, so
							// ".../a/b.png" saves as "png".
							String[] parts = imgUrl.split("\\.");
							String ext = parts[parts.length - 1];

							// Files are named by the current millisecond time plus the extension,
							// so repeated downloads of one image do not overwrite each other.
							file = Img2AppCore.getInstance().getSavePath() + "/" + System.currentTimeMillis() + "." + ext;
							
							File outputFile = new File(file);
							
							HTTPClient client = new HTTPClient();
							client.getToFile(imgUrl, outputFile.getAbsolutePath());
						}
						catch(Throwable t)
						{
							t.printStackTrace();
							// null tells the posted toast that the download failed; otherwise it
							// shows the saved path.
							file = null;
						}
						finally{
							UIUtils.hideProgress();
							System.gc();
							runOnUiThread(new Runnable(){
								
								public void run()
								{
									Toast.makeText(MainActivity.this, file == null ? "Failed..." : "Saved in " + file, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}.start();
				
				
				
				return true;
			}
		});
    	
     
		MenuItem startOver = subMenu.add("Start over");
		startOver.setIcon(R.drawable.startover);
		startOver.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				// Resets the navigator, fetches again with next(), then refreshes the adapter and
				// jumps to position 0 on the UI thread.
				new Thread(){
					public void run()
					{
						UIUtils.showProgress(MainActivity.this, "Updating...");
						
						try {
							Thread.sleep(100);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						
						navigator.startOver();
						navigator.next();
						
						UIUtils.hideProgress();
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Gallery gallery = (Gallery)findViewById(R.id.gallery);
								( (BaseAdapter) gallery.getAdapter()).notifyDataSetChanged();
								gallery.setSelection(0);
							}
						});
						
						
					}
				}.start();
				
				return true;
			}
			
		});
		
    	return true;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Without a network, a non-cancelable dialog is shown whose only button finishes the
    	// activity.
    	if(! Img2AppCore.getInstance().isConnectedToNetwork())
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage("Internet connection is required")
    		       .setCancelable(false)
    		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		                finish();
    		           }
    		       });
    		
    		AlertDialog alert = builder.create();
    		alert.show();
    	}
    	else{
    	
    		new Thread(){
    			public void run()
    			{
    				// The first page is fetched only when the list is empty, so returning to the
    				// activity keeps what was already loaded.
    				if(navigator.getList().length() == 0)
    					loadNext();
    			}
    		}.start();
    		
    	}
    	// Runs in both branches, so the gallery is rebound on every resume.
    	Gallery gallery = (Gallery)findViewById(R.id.gallery);
    	( (BaseAdapter) gallery.getAdapter()).notifyDataSetChanged();
    }
    
    /**
     * Shared by last-item paging and loadNext, so only one of them fetches at a time.
     */
    AtomicBoolean loading = new AtomicBoolean(false);

	/**
	 * Loads more entries on a worker thread while the title-bar spinner shows. The "Network error"
	 * toast depends on the entry current() returned before next() ran, not on what next() fetched.
	 * Otherwise the adapter is refreshed.
	 */
	void loadNext() {
		
		if (!loading.get()) {
			loading.set(true);

			new Thread() {
				public void run() {
					
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							setSupportProgressBarIndeterminateVisibility(true);
						} 
						 
						
					});
					
					final JSONObject info = navigator.current();
					
					navigator.next();
					
					try {
						Thread.sleep(100);
					} catch (Throwable e) {
					}
					
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							setSupportProgressBarIndeterminateVisibility(false);
						} 
						
					});
					
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
							if(info == null)
							{
								Toast.makeText(getApplicationContext(), "Network error", Toast.LENGTH_SHORT).show();
							}
							else{
								Gallery gallery = (Gallery)findViewById(R.id.gallery);
								( (BaseAdapter) gallery.getAdapter()).notifyDataSetChanged();
							}
							
						}
					});

					// Reset after the UI updates are queued, so the next call to loadNext or the
					// paging listener can start a new fetch.
					loading.set(false);
				}
			}.start();
		}

	}

	
	   @Override
	    protected void onStop() {
	       super.onStop();
	       // Paired with activityStart in onStart, so analytics track the visible lifetime of this
	       // screen.
	       EasyTracker.getInstance().activityStop(this);
	    }

	    @Override
	    public void onStart() {
	      super.onStart();
	      EasyTracker.getInstance().activityStart(this);
	    }
	    
}
