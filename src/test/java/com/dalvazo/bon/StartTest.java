/*
 * Checks what a plain start shows: every view the layout is expected to hold, the two animations,
 * the rows from the saved playlist and a volume bar at the music stream's volume. It then checks
 * the view intents the two web buttons start and the slide button's toggle of the top area.
 */
package com.dalvazo.bon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import java.util.Arrays;

import org.junit.Test;

/** The start, the web buttons and the slider. */
public class StartTest extends PlayerTestBase {
	@Test
	public void startOpensEveryViewAndListsTheSongs() throws Exception {
		startWith("a.wav", "b.wav");
		for (int id : new int[] { R.id.slide, R.id.btnPrev, R.id.btnPlay, R.id.btnPause, R.id.btnStop, R.id.btnNext,
				R.id.btnRepeat, R.id.btnShuffle, R.id.btnRemoveAll, R.id.btnFolders, R.id.btnRefreshDown,
				R.id.btnSearch, R.id.btnm, R.id.btnch, R.id.btnSave, R.id.btnAddStream, R.id.contentAll,
				R.id.topContent, R.id.slidingContent, R.id.middleContent, R.id.totalTime, R.id.passedTime,
				R.id.volumeLabel, R.id.seekBar1, R.id.volume, R.id.songImg, R.id.etUrl, R.id.listItem, R.id.adView })
			assertNotNull(view(id));
		// The animations are static fields, so they are read from Player, not from the instance.
		assertNotNull(Player.fadeIn);
		assertNotNull(Player.slideInLeft);
		assertEquals(Arrays.asList("1. a.wav", "2. b.wav"), rows());
		AudioManager am = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		// The volume bar starts at the music stream's current volume.
		assertEquals(am.getStreamVolume(AudioManager.STREAM_MUSIC), ((SeekBar) view(R.id.volume)).getProgress());
	}

	@Test
	public void webButtonsOpenTheirPages() throws Exception {
		start();
		tap(view(R.id.btnm));
		Intent music = shadowOf(player).getNextStartedActivity();
		// A view intent with a web address as its data, left for the system to open.
		assertEquals(Intent.ACTION_VIEW, music.getAction());
		assertEquals("http://music.example", music.getDataString());
		tap(view(R.id.btnch));
		assertEquals("https://chat.example/", shadowOf(player).getNextStartedActivity().getDataString());
	}

	@Test
	public void sliderHidesAndShowsTheTop() throws Exception {
		start();
		View top = view(R.id.topContent);
		// One click hides the top with GONE, so it takes no space, and the next click shows it
		// again.
		view(R.id.slide).performClick();
		assertEquals(View.GONE, top.getVisibility());
		view(R.id.slide).performClick();
		assertEquals(View.VISIBLE, top.getVisibility());
	}
}
