/*
 * Base for the Robolectric tests. Before each test it empties target/sdcard, mounts it as external
 * storage and resets the static fields of Utils and Player, which outlive each activity and would
 * otherwise carry one test's list and playback into the next. The helpers create files and songs
 * on that card, launch Player through the package's launch intent, and wait for its AsyncTasks. UI
 * is driven with real touch events, and idle advances the main looper so posted work and timed
 * playback run.
 */
package com.dalvazo.bon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Shared set-up: one sd card folder for every test (Utils keeps its path), the app's statics reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
	/**
	 * Absolute, so the paths built from it match the full paths the assertions expect.
	 */
	static final File SDCARD = new File("target/sdcard").getAbsoluteFile();
	ActivityController<Player> controller;
	Player player;

	@Before
	public void resetSdcardAndPlayer() throws IOException {
		// Deleted and made again so that no file from an earlier test remains.
		delete(SDCARD);
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Utils.removeAllSongs();
		Utils.currentSongIndex = 0;
		Utils.playlistPath = null;
		// The saved-playlist path points into the test card, where startWith writes the file
		// before launch.
		Utils.tempPlaylist = SDCARD + "/Playlist/tempPlaylist.m3u";
		Utils.playFlag = false;
		Utils.allFilesPath.clear();
		// A fresh MediaPlayer replaces the static one that the previous test left.
		Player.mp = new MediaPlayer();
		Player.toggle = Player.IS_PLAYING = 0;
		Player.pauseFlag = Player.shuffle = Player.flagUrlText = false;
		// Undoes the zone that PlaybackTest sets; null restores the JVM's own default.
		TimeZone.setDefault(null);
	}

	static void delete(File f) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** A file on the sd card; a song's length is told to the stand-in decoder. */
	static File file(String path, String text) throws IOException {
		File f = new File(SDCARD, path);
		// Parent folders are made so nested paths such as x/y/b.ogg can be written.
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
		return f;
	}

	static File song(String path, int millis) throws IOException {
		// The content is only a marker; the length comes from the media info registered next,
		// keyed by the file's path.
		File f = file(path, "RIFF");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.toString()), new ShadowMediaPlayer.MediaInfo(millis, 0));
		return f;
	}

	static void stream(String url, int millis) {
		// Keyed by the parsed URI, so a stream is found when the player's source is set from that
		// URI.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(url)),
				new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	/** Starts Player as the launcher does and lets its tasks finish. */
	Player start() throws InterruptedException {
		controller = launch();
		player = controller.get();
		return player;
	}

	static ActivityController<Player> launch() throws InterruptedException {
		// The launch intent makes the manifest's launcher entry the thing that resolves to Player.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalvazo.bon");
		// setup runs create, start and resume, and lays the activity out.
		ActivityController<Player> started = Robolectric.buildActivity(Player.class, launch).setup();
		settle();
		return started;
	}

	/** Waits for the AsyncTasks queued so far, then runs what they posted to the main thread. */
	static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order, so this one counts down only after every
		// AsyncTask queued before it has run.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// Ten seconds bounds a stuck task, so the test fails instead of hanging.
		assertTrue("AsyncTasks did not finish", done.await(10, TimeUnit.SECONDS));
		// Results the tasks posted to the main thread run here.
		idle(0);
	}

	static void idle(long millis) {
		// Runs every task due within the given time on the main looper's clock; 0 runs only what
		// is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and the last argument is the meta state
		// 0.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger down and up on a button. */
	static void tap(View v) {
		// The point 1,1 lies inside any laid-out button, so the up event counts as a click.
		touch(v, MotionEvent.ACTION_DOWN, 1, 1);
		touch(v, MotionEvent.ACTION_UP, 1, 1);
		// Runs the click, which the view posts rather than performing at once.
		idle(0);
	}

	/** Songs of 60 s each in sdcard/Music, saved as the last playlist, then the start. */
	Player startWith(String... names) throws Exception {
		StringBuilder playlist = new StringBuilder();
		for (String name : names)
			playlist.append(song("Music/" + name, 60000)).append('\n');
		file("Playlist/tempPlaylist.m3u", playlist.toString());
		return start();
	}

	static PopupWindow popup() {
		// Only the newest popup is reachable here, so callers fetch it right after opening one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void tapIn(PopupWindow popup, int id) {
		tap(popup.getContentView().findViewById(id));
	}

	static void clickRow(ListView list, int pos) {
		// The row's position also serves as its id.
		list.performItemClick(list.getChildAt(pos), pos, pos);
		idle(0);
	}

	/** A finger held on a row of the song list until the long press fires. */
	void longPressRow(int pos) {
		ListView list = view(R.id.listWrapper);
		View row = list.getChildAt(pos);
		// The vertical middle of the row, touched at x 10 inside the list.
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 10, y);
		// Waits past the tap and long-press timeouts plus 50 ms, so the long press fires before
		// the finger lifts.
		idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50);
		touch(list, MotionEvent.ACTION_UP, 10, y);
		idle(0);
	}

	<T extends View> T view(int id) {
		return player.findViewById(id);
	}

	/** The rows the list shows. */
	List<String> rows() {
		// Lets pending adapter changes lay out before the children are read.
		idle(0);
		ListView list = view(R.id.listWrapper);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i)).getText().toString());
		return rows;
	}
}
