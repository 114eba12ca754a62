package com.dradato.imgboard;

import static org.junit.Assert.*;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.braverex.ewall.App;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	@Before
	public void proxy() throws Exception {
		App.backend();
	}

	@Test
	public void navigatorPagesAndRandom() throws Exception {
		BoardNavigator navigator = new BoardNavigator();
		navigator.init("imgboard.example", "wallpapers");
		JSONObject first = navigator.current();
		// The old board sends url as a string of single-quoted names; the navigator gives it as a
		// real JSON array.
		assertEquals("[\"night.png\",\"thumb_night.png\"]", first.getJSONArray("url").toString());
		JSONObject third = null;
		for (int i = 0; i < 2; i++) {
			third = navigator.next();
		}
		JSONObject fourth = navigator.next();
		assertEquals(6, navigator.getDownloadedImages().size());
		assertEquals("g4", fourth.getString("_id"));
		// back returns the very object held before, not a fresh copy.
		assertSame(third, navigator.back());
		navigator.startOver();
		assertEquals(first.getString("_id"), navigator.next().getString("_id"));

		JSONObject random = navigator.nextRandom();
		assertNotNull(navigator.nextRandom());
		assertSame(random, navigator.backRandom());

		// a failed random request gives no image instead of throwing
		BoardNavigator gone = new BoardNavigator();
		gone.init("imgboard.example/gone", "wallpapers");
		assertNull(gone.nextRandom());
	}

	@Test
	public void searchImages() throws Exception {
		List<JSONObject> found = new ImgBoard().searchImages("wallpapers", "ocean waves", 0);
		assertEquals(1, found.size());
		assertEquals("g4", found.get(0).getString("_id"));
		assertEquals("ocean.png", found.get(0).getJSONArray("url").getString(0));
		assertEquals(0, new ImgBoard().searchImages("wallpapers", "volcano", 0).size());
	}

	@Test
	public void wordPressFeed() throws Exception {
		List<JSONObject> posts = new WPClient("wp.example/blog").getImages(1);
		assertEquals(3, posts.size());
		// The feed's title comes wrapped in bold tags with an escaped ampersand; the client
		// returns plain text.
		assertEquals("Sunset & palms", posts.get(2).getString("title"));
		assertEquals("http://wallpaper-host.example/60x100/sunset.png", posts.get(2).getString("url"));
	}
}
