/*
 * Checks playback through the player's buttons, rows, seek bar and volume bar, with Robolectric's
 * shadow media player as the decoder. Time moves only when idle advances the main looper, so a 60
 * s song from startWith completes after idle(61000) and the next song is chosen. assertPlaying,
 * also used by ListTest, compares the shadow's data source with a file in sdcard/Music.
 */
package com.dalvazo.bon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Rows, transport, repeat and shuffle, time and volume. */
public class PlaybackTest extends PlayerTestBase {
	/**
	 * Needs both that the player runs and that its data source is exactly the named Music file, so
	 * a paused right song or a playing wrong one both fail.
	 */
	static void assertPlaying(String name) {
		assertTrue(Player.mp.isPlaying());
		assertEquals(DataSource.toDataSource(new File(SDCARD, "Music/" + name).toString()),
				shadowOf(Player.mp).getDataSource());
	}

	static String text(TextView v) {
		return v.getText().toString();
	}

	@Test
	public void tappingARowPlaysItHighlightsItAndToastsIt() throws Exception {
		startWith("a.wav", "b.wav", "c.wav");
		ListView list = view(R.id.listWrapper);
		clickRow(list, 1);
		assertPlaying("b.wav");
		assertEquals("2. b.wav", ShadowToast.getTextOfLatestToast());
		// The tapped row is expected to carry line_selector as its background drawable.
		assertEquals(R.drawable.line_selector, shadowOf(list.getChildAt(1).getBackground()).getCreatedFromResId());
		// Row 0 may have no background at all, so the check guards against null before reading its
		// resource.
		assertFalse(list.getChildAt(0).getBackground() != null
				&& shadowOf(list.getChildAt(0).getBackground()).getCreatedFromResId() == R.drawable.line_selector);
	}

	@Test
	public void playPauseResumeAndStop() throws Exception {
		startWith("a.wav", "b.wav");
		tap(view(R.id.btnPlay));
		assertPlaying("a.wav");
		// 2.5 s of looper time shows as 00:02, so seconds are cut off, not rounded.
		idle(2500);
		assertEquals("00:02", text(view(R.id.passedTime)));
		tap(view(R.id.btnPause));
		assertFalse(Player.mp.isPlaying());
		// A second tap on Pause resumes the same song.
		tap(view(R.id.btnPause));
		assertPlaying("a.wav");
		tap(view(R.id.btnStop));
		assertFalse(Player.mp.isPlaying());
		// Stop is expected to rewind to 0 as well as halt playback.
		assertEquals(0, Player.mp.getCurrentPosition());
		assertEquals("00:00", text(view(R.id.passedTime)));
	}

	@Test
	public void nextAndPreviousWrapAroundAndACompletedSongIsFollowed() throws Exception {
		startWith("a.wav", "b.wav", "c.wav");
		// Previous from the first song wraps round to the last.
		tap(view(R.id.btnPrev));
		assertPlaying("c.wav");
		// Next from the last song wraps round to index 0.
		tap(view(R.id.btnNext));
		assertEquals(0, Utils.currentSongIndex);
		tap(view(R.id.btnNext));
		assertPlaying("b.wav");
		// Past b.wav's 60 s, its completion is expected to start c.wav.
		idle(61000);
		assertPlaying("c.wav");
	}

	@Test
	public void aCompletedSongIsFollowedAsTheRepeatModeSays() throws Exception {
		startWith("a.wav", "b.wav");
		Button repeat = view(R.id.btnRepeat);
		// Each tap moves the label on one step: Repeat 1, then Repeat All, then Repeat Off.
		tap(repeat);
		assertEquals("Repeat 1", text(repeat));
		assertEquals("Repeating the current song.", ShadowToast.getTextOfLatestToast());
		clickRow(view(R.id.listWrapper), 1);
		// In Repeat 1 the completed b.wav starts again and the index stays 1.
		idle(61000);
		assertPlaying("b.wav");
		assertEquals(1, Utils.currentSongIndex);
		tap(repeat);
		assertEquals("Repeat All", text(repeat));
		clickRow(view(R.id.listWrapper), 1);
		idle(61000);
		// In Repeat All the end of the last song wraps round to a.wav.
		assertPlaying("a.wav");
		tap(repeat);
		assertEquals("Repeat Off", text(repeat));
		clickRow(view(R.id.listWrapper), 1);
		idle(61000);
		assertFalse("the end of the list stops", Player.mp.isPlaying());
		// With repeat off, the end of the last song stops playback and the index goes back to 0.
		assertEquals(0, Utils.currentSongIndex);
	}

	@Test
	public void shuffleTogglesOnAndOff() throws Exception {
		startWith("a.wav", "b.wav");
		tap(view(R.id.btnShuffle));
		assertTrue(Player.shuffle);
		assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
		nextPlaysAnySong();
		tap(view(R.id.btnRepeat));
		tap(view(R.id.btnShuffle));
		nextPlaysAnySong();
		tap(view(R.id.btnShuffle));
		assertFalse(Player.shuffle);
		assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
	}

	/** Shuffled Next plays a song every time, and each song comes up. */
	void nextPlaysAnySong() {
		Set<Integer> played = new HashSet<>();
		// Forty taps over two songs make it very unlikely that a random choice never reaches one
		// of them.
		for (int i = 0; i < 40; i++) {
			tap(view(R.id.btnNext));
			assertTrue(Player.mp.isPlaying());
			played.add(Utils.currentSongIndex);
		}
		// Both indexes must have come up, so a shuffle stuck on one song fails here.
		assertEquals(new HashSet<>(Arrays.asList(0, 1)), played);
	}

	@Test
	public void timeShowsTotalAndPassedAndDraggingTheBarSeeks() throws Exception {
		// Asia/Kolkata is UTC+5:30, so a label formatted as a clock time in the default zone would
		// be off by 30 minutes; the labels are expected as plain durations.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		song("Music/long.wav", 65000);
		file("Playlist/tempPlaylist.m3u", SDCARD + "/Music/long.wav\n");
		start();
		clickRow(view(R.id.listWrapper), 0);
		// 65000 ms shows as 01:05, minutes then seconds.
		assertEquals("01:05", text(view(R.id.totalTime)));
		idle(3500);
		SeekBar bar = view(R.id.seekBar1);
		// The bar's progress counts whole seconds, so 3500 ms gives 3.
		assertEquals(3, bar.getProgress());
		assertEquals("00:03", text(view(R.id.passedTime)));
		// x is the middle of the bar's track, between its left and right padding.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
		touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
		// Holding the thumb down pauses playback until the finger lifts.
		assertFalse("paused while dragged", Player.mp.isPlaying());
		touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
		idle(0);
		assertTrue(Player.mp.isPlaying());
		// The seek position is the bar's progress in seconds times 1000.
		assertEquals(bar.getProgress() * 1000, Player.mp.getCurrentPosition());
		// The middle of a 65 s track is near 32 s; the check accepts anything from 21 to 44.
		assertTrue(bar.getProgress() > 20 && bar.getProgress() < 45);
	}

	@Test
	public void volumeBarSetsTheVolumeAndTheIconMutesAndUnmutes() throws Exception {
		start();
		AudioManager am = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		SeekBar bar = view(R.id.volume);
		TextView icon = view(R.id.volumeLabel);
		// Each level is paired with the icon expected at it: the maximum, 3 and 0.
		int[] levels = { bar.getMax(), 3, 0 };
		int[] icons = { R.drawable.sound_high, R.drawable.sound_low, R.drawable.sound_mute };
		for (int i = 0; i < 3; i++) {
			bar.setProgress(levels[i]);
			assertEquals(levels[i], am.getStreamVolume(AudioManager.STREAM_MUSIC));
			assertEquals(icons[i], shadowOf(icon.getBackground()).getCreatedFromResId());
		}
		bar.setProgress(5);
		// muteState(false) comes before the first click; that click is expected to mute the stream
		// and drop the bar to 0, and the second to unmute.
		player.muteState(false);
		icon.performClick();
		assertTrue(am.isStreamMute(AudioManager.STREAM_MUSIC));
		assertEquals(0, bar.getProgress());
		icon.performClick();
		assertFalse(am.isStreamMute(AudioManager.STREAM_MUSIC));
	}
}
