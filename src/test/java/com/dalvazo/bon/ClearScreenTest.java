/*
 * Drives the folder screen the way a user reaches it: a tap on Folders, a started intent checked
 * to resolve to ClearScreen, then ClearScreen built from that intent. open finds a row by its name
 * in Utils.fileName, the list ClearScreen shows. backToPlayer taps Backspace until the screen
 * finishes and then brings the player back, so the player's rows can be read again.
 */
package com.dalvazo.bon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The folder screen, opened from Player's Folders button. */
public class ClearScreenTest extends PlayerTestBase {
	ActivityController<ClearScreen> folders;

	/** Taps Folders; the intent must resolve to the folder screen, which then opens. */
	ListView openFolders() {
		tap(view(R.id.btnFolders));
		Intent intent = shadowOf(player).getNextStartedActivity();
		assertEquals(ClearScreen.class.getName(),
				player.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// The player is paused before the folder screen is set up and stopped after it, the order
		// in which one activity covers another.
		controller.pause();
		folders = Robolectric.buildActivity(ClearScreen.class, intent).setup();
		controller.stop();
		return folders.get().findViewById(R.id.allFilesWrapper);
	}

	void open(ListView list, String name) {
		// The rows follow Utils.fileName, so a name's index there is its row position.
		assertTrue(name + " in " + Utils.fileName, Utils.fileName.contains(name));
		clickRow(list, Utils.fileName.indexOf(name));
	}

	/** Up to the sd card's root and out, back to the player. */
	void backToPlayer() {
		// Each tap climbs one folder, and at the sd card root the tap finishes the screen, which
		// ends the loop.
		while (!folders.get().isFinishing())
			tap(folders.get().findViewById(R.id.btnBackSpace));
		folders.pause();
		// The player restarts before the folder screen stops and is destroyed, the order of a
		// return to an earlier activity.
		controller.restart();
		folders.stop().destroy();
	}

	@Test
	public void aSongInASubfolderIsAddedToTheEndOfTheList() throws Exception {
		startWith("a.wav", "removed.wav");
		song("Rock/Old/c.wav", 1000);
		// An empty folder, for the check that opening it shows no rows.
		new File(SDCARD, "Rock/Empty").mkdirs();
		// Removing the second song and then playing the first gives a running song, whose playback
		// must go on while the folders are shown.
		longPressRow(1);
		tapIn(popup(), R.id.btnRemoveSong);
		clickRow(view(R.id.listWrapper), 0);
		ListView list = openFolders();
		assertTrue("playback goes on", Player.mp.isPlaying());
		// The root holds only the three folders that startWith and song created, so the list shows
		// folders alone.
		assertEquals(Arrays.asList("Music", "Playlist", "Rock"), Utils.fileName);
		open(list, "Rock");
		open(list, "Empty");
		assertEquals(0, list.getCount());
		// Backspace leaves Empty for Rock, where Old is then found.
		tap(folders.get().findViewById(R.id.btnBackSpace));
		open(list, "Old");
		assertEquals(Arrays.asList("c.wav"), Utils.fileName);
		open(list, "c.wav");
		backToPlayer();
		// The chosen file is numbered after the one song left, and removed.wav does not come back.
		assertEquals(Arrays.asList("1. a.wav", "2. c.wav"), rows());
	}

	@Test
	public void anM3uMakesTheListThatPlaylist() throws Exception {
		startWith("a.wav");
		// Each m3u line is a full path, the string form of the File that song returns.
		file("mix.m3u", song("Music/x.wav", 1000) + "\n" + song("Music/y.wav", 1000) + "\n");
		open(openFolders(), "mix.m3u");
		backToPlayer();
		assertEquals(Arrays.asList("1. x.wav", "2. y.wav"), rows());
	}

	@Test
	public void aPlsMakesTheListItsStreamsAndPlaysTheFirst() throws Exception {
		startWith("a.wav");
		file("radio.pls", "[playlist]\nFile1=http://one.example/\nFile2=two.example:8000\n");
		stream("http://one.example/", 1000);
		open(openFolders(), "radio.pls");
		idle(0);
		assertTrue(Player.mp.isPlaying());
		// The first stream of the pls becomes the player's source.
		assertEquals(Uri.parse("http://one.example/"), shadowOf(Player.mp).getSourceUri());
		backToPlayer();
		assertEquals(Arrays.asList("1. http://one.example/", "2. http://two.example:8000/"), rows());
	}

	@Test
	public void backSpaceAtTheRootReturnsToThePlayer() throws Exception {
		startWith("a.wav");
		openFolders();
		tap(folders.get().findViewById(R.id.btnBackSpace));
		assertTrue(folders.get().isFinishing());
	}
}
