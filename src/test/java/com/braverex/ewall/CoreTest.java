package com.braverex.ewall;

import static org.junit.Assert.*;

import com.dradato.imgboard2.BoardNavigator2;
import com.dradato.imgboard2.ImgBoard2;
import com.dradato.imgboard2.Img2AppCore;

import java.io.File;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Before
	public void launch() throws Exception {
		App.backend();
		App.login();
	}

	@Test
	public void listFavsNewestFirst() throws Exception {
		Img2AppCore core = Img2AppCore.getInstance();
		assertEquals(0, core.listFavs().length);
		core.mkSavePath();
		String[] names = {"old.png", "new.png", "mid.png"};
		// The times are out of name order and distinct, so a newest-first sort must give new
		// (3000000), mid (2000000), old (1000000).
		long[] times = {1000000L, 3000000L, 2000000L};
		for (int i = 0; i < names.length; i++) {
			File file = new File(core.getSavePath(), names[i]);
			assertTrue(file.createNewFile());
			file.setLastModified(times[i]);
		}
		File[] favs = core.listFavs();
		assertEquals("new.png", favs[0].getName());
		assertEquals("mid.png", favs[1].getName());
		assertEquals("old.png", favs[2].getName());
	}

	@Test
	public void topListsFollowTheBackend() throws Exception {
		BoardNavigator2 top = Img2AppCore.getInstance().getTopNavigator10();
		assertEquals("g1", top.current().getString("_id"));
		JSONArray list = top.getList();
		// The ratio top list is the one capped at ten; each entry's ratio must be no greater than
		// the one before it.
		assertTrue(list.length() <= 10);
		for (int i = 1; i < list.length(); i++) {
			assertTrue(list.getJSONObject(i - 1).getDouble("ratio") >= list.getJSONObject(i).getDouble("ratio"));
		}

		JSONArray votes = new ImgBoard2().getTopVotes("ewall");
		assertEquals(7, votes.length());
		for (int i = 1; i < votes.length(); i++) {
			assertTrue(votes.getJSONObject(i - 1).getInt("votes") >= votes.getJSONObject(i).getInt("votes"));
		}
	}

	@Test
	public void backendRefusalsKeepTheirMessage() {
		ImgBoard2 board = new ImgBoard2();
		assertNull(board.getGallery("ewall", "missing"));
		assertEquals("no such gallery", board.getBackendResponse());
		assertNull(board.vote("ewall", "g2", 6));
		assertEquals("vote must be 1 to 5", board.getBackendResponse());
		assertNotNull(board.getGallery("ewall", "g2"));
		// A successful call resets the stored message to the empty string.
		assertEquals("", board.getBackendResponse());
	}
}
