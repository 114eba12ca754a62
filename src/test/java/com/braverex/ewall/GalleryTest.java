package com.braverex.ewall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradato.imgboard2.Img2AppCore;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	/**
	 * This is the navigator's own array, not a copy taken here, so a change to it, as in vote,
	 * changes what the screen acts on.
	 */
	static JSONArray list(MainActivity main) {
		return main.navigator.getList();
	}

	static void select(MainActivity main, int position) {
		App.gallery(main).setSelection(position);
	}

	/**
	 * Toasts raised after background work appear only once the looper has run, so this waits for
	 * the text instead of reading the latest toast once.
	 */
	static void toast(String text) {
		App.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void browseNewPagesOn() throws Exception {
		MainActivity main = App.gallery(R.id.ImageView01);
		assertEquals("g7", list(main).getJSONObject(0).getString("_id"));
		assertEquals(3, list(main).length());
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			titles.add(list(main).getJSONObject(i).getString("title"));
		}
		assertTrue(titles.contains(main.getTitle().toString()));

		// Selecting the last item loads the next page. The counts grow 3, 5, 7, with g4 at index 3
		// and g1 at index 6, so each later page adds two galleries.
		select(main, 2);
		App.until(() -> App.gallery(main).getCount() == 5);
		assertEquals("g4", list(main).getJSONObject(3).getString("_id"));
		select(main, 4);
		App.until(() -> App.gallery(main).getCount() == 7);
		assertEquals("g1", list(main).getJSONObject(6).getString("_id"));
		assertNotNull(main.navigator.current());
	}

	@Test
	public void browseTopRandomAndFavorites() throws Exception {
		MainActivity top = App.gallery(R.id.ImageView02);
		App.until(() -> App.gallery(top).getCount() == 7);
		// 5 is the highest ratio that votes of 1 to 5 can give, so the first item always passes.
		double last = 5;
		for (int i = 0; i < 7; i++) {
			double ratio = list(top).getJSONObject(i).getDouble("ratio");
			assertTrue(ratio <= last);
			last = ratio;
		}

		MainActivity random = App.gallery(R.id.random);
		int count = App.gallery(random).getCount();
		// In random mode, selecting the last gallery fetches exactly one more.
		select(random, count - 1);
		App.until(() -> App.gallery(random).getCount() == count + 1);

		// Favorites are stored as a JSON array string under the key favorites. Here they hold one
		// gallery, the top one.
		Img2AppCore.getInstance().set("favorites", "[" + list(top).getJSONObject(0) + "]");
		MainActivity favorites = App.gallery(R.id.ImageView03);
		assertEquals(1, App.gallery(favorites).getCount());
		assertEquals(list(top).getJSONObject(0).getString("_id"), list(favorites).getJSONObject(0).getString("_id"));
	}

	@Test
	public void toggleFavorite() throws Exception {
		MainActivity main = App.gallery(R.id.ImageView01);
		Menu menu = App.options(main);
		String id = list(main).getJSONObject(App.gallery(main).getSelectedItemPosition()).getString("_id");
		// Item 0 toggles the shown gallery in and out of favorites: the first click adds it and
		// the second removes it, leaving none.
		App.click(menu.getItem(0));
		assertEquals("Added...", ShadowToast.getTextOfLatestToast());
		assertTrue(Img2AppCore.getInstance().getFavorites().hasGallery(id));
		App.click(menu.getItem(0));
		assertEquals("Removed...", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Img2AppCore.getInstance().getFavorites().size());

		// The gallery is added again because the favorites button opens nothing while the list is
		// empty (see ScreensTest).
		App.click(menu.getItem(0));
		MainActivity favorites = App.start(MainActivity.class, App.next(App.menuWithClick(R.id.ImageView03)));
		App.click(App.options(favorites).getItem(0));
		assertEquals("Removed...", ShadowToast.getTextOfLatestToast());
		// Removing the only favorite from the favorites screen finishes it, since nothing is left
		// to show.
		assertTrue(favorites.isFinishing());
	}

	@Test
	public void vote() throws Exception {
		MainActivity main = App.gallery(R.id.ImageView01);
		Menu menu = App.options(main);
		JSONObject shown = list(main).getJSONObject(App.gallery(main).getSelectedItemPosition());

		App.click(menu.getItem(1));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The rating is formatted with grouping and at most one decimal, so a ratio of 4.0 shows
		// as 4.
		assertEquals("Total votes : " + shown.getInt("votes") + " Rating : " + new java.text.DecimalFormat("#,##0.#").format(shown.getDouble("ratio")),
				((TextView) dialog.findViewById(R.id.totalVotes)).getText().toString());
		assertEquals("" + shown.getJSONObject("vote_stats").optInt("4"), ((TextView) dialog.findViewById(R.id.star4Txt)).getText().toString());
		// Clicking with no stars set makes no request and only warns.
		dialog.findViewById(R.id.rank_dialog_button).performClick();
		assertEquals("Rating not selected", ShadowToast.getTextOfLatestToast());

		App.click(menu.getItem(1));
		dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.ratingBar1)).setRating(4);
		dialog.findViewById(R.id.rank_dialog_button).performClick();
		toast("Done!");
		JSONObject voted = list(main).getJSONObject(App.gallery(main).getSelectedItemPosition());
		assertEquals(shown.getInt("votes") + 1, voted.getInt("votes"));
		assertEquals(shown.getJSONObject("vote_stats").optInt("4") + 1, voted.getJSONObject("vote_stats").getInt("4"));

		App.click(menu.getItem(1));
		dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.ratingBar1)).setRating(2);
		dialog.findViewById(R.id.rank_dialog_button).performClick();
		assertEquals("You can vote once in 24 hours...", ShadowToast.getTextOfLatestToast());

		list(main).getJSONObject(1).put("_id", "gone");
		select(main, 1);
		App.until(() -> App.gallery(main).getSelectedItemPosition() == 1);
		App.click(menu.getItem(1));
		dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.ratingBar1)).setRating(5);
		dialog.findViewById(R.id.rank_dialog_button).performClick();
		toast("Failed... no such gallery");
	}

	@Test
	public void setWallpaperDownloadAndStartOver() throws Exception {
		MainActivity main = App.gallery(R.id.ImageView01);
		Menu sub = App.options(main).getItem(2).getSubMenu();
		// Sub-item 0 sets the wallpaper in the background, so the test waits until the shadow
		// holds a system bitmap.
		App.click(sub.getItem(0));
		WallpaperManager manager = WallpaperManager.getInstance(main);
		App.until(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
		assertEquals(60, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

		App.click(sub.getItem(1));
		App.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Saved in "));
		// The toast text ends with the path of the saved file.
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("Saved in ".length()));
		assertEquals(new File(Img2AppCore.getInstance().getSavePath()), saved.getParentFile());
		assertTrue(saved.getName().endsWith(".png"));
		String file = list(main).getJSONObject(0).getJSONArray("urls").getString(0);
		// urls[0] names the full image. Equal bytes show that the download is written as received,
		// not re-encoded.
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/images/" + file).toPath()), Files.readAllBytes(saved.toPath()));

		select(main, 2);
		App.until(() -> App.gallery(main).getCount() == 5);
		// Sub-item 2 starts over: from five items the list falls back to the first page of three,
		// with the selection at 0.
		App.click(sub.getItem(2));
		App.until(() -> App.gallery(main).getCount() == 3);
		assertEquals("g7", list(main).getJSONObject(0).getString("_id"));
		assertEquals(0, App.gallery(main).getSelectedItemPosition());
	}

	@Test
	public void thumbnailsAreKeptOnDisk() throws Exception {
		MainActivity main = App.gallery(R.id.ImageView01);
		Gallery gallery = App.gallery(main);
		// The test waits until a thumbnail file has been written to the external cache directory
		// before building a view at position 0.
		App.until(() -> main.getExternalCacheDir().list().length > 0);
		ImageView image = (ImageView) gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.image);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void noNetwork() throws Exception {
		App.backend();
		MenuActivity menu = App.menu();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, opening the gallery shows the alert instead of loading, and its
		// positive button finishes the screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		menu.findViewById(R.id.ImageView01).performClick();
		MainActivity main = App.start(MainActivity.class, App.next(menu));
		android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Internet connection is required", shadowOf(alert).getMessage().toString());
		alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		App.until(() -> main.isFinishing());
	}
}
