/*
 * Covers saving the list when Player stops, restoring it at the next start, and the background
 * scan that fills Utils.allFilesPath from the card.
 */
package com.dalvazo.bon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** Leaving saves the list, the next start restores it; the sd card scan. */
public class SavedPlaylistTest extends PlayerTestBase {
	@Test
	public void leavingSavesTheListAndTheNextStartRestoresIt() throws Exception {
		song("b.wav", 1000);
		song("Music/a.wav", 1000);
		start();
		// With no saved playlist, refresh scans the card and finds both songs.
		tap(view(R.id.btnRefreshDown));
		List<String> shown = rows();
		assertEquals(2, shown.size());
		controller.pause().stop();
		assertTrue(new File(SDCARD, "Playlist/tempPlaylist.m3u").exists());
		// The in-memory list is cleared, so the second start can show the rows only by reading the
		// saved file.
		Utils.removeAllSongs();
		start();
		assertEquals(shown, rows());
	}

	@Test
	public void getAllSongsTaskCollectsTheMediaFilesUnderTheSdcard() throws Exception {
		File a = song("a.mp3", 1000), b = song("x/y/b.ogg", 1000), list = file("x/l.m3u", "");
		file("x/notes.txt", "");
		start();
		// Media files and the .m3u are collected from every depth, while notes.txt is left out.
		assertEquals(new HashSet<>(Arrays.asList(a, b, list)), new HashSet<>(Utils.allFilesPath));
	}

	@Test
	public void comingBackToAnEmptyListRefillsItFromTheSavedPlaylist() throws Exception {
		startWith("a.wav");
		tap(view(R.id.btnRemoveAll));
		tap(view(R.id.btnFolders));
		controller.pause().stop();
		// The restart with an empty list is expected to refill it from tempPlaylist.m3u; settle
		// waits for the loading task.
		controller.restart();
		settle();
		assertEquals(Arrays.asList("1. a.wav"), rows());
	}
}
