package com.dalvazo.bon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends PlayerTestBase {
	@Test
	public void startShowsTheSavedSongs() throws Exception {
		song("Music/a.wav", 3000);
		song("Music/b.wav", 5000);
		file("Playlist/tempPlaylist.m3u", SDCARD + "/Music/a.wav\n" + SDCARD + "/Music/b.wav\n");
		start();
		assertEquals(java.util.Arrays.asList("1. a.wav", "2. b.wav"), rows());
	}
}
