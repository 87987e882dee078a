package com.dalvazo.bon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

/**
 * The folder screen that Player's Folders button opens (action com.player.CLEARSCREEN). It browses
 * the sd card's folders and takes files into the player's list while playback goes on.
 */
public class ClearScreen extends Activity {
	private ListView allFilesWrapper;
	private ImageView btnBackSpace;
	private File folder;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folders);
		allFilesWrapper = (ListView) findViewById(R.id.allFilesWrapper);
		btnBackSpace = (ImageView) findViewById(R.id.btnBackSpace);
		showFolder(Utils.sdcardPath);
		// a folder opens; a playlist replaces the list; another media file is added to its end
		allFilesWrapper.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				File file = new File(Utils.filePath.get(position));
				String path = file.toString();
				if (file.isDirectory()) {
					showFolder(file);
				} else if (path.endsWith(".m3u")) {
					Utils.getSongsFromPlaylist(file);
				} else if (path.endsWith(".pls")) {
					Player.fillWithDomains(path);
				} else if (Utils.isMediaFile(file)) {
					Utils.songsPath.add(path);
					Utils.songsFullName.add(++Utils.songNumber + ". " + file.getName());
					Utils.songsName.add(file.getName());
				}
			}
		});
		// up a folder, or back to the player from the sd card's root
		btnBackSpace.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnBackSpace.setImageResource(R.drawable.btn_backspace_pressed);
					break;
				case MotionEvent.ACTION_UP:
					btnBackSpace.setImageResource(R.drawable.btn_backspace);
					if (folder.equals(Utils.sdcardPath))
						finish();
					else
						showFolder(folder.getParentFile());
					break;
				}
				return false;
			}
		});
	}

	// Lists the folder's sub-folders, then its files, by name.
	private void showFolder(File dir) {
		folder = dir;
		Utils.showFolders(dir);
		Utils.createListView(this, Utils.fileName, allFilesWrapper,
				android.R.layout.simple_list_item_1);
	}
}
