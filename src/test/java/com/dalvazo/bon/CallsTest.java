/*
 * Calls Player and Utils methods directly rather than through taps, each test starting from the
 * empty sd card and reset statics that PlayerTestBase prepares. The pls test checks both the
 * parsed URL string and the list and playback it leads to. The URL test serves two lines from a
 * local HTTP server and reads them back from Robolectric's log. The media-store test installs
 * AudioRows so the player's audio queries get fixed rows.
 */
package com.dalvazo.bon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The public calls that no button makes. */
public class CallsTest extends PlayerTestBase {
	@Test
	public void plsGivesItsStreamUrlsAndFillsTheList() throws Exception {
		start();
		// The first entry has neither scheme nor trailing slash, the second has both, and the
		// Title line is not among the expected results.
		File pls = file("radio.pls", "[playlist]\nFile1=one.example:8000\nTitle1=One File\nFile2=http://two.example/live/\n");
		assertEquals("http://one.example:8000/#http://two.example/live/#", Player.getDomainFromPls(pls));
		// Only the first URL gets a length, since the playing check below concerns that stream.
		stream("http://one.example:8000/", 1000);
		Player.fillWithDomains(pls.toString());
		idle(0);
		assertEquals(Arrays.asList("1. http://one.example:8000/", "2. http://two.example/live/"), rows());
		assertTrue(Player.mp.isPlaying());
	}

	@Test
	public void getDataFromUrlReadsAndLogsEachLine() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back through getAddress below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			byte[] body = "first\nsecond\n".getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			Player.getDataFromUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		} finally {
			// Stopped in finally so a failing read does not leave the server bound for later
			// tests.
			server.stop(0);
		}
		List<String> logged = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG"))
			logged.add(item.msg);
		// Each body line is expected under the tag TAG with URL prefixed, in the order served.
		assertEquals(Arrays.asList("URLfirst", "URLsecond"), logged);
	}

	@Test
	public void theInternalFileKeepsThePlaylistName() throws Exception {
		start();
		player.writeToInternalFile("rock");
		// Cleared between the write and the read so the check can only pass if
		// readFromInternalFile sets the name again.
		Utils.tempPlaylist = "";
		player.readFromInternalFile();
		assertEquals("rock", Utils.tempPlaylist);
	}

	/** Robolectric's MediaStore holds no provider: this one gives each volume's audio rows. */
	public static class AudioRows extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			// The first path segment of the queried URI names the volume, so one provider yields
			// both the /external and the /internal rows.
			rows.addRow(new Object[] { "/" + uri.getPathSegments().get(0) + "/one.mp3" });
			rows.addRow(new Object[] { "/" + uri.getPathSegments().get(0) + "/two.ogg" });
			return rows;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void mediaStoreSongsGoToSongsPath() throws Exception {
		start();
		// Registered under MediaStore's authority so that the player's media queries reach
		// AudioRows.
		Robolectric.setupContentProvider(AudioRows.class, MediaStore.AUTHORITY);
		player.getExternalSongsFromContent();
		player.getInternalSongsFromContent();
		// External rows come before internal ones, in the order of the two calls, and the second
		// call adds to the list instead of replacing it.
		assertEquals(Arrays.asList("/external/one.mp3", "/external/two.ogg", "/internal/one.mp3", "/internal/two.ogg"),
				Utils.songsPath);
	}

	@Test
	public void listAndLayoutHelpers() throws Exception {
		// b.wav sits in folder A and a.wav in Z, so ordering by path and ordering by name
		// disagree; the sort is checked to follow the names.
		file("Playlist/tempPlaylist.m3u", song("A/b.wav", 1000) + "\n" + song("Z/a.wav", 1000) + "\n");
		start();
		Utils.sort();
		assertEquals(Arrays.asList("a.wav", "b.wav"), Utils.songsName);
		// The paths move with their names, so Z/a.wav now comes first.
		assertEquals(Arrays.asList(SDCARD + "/Z/a.wav", SDCARD + "/A/b.wav"), Utils.songsPath);
		// The numbers are given again from 1 after the sort.
		assertEquals(Arrays.asList("1. a.wav", "2. b.wav"), Utils.songsFullName);
		Utils.removeAllFrom(Utils.songsName);
		assertTrue(Utils.songsName.isEmpty());
		player.slideUp();
		RelativeLayout sliding = view(R.id.slidingContent);
		// slideUp is expected to leave the sliding panel zero pixels high.
		assertEquals(0, sliding.getLayoutParams().height);
	}
}
