/*
 * Runs a music player screen that keeps its playlist in three index-aligned lists on Utils
 * (songsPath, songsName and the numbered songsFullName), shows it through the inner PlayerAdapter
 * and plays entries through one static MediaPlayer. onCreate looks up widgets and animations and
 * starts a storage scan, while onStart attaches the button, list, seek bar and volume listeners,
 * so onCreate must have run first. Playback goes through playSong, which prepares local files
 * synchronously and http streams asynchronously; its prepared callback sets the total time and
 * seek range and starts the song when IS_PLAYING is 1, and its completion callback calls nextSong.
 * The repeat mode (toggle), shuffle, pauseFlag, IS_PLAYING and Utils.currentSongIndex are static
 * state shared by the buttons, popups and player callbacks. onStop writes the list to a temporary
 * m3u file and pauses unless Utils.playFlag was set by opening the folder screen.
 */
package com.dalvazo.bon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Most views and playback fields are static so that the static methods playSong, nextSong,
 * setSelection and the play, pause and stop helpers can reach them without an instance; they hold
 * whatever the latest onCreate assigned.
 */
@SuppressLint({ "ClickableViewAccessibility", "DefaultLocale", "SimpleDateFormat" })
public class Player extends Activity implements OnBufferingUpdateListener {
	public static ImageView btnPlay, btnPause;
	private static ImageView btnStop;
	private RelativeLayout contentAll, topContent, slidingContent,
			middleContent;
	private ImageView btnPrev, btnNext, btnSearch, btnOpenSave, btnRefreshDown;
	private Button btnRemoveSong, btnClose, btnSave, btnCancel, btnAddStream,
			btnRefresh, btnInfo;
	private ImageView btnFolders, btnRemoveAll, imgSong, btnm, btnch;
	private Button btnRepeat, btnShuffle, slider;
	private EditText etSave, etSearch, etUrl;
	private View viewInflated;
	private PopupWindow popup, popupSave, popupSearch;
	// Scratch values that every changeFormatTime call overwrites; they carry no state between
	// calls.
	public static Date min;
	public static SimpleDateFormat sdf;
	public static TextView totalTime, passedTime, listItem;
	private TextView volumeLabel;
	public static SeekBar timeBar;
	// The single player for the whole screen; playSong swaps in a new instance for http sources,
	// so another reference taken earlier can point at a released player.
	public static MediaPlayer mp = new MediaPlayer();
	// toggle for repeat button
	public static int toggle = 0, IS_PLAYING = 0, time;
	// volume is the music stream level last read by onStart or muteState and decides whether the
	// volume label mutes or unmutes; tempPosition is the row last long-pressed; nr is the row
	// count used by the search scan.
	private int slidingHeight, volume, tempPosition, nr;
	// pauseFlag is true after Pause paused playback so the next Pause resumes; flagUrlText is true
	// while the URL field replaces the song image; hasStarted is set by onCreate and cleared by
	// onStop.
	public static boolean pauseFlag = false, shuffle = false,
			flagUrlText = false, hasStarted = false;
	public static ArrayAdapter<String> songList;
	public static PlayerAdapter pAdapter;
	public static ListView listWrapper;
	private ListView searchList;
	// True while the top content is hidden; the long-press popup uses it to pick its vertical
	// offset, and the two external-link listeners return it.
	private boolean click = false;
	// Shared scratch File reused by playSong and the save popup.
	public static File file;
	// handler runs the progress timer and selectionHandler runs the list-selection runner.
	private static Handler handler = new Handler(), selectionHandler = new Handler();
	// Both are replaced on every start call; only the previous timer is removed from its handler
	// before being replaced.
	private static Runnable runner, timer;
	private FillingTask filling;
	private GetAllSongsTask allSongsTask;
	private AudioManager am;
	private SeekBar volumeBar;
	// SLIDE ANIM
	public static Animation slideOutLeft, slideOutRight, slideInLeft,
			slideInRight, slideInDown, slideInUp;
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	public static Animation fadeIn, fadeOut, grow, shrink, marquee, bounce;

	// Assigns every view and animation field that onStart and the static helpers read, so it must
	// finish before onStart runs. The song scan starts here, while the filling task is only built
	// so onStop always has an instance to cancel.
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// ads
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// interstitial ad
		mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		mInterstitialAd.show();
		// The adapter keeps no copy of the songs; it reads Utils.songsFullName on every redraw.
		pAdapter = new PlayerAdapter();
		// Initializing widgets
		slider = (Button) findViewById(R.id.slide);
		btnPrev = (ImageView) findViewById(R.id.btnPrev);
		btnPlay = (ImageView) findViewById(R.id.btnPlay);
		btnPause = (ImageView) findViewById(R.id.btnPause);
		btnStop = (ImageView) findViewById(R.id.btnStop);
		btnNext = (ImageView) findViewById(R.id.btnNext);
		btnRepeat = (Button) findViewById(R.id.btnRepeat);
		btnShuffle = (Button) findViewById(R.id.btnShuffle);
		btnRemoveAll = (ImageView) findViewById(R.id.btnRemoveAll);
		btnFolders = (ImageView) findViewById(R.id.btnFolders);
		btnRefreshDown = (ImageView) findViewById(R.id.btnRefreshDown);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnm = (ImageView) findViewById(R.id.btnm);
		btnch = (ImageView) findViewById(R.id.btnch);
		btnOpenSave = (ImageView) findViewById(R.id.btnSave);
		btnAddStream = (Button) findViewById(R.id.btnAddStream);
		contentAll = (RelativeLayout) findViewById(R.id.contentAll);
		topContent = (RelativeLayout) findViewById(R.id.topContent);
		slidingContent = (RelativeLayout) findViewById(R.id.slidingContent);
		middleContent = (RelativeLayout) findViewById(R.id.middleContent);
		totalTime = (TextView) findViewById(R.id.totalTime);
		passedTime = (TextView) findViewById(R.id.passedTime);
		volumeLabel = (TextView) findViewById(R.id.volumeLabel);
		timeBar = (SeekBar) findViewById(R.id.seekBar1);
		volumeBar = (SeekBar) findViewById(R.id.volume);
		imgSong = (ImageView) findViewById(R.id.songImg);
		etUrl = (EditText) findViewById(R.id.etUrl);
		listWrapper = (ListView) findViewById(R.id.listWrapper);
		listWrapper.setDivider(getResources().getDrawable(
				R.drawable.line_divider));
		// Three pixel gap drawn with the divider drawable between rows.
		listWrapper.setDividerHeight(3);
		listWrapper.setSelector(getResources()
				.getDrawable(R.drawable.line_selector));

		listWrapper.setCacheColorHint(Color.TRANSPARENT);
		listWrapper.setSelected(true);
		listItem = (TextView) findViewById(R.id.listItem);
		// Initializing animations
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
		marquee = AnimationUtils.loadAnimation(this, R.anim.marquee);
		shrink = AnimationUtils.loadAnimation(this, R.anim.shrink);
		grow = AnimationUtils.loadAnimation(this, R.anim.grow);
		// Slide anim
		slideInUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
		slideInDown = AnimationUtils.loadAnimation(this, R.anim.slide_in_down);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		slideOutRight = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_right);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		// set async tasks
		allSongsTask = new GetAllSongsTask();
		// Background scan of storage for all songs; it is cancelled in onStop.
		allSongsTask.execute();
		filling = new FillingTask();
		// The application context lets static playSong call setDataSource for streams without
		// holding an activity.
		Utils.context = getApplicationContext();
		Utils.res = getResources();
		// set has started
		hasStarted = true;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onStart() {
		super.onStart();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

		// Cleared so that the next onStop saves and pauses, unless the folder button sets it again
		// before leaving.
		Utils.playFlag = false;
		// animation
		middleContent.startAnimation(slideInUp);
		listWrapper.setAdapter(pAdapter);
		// A zero delay still posts the scroll, so it runs after the adapter has laid out its rows.
		setSelection(0);
		// Before start read saved tracklist from temp playlist and fill listWrapper
		if (Utils.getFileSize(Utils.tempPlaylist) != 0 && Utils.songsPath.size() == 0) {
			// A new task is needed because an AsyncTask instance can be executed only once.
			filling = new FillingTask();
			filling.execute();
		}
		// if start and play was pressed earlier make sure we preserve same
		// background
		if (mp.isPlaying()) {
			btnPlay.setImageResource(R.drawable.btn_play_pressed);
			startPlayProgressUpdater();
		}
		// sliding up the top of the screen for better interface
		slider.setOnClickListener(new OnClickListener() {
			public void onClick(View arg) {
				// get the slidingHeight
				slidingHeight = slidingContent.getHeight();
				if (click == false) {
					slider.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.br_down));
					topContent.setVisibility(View.GONE);
					click = true;
				} else {
					slider.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.br_up));
					topContent.setVisibility(View.VISIBLE);
					click = false;
				}
			}
		});
		// Handling long item click on listWrapper(popup layout)
		listWrapper.setOnItemLongClickListener(new OnItemLongClickListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Saved because the popup buttons read the row index after this callback has
				// returned.
				tempPosition = position;
				// inflating the layout from popup song layout
				layoutInflate(R.layout.popupsong);
				// creating a focusable popup window
				popup = new PopupWindow(viewInflated, view.getWidth() / 2 + 35,
						view.getHeight() + 35, true);
				popup.setAnimationStyle(R.style.Animation_popup);
				// show popup with remove, refresh and info near the pressed item
				if (click == false) {
					popup.showAtLocation((View) findViewById(R.id.listWrapper),
							Gravity.CENTER, 0,
							(view.getTop() - view.getHeight()));
				} else
					popup.showAtLocation(
							(View) findViewById(R.id.listWrapper),
							Gravity.CENTER,
							0,
							(view.getTop() - view.getHeight() - topContent
									.getHeight()));
				btnRemoveSong = (Button) viewInflated
						.findViewById(R.id.btnRemoveSong);
				btnRefresh = (Button) viewInflated.findViewById(R.id.btnRefresh);
				btnInfo = (Button) viewInflated.findViewById(R.id.btnInfo);
				// remove the song from the listWrapper(popup)
				btnRemoveSong.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							btnRemoveSong.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.btn_delete_pressed));
							break;
						case MotionEvent.ACTION_UP:
							btnRemoveSong.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.btn_delete));
							popup.dismiss();
							// The same index is removed from all three lists so they stay aligned;
							// removing from only one would shift names against paths.
							Utils.songsFullName.remove(tempPosition);
							Utils.songsPath.remove(tempPosition);
							Utils.songsName.remove(tempPosition);
							int nr = Utils.songsName.size();
							// The current song moves up one when a row above it goes; when the
							// last row was the current one, the new last row is.
							if (tempPosition < Utils.currentSongIndex
									|| Utils.currentSongIndex == nr && nr > 0)
								Utils.currentSongIndex--;
							// Rebuilds the numbering so it stays consecutive: removing row 1 from
							// "1. a", "2. b", "3. c" leaves "1. a", "2. c".
							int number = 0;
							for (int i = 0; i < nr; i++) {
								Utils.songsFullName.remove(i);
								Utils.songsFullName.add(i, ++number + ". "
										+ Utils.songsName.get(i));
							}
							// songNumber is set to the new count so later additions continue the
							// numbering.
							Utils.songNumber = number;
							listWrapper.setAdapter(pAdapter);
							setSelection(0);
							break;
						}
						// Returning false leaves the event to the view's own handling.
						return false;
					}
				});
				btnRefresh.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							btnRefresh
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.btn_refresh_pressed));
							break;
						case MotionEvent.ACTION_UP:
							btnRefresh.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.btn_refresh));
							popup.dismiss();
							// Clears the three lists, has Utils reload them through
							// choosePlaylist, and redraws the list.
							Utils.removeAllSongs();
							Utils.choosePlaylist();
							pAdapter.notifyDataSetChanged();
							break;
						}
						return false;
					}
				});
				btnInfo.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							btnInfo.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.btn_info_pressed));
							break;
						case MotionEvent.ACTION_UP:
							btnInfo.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.btn_info));
							popup.dismiss();
							// display in the toast info about song
							Utils.showToast("Full Name: "
									+ Utils.songsName.get(tempPosition)
									+ "\nSong Path: "
									+ Utils.songsPath.get(tempPosition) + "\n",
									Toast.LENGTH_LONG);
							break;
						}
						return false;
					}
				});
				// set dismiss after 4 sec
				Utils.popupDismissTimer(popup, 4000);
				// return true or false (true - nothing happen after)
				return true;
			}
		});
		// adding stream
		btnAddStream.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnAddStream.setBackgroundResource(R.drawable.add_stream_pressed);
					break;
				case MotionEvent.ACTION_UP:
					btnAddStream.setBackgroundResource(R.drawable.add_stream);
					if (!flagUrlText) {
						imgSong.startAnimation(slideOutRight);
						etUrl.startAnimation(slideInLeft);
						etUrl.setVisibility(View.VISIBLE);
						imgSong.setVisibility(View.INVISIBLE);
						flagUrlText = true;

					} else {
						imgSong.startAnimation(slideInRight);
						etUrl.startAnimation(slideOutLeft);
						etUrl.setVisibility(View.INVISIBLE);
						imgSong.setVisibility(View.VISIBLE);
						flagUrlText = false;
						if (etUrl.getText().length() > 7
								&& etUrl.getText().toString()
										.startsWith("http://"))
							fillWithDomain(etUrl.getText().toString());
					}
					break;
				}
				return false;
			}

		});
		// item click listener from listWrapper
		listWrapper.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Setting IS_PLAYING to 1 lets the prepared callback start the song; playSong also
				// rebinds the adapter, so the highlight moves to this row.
				Utils.currentSongIndex = position;
				IS_PLAYING = 1;
				playSong(Utils.songsPath.get(Utils.currentSongIndex));
				btnPlay.setImageResource(R.drawable.btn_play_pressed);
				view.setBackgroundResource(R.drawable.btn_play_file);
				Utils.showToast(
						Utils.songsFullName.get(Utils.currentSongIndex),
						Toast.LENGTH_SHORT);
				pAdapter.notifyDataSetChanged();
				setSelection(0);
			}
		});
		// remove all songs from list
		btnRemoveAll.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnRemoveAll.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_delete_down_pressed));
					break;
				case MotionEvent.ACTION_UP:
					btnRemoveAll.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_delete_down));
					// Rebinding the adapter to the emptied lists clears the rows at once.
					Utils.removeAllSongs();
					listWrapper.setAdapter(pAdapter);
					setSelection(0);
					break;
				}
				return false;
			}
		});
		// Refresh all songs from from listWrapper
		btnRefreshDown.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnRefreshDown.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_refresh_down_pressed));
					break;
				case MotionEvent.ACTION_UP:
					btnRefreshDown.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_refresh_down));
					Utils.removeAllSongs();
					Utils.choosePlaylist();
					pAdapter.notifyDataSetChanged();
					break;
				}
				return false;
			}
		});
		// folders
		btnFolders.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnFolders
							.setImageResource(R.drawable.btn_add_down_pressed);
					break;
				case MotionEvent.ACTION_UP:
					btnFolders.setImageResource(R.drawable.btn_add_down);
					mInterstitialAd.show();
					// open the clear screen activity
					Intent nextIntent = new Intent("com.player.CLEARSCREEN");
					Utils.playFlag = true;
					startActivity(nextIntent);
					break;
				}
				return false;
			}
		});
		// open the save popup
		btnOpenSave.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View arg0, MotionEvent event) {
				// Runs on every touch event, before the action switch, so the playlist folder
				// exists by the time Save is pressed.
				Utils.createFolder();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnOpenSave.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_save_down_pressed));
					break;
				case MotionEvent.ACTION_UP:
					btnOpenSave.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_save_down));
					layoutInflate(R.layout.popupsave);
					// A fixed 320 by 160 pixel popup, centred horizontally and raised 60 pixels.
					popupSave = new PopupWindow(viewInflated, 320, 160, true);
					popupSave.setAnimationStyle(R.style.Animation_popup);
					popupSave.showAtLocation((View) findViewById(R.id.listWrapper),
							Gravity.CENTER_HORIZONTAL, 0, -60);
					btnSave = (Button) viewInflated.findViewById(R.id.btnSave);
					btnCancel = (Button) viewInflated
							.findViewById(R.id.btnCancel);
					etSave = (EditText) viewInflated.findViewById(R.id.etSave);
					// The field is prefilled with the current playlist's file name, minus its
					// folder and ".m3u". "/x/Playlist/rock.m3u" gives "rock". With no "/",
					// lastIndexOf returns -1 and ++slash makes it 0, so the whole string is used.
					if (Utils.tempPlaylist.length() != 0) {
						int slash = Utils.tempPlaylist.lastIndexOf("/");
						etSave.setText(Utils.tempPlaylist
								.substring(++slash, Utils.tempPlaylist.length())
								.replace(".m3u", ""));
					}
					// save on popup
					btnSave.setOnTouchListener(new OnTouchListener() {
						public boolean onTouch(View arg0, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								btnSave.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.btn_save_pressed));
								break;
							case MotionEvent.ACTION_UP:
								btnSave.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.btn_save));
								// The same name is derived again to tell an overwrite from a new
								// file: with tempPlaylist ".../Playlist/rock.m3u", typing "rock"
								// rewrites that file, while typing "jazz" writes
								// ".../Playlist/jazz.m3u" and makes it the current playlist. An
								// empty field rewrites the current file.
								int slash = Utils.tempPlaylist.lastIndexOf("/");
								String str = Utils.tempPlaylist
										.substring(++slash,
												Utils.tempPlaylist.length())
										.replace(".m3u", "");
								if (etSave.getText().length() != 0) {
									if (str.trim()
											.equals(etSave.getText().toString()
													.trim())) {
										file = new File(Utils.tempPlaylist);
										writeToPlaylist(file, popupSave);
									} else {
										file = new File(Utils.sdcardPath
												+ "/Playlist/"
												+ etSave.getText() + ".m3u");
										Utils.tempPlaylist = Utils.sdcardPath
												+ "/Playlist/"
												+ etSave.getText() + ".m3u";
										writeToPlaylist(file, popupSave);
									}
								} else {
									File playlist = new File(
											Utils.tempPlaylist);
									writeToPlaylist(playlist, popupSave);
								}
								break;
							}
							return false;
						}
					});
					// cancel button
					btnCancel.setOnTouchListener(new OnTouchListener() {
						public boolean onTouch(View arg0, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								btnCancel
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.btn_cancel_pressed));
								break;
							case MotionEvent.ACTION_UP:
								btnCancel.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.btn_cancel));
								popupSave.dismiss();
								break;
							}
							return false;
						}
					});
					break;
				}
				return false;
			}
		});
		// search button
		btnSearch.setOnTouchListener(new OnTouchListener() {
			@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility" })
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnSearch.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_search_down_pressed));
					break;
				case MotionEvent.ACTION_UP:
					btnSearch.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_search_down));
					mInterstitialAd.show();
					// popup with a searchable list of songs to play
					layoutInflate(R.layout.popupsearch);
					// The search popup covers the whole content area and is anchored to the
					// bottom.
					popupSearch = new PopupWindow(viewInflated, contentAll
							.getWidth(), contentAll.getHeight(), true);
					popupSearch.setAnimationStyle(R.style.Animation_popup);
					popupSearch.showAtLocation(
							(View) findViewById(R.id.listWrapper), Gravity.BOTTOM, 0,
							0);
					etSearch = (EditText) viewInflated
							.findViewById(R.id.etSearch);
					searchList = (ListView) viewInflated
							.findViewById(R.id.searchList);
					searchList.setCacheColorHint(Color.TRANSPARENT);
					searchList.setDivider(getResources().getDrawable(
							R.drawable.line_divider));
					searchList.setDividerHeight(3);
					searchList.setSelector(getResources().getDrawable(
							R.drawable.line_selector));
					btnClose = (Button) viewInflated.findViewById(R.id.btnClose);
					// search list view
					etSearch.addTextChangedListener(new TextWatcher() {
						public void afterTextChanged(Editable s) {
						}

						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							// add to another list the search
							Utils.searchSongsName.removeAll(Utils.searchSongsName);
							Utils.indexToPlay.removeAll(Utils.indexToPlay);
							// The count comes from songsName while the scan reads songsFullName,
							// so it relies on both lists having the same length.
							nr = Utils.songsName.size();
							for (int i = 0; i < nr; ++i) {
								// Matching is case-insensitive and includes the number prefix:
								// with "1. Alpha", "2. Beta", "3. Alphabet", typing "alp" gives
								// two results with indexToPlay [0, 2], and typing "2." matches "2.
								// Beta".
								if (Utils.songsFullName.get(i)
										.toLowerCase()
										.contains(
												etSearch.getText().toString()
												.toLowerCase())) {
									Utils.searchSongsName
									.add(Utils.songsFullName.get(i));
									Utils.indexToPlay.add(i);
								}
							}
							Utils.createListView(Utils.context, Utils.searchSongsName,
									searchList, R.layout.item_popupsearch);
						}
					});
					// search list item click
					searchList
							.setOnItemClickListener(new OnItemClickListener() {

								public void onItemClick(AdapterView<?> arg0,
										View arg1, int position, long arg3) {
									// A tap plays the match and scrolls the main list to it but
									// leaves the popup open; a long press also updates the
									// buttons, closes the popup and clears the results.
									Utils.currentSongIndex = Utils.indexToPlay
											.get(position);
									String str = Utils.songsPath
											.get(Utils.currentSongIndex);
									listWrapper
											.setSelection(Utils.currentSongIndex);
									IS_PLAYING = 1;
									playSong(str);
								}
							});
					// search list long click
					searchList
							.setOnItemLongClickListener(new OnItemLongClickListener() {
								@SuppressLint("ClickableViewAccessibility")
								public boolean onItemLongClick(
										AdapterView<?> arg0, View arg1,
										int position, long arg3) {
									String str = Utils.songsPath
											.get(Utils.indexToPlay.get(position));
									Utils.currentSongIndex = Utils.indexToPlay
											.get(position);
									IS_PLAYING = 1;
									playSong(str);
									btnPlay.setImageResource(R.drawable.btn_play_pressed);
									btnPause.setImageResource(R.drawable.btn_pause);
									popupSearch.dismiss();
									Utils.searchSongsName.clear();
									Utils.indexToPlay.clear();
									return false;
								}
							});
					btnClose.setOnTouchListener(new OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
						public boolean onTouch(View arg0, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								btnClose.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.btn_close_pressed));
								break;
							case MotionEvent.ACTION_UP:
								btnClose.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.btn_close));
								popupSearch.dismiss();
								Utils.searchSongsName.clear();
								Utils.indexToPlay.clear();
								break;
							}
							return false;
						}
					});
					// The search popup closes on its own after 60000 ms.
					Utils.popupDismissTimer(popupSearch, 60000);
					break;
				}
				return false;
			}
		});
		// mobile stream
		btnm.setOnTouchListener(new OnTouchListener() {

			// No action check here, so each touch event delivered opens the browser and requests
			// the interstitial; the return value follows the top-content flag.
			public boolean onTouch(View v, MotionEvent event) {
				Intent in = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://music.example"));
				mInterstitialAd.show();
				startActivity(in);
				return click;
			}
		});
		// web chat
		btnch.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Intent in = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://chat.example/"));
				startActivity(in);
				return click;
			}
		});
		// repeat button
		btnRepeat.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnRepeat.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_tog_pressed));
					break;
				case MotionEvent.ACTION_UP:
					btnRepeat.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_tog));
					// increment toggle every time button pressed and use switch
					// on that
					++toggle;
					// Cycles off, repeat one, repeat all, off: from toggle 2 a press makes it 3,
					// which fails the test and resets to 0.
					if (toggle < 3) {
						switch (toggle) {
						case 1:
							btnRepeat.setText("Repeat 1");
							// set shuffle to false if is true
							shuffle = false;
							btnShuffle.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.btn_shuffle));
							Utils.showToast("Repeating the current song.", Toast.LENGTH_SHORT);
							return false;
						case 2:
							btnRepeat.setText("Repeat All");
							Utils.showToast("Repeating all songs.", Toast.LENGTH_SHORT);
							return false;
						}
					} else {
						toggle = 0;
						btnRepeat.setText("Repeat Off");
						Utils.showToast("Repeating is off.", Toast.LENGTH_SHORT);
					}
				}
				return false;
			}
		});
		// shuffle button
		btnShuffle.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnShuffle.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_shuffle_pressed));
					break;
				case MotionEvent.ACTION_UP:
					// Shuffle only flips its own state; choosing repeat one turns shuffle off, but
					// turning shuffle on leaves the repeat mode as it is.
					if (shuffle == false) {
						btnShuffle.setTextColor(Color.parseColor("#2C9CBF"));
						btnShuffle.setTypeface(Typeface.DEFAULT_BOLD);
						btnShuffle.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.btn_shuffle_pressed));
						Utils.showToast("Shuffle is on.", Toast.LENGTH_SHORT);
						shuffle = true;
					} else {
						btnShuffle.setTextColor(Color.parseColor("#738191"));
						btnShuffle.setTypeface(Typeface.DEFAULT);
						btnShuffle.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.btn_shuffle));
						Utils.showToast("Shuffle is off.", Toast.LENGTH_SHORT);
						shuffle = false;
					}
					break;
				}

				return false;
			}
		});
		// previous song button
		btnPrev.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnPrev.setImageResource(R.drawable.btn_prev_pressed);
					break;
				case MotionEvent.ACTION_UP:
					// animation
					btnPrev.setImageResource(R.drawable.btn_prev);
					prevSong();
					break;
				}
				return false;
			}
		});
		// play state const
		btnPlay.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnPlay.setImageResource(R.drawable.btn_play_pressed);
					break;
				case MotionEvent.ACTION_UP:
					// animation
					btnPlay.setImageResource(R.drawable.btn_play);
					// if player stoped set is_playing true
					if(IS_PLAYING == 0){
						IS_PLAYING = 1;
						setPlayPressed(false);
					}else
					setPlayPressed(true);
					break;
				}
				return false;
			}
		});
		// pause state const
		btnPause.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnPause.setImageResource(R.drawable.btn_pause_pressed);
					break;
				case MotionEvent.ACTION_UP:
					// animation
					btnPause.setImageResource(R.drawable.btn_pause);
					// The first press pauses only when something is playing; the next press
					// resumes through setPlayPressed(true), which also clears pauseFlag.
					if (!pauseFlag) {
						if (mp.isPlaying()) {
							setPausePressed();
							pauseFlag = true;
						}
					} else {
						setPlayPressed(true);
						pauseFlag = false;
					}
					break;
				}
				return false;
			}
		});
		// stop state const
		btnStop.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnStop.setImageResource(R.drawable.btn_stop_pressed);
					break;
				case MotionEvent.ACTION_UP:
					btnStop.setImageResource(R.drawable.btn_stop);
					setStopPressed();
					break;
				}
				return false;
			}
		});
		// next song button
		btnNext.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnNext.setImageResource(R.drawable.btn_next_pressed);
					break;
				case MotionEvent.ACTION_UP:
					btnNext.setImageResource(R.drawable.btn_next);
					nextSong();
					break;
				}
				return false;
			}
		});
		// time bar DIAPAZON:{1 - (time)} - {1000msec - (time)*1000msec}
		timeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// show the passed time whenever the progress changes
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean changedbytouch) {
				// Progress is kept in seconds and formatted as milliseconds: progress 75 gives
				// 75000 ms, shown as "01:15".
				changeFormatTime(passedTime, seekBar.getProgress() * 1000);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// Pausing while dragging stops the timer from moving the thumb, because the timer
				// updates only while the player is playing.
				setPausePressed();
			}
			// start audio from specified time when touch up
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks in milliseconds; playback resumes only when a song has been started
				// before.
				mp.seekTo(seekBar.getProgress()*1000);
				if(IS_PLAYING == 1)
					setPlayPressed(true);
			}

		});
		// mute and unmute sound
		volumeLabel.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// The level held in volume decides the direction: any level above 0 mutes, 0
				// restores the stream's current level.
				if (volume > 0) {
					muteState(true);
				} else {
					muteState(false);
				}
			}
		});

		// Get the audio manager and current volume
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Read once per onStart; moving the bar does not update this field.
		volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The application is for music playing, so the max of the bar
		// is the max music volume.
		volumeBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// set progress to the current system volume
		volumeBar.setProgress(volume);
		// seek listener
		volumeBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					int index;
					public void onProgressChanged(SeekBar volumeBar,
							int progress, boolean fromUser) {
						// Sets the stream straight to the bar value and swaps the label icon: 0
						// shows mute, 1 to 7 low, 8 and above high, so a level of 7 shows the low
						// icon.
						index = progress;
						am.setStreamVolume(AudioManager.STREAM_MUSIC,
								index, AudioManager.FLAG_SHOW_UI);
						if (index != 0) {
							if (index <= 7) {
								volumeLabel.setAnimation(fadeOut);
								volumeLabel.setVisibility(View.INVISIBLE);
								volumeLabel.setBackgroundDrawable(Utils.res
										.getDrawable(R.drawable.sound_low));
								volumeLabel.setAnimation(fadeIn);
								volumeLabel.setVisibility(View.VISIBLE);
							} else {
								volumeLabel.setAnimation(fadeOut);
								volumeLabel.setVisibility(View.INVISIBLE);
								volumeLabel.setBackgroundDrawable(Utils.res
										.getDrawable(R.drawable.sound_high));
								volumeLabel.setAnimation(fadeIn);
								volumeLabel.setVisibility(View.VISIBLE);
							}
						} else {
							volumeLabel.setAnimation(fadeOut);
							volumeLabel.setVisibility(View.INVISIBLE);
							volumeLabel.setBackgroundDrawable(Utils.res
									.getDrawable(R.drawable.sound_mute));
							volumeLabel.setAnimation(fadeIn);
							volumeLabel.setVisibility(View.VISIBLE);

						}
					}

					public void onStartTrackingTouch(SeekBar volumeBar) {
						// Touching the bar unmutes and drops the stream to 0; the progress changes
						// during the drag then set the real level.
						am.setStreamMute(AudioManager.STREAM_MUSIC, false);
						am.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
								AudioManager.FLAG_SHOW_UI);
					}

					public void onStopTrackingTouch(SeekBar volumeBar) {
						// Reports the last level set during the drag.
						Utils.showToast("Volume: "
								+ index, Toast.LENGTH_LONG);
					}
				}); 
	}

	// This method for the case when an activity is
	// actually created and then it goes to the
	// background but not destroy
	protected void onResume() {
		super.onResume();
		// keep the screen on
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	protected void onPause() {
		super.onPause();
		
	}

	protected void onStop() {
		super.onStop();
		// save and pause unless the clear screen was opened
			if(!Utils.playFlag){
				savePlaylist();
				setPausePressed();
			}
			// cancel(true) may interrupt a running scan; cancelling a task that never ran is
			// allowed.
			filling.cancel(true);	
			allSongsTask.cancel(true);
			hasStarted = false;
	}

	protected void onDestroy() {
		super.onDestroy();

	}

	// Back dismisses the first open popup found, in the order song, save, search, and returns
	// false. super.onKeyUp is never called, so Activity's own back handling, which runs from that
	// method, is skipped, and every other key up is reported as handled.
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// if press back button
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
				return handled;
			} else if (popupSave != null && popupSave.isShowing()) {
				popupSave.dismiss();
				return handled;
			} else if (popupSearch != null && popupSearch.isShowing()) {
				popupSearch.dismiss();
				return handled;
			}
		}

		return true;
	}
	/**
	 * Change the volume depending on state.
	 */
	public void muteState(boolean mute) {
		// A muted stream reads as level 0, as the platform reports it; else the level is re-read.
		// The bar is synced to it.
		am.setStreamMute(AudioManager.STREAM_MUSIC, mute);
		volume = mute ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Setting the bar fires its change listener, which sets the stream level and icon to
		// match.
		volumeBar.setProgress(volume);
	}
	/**
	 * Formating the time seeking the time 
	 */
	public static void changeFormatTime(TextView text, int milSec) {
		sdf = new SimpleDateFormat("mm:ss");
		// A length, not a time of day: no time zone offset.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The length is treated as an instant after the epoch; in UTC its minutes and seconds
		// equal those of the length.
		min = new Date(milSec);
		text.setText(sdf.format(min));
	}
    /**
     * Play song for local and url
     * @param elem - local path or url
     */
	public static void playSong(final String elem) {
		fadeIn.setDuration(2000);
		file = new File(elem);
		if (file.exists() || elem.contains("http://")) {
			listWrapper.setAdapter(pAdapter);
			setSelection(0);
			// reset returns the player to its idle state, which setDataSource requires.
			mp.reset();
			try {
				if (elem.startsWith("http")) {
					// Streams get a fresh player and prepare asynchronously, so the network load
					// does not block the main thread; local files prepare synchronously.
					mp.release();
					mp = new MediaPlayer();
					Uri myUri = Uri.parse(elem);
					mp.setDataSource(Utils.context, myUri);
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mp.prepareAsync();
				} else {
					// file path from sd card
					mp.setDataSource(elem);
					mp.prepare();
				}
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			mp.setOnPreparedListener(new OnPreparedListener() {

				public void onPrepared(MediaPlayer mp) {
					// Change the time of the mp to format time
					time = mp.getDuration();
					changeFormatTime(totalTime, time);
					// make time to be seconds
					time = Math.round(time / 1000);
					// set max time to the seek bar
					timeBar.setMax(time);
					// if wasn't play before and press on list -> play!
					if (IS_PLAYING == 1)
						setPlayPressed(true);
					// If the url domain don't update audio
					if (!elem.startsWith("http")) {
						startPlayProgressUpdater();
						// check if the time bar is enabled before (for stream)
						if (!timeBar.isEnabled())
							timeBar.setEnabled(true);
					} else {
						if (timeBar.isEnabled())
							timeBar.setEnabled(false);
					}
				}
			});
			// if complete and repeate is all or one
			mp.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// next song
					nextSong();
				}
			});
			mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
				}
			});
		} else {
			// Skips forward only when a later index exists.
			if (Utils.currentSongIndex < Utils.songsPath.size() - 1) {
				playSong(Utils.songsPath.get(++Utils.currentSongIndex));
				Log.i("TAG", "File " + file.getName());
			}
		}
	}

	// Polls once a second. While paused it keeps rescheduling without updating, and it stops only
	// when the position passes the duration.
	public static void startPlayProgressUpdater() {
		handler.removeCallbacks(timer);
		timer = new Runnable() {
			public void run() {
				// Positions and the seek bar are compared in different units: the bar holds
				// seconds, the player milliseconds.
				if (mp.getCurrentPosition() <= mp.getDuration()) {
					if (mp.isPlaying()) {
						timeBar.setProgress(mp.getCurrentPosition() / 1000);
						changeFormatTime(passedTime, mp.getCurrentPosition());
					}
					// 1 sec
					handler.postDelayed(timer, 1000);
				} else {
					handler.removeCallbacks(timer);
				}
			}
		};
		handler.post(timer);
	}

	// Does nothing unless playing, so a second call leaves the icons unchanged.
	public static void setPausePressed() {
		if (mp.isPlaying()) {
			mp.pause();
			btnPlay.setImageResource(R.drawable.btn_play);
			btnPause.setImageResource(R.drawable.btn_pause_pressed);
			btnStop.setImageResource(R.drawable.btn_stop);
		}
	}

	// Nothing happens with an empty list or while already playing. true resumes the loaded player,
	// and false reloads the current index from its path. Playing clears pauseFlag, so the next
	// Pause pauses.
	public static void setPlayPressed(boolean startOrPlaySong) {
		if (Utils.songsPath.size() != 0 && !mp.isPlaying()) {
			pauseFlag = false;
			if(startOrPlaySong)
				mp.start();
			else
				playSong(Utils.songsPath.get(Utils.currentSongIndex));
			btnPlay.setImageResource(R.drawable.btn_play_pressed);
			btnPause.setImageResource(R.drawable.btn_pause);
			btnStop.setImageResource(R.drawable.btn_stop);
		}
	}

	// Seeks to 0 and pauses instead of stopping, which keeps the player prepared so Play can
	// resume with start(); nothing happens unless playing.
	public static void setStopPressed() {
		if (mp.isPlaying()) {
			mp.seekTo(0);
			timeBar.setProgress(0);
			mp.pause();
			btnPlay.setImageResource(R.drawable.btn_play);
			btnPause.setImageResource(R.drawable.btn_pause);
			btnStop.setImageResource(R.drawable.btn_stop_pressed);
		}
	}

	public static String getDomainFromPls(File playlistDomain) {
		String set = "";
		FileInputStream fis;
		try {
			fis = new FileInputStream(playlistDomain);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("File")) {
					String[] arr = line.split("=", 2);
					if (!arr[1].endsWith("/"))
						arr[1] = arr[1] + "/";
					if (!arr[1].startsWith("http://"))
						arr[1] = "http://" + arr[1];
					set += arr[1] + "#";
				}
			}
			fis.close();
			isr.close();
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("TAG", "Domain " + set);
		return set;
	}

	// Replaces the list with one entry numbered from songNumber and plays it at index 0.
	public static void fillWithDomain(String domain) {
		Utils.removeAllSongs();
		Utils.songsFullName.add(++Utils.songNumber + ". " + domain);
		Utils.songsPath.add(domain);
		Utils.songsName.add(domain);
		// set adapter and selection
		listWrapper.setAdapter(pAdapter);
		setSelection(0);
		// If size of songPath bigger than NULL
		if (Utils.songsPath.size() != 0) {
			Utils.currentSongIndex = 0;
			IS_PLAYING = 1;
			playSong(Utils.songsPath.get(0));
		}
	}

	public static void fillWithDomains(String pls) {
		Utils.removeAllSongs();
		File file = new File(pls);
		// split drops the trailing empty piece after the last "#", so two addresses give two
		// entries; an empty result splits to one empty string, giving one blank entry.
		for (String line : getDomainFromPls(file).split("#")) {
			Utils.songsFullName.add(++Utils.songNumber + ". " + line);
			Utils.songsPath.add(line);
			Utils.songsName.add(line);
		}
		Log.i("TAG", "Fill " + Utils.songsPath.get(0));
		listWrapper.setAdapter(pAdapter);
		setSelection(0);

		if (Utils.songsPath.size() != 0) {
			Utils.currentSongIndex = 0;
			IS_PLAYING = 1;
			playSong(Utils.songsPath.get(0));
		}
	}

	// Reads the whole response and only logs it line by line. The read blocks, and Android rejects
	// network access on the main thread, so it needs a background caller.
	public static void getDataFromUrl(String url) {
		try {
			URL address = new URL(url);
			URLConnection connection = address.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				Log.d("TAG", "URL" + inputLine);
			}
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Shrinks the height from 125 down to 0 in one loop on the calling thread, so no frame is
	// drawn between steps and only the final height of 0 shows.
	public void slideUp() {
		slidingHeight = 125;
		while (slidingHeight > 0) {
			// set the width and the shrinking height of the content
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					slidingContent.getWidth(), --slidingHeight);
			slidingContent.setLayoutParams(params);
		}
	}

	/**
	 * This method play next song from the list on player button and when the
	 * current song is complete.
	 */
	public static void nextSong() {
		// Shuffle picks an index in [0, size) and stores one less, so the increment lands on the
		// pick: with 5 songs and a pick of 3 it stores 2 and plays 3. With repeat one it stores 3,
		// increments to 4, and case 1 steps back to 3.
		if (Utils.songsPath.size() != 0) {
			// if next press set is plyaing true
			IS_PLAYING = 1;
			// random song choice: one before the pick, as the step below moves on to it (repeat
			// one steps back onto the pick itself)
			if (shuffle == true)
				Utils.currentSongIndex = (int) (Math.random()
						* Utils.songsPath.size()) - (toggle == 1 ? 0 : 1);
			// Check if next song there is or not (repeat one stays on the current song)
			if (++Utils.currentSongIndex >= Utils.songsPath.size() && toggle != 1) {
				// play first song
				Utils.currentSongIndex = 0;
				// Past the end with repeat off, the index resets to 0 but nothing plays, so
				// playback stops there; repeat one never reaches this branch because its decrement
				// keeps the index in range.
				if (toggle == 2) { // repeat all
					playSong(Utils.songsPath.get(Utils.currentSongIndex));
					Log.v("TAG", "It work");
				}
			} else {
				switch (toggle) {
				case 0:
					playSong(Utils.songsPath.get(Utils.currentSongIndex));
					break;
				case 1: // repeat one
					playSong(Utils.songsPath.get(--Utils.currentSongIndex));
					break;
				case 2: // repeat all
					playSong(Utils.songsPath.get(Utils.currentSongIndex));
					break;
				}
				// Shows the row text, such as "3. name", through the list view's adapter.
				Utils.showToast(String.valueOf(listWrapper
						.getItemAtPosition(Utils.currentSongIndex)),
						Toast.LENGTH_SHORT);
			}
		}
	}

	// Ignores shuffle and repeat. Before the first entry it wraps to the last: with 4 songs at
	// index 0 the index goes to -1, is set to 4, then pre-decremented to 3.
	public void prevSong() {
		if (Utils.songsPath.size() != 0) {
			// if prev press set is plyaing true
			IS_PLAYING = 1;
			if (--Utils.currentSongIndex < 0) {
				Utils.currentSongIndex = Utils.songsPath.size();
				playSong(Utils.songsPath.get(--Utils.currentSongIndex));
				Utils.showToast(String.valueOf(listWrapper
						.getItemAtPosition(Utils.currentSongIndex)),
						Toast.LENGTH_SHORT);
			} else {
				playSong(Utils.songsPath.get(Utils.currentSongIndex));
				Utils.showToast(String.valueOf(listWrapper
						.getItemAtPosition(Utils.currentSongIndex)),
						Toast.LENGTH_SHORT);
			}
		}
	}

	// Dismisses the popup first, then writes one path per line; an existing file is deleted and
	// recreated so the new list replaces it completely. The loop counts songsName but reads
	// songsPath, relying on equal lengths.
	public void writeToPlaylist(File playlist, PopupWindow popup) {
		if (!playlist.exists()) {
			try {
				playlist.createNewFile();
				popup.dismiss();
				FileOutputStream fOut = new FileOutputStream(playlist);
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				// write the path of each song
				for (int i = 0; i < Utils.songsName.size(); ++i) {
					osw.write(Utils.songsPath.get(i) + "\n");
				}
				osw.flush();
				osw.close();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			playlist.delete();
			try {
				playlist.createNewFile();
				popup.dismiss();
				FileOutputStream fOut = new FileOutputStream(playlist);
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				// write the path of each song
				for (int i = 0; i < Utils.songsName.size(); ++i) {
					osw.write(Utils.songsPath.get(i) + "\n");
				}
				osw.flush();
				osw.close();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// Writes the current paths to tempPlaylist.m3u in the playlist folder, replacing any earlier
	// copy, so a later launch can restore the list.
	public void savePlaylist() {
		Utils.createFolder();
		File tempFile = new File(Utils.playlistPath + "/tempPlaylist.m3u");
		if (tempFile.exists())
			tempFile.delete();
		try {
			tempFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(tempFile);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			for (int i = 0; i < Utils.songsName.size(); ++i) {
				osw.write(Utils.songsPath.get(i) + "\n");
			}
			osw.flush();
			osw.close();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// MODE_PRIVATE replaces the app-private file, so only the last text written remains.
	public void writeToInternalFile(String text) {
		try {
			FileOutputStream fos = openFileOutput("playlistTrack",
					Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			osw.write(text);
			osw.flush();
			osw.close();
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void readFromInternalFile() {
		try {
			FileInputStream fis = openFileInput("playlistTrack");
			InputStreamReader isr = new InputStreamReader(fis);
			char[] inputBuffer = new char[200];
			isr.read(inputBuffer);
			Utils.tempPlaylist = new String(inputBuffer);
			Utils.tempPlaylist = Utils.tempPlaylist.trim();
			isr.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// The result goes to viewInflated, which each popup builder reads right after this call, so it
	// must run before that popup's findViewById calls.
	public void layoutInflate(int resource) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		viewInflated = inflater.inflate(resource, null, false);
	}

	// The argument is a delay in milliseconds. The current song is placed near mid-screen: index
	// 10 with 8 visible rows scrolls to 10 - 4 + 1 = 7; index 0 goes straight to the top. Earlier
	// posted runners are not removed.
	public static void setSelection(int time) {
		// Timer for the item to be selected from listWrapper
		runner = new Runnable() {
			public void run() {
				if (Utils.currentSongIndex == 0) {
					listWrapper.setSelection(Utils.currentSongIndex);
				} else {
					listWrapper.setSelection(Utils.currentSongIndex
							- listWrapper.getChildCount() / 2 + 1);
				}
			}
		};
		selectionHandler.postDelayed(runner, time);
	}

	// Appends the file path column of each audio row to Utils.songsPath only. On an empty cursor
	// moveToFirst fails and isAfterLast is already true, so nothing is added.
	public void getExternalSongsFromContent() {
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null);
		if (cursor != null) {
			cursor.moveToFirst();// Key_Data ="_data"--->{Constant
								// definition for the data column name}
			while (!cursor.isAfterLast()) {
				Utils.songsPath.add(cursor.getString(cursor
						.getColumnIndex(MediaStore.MediaColumns.DATA)));
				cursor.moveToNext();// point to next move and move on until
									// reach the last song
			}
			cursor.close();
		}
	}

	// Same walk as the external query, over audio rows in internal storage.
	public void getInternalSongsFromContent() {
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null,
				null);
		if (cursor != null) {
			cursor.moveToFirst();// Key_Data ="_data"--->{Constant
								// definition for the data column name}
			while (!cursor.isAfterLast()) {
				Utils.songsPath.add(cursor.getString(cursor
						.getColumnIndex(MediaStore.MediaColumns.DATA)));
				cursor.moveToNext();// point to next move and move on until
									// reach the last song
			}
			cursor.close();
		}
	}

	// Does the folder and playlist work off the main thread and redraws the list once it is done;
	// it runs only when the storage card is present.
	private class FillingTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... arg0) {
			if (Utils.sdcardExists()) {
				// start with external sdcard
				Utils.createFolder();
				Utils.choosePlaylist();
				Utils.showFolders(Utils.sdcardPath);
			}
			return null;
		}

		// The list is redrawn on the main thread.
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pAdapter.notifyDataSetChanged();
		}
	}

	// Static nested, so it holds no reference to the activity while the scan runs.
	public static class GetAllSongsTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... arg0) {

			// get all songs
			if (Utils.sdcardExists()) {
				Utils.getAllSongs(Utils.sdcardPath.toString(), false);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	// Reads the live lists, so any change to Utils.songsFullName must be followed by
	// notifyDataSetChanged or setAdapter before the next layout.
	private class PlayerAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public PlayerAdapter() {
			super();
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return Utils.songsFullName.size();
		}

		public Object getItem(int position) {
			return Utils.songsFullName.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int pos, View view, ViewGroup arg2) {
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.item_song, null);
				holder = new ViewHolder();
				holder.song = (TextView) view.findViewById(R.id.song);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.song.setText(Utils.songsFullName.get(pos));
			// highlight the item of the current song
			if (pos == Utils.currentSongIndex) {
				holder.song.setBackgroundResource(R.drawable.line_selector);
			} else {
				holder.song.setBackgroundColor(Color.TRANSPARENT);
			}
			return view;
		}

	}

	// Caches the row's text view so recycled rows skip the lookup.
	static class ViewHolder {
		TextView song;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
}
