/*
 * Home screen with four image buttons that each open MainActivity in a different mode passed as
 * the "type" extra (new, top, random, favorites), plus an always-visible Settings action that
 * opens SettingsActivity. The ad SDK is initialised in onCreate and its floating view is dismissed
 * in onDestroy.
 */
package com.braverex.ewall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.iinmobi.adsdklib.AdSdk;
import com.dradato.imgboard2.Img2AppCore;

public class MenuActivity extends SherlockActivity{

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is created from its title alone; the click listener returns true to mark the
		// click as handled.
		MenuItem settings = menu.add("Settings");
		settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		settings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent i = new Intent(MenuActivity.this, SettingsActivity.class);
				startActivity(i);
				return true;
			}
		});
		return true;
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the menu layout is
		// inflated with the Sherlock theme.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		AdSdk.initSdk(this);
		AdSdk.initSdk(this);
		setContentView(R.layout.menu);
		
		ImageView newImgs = (ImageView) findViewById(R.id.ImageView01);
		newImgs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MenuActivity.this, MainActivity.class);
				// The mode constant is the only difference between this intent and those built by
				// the top and random buttons.
				i.putExtra("type", MainActivity.MODE_NEW);
				startActivity(i);
			}
		});
		
		
		ImageView favImg = (ImageView) findViewById(R.id.ImageView03);
		favImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Favorites mode opens only when Img2AppCore holds at least one favorite; with
				// zero favorites a short toast is shown and the user stays on this screen.
				if (Img2AppCore.getInstance().getFavorites().size() == 0) {
					Toast.makeText(MenuActivity.this.getApplicationContext(), "No favorite images...", Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(MenuActivity.this, MainActivity.class);
					i.putExtra("type", MainActivity.MODE_FAVORITES);
					startActivity(i);
				}
			}
		});
		
		
		
		ImageView topImg = (ImageView) findViewById(R.id.ImageView02);
		topImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MenuActivity.this, MainActivity.class);
				i.putExtra("type", MainActivity.MODE_TOP);
				startActivity(i);
			}
		});
		
		ImageView random = (ImageView) findViewById(R.id.random);
		random.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MenuActivity.this, MainActivity.class);
				i.putExtra("type", MainActivity.MODE_RANDOM);
				startActivity(i);
			}
		});
	}
	

	@Override
	protected void onDestroy() {
		AdSdk.dismissFloat(this);
		super.onDestroy();
		AdSdk.dismissFloat(this);
	}

}
