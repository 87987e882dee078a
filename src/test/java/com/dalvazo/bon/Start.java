package com.dalvazo.bon;

import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of starting the app (README): the folder named by -Dsdcard becomes the mounted
 * sd card, each WAV file's length is told to the stand-in decoder, Player opens as the launcher
 * opens it, and what its screen shows is printed. Surefire runs it only when named (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		File sdcard = new File(System.getProperty("sdcard", "sdcard")).getAbsoluteFile();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tellLengths(sdcard);
		Player player = PlayerTestBase.launch().get();
		ListView list = player.findViewById(R.id.listWrapper);
		System.out.println("== bon: Player on " + sdcard);
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println(((TextView) list.getChildAt(i)).getText());
		System.out.println(text(player, R.id.passedTime) + " / " + text(player, R.id.totalTime));
		System.out.println(text(player, R.id.btnRepeat) + " | " + text(player, R.id.btnShuffle));
	}

	static CharSequence text(Player player, int id) {
		return ((TextView) player.findViewById(id)).getText();
	}

	/** A WAV file lasts its data chunk's size divided by the byte rate of its fmt chunk. */
	static void tellLengths(File folder) throws Exception {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				tellLengths(f);
			} else if (f.getName().endsWith(".wav")) {
				try (RandomAccessFile wav = new RandomAccessFile(f, "r")) {
					long byteRate = 0;
					for (long at = 12; at + 8 <= wav.length(); at += 8 + (size(wav, at + 4) + 1) / 2 * 2) {
						wav.seek(at);
						byte[] id = new byte[4];
						wav.readFully(id);
						String chunk = new String(id);
						if (chunk.equals("fmt "))
							byteRate = size(wav, at + 16);
						else if (chunk.equals("data") && byteRate > 0)
							ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.toString()),
									new ShadowMediaPlayer.MediaInfo((int) (size(wav, at + 4) * 1000 / byteRate), 0));
					}
				}
			}
		}
	}

	/** A little-endian 32-bit number. */
	static long size(RandomAccessFile wav, long at) throws Exception {
		wav.seek(at);
		long n = 0;
		for (int i = 0; i < 4; i++)
			n |= (long) wav.read() << (8 * i);
		return n;
	}
}
