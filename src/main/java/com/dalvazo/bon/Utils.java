/*
 * Keeps the app's song and file lists in shared static state and fills them by scanning storage or
 * reading a playlist file. Songs are held as three parallel lists (path, plain name, numbered
 * display name) that share one index per song, with songNumber as the running counter behind the
 * numbering. removeAllSongs clears all three and resets the counter, so each loader starts
 * numbering at 1. createFolder must run before choosePlaylist, because it sets the playlist folder
 * path that choosePlaylist reads. A separate pair of lists, fileName and filePath, backs the
 * folder browser that showFolders and getAllSongs fill.
 */
package com.dalvazo.bon;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Utils {
	/**
	 * Must be set before showToast is called, since the toast is built from it.
	 */
	static Context context;
	static String activityFocused;
	public static ArrayList<String> songsName = new ArrayList<String>();
	public static ArrayList<String> songsFullName = new ArrayList<String>();
	public static ArrayList<String> songsPath = new ArrayList<String>();
	public static ArrayList<String> searchSongsName = new ArrayList<String>();
	public static ArrayList<Integer> indexToPlay = new ArrayList<Integer>();
	public static ArrayList<String> fileName = new ArrayList<String>();
	public static ArrayList<String> filePath = new ArrayList<String>();
	public static ArrayList<File> allFilesPath = new ArrayList<File>();
	static Resources res;
	final static File sdcardPath = Environment.getExternalStorageDirectory();
	final static File dataPath = Environment.getDataDirectory();
	static ArrayAdapter<String> songList;
	static String playlistPath;
	/**
	 * Points at the same file that choosePlaylist looks for once createFolder has set playlistPath
	 * to the sdcard Playlist folder.
	 */
	static String tempPlaylist=sdcardPath.toString()+"/Playlist/tempPlaylist.m3u";
	static boolean playFlag=false;
	public Utils() {
	}
	public static boolean sdcardExists(){
		// A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it returns false here.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {	
		    return true;
		}
		else{
			return false;
		}
	}
	public static void removeAllSongs(){
		// The counter is reset here so that the next loader numbers from 1 again.
		songNumber=0;
		// Calling removeAll with the list itself removes every element, leaving the list empty.
		songsName.removeAll(songsName);
		songsFullName.removeAll(songsFullName);
		songsPath.removeAll(songsPath);
	}
	public static void removeAllFrom(ArrayList<?> arr){
		arr.removeAll(arr);
	}
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
	 * them.
	 */
	static Handler handler = new Handler(Looper.getMainLooper());
	public static void popupDismissTimer(final PopupWindow popup, int msec){
		final Runnable timer=new Runnable() {
		@Override
		public void run() {
			popup.dismiss();
		}
		};
			// The popup is dismissed msec milliseconds later on the main looper.
			handler.postDelayed(timer, msec);
	}
	public static boolean isMediaFile(File file){
		String song = file.toString();
		// The check is case-sensitive, so a name ending in ".MP3" is not a match.
		if(song.endsWith(".mp3") || song.endsWith(".m3u") || song.endsWith(".ogg") || song.endsWith(".wav")|| song.endsWith(".m4a") || song.endsWith(".pls")){
			return true;
		}
		else
			return false;
	}
	
	static 	int[] dividerColors = { 0x66666666, 0xffffffff, 0x66666666 };
	static 	int[] selectorColors = { 0x00ffffcc, 0x00666666, 0x00ffffcc };
	static 	int[] colors = { 0xffffffcc, 0x66666666, 0xffffffcc };
	
	public static void createListView(Context context,ArrayList<String> array,ListView lv,int id){
		// The adapter is kept in songList so other code can reach the list shown in lv.
		songList = new ArrayAdapter<String>(context,id,array);
		lv.setAdapter(songList);
	}
	public static void showToast(String text,int length){
		Toast.makeText(context, text, length).show();
	}
	static int currentSongIndex=0;
	static 	int songNumber=0;
	public static char[] clearSong(String song) {
		// String.valueOf on this array gives back the same text, so the display names hold the
		// file names unchanged.
		return song.toCharArray();
	}
	// Sorts the songs by name. The three lists share one index per song, so they move together and
	// the full names are numbered anew.
	public static void sort() {
		// Copies are needed because removeAllSongs below empties the originals. For example, names
		// ["b","a"] give order [1,0], and the lists are rebuilt as "1. a" and "2. b". The
		// comparison is case-sensitive, so "Z" sorts before "a".
		final ArrayList<String> names = new ArrayList<String>(songsName);
		ArrayList<String> paths = new ArrayList<String>(songsPath);
		ArrayList<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < names.size(); i++)
			order.add(i);
		Collections.sort(order, new Comparator<Integer>(){
			public int compare(Integer a, Integer b) {
				return names.get(a).compareTo(names.get(b));
			}
		});
		removeAllSongs();
		for (int i : order) {
			songsPath.add(paths.get(i));
			songsFullName.add(++songNumber + ". " + names.get(i));
			songsName.add(names.get(i));
		}
	}
	/*
	 *  List the subfolders sorted by name, followed by the files
	 * */
	
	public static void showFolders(File rootPath){
		File[] folder = null;
		ArrayList<String> folderPath = new ArrayList<String>();
				// A path that is not a directory leaves fileName and filePath unchanged.
				if(rootPath.isDirectory()){
					if(!fileName.isEmpty()){
						fileName.removeAll(fileName);
						filePath.removeAll(filePath);
					}
					folder = rootPath.listFiles();
					if (folder != null) {
						for (int i = 0; i < folder.length; i++) {
							if(folder[i].isDirectory()&&!folder[i].getName().startsWith(".")){
								fileName.add(folder[i].getName());
								folderPath.add(folder[i].toString());								
							}
						}
						Collections.sort(fileName, new Comparator<String>(){
								public int compare(String a, String b) {
								return a.compareToIgnoreCase(b);
							}
						});
						// This matches each sorted folder name back to its full path, so filePath
						// follows the sorted order. Names within one directory are unique, so each
						// name matches once. At this point folderPath holds only directories and
						// has the same size as fileName.
						for(int i=0;i<fileName.size();i++){
							String currentFile = fileName.get(i);
								for(int j=0;j<fileName.size();j++){
									if(folderPath.get(j).endsWith(File.separator + currentFile)){
										filePath.add(folderPath.get(j));
									}
								}
						}
						
						// Plain files come after the folders in whatever order listFiles returned,
						// without sorting.
						for (int i = 0; i < folder.length; i++) {
							if(folder[i].isFile()){
								fileName.add(folder[i].getName());
								filePath.add(folder[i].toString());
							}
						}
					}
				}
	}
	/*
	 * Get all playable songs based on extension
	 * */
	public static void getAllSongs(String path,boolean intoFileList){
		// With intoFileList true, only files directly inside path go to fileName/filePath. The
		// recursive calls pass false, so matches in subfolders go to allFilesPath instead.
		if(intoFileList&&!fileName.isEmpty()){
			fileName.removeAll(fileName);
			filePath.removeAll(filePath);
		}
		File dir_file = new File(path);
		File[] child = dir_file.listFiles();
		if (child != null) {
			for (int i = 0; i < child.length; i++) {
				if (child[i].isFile()) {
					String song = child[i].toString();
					// Unlike getSongsFromSdcard, this also accepts the .m3u and .pls playlist
					// extensions.
					if (song.endsWith(".wav") || song.endsWith(".mp3") || song.endsWith(".m4a") || song.endsWith(".ogg") || song.endsWith(".m3u") || song.endsWith(".pls")) {
						if(!intoFileList){
							allFilesPath.add(child[i]);
						}
						else{
							fileName.add(child[i].getName());
							filePath.add(child[i].toString());
						}
					}
				} 
				else if (child[i].isDirectory()) {
					getAllSongs(child[i].toString(),false);					
				}	
			}
		}
	}
	/*
	 * Load the saved temp playlist, or scan the whole sd card if there is none
	 * */
	public static void choosePlaylist(){
		// Relies on playlistPath, which createFolder sets.
		File f=new File(playlistPath+"/tempPlaylist.m3u");
		if(f.exists()){		
			getSongsFromPlaylist(f);	
		}
		else{
			removeAllSongs();
			getSongsFromSdcard(sdcardPath.toString());
		}
	}
	public static void getSongsFromSdcard(String path) {
		File dir_file = new File(path);
		File[] child = dir_file.listFiles();
		if (child != null) {
			for (int i = 0; i < child.length; i++) {
				if (child[i].isFile()) {
					String song = child[i].toString();
					// Playlist files are left out here, so only audio files become songs.
					if (song.endsWith(".wav") || song.endsWith(".mp3") || song.endsWith(".ogg") || song.endsWith(".m4a")) {
						songsPath.add(child[i].toString());
						// The shared counter songNumber runs across every folder of the recursion, so
						// the numbering continues instead of restarting at 1 in each folder.
						songsFullName.add(++songNumber + ". "+ String.valueOf(clearSong(child[i].getName())));
						songsName.add(child[i].getName());
					}
				} 
				else if (child[i].isDirectory()) {
					getSongsFromSdcard(child[i].toString());					
				}	
			}
		}
	}

	public static void getSongsFromPlaylist(File f) {
		int index=0;
		// Clearing first resets songNumber, so the numbering starts at 1.
		removeAllSongs();
		try {
			FileInputStream instream = new FileInputStream(f);
			InputStreamReader inputreader = new InputStreamReader(instream);
			BufferedReader buffreader = new BufferedReader(inputreader);
			String line;
			while ((line = buffreader.readLine()) != null) {
				// The name is the text after the last "/". A line with no "/" gives 0 + 0 = 0
				// here, so the whole trimmed line becomes the name.
				index=line.lastIndexOf("/")+1;
				// Each line read is taken as one song path, and the path itself is added as read,
				// without trimming.
				songsPath.add(line);
				songsFullName.add(++songNumber + ". "+ String.valueOf(clearSong(line.substring(index,line.length()).trim())));
				songsName.add(line.substring(index,line.length()).trim());
			}
			buffreader.close();
			inputreader.close();
			instream.close();
		} catch (FileNotFoundException e) {
			// On an error the stack trace is printed. The lists keep whatever entries were read
			// before the failure.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
    * @param strPath File path
    * @return Return the file size (byte)
     */
	public static long getFileSize(String strPath) {
	    File file = new File(strPath);
	    if (file.exists()) {
	        return file.length();
	    }
	    // A missing file and an empty file both give 0.
	    return 0;
	}
     
	/**
	 * Returns true only when the folder was missing and mkdir was attempted. Either way
	 * playlistPath points at the folder.
	 */
	public static boolean createFolder(){
		File f=new File(sdcardPath+"/Playlist");
		boolean created=false;
		if(!f.exists()){
			// mkdir creates only the last folder, so it relies on the storage root already
			// existing.
			f.mkdir();
			created= true;
		}
		playlistPath=f.toString();
		return created;
	}
}
