/*
 * Tests the screens around the gallery: the password gate of LoginActivity, saving and resetting
 * the password in SettingsActivity, and the menu buttons that start MainActivity with a mode in
 * the type extra. The stored password and the favorites are read and written through Img2AppCore,
 * the same store the screens use.
 */
package com.braverex.ewall;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.dradato.imgboard2.GalleryList;
import com.dradato.imgboard2.Img2AppCore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void passwordGate() {
		// With no password stored, the login screen forwards at once to the menu.
		assertEquals(MenuActivity.class.getName(), App.next(App.login()).getComponent().getClassName());

		Img2AppCore.getInstance().set("pass", "Secret");
		LoginActivity login = App.login();
		assertNull(App.next(login));
		EditText pass = (EditText) login.findViewById(R.id.pass);
		pass.setText("wrong");
		login.findViewById(R.id.login).performClick();
		// A wrong password clears the field, shows a toast and starts nothing.
		assertEquals("", pass.getText().toString());
		assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
		assertNull(App.next(login));

		// The stored password is Secret, yet SECRET is accepted, so the comparison ignores case.
		pass.setText("SECRET");
		login.findViewById(R.id.login).performClick();
		assertEquals(MenuActivity.class.getName(), App.next(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void settingsSaveAndReset() {
		MenuActivity menu = App.menu();
		App.click(App.options(menu).getItem(0));
		Intent intent = App.next(menu);
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = App.start(SettingsActivity.class, intent);

		EditText pass = (EditText) settings.findViewById(R.id.pass);
		pass.setText("abc");
		settings.findViewById(R.id.imageView1).performClick();
		assertEquals("abc", Img2AppCore.getInstance().get("pass", ""));
		assertEquals("Password updated", ShadowToast.getTextOfLatestToast());

		pass.setText("typed");
		// imageView2 resets the field to the stored password and discards what was typed.
		settings.findViewById(R.id.imageView2).performClick();
		assertEquals("abc", pass.getText().toString());

		// Saving an empty password removes the gate, so a new login forwards straight to the menu.
		pass.setText("");
		settings.findViewById(R.id.imageView1).performClick();
		assertEquals(MenuActivity.class.getName(), App.next(App.login()).getComponent().getClassName());
	}

	@Test
	public void menuButtonsOpenTheGallery() throws Exception {
		MenuActivity menu = App.menu();
		// Each pair holds a button id and the mode that its intent must carry.
		int[][] buttons = {{R.id.ImageView01, MainActivity.MODE_NEW}, {R.id.ImageView02, MainActivity.MODE_TOP},
				{R.id.random, MainActivity.MODE_RANDOM}};
		for (int[] button : buttons) {
			menu.findViewById(button[0]).performClick();
			Intent intent = App.next(menu);
			assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(button[1], intent.getIntExtra("type", -1));
		}

		menu.findViewById(R.id.ImageView03).performClick();
		// With no favorites stored, the favorites button starts no activity and only shows a
		// toast.
		assertNull(App.next(menu));
		assertEquals("No favorite images...", ShadowToast.getTextOfLatestToast());

		GalleryList favorites = new GalleryList();
		// One favorite with just an id is enough for the button to open the gallery.
		favorites.add(new JSONObject().put("_id", "g1"));
		Img2AppCore.getInstance().setFavorites(favorites);
		menu.findViewById(R.id.ImageView03).performClick();
		assertEquals(MainActivity.MODE_FAVORITES, App.next(menu).getIntExtra("type", -1));
	}
}
