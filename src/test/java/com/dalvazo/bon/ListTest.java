/*
 * Exercises the list's editing features through taps on the player: the long-press popup on a row,
 * Remove All, the refresh button, the save and search popups, the stream URL field and the Back
 * key. Popups are reached only through Robolectric's latest popup window, so each test calls
 * popup() right after the action that opens one. The save test reads the written .m3u files back
 * from the sd card with read.
 */
package com.dalvazo.bon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The long-press popup, remove all, refresh, save, search, streams, Back. */
public class ListTest extends PlayerTestBase {
	/**
	 * Reads a file under the test sd card as text in the platform charset.
	 */
	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(SDCARD, path).toPath()));
	}

	@Test
	public void removeDropsTheRowRenumbersTheRestAndKeepsTheCurrentSong() throws Exception {
		startWith("x.wav", "a.wav", "ba.wav");
		// Playing row 1, a.wav, first means the removal of row 0 must shift the current index.
		clickRow(view(R.id.listWrapper), 1);
		longPressRow(0);
		tapIn(popup(), R.id.btnRemoveSong);
		assertFalse(popup().isShowing());
		assertEquals(Arrays.asList("1. a.wav", "2. ba.wav"), rows());
		// The names make a.wav a substring of ba.wav; after x.wav goes, the index is expected on
		// a.wav at 0, not on ba.wav.
		assertEquals("a name inside another's", 0, Utils.currentSongIndex);
		clickRow(view(R.id.listWrapper), 1);
		longPressRow(1);
		tapIn(popup(), R.id.btnRemoveSong);
		assertEquals(Arrays.asList("1. a.wav"), rows());
		// When the current song is the last row and is removed, the index is expected on the one
		// row left.
		assertEquals("the current last song removed", 0, Utils.currentSongIndex);
	}

	@Test
	public void popupRefreshReloadsInfoToastsAndThePopupClosesAfter4s() throws Exception {
		startWith("a.wav", "b.wav");
		longPressRow(1);
		assertTrue(popup().isShowing());
		tapIn(popup(), R.id.btnInfo);
		// The info toast gives the row's file name and full path, each line ending in a newline.
		assertEquals("Full Name: b.wav\nSong Path: " + SDCARD + "/Music/b.wav\n", ShadowToast.getTextOfLatestToast());
		longPressRow(0);
		tapIn(popup(), R.id.btnRemoveSong);
		longPressRow(0);
		// Refresh in the popup brings back a.wav, removed just above, with b.wav after it.
		tapIn(popup(), R.id.btnRefresh);
		assertEquals(Arrays.asList("1. a.wav", "2. b.wav"), rows());
		longPressRow(0);
		// No tap is made; the popup is expected to close by itself within four seconds.
		idle(4000);
		assertFalse(popup().isShowing());
	}

	@Test
	public void removeAllEmptiesTheList() throws Exception {
		startWith("a.wav", "b.wav");
		tap(view(R.id.btnRemoveAll));
		assertEquals(0, rows().size());
	}

	@Test
	public void refreshReloadsTheSavedPlaylistOrRescansTheSdcard() throws Exception {
		startWith("a.wav", "b.wav");
		song("new.wav", 1000);
		tap(view(R.id.btnRemoveAll));
		// With the list empty, refresh reloads tempPlaylist.m3u, so new.wav, which is on the card
		// but not in that file, stays out.
		tap(view(R.id.btnRefreshDown));
		assertEquals(Arrays.asList("1. a.wav", "2. b.wav"), rows());
		// Without the saved playlist, refresh is expected to scan the whole card, which brings
		// new.wav in as a third row.
		new File(SDCARD, "Playlist/tempPlaylist.m3u").delete();
		tap(view(R.id.btnRefreshDown));
		List<String> rows = rows();
		assertEquals(3, rows.size());
		// The test does not fix the scan order, so new.wav may come first or last.
		assertTrue(rows.toString(), rows.contains("1. new.wav") || rows.contains("3. new.wav"));
	}

	PopupWindow openSave() {
		tap(view(R.id.btnSave));
		return popup();
	}

	void save(String name) {
		PopupWindow save = openSave();
		((EditText) save.getContentView().findViewById(R.id.etSave)).setText(name);
		// The popup's own button shares the id btnSave with the player's; tapIn looks it up inside
		// the popup's content view.
		tapIn(save, R.id.btnSave);
		assertFalse(save.isShowing());
	}

	@Test
	public void saveWritesANewOrTheCurrentPlaylistAndCancelCloses() throws Exception {
		startWith("a.wav", "b.wav");
		String paths = SDCARD + "/Music/a.wav\n" + SDCARD + "/Music/b.wav\n";
		PopupWindow save = openSave();
		// The name field starts with the current playlist's name.
		assertEquals("tempPlaylist", ((EditText) save.getContentView().findViewById(R.id.etSave)).getText().toString());
		tapIn(save, R.id.btnCancel);
		assertFalse(save.isShowing());
		save("rock");
		assertEquals(paths, read("Playlist/rock.m3u"));
		tap(view(R.id.btnRemoveAll));
		// An empty name after Remove All is expected to overwrite rock, the playlist last saved,
		// with an empty file.
		save("");
		assertEquals("", read("Playlist/rock.m3u"));
		song("Music/c.wav", 1000);
		// Refresh reloads tempPlaylist.m3u, which still lists a and b, so c.wav is missing from
		// both files saved next.
		tap(view(R.id.btnRefreshDown));
		save("rock");
		assertEquals(paths, read("Playlist/rock.m3u"));
		assertEquals(paths, read("Playlist/tempPlaylist.m3u"));
	}

	@Test
	public void searchFollowsTheTextPlaysAndCloses() throws Exception {
		startWith("Alpha.wav", "beta.wav", "alphabet.wav");
		tap(view(R.id.btnSearch));
		PopupWindow search = popup();
		ListView found = search.getContentView().findViewById(R.id.searchList);
		((EditText) search.getContentView().findViewById(R.id.etSearch)).setText("ALPHA");
		// The filter runs as posted work, so the looper runs before the results are read.
		idle(0);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < found.getAdapter().getCount(); i++)
			shown.add((String) found.getAdapter().getItem(i));
		// Matches keep their numbers from the full list, so alphabet.wav shows as 3.
		assertEquals(Arrays.asList("1. Alpha.wav", "3. alphabet.wav"), shown);
		clickRow(found, 1);
		// Row 1 of the results maps back to index 2 of the full list.
		assertEquals(2, Utils.currentSongIndex);
		PlaybackTest.assertPlaying("alphabet.wav");
		// The long-click listener is called directly; it is expected to play the first match and
		// close the popup.
		found.getOnItemLongClickListener().onItemLongClick(found, found.getChildAt(0), 0, 0);
		idle(0);
		PlaybackTest.assertPlaying("Alpha.wav");
		assertFalse(search.isShowing());
		tap(view(R.id.btnSearch));
		tapIn(popup(), R.id.btnClose);
		assertFalse(popup().isShowing());
		tap(view(R.id.btnSearch));
		// Left untouched, the search popup is expected to close within a minute.
		idle(60000);
		assertFalse(popup().isShowing());
	}

	@Test
	public void addStreamShowsTheFieldThenPlaysAnHttpUrl() throws Exception {
		startWith("a.wav");
		EditText url = view(R.id.etUrl);
		tap(view(R.id.btnAddStream));
		assertEquals(View.VISIBLE, url.getVisibility());
		url.setText("ftp://radio.example/live");
		// A second tap with a URL that is not http hides the field and leaves the list as it was.
		tap(view(R.id.btnAddStream));
		assertEquals(View.INVISIBLE, url.getVisibility());
		assertEquals(Arrays.asList("1. a.wav"), rows());
		stream("http://radio.example/live", 1000);
		tap(view(R.id.btnAddStream));
		url.setText("http://radio.example/live");
		tap(view(R.id.btnAddStream));
		// An http URL replaces the whole list with that one stream and starts it.
		assertEquals(Arrays.asList("1. http://radio.example/live"), rows());
		assertTrue(Player.mp.isPlaying());
	}

	@Test
	public void backClosesAnOpenPopup() throws Exception {
		startWith("a.wav");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		longPressRow(0);
		// Three popups are opened in turn: the row popup, save, then search.
		PopupWindow[] popups = { popup(), openSave(), null };
		tap(view(R.id.btnSearch));
		popups[2] = popup();
		for (int i = 2; i >= 0; i--)
			assertTrue(popups[i].isShowing());
		for (PopupWindow p : popups) {
			// After the first Back the row popup is closed, after the second the save popup, after
			// the third the search popup; onKeyUp returns false each time.
			assertFalse(player.onKeyUp(KeyEvent.KEYCODE_BACK, back));
			assertFalse(p.isShowing());
		}
	}
}
