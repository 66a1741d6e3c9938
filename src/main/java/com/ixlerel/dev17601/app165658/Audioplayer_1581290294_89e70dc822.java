/*
 * Shows one playlist of audio tracks and drives a separately running AudioService that does the
 * playback. onStart binds the audio service and the cache service and registers three local
 * broadcast receivers, and onStop undoes all of it. The playlist is either built directly from
 * resource arrays or loaded and expanded by the PlaylistManager service, whose broadcasts hand the
 * result back through the static getCurrentPlaylist. Play, pause, stop, previous and next go to
 * the audio service as intents, and its state broadcasts update the seek bar, the time texts, the
 * title and the play/pause buttons. Shuffle and repeat modes persist in shared preferences, and
 * the context menu offers track info, cache downloads and setting a track as a ringtone behind
 * permission checks.
 */
package com.ixlerel.dev17601.app165658;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Passes itself three times to the AudioListAdapter constructor in refreshAdapter, so row clicks
 * arrive in onTrackClick and row menus in onCreateTrackContextMenu.
 */
public class Audioplayer_1581290294_89e70dc822 extends AndromoActivity implements View.OnClickListener,
		AudioListAdapter.OnTrackClickListener, AudioListAdapter.OnTrackContextMenuListener {
	private static boolean enabled = true;
	/**
	 * Shared by every instance of the activity; isParentReachable asks it about the "material"
	 * parent.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	/**
	 * Lowercases "Audio" and appends the suffix, giving "audio_event".
	 */
	private static String getAnalyticsEventName() {
		return "Audio".toLowerCase() + "_event";
	}
	@Override
	protected boolean isDetailActivity() { return false; }
	/**
	 * -1 marks a color not yet read; onCreate fills it from AppInfo only while it is still -1, and
	 * the share actions pass it to AppInfo.getAppName.
	 */
	int accentColor = -1;
	/**
	 * Set in onCreate; every receiver is registered on it in onStart and unregistered in onStop,
	 * so broadcasts reach this screen only while it is started.
	 */
	private LocalBroadcastManager localBroadcastManager;
	// Permission request handling
	private int pendingRequestCode = -1;
	/**
	 * Works as a pair with pendingRequestCode, where -1 means nothing is pending. Both are written
	 * before any permission dialog or settings screen opens, because the answer comes back later
	 * in onActivityResult or onRequestPermissionsResult, which only see these fields.
	 */
	private int pendingRequestPosition = -1;
	/**
	 * Re-read from PodcastPreferences at every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;
	/**
	 * Created lazily by showToast and then reused, so a new shuffle or repeat message replaces the
	 * text of the same toast.
	 */
	private Toast toast = null;
	/**
	 * Start value only; applyToolbarColors, which onCreate calls, overwrites it from the toolbar
	 * theme or the swatch color.
	 */
	private int activeIconColor = -536870913;
	/**
	 * Replaced in applyToolbarColors by the theme's secondary text color, or by activeIconColor
	 * when the theme has none.
	 */
	private int inactiveIconColor = -536870913;
	/**
	 * Mirrors the last text given to setTrackTitle. Several handlers compare it with the no_track
	 * string to decide whether to overwrite the title, and it is saved under "StatusText" and
	 * restored in onCreate.
	 */
	private String statusText;
	/**
	 * True between onServiceConnected and onStop. serviceBinding marks a bind that was issued but
	 * has not connected yet, so onStart does not bind twice; onStop unbinds when either flag is
	 * set.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Taken from the binder in onServiceConnected and cleared in onDestroy. It is null before the
	 * connection exists, so nearly every command checks it first.
	 */
	private AudioService audioService;
	/**
	 * The four show flags gate the ringtone, notification, alarm and share items twice: once when
	 * the context menu is built and again when an item is selected.
	 */
	private boolean showRingtoneMenu = true;
	private boolean showNotificationMenu = true;
	private boolean showAlarmMenu = true;
	private boolean showShareMenu = true;
	/**
	 * Decides in onCreateOptionsMenu whether share stays in the toolbar as an always-shown action
	 * or is removed from the menu.
	 */
	private boolean showShareAction = true;
	/**
	 * Flipped on every blinker tick.
	 */
	private boolean blinkVisible = false;
	private ServiceConnection audioServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to ServiceBinder and its serviceReference is read. That read can
			// yield null, which is why the code below and the rest of the class test audioService
			// before using it.
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			serviceBound = true;

			// Runs first so the seek bar, times and title reflect the service as soon as it can be
			// asked.
			updateSeekBarAndInfo();

			// A paused session of this same list resumes the blinking time, as it would if a
			// Paused broadcast had arrived.
			if (audioService != null && isPlayingThisPlaylist()) {
				if (audioService.getState() == AudioService.State.Paused) {
					if (blinker != null) {
						blinker.start();
					}
				}
			}

			if (playlist != null && audioService != null) {
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList != null && serviceList.size() != 0) {
					// When isSamePlaylist reports a match, the activity adopts the service's
					// instance, and with it the service's current index and order. The adapter is
					// then pointed at that instance so the rows show the same list the service
					// plays.
					boolean hasChanged = playlist.isSamePlaylist(serviceList);
					if (hasChanged) {
						playlist = serviceList;
						// Clears the service's pendingSeek and turns auto-resume off after the
						// switch, as playTrackAt also does when it hands over a list.
						audioService.pendingSeek = 0;
						audioService.setAutoResume(false);
						AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(serviceList);
						}
					}
				} else {
					// The service has no list or an empty one, so it is given this activity's list
					// instead.
					audioService.setPlaylist(playlist);
					audioService.pendingSeek = 0;
					audioService.setAutoResume(false);
				}

				// autoPlayTrack comes from the "AutoPlayTrack" intent extra. It is consumed here
				// or in refreshAdapter, whichever first runs with both a playlist and a service,
				// and reset to -1 so a later reconnect does not play it again.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrackAt(0);
					autoPlayPending = false;
				}
			}

			// update indicators after service connection established
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared. serviceBinding and the audioService field are left for
			// onStop and onDestroy.
			serviceBound = false;
		}
	};
	/**
	 * Set on connection and cleared on disconnect or in onStop; onStart binds the cache service
	 * only while this is false.
	 */
	private boolean cacheServiceBound;
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Sets the cache service's current file to the shared cache file and passes it this
			// activity's own cache file name to merge and delete. It then starts a CacheSyncTask
			// to reconcile each track's cache status. The task is kept in cacheSyncTask so that
			// onStop can cancel it.
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheServiceBound = true;
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.mergeAndDeleteCache("Audioplayer_1581290294_89e70dc822_cache.dat");
			CacheSyncTask task = new CacheSyncTask();
			task.activity = Audioplayer_1581290294_89e70dc822.this;
			cacheSyncTask = task;
			task.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheServiceBound = false;
			connectedCacheItem = null;
		}
	};
	/**
	 * Held only so onStop can cancel a sync still running.
	 */
	private AsyncTask<Object, Object, Object> cacheSyncTask;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Inflated once in onCreateDialog for dialog 2. onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * These track-info fields hold what dialog 2 shows. All of them are written to the saved state
	 * and read back in onCreate, so an open info dialog survives activity recreation with the same
	 * text and scroll position.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched while the progress dialog 3 is up. It is saved as
	 * "GettingTrackInfo", so a recreated activity knows a fetch was under way.
	 */
	AudioItem pendingItem;
	/**
	 * The running metadata task. It is cancelled when the progress dialog is cancelled and in
	 * onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Compared with a track URI in hasNewErrorHtml and saved under "LastBad7Html"; volatile so
	 * that writes from any thread are seen.
	 */
	volatile String lastErrorHtml;


	/**
	 * requestCode 1, 2 or 3 selects ringtone, notification or alarm, and position is the adapter
	 * position of the chosen track. Both are parked in the pending fields so
	 * the dialog and the permission result can pick up where this left off. When permission is
	 * already held, the sound is set at once and the pending fields are cleared.
	 */
	private void requestStoragePermissionAndSet(int requestCode, final int position) {
		// The arguments are stored before anything else, because the rationale dialog and
		// onRequestPermissionsResult work from these fields rather than from the arguments.
		pendingRequestCode = requestCode;
		pendingRequestPosition = position;
		int permission = android.support.v4.content.ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Without the storage permission, the user is either shown a rationale first or asked
		// directly, depending on shouldShowRequestPermissionRationale.
		if (permission != PackageManager.PERMISSION_GRANTED) {
			//not granted yet
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				//have to ask
				DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes asks for the permission, reusing pendingRequestCode as the request
						// code, so that onRequestPermissionsResult can map 1, 2 or 3 back to a
						// sound type. No, or any other button, drops the pending request.
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								//go ahead and ask
								ActivityCompat.requestPermissions(Audioplayer_1581290294_89e70dc822.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										pendingRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestCode = -1;
								pendingRequestPosition = -1;
						}
					}
				};
				// Dismissing the dialog with back or an outside tap counts as a no, so the pending
				// state does not linger.
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingRequestPosition = -1;
					}
				};
				// showConfirmDialog attaches the same click listener to both buttons, which is why
				// that listener switches on which.
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						yesListener,
						cancelListener);
			} else {
				//ask
				ActivityCompat.requestPermissions(Audioplayer_1581290294_89e70dc822.this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						requestCode);
			}
		} else {
			// already granted
			switch (requestCode) {
				// 1 maps to ringtone, 2 to notification and 3 to alarm. Any other code sets
				// nothing, but it still clears the pending state below.
				case 1:
					setAsRingtoneOrSound(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setAsRingtoneOrSound(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setAsRingtoneOrSound(position, RingtoneManager.TYPE_ALARM);
					break;
			}
			// The sound was handed off synchronously, so nothing remains pending.
			pendingRequestCode = -1;
			pendingRequestPosition = -1;
		}
	}

	/**
	 * Handles audio service events sent by broadcast.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();

			// Every event is dropped while the service is playing some other list, so these
			// controls only ever reflect this activity's playlist.
			if (!isPlayingThisPlaylist()) {
				return;
			}

			if ("com.ixlerel.dev17601.app165658.broadcast.STATE_CHANGED".equals(intentAction)) {
				String stateString = intent.getStringExtra("com.ixlerel.dev17601.app165658.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev17601.app165658.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the name of an AudioService.State constant, because enum
				// valueOf throws on null or on an unknown name.
				switch (AudioService.State.valueOf(stateString)) {
					case Preparing: {
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						// Passes true so that pause shows while the track prepares.
						// updatePlayPauseButtons still requires isPlayingThisPlaylist before it
						// shows pause.
						updatePlayPauseButtons(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
					}
					break;
					case Stopped: {
						// onStop nulls seekBar, so it is looked up again here before the reset.
						if (seekBar == null) {
							seekBar = findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);
						stopBlinking();
						// Clears the title unless it already shows no_track, so that a stopped
						// player does not keep the last track name on screen.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
					}
					break;
					case Playing: {
						// Re-reads duration, position and title, and restarts the one-second
						// progressUpdater loop.
						updateSeekBarAndInfo();
						updatePlayPauseButtons(true);
						stopBlinking();
					}
					break;
					case Paused: {
						// Pause is not rescheduled by progressUpdater, because that loop reposts
						// itself only while isPlaying is true. The blinking time is the only thing
						// that keeps moving.
						updatePlayPauseButtons(false);
						if (blinker != null) {
							blinker.start();
						}
					}
					break;
					default:
						break;
				}
				// Every state change refreshes all rows, so each row's state display follows the
				// player.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev17601.app165658.broadcast.POSITION_CHANGED".equals(intentAction)) {
				if (seekBar != null) {
					// The same value feeds both the bar and the time text through formatTime.
					int seekPosition = intent.getIntExtra("com.ixlerel.dev17601.app165658.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(formatTime(seekPosition));
				}
			} else if ("com.ixlerel.dev17601.app165658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
				String nowPlayingText = intent.getStringExtra("com.ixlerel.dev17601.app165658.extra.NOW_PLAYING_TEXT");
				// An empty or missing text falls back to the no_track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else {
					// While the player is stopped, a non-empty text is blanked unless the title
					// currently shows no_track, matching the Stopped case above. For example, with
					// statusText "Song A", a Stopped state and incoming "Song A", the title
					// becomes "".
					if (audioService != null && audioService.getState() == AudioService.State.Stopped) {
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				setTrackTitle(nowPlayingText);
			} else if ("com.ixlerel.dev17601.app165658.broadcast.TRACK_CHANGED".equals(intentAction)) {
			} else if ("com.ixlerel.dev17601.app165658.broadcast.ERROR".equals(intentAction)) {
				String errorMsg = intent.getStringExtra("com.ixlerel.dev17601.app165658.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place.
				if (errorMsg != null) {
					setTrackTitle(errorMsg);
				}
			}
		}
	}

	/**
	 * Receives the SetRingtoneService result actions, which follow from setAsRingtoneOrSound
	 * starting that service; it is registered in onStart and unregistered in onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev17601.app165658.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev17601.app165658.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Evaluated before the playlist field is replaced. It is true when the service has
				// no list or is on this activity's old list, and only then does the service get
				// the new list below.
				boolean serviceCurrent =
						audioService != null
						&& (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSamePlaylist(playlist));
				// Modes are read from preferences before the swap, so the user's current shuffle
				// and repeat choice overrides whatever the loaded file held.
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist loadedPlaylist = Audioplayer_1581290294_89e70dc822_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// Writes the freshly loaded list back through the PlaylistManager.
					savePlaylist();

					if (serviceCurrent) {
						audioService.setPlaylist(playlist);
						audioService.pendingSeek = 0;
					}

					updateSeekBarAndInfo();

					if (audioService != null && isPlayingThisPlaylist()) {
						if (audioService.getState() == AudioService.State.Paused) {
							if (blinker != null) {
								blinker.start();
							}
						}
					}
				}
			} else if ("com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No stored list could be loaded, so the list is built again from the resource
				// arrays.
				expandPlaylist();
			} else if ("com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same hand-over as the loaded case, but without a save here: expandPlaylist
				// already asks the manager to save after expanding.
				boolean serviceCurrent =
						audioService != null
						&& (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSamePlaylist(playlist));
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();

				Playlist loadedPlaylist = Audioplayer_1581290294_89e70dc822_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if (serviceCurrent) {
						audioService.setPlaylist(playlist);
						audioService.pendingSeek = 0;
					}
				}
				// The refresh spinner stops even when no expanded list came back.
				hideRefreshAction();
			} else if ("com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.broadcast.ERROR".equals(action)) {
				String playlistStatus = intent.getStringExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.STATUS");
				if (playlistStatus != null) {
					// STATUS must name a PlaylistStatus constant. Only ERROR_EXPANDING acts, by
					// stopping the refresh spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
					switch (status) {
						case ERROR_EXPANDING: {
							hideRefreshAction();
						} break;
						default: {
						} break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	private AudioCacheService audioCacheService;
	private AudioCacheControl connectedCacheItem;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Found in onCreateOptionsMenu only when needRefreshAction is set, and null otherwise;
	 * showRefreshAction and hideRefreshAction expand or collapse it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records that a refresh started before the menu existed. onCreateOptionsMenu then expands the
	 * action once the item is found, and the flag is saved with the instance state.
	 */
	private boolean progressWhenReady;
	private boolean needRefreshAction;

	/**
	 * True when Playlist.isExpandable reports that the resource arrays need expanding. It chooses
	 * the load path in onCreate, re-expansion or reload in onRestart, and saving in onStop.
	 */
	private boolean playlistExpandable;

	private boolean autoPlayPending;
	/**
	 * -1 means no track was requested.
	 */
	private int autoPlayTrack = -1;
	/**
	 * True from onRetainCustomNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;

	private void loadPlaylist(long maxAgeMillis) {
		// Asks the PlaylistManager service to load the stored JSON list, unless the stored list is
		// older than maxAgeMillis. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
		// broadcast to PlaylistManagerReceiver.
		Intent loadIntent = new Intent("com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.action.LOAD",
				null,
				this,
				Audioplayer_1581290294_89e70dc822_PlaylistManager.class);

		loadIntent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILENAME", "Audioplayer_1581290294_89e70dc822_playlist.json");
		loadIntent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	// Blinks the current time while playback is paused
	private Blinker blinker = new Blinker(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Polls the service position once a second. It reposts itself through seekBar.postDelayed only
	 * while the service reports isPlaying, so a pause or stop ends the loop. A -1 position shows
	 * as "0:00".
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(formatTime(seekPosition));
					} else {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};
	/**
	 * Built during activity construction on the main thread. showTrackInfo posts its UI work
	 * through it, because metadata callbacks may arrive from task code.
	 */
	private final Handler handler = new Handler();
	void showTrackInfo(final AudioItem item, final LoadResult result) {
		// Cleared first, so the progress dialog's cancel listener and onSaveInstanceState no
		// longer see a fetch in flight.
		trackInfoTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				@SuppressWarnings("deprecation")
				public void run() {
					// Removes the progress dialog before the info dialog 2 is shown.
					removeDialog(3); // getting track info
					// This local shadows the statusText field, so building the stream status here
					// never touches the track title state.
					String statusText = "";
					// LoadResult.empty() is compared by reference, so only that exact instance
					// counts as no result.
					if (result != null && result != LoadResult.empty()) {
						String lineSeparator = System.getProperty("line.separator");
						// A title such as "Station" with song title "Song" becomes "Station", two
						// line separators, then "Song". An empty song title leaves just the item
						// title.
						trackInfoTitle = result.getSongTitle().length() > 0
								? item.title + lineSeparator + lineSeparator + result.getSongTitle()
								: item.title;
						// Builds one line each for online or offline (streamStatus non-zero means
						// online), current and unique listeners, peak, maximum and bitrate, joined
						// by the platform line separator.
						statusText += getString(result.streamStatus != 0
								? R.string.metadata_status_online
								: R.string.metadata_status_offline) + lineSeparator;
						statusText += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
						statusText += lineSeparator;
						statusText += getString(R.string.metadata_peak_listeners, result.peakListeners);
						statusText += lineSeparator;
						statusText += getString(R.string.metadata_max_listeners, result.maxListeners);
						statusText += lineSeparator;
						statusText += getString(R.string.metadata_bitrate, result.bitrate);
					} else {
						trackInfoTitle = item.title;
					}
					trackInfoShoutcast = statusText;
					// Artist, album and year are blanked, so values from an earlier track never
					// show under this one.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					// Each newly fetched info opens scrolled to its top.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2); // track info
					hasNewErrorHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track.
	 */
	private void syncServicePlaylist(Playlist list) {
		// Does nothing without both a service and a list. Otherwise the list is always handed over
		// at the end, unless the early return below fires.
		if (audioService != null && list != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.clearCache();
				// is the service playlist different?
				if (!serviceList.hasSameTracks(playlist)) {
					// A service list that is a different playlist is left alone, and the service
					// keeps playing its own list.
					if (!serviceList.isSamePlaylist(list)) {
						return;
					}
					// what is current audioService track in the list?
					int index = serviceList.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(serviceList.get(index), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							index = list.indexOf(serviceItem);
							if (index == -1) {
								index = list.indexOfUri(serviceItem.uri);
							}
						} else {
							index = -1;
						}
					}
					// An index of -1, or one out of range for the new list, leaves the list's own
					// current index unchanged.
					if (list.isValidIndex(index)) {
						list.setCurrentIndex(index);
					}
				}
				// Copies the service's player state onto the list; saveListState later stores its
				// name.
				list.playerState = audioService.getState();
			}
			audioService.setPlaylist(list);
			audioService.pendingSeek = 0;
		}
	}

	private boolean isPlayingThisPlaylist() {
		// False when there is no service or no list. Otherwise isSamePlaylist decides whether the
		// service is on this activity's list.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private Playlist playlist;

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;

	private void updateSeekBarAndInfo() {
		// Looked up on every call, because onStop nulls the cached reference.
		seekBar = findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					int duration = audioService.getDuration();
					// The bar's range is the track duration, in the same units as getPosition and
					// seekTo.
					seekBar.setMax(duration);
					// The title is refreshed from the service only when no title view is cached,
					// no title is known, or the title shows no_track. playTrackAt nulls
					// trackTitleView to force this refresh.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(formatTime(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(formatTime(duration));
					} else {
						setTotalTimeText("0:00");
					}
					// Starts the progressUpdater loop, which ends by itself once playback stops.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is set on each call. Only user drags are acted on: they seek the
				// service only when it plays this list, and the time text follows the drag either
				// way.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isPlayingThisPlaylist()) {
								audioService.seekTo(progress);
							}
							setCurrentTimeText(formatTime(progress));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
				});

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Another list, or no service: the controls are disabled and reset to the no-track
				// look, and the rows are refreshed.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void stopBlinking() {
		// currentTimeView is found lazily by setCurrentTimeText, so before it exists there is
		// nothing to stop or reveal.
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void savePlaylist() {
		// The list goes to the manager through the static setCurrentPlaylist before the SAVE
		// intent starts, using the same file name as loadPlaylist.
		Intent saveIntent = new Intent("com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.action.SAVE",
				null,
				this,
				Audioplayer_1581290294_89e70dc822_PlaylistManager.class);

		saveIntent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILENAME", "Audioplayer_1581290294_89e70dc822_playlist.json");
		Audioplayer_1581290294_89e70dc822_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// With showShareAction, share is pinned to the toolbar with its icon; without it, the item
		// is removed.
		if (showShareAction) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only for expandable lists. A refresh started before the menu
		// existed, recorded in progressWhenReady, is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu opens, so the checked submenu items always match the saved
		// modes. Any shuffle mode other than SEQUENTIAL checks the on item.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleSubmenu = shuffleItem.getSubMenu();
			if (shuffleSubmenu != null) {
				int checkedId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem subItem = shuffleSubmenu.findItem(checkedId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatSubmenu = repeatItem.getSubMenu();
			if (repeatSubmenu != null) {
				int checkedId;
				switch (getRepeatMode()) {
					case OFF: checkedId = R.id.repeat_mode_off; break;
					case ONE_TRACK: checkedId = R.id.repeat_mode_single; break;
					case ALL_TRACKS: checkedId = R.id.repeat_mode_all; break;
					default: checkedId = R.id.repeat_mode_off; break;
				}
				MenuItem subItem = repeatSubmenu.findItem(checkedId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected boolean getHandleCustomWindowColor() { return false; }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
			{
				// This item only ever shows the no_current_track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
			} break;
			case R.id.refresh:
			{
					if (!handled) {
						// Stores the scroll position before the list is rebuilt, so refreshAdapter
						// can restore it afterwards.
						saveListState();
						expandPlaylist();
						getAnalyticsEventName();
						getActivityTitleForAnalytics();

						handled = true;
					}
			} break;
			case R.id.share:
			{
					if (!handled) {
						// Text is chosen in order of preference. First comes the service's
						// now-playing text wrapped in listening_to, with the current item's URI
						// appended when hasWebUrl is true. Next comes buildNowPlayingText on the
						// list's current item when the service is not prepared. Last comes
						// listening_to with the app name.
						String nowPlaying = "";
						if (audioService != null && audioService.isPrepared()) {
							String audioServiceNowPlaying = audioService.getNowPlayingText();
							if (audioServiceNowPlaying != null
									&& audioServiceNowPlaying.length() > 0
									&& !audioServiceNowPlaying.equals(getString(R.string.no_track))) {
								nowPlaying = getString(R.string.listening_to, audioServiceNowPlaying);
							}
							if (!handled) {
								AudioItem audioItem = audioService.getCurrentItem();
								if (audioItem != null && audioItem.hasWebUrl()) {
									if (nowPlaying.length() > 0) {
										nowPlaying += " ";
									}
									nowPlaying += audioItem.uri;
								}
							}
						} else if (playlist != null && playlist.getCurrentIndex() != -1) {
							AudioItem audioItem = playlist.getCurrent();
							nowPlaying = buildNowPlayingText(audioItem);
						}
						if (nowPlaying.length() == 0) {
							String appTitle = AppInfo.getAppName(this, accentColor);
							nowPlaying = getString(R.string.listening_to, appTitle);
						}
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						startActivity(sendIntent);
						handled = true;
					}
			} break;
			// The repeat items need a list; with none, the item falls through to super.
			case R.id.repeat_mode_all:
			{
				if (!handled && playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
			} break;
			case R.id.shuffle_mode_off:
			{
				// Leaves handled false, so the item also reaches super.onOptionsItemSelected after
				// the mode is set.
				if (!handled) {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
					handled = false;
				}
			} break;
			case R.id.shuffle_mode_on:
			{
				if (!handled) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
					handled = false;
				}
			} break;
			case R.id.repeat_mode_off:
			{
				if (!handled && playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
			} break;
			case R.id.repeat_mode_single:
			{
				if (!handled && playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
			} break;
			case R.id.stop:
			{
				// Sends the stop action only when bound, but reports the item as handled either
				// way.
				if (!handled && audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
			} break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// 50 is the request code requestWriteSettingsPermission uses for the system
			// write-settings screen. On return, canWriteSettings is checked again instead of
			// resultCode, and a grant continues straight to the storage-permission step with the
			// parked code and position.
			case 50: {
				boolean granted = canWriteSettings();
				if (granted) {
					if (pendingRequestCode != -1 && pendingRequestPosition != -1) {
						requestStoragePermissionAndSet(pendingRequestCode, pendingRequestPosition);
					}
				} else {
					pendingRequestCode = -1;
					pendingRequestPosition = -1;
				}
			} break;
			default: { } break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * @param v View
	 */
	@Override
	public void onClick(android.view.View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this list first, so play starts this list at its current
					// index, or at 0 when there is no list.
					audioService.setPlaylist(playlist);

					audioService.pendingSeek = 0;
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.ixlerel.dev17601.app165658.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.ixlerel.dev17601.app165658.extra.PLAYER_TYPE", 0);
					startService(playIntent);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();

				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this list, it moves to the previous track. Otherwise only
				// the local cursor moves and the rows refresh, and nothing starts playing.
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.next(Playlist.ChangeReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle) {
				// The shuffle button toggles between the two modes and shows a toast with the new
				// state.
				Playlist.ShuffleMode mode = getShuffleMode();
				if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				Playlist.RepeatMode mode = getRepeatMode();
				// The repeat button cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF,
				// with a toast at each step.
				switch (mode) {
					case OFF:
					{
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					} break;
					case ONE_TRACK:
					{
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					} break;
					case ALL_TRACKS:
					{
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					} break;
				}
			}
		}
	}

	private void playTrackAt(int position) {
		if (playlist != null) {
			// The list cursor moves even when playback below cannot start.
			playlist.setCurrentIndex(position);
		}
		AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
		// The row is read from the adapter. A missing adapter, a missing row or no service means
		// nothing is played.
		AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.pendingSeek = 0;
			audioService.setAutoResume(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.ixlerel.dev17601.app165658.extra.TRACK_INDEX", position);
			startService(playIntent);
			// Dropping the cached title view makes the next updateSeekBarAndInfo take the title
			// from the service.
			trackTitleView = null;
			// If the service is not bound yet, the play intent doubles as the bind intent, and
			// onServiceConnected refreshes the controls once the bind connects.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBarAndInfo();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// onCreateTrackContextMenu stores the row's adapter position as the item id and the action
		// as the group id. -1 is left to super.
		int adapterPosition = item.getItemId();
		if (adapterPosition == -1) {
			return super.onContextItemSelected(item);
		}
		int groupId = item.getGroupId();
		AudioItem audioItem = null;
		Intent intent = null;
		switch (groupId) {
			// Setting a sound needs two grants in order: the write-settings grant first, then the
			// storage permission. Each stage parks the code and position so the other can resume.
			case 1: { // ringtone
				if (!showRingtoneMenu) {
					return true;
				}
				if (!canWriteSettings()) {
					requestWriteSettingsPermission(1, adapterPosition);
					return true;
				}
				requestStoragePermissionAndSet(1, adapterPosition);
			} break;
			case 2: { // notification
				if (!showNotificationMenu) {
					return true;
				}
				if (!canWriteSettings()) {
					requestWriteSettingsPermission(2, adapterPosition);
					return true;
				}
				requestStoragePermissionAndSet(2, adapterPosition);
			} break;
			case 3: { // alarm
				if (!showAlarmMenu) {
					return true;
				}
				if (!canWriteSettings()) {
					requestWriteSettingsPermission(3, adapterPosition);
					return true;
				}
				requestStoragePermissionAndSet(3, adapterPosition);
			} break;
			case 4: { // share
				if (!showShareMenu) {
					return true;
				}
				Intent shareIntent = null;
				if (playlist != null) {
					// Shares the chosen row's own text, not the playing track's, falling back to
					// the app name like the toolbar share.
					audioItem = playlist.get(adapterPosition);
					if (audioItem != null) {
						String nowPlaying = buildNowPlayingText(audioItem);
						if (nowPlaying.length() == 0) {
							String appTitle = AppInfo.getAppName(this, accentColor);
							nowPlaying = getString(R.string.listening_to, appTitle);
						}
						shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}


				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			} break;
			// Groups 14 and 15 both play the row; the menu builder only ever adds 15.
			case 14:
			case 15: { // play
				playTrackAt(adapterPosition);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();

			} break;
			case 16: { // pause
				if (audioService != null && playlist != null) {
					// Pause acts only when the service is on this list and the chosen row is its
					// current track. The intent is started after the switch.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(adapterPosition)) {
						audioService.pendingSeek = 0;
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					}
				}
			} break;
			case 17: { // stop
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(adapterPosition)) {
						audioService.pendingSeek = 0;
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					}
				}
			} break;
			case 18: { // restart
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					// Restart seeks the current track to 0 and clears its cached resume position.
					// For any other row, only the resume position is cleared, and only when the
					// cache service is bound.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(adapterPosition)) {
						audioService.pendingSeek = 0;
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setResumePosition(playlist.getUri(adapterPosition), 0);
						}
						refresh = true;
					} else if (audioCacheService != null) {
						audioCacheService.setResumePosition(playlist.getUri(adapterPosition), 0);
						refresh = true;
					}
					if (refresh) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} break;
			case 11: { // download, then play
				if (playlist != null) {
					audioItem = playlist.get(adapterPosition);
					// Live streams and items that are not cacheable are skipped silently.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
						// Two separate nextRequestCode values keep the play and load
						// PendingIntents distinct, since the request code is part of a
						// PendingIntent's identity.
						int requestCode = DownloadIntentService.nextRequestCode();
						Playlist playlist = this.playlist;
						String displayName = audioItem.title;
						Intent downloadIntent;
						downloadIntent = new Intent("com.ixlerel.dev17601.app165658.audio.action.PLAY",
								null,
								this,
								AudioService.class);
						// After the download, the service can reload this list from the JSON file
						// through the load PendingIntent and play this row by index.
						downloadIntent.putExtra("com.ixlerel.dev17601.app165658.extra.TRACK_INDEX", adapterPosition);
						downloadIntent.putExtra("com.ixlerel.dev17601.app165658.extra.PLAYER_TYPE", 0);
						if (playlist != null) {
							downloadIntent.putExtra("com.ixlerel.dev17601.app165658.extra.PLAYLIST_ID", playlist.id);
						}
						downloadIntent.putExtra("com.ixlerel.dev17601.app165658.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1581290294_89e70dc822_PlaylistManager.getPrefsPrefix());
						if (displayName != null && !displayName.isEmpty()) {
							downloadIntent.putExtra("com.ixlerel.dev17601.app165658.extra.TITLE", displayName);
						}
						Intent loadIntent = Audioplayer_1581290294_89e70dc822_PlaylistManager.createLoadIntent(this, "Audioplayer_1581290294_89e70dc822_playlist.json");
						downloadIntent.putExtra("com.ixlerel.dev17601.app165658.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, DownloadIntentService.nextRequestCode(), loadIntent, 0));
						PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, downloadIntent, 0);
						if (pendingIntent != null) {
							// With the cache service bound, the download is queued directly.
							// Otherwise a DOWNLOAD intent with AUTOPLAY set carries the same play
							// PendingIntent.
							if (audioCacheService != null) {
								audioCacheService.queueDownload(audioItem.uri, false, true, pendingIntent);
							} else {
								Intent cacheIntent = new Intent("com.ixlerel.dev17601.app165658.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);

								cacheIntent.putExtra("com.ixlerel.dev17601.app165658.extra.FROM_URI", audioItem.uri);
								cacheIntent.putExtra("com.ixlerel.dev17601.app165658.extra.AUTOPLAY", true);
								cacheIntent.putExtra("com.ixlerel.dev17601.app165658.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(cacheIntent);
							}
							getAnalyticsEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
			} break;
			case 12: { // download
				if (playlist != null) {
					audioItem = playlist.get(adapterPosition);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
						// When the cache service is unbound, the download intent is started after
						// the switch, with AUTOPLAY false.
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.uri);
						} else {
							intent = new Intent("com.ixlerel.dev17601.app165658.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);

							intent.putExtra("com.ixlerel.dev17601.app165658.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.ixlerel.dev17601.app165658.extra.AUTOPLAY", false);
						}
					}
				}
			} break;
			case 13: { // cancel download
				// Cancelling needs a bound cache service; without one the item does nothing.
				if (playlist != null && audioCacheService != null) {
					audioItem = playlist.get(adapterPosition);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
			} break;
			case 19: { // remove from cache
				if (playlist != null) {
					audioItem = playlist.get(adapterPosition);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.uri);
						} else {
							intent = new Intent("com.ixlerel.dev17601.app165658.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);

							intent.putExtra("com.ixlerel.dev17601.app165658.extra.FROM_URI", audioItem.uri);
						}
					}
				}
			} break;
			case 6: { // track info
				if (playlist != null) {
					audioItem = playlist.get(adapterPosition);
					if (audioItem != null) {
						// Parking the item and showing dialog 3 starts the fetch, because
						// onPrepareDialog reads pendingItem.
						pendingItem = audioItem;
						showDialog(3); // getting track info
					}
				}
			} break;
			default: { return super.onContextItemSelected(item); }
		}
		// Intents built by the cases above start here, so each case only has to fill intent.
		if (intent != null) {
			startService(intent);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1581290294_89e70dc822_activity_title);

		// The control bar is inflated from its stub. NO_ID keeps the inflated layout's own id,
		// which onToolbarSwatchReady looks up as R.id.music_controls.
		ViewStub controlsStub = findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(ViewStub.NO_ID);
			if (controlsStub.inflate() == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}
		// Play and pause are kept in fields because updatePlayPauseButtons swaps their visibility
		// on every state change.
		if (playButton == null) {
			playButton = findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton stopButton = findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		ImageButton nextButton = findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		ImageButton repeatButton = findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		{ // Set up RecyclerView
			// The layout must contain R.id.recycler, because the result is used without a null
			// check.
			recyclerView = findViewById(R.id.recycler);
			recyclerView.setHasFixedSize(true);
			layoutManager = new LinearLayoutManager(this);
			recyclerView.setLayoutManager(layoutManager);
		}

		if (accentColor == -1) {
			accentColor = AppInfo.getAccentColor(this);
		}

		boolean trackInfoRequested;
		if (savedInstanceState != null) {
			// The info flow counts as requested when the info dialog was showing or a fetch was
			// pending. That affects the playlist max age below.
			trackInfoRequested = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoRequested;
			lastErrorHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				trackInfoRequested = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Puts the last title back before any service state arrives.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoRequested = false;
		}

		Intent intent = getIntent();
		if (intent != null) {
			// The track a launching intent asks to auto-play, or -1.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;

		// When the manager is already loading or expanding, for example across a rotation, no new
		// request is made, because its broadcast will deliver the list.
		boolean isLoading = Audioplayer_1581290294_89e70dc822_PlaylistManager.isLoadingOrExpanding(this);
		if (isLoading) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1581290294_89e70dc822_track_types, R.array.Audioplayer_1581290294_89e70dc822_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Spinner only for an expansion still running.
			if (Audioplayer_1581290294_89e70dc822_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}

		} else {
			boolean playlistFromFile = Playlist.isExpandable(this, R.array.Audioplayer_1581290294_89e70dc822_track_types, R.array.Audioplayer_1581290294_89e70dc822_track_files);
			playlistExpandable = playlistFromFile;
			if (playlistExpandable) {
				needRefreshAction = true;
				// Passes a maximum age of 0 while track info is involved, and otherwise 86,400,000
				// ms, which is 24 hours.
				long maxAge = showingTrackInfo || trackInfoRequested
						? 0
						: 86400000L;
				loadPlaylist(maxAge);
			} else {
				// A list that needs no expanding is built in place from the resource arrays with
				// the saved modes, and shown at once.
				Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
				playlistExpander.name = "Audioplayer_1581290294_89e70dc822/playlist_3";
				playlistExpander = playlistExpander.addTracks(this, R.array.Audioplayer_1581290294_89e70dc822_track_files, R.array.Audioplayer_1581290294_89e70dc822_track_titles, R.array.Audioplayer_1581290294_89e70dc822_track_descriptions, R.array.Audioplayer_1581290294_89e70dc822_track_types);
				playlistExpander.loadType = Playlist.LoadType.AUTOMATIC;
				playlistExpander.shuffleMode = getShuffleMode();
				playlistExpander.repeatMode = getRepeatMode();
				playlistExpander.ownerClassName = getClass().getName();
				playlist = playlistExpander.build();
				refreshAdapter();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		{
			// Load banner ad if it's present in the layout
			LinearLayout layout = findViewById(R.id.contentAdLayout);
			AdBannerLoader.loadBanner(this, layout);
		}

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			screenRotation = display.getRotation();
		}

		// -1 applies the theme colors until onToolbarSwatchReady supplies a real one.
		applyToolbarColors(-1);
	}

	private void applyToolbarColors(int toolbarColor) {
		// -1 means the color comes from the toolbar theme's primary text color. When the theme id
		// is 0, activeIconColor keeps its previous value.
		if (toolbarColor == -1) {
			int theme = ScreenUtils.getThemeResourceId(this, R.attr.toolbar_theme);
			if (theme != 0) {
				toolbarColor = ScreenUtils.getPrimaryTextColor(ScreenUtils.getThemedContext(this, theme));
				activeIconColor = toolbarColor;
			}
		} else {
			activeIconColor = toolbarColor;
		}
		// The inactive color defaults to the active one, and is then replaced by the theme's
		// secondary text color when a toolbar theme exists.
		inactiveIconColor = activeIconColor;

		int theme = ScreenUtils.getThemeResourceId(this, R.attr.toolbar_theme);
		if (theme != 0) {
			inactiveIconColor = ScreenUtils.getSecondaryTextColor(ScreenUtils.getThemedContext(this, theme), activeIconColor);
		}

		ImageView iv;
		iv = findViewById(R.id.play);
		if (iv != null) {
			iv.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
		}
		iv = findViewById(R.id.pause);
		if (iv != null) {
			iv.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
		}
		TextView tv = findViewById(R.id.track_title);
		if (tv != null) {
			tv.setTextColor(activeIconColor);
		}
		tv = findViewById(R.id.time_current);
		if (tv != null) {
			tv.setTextColor(activeIconColor);
		}
		iv = findViewById(R.id.prev);
		if (iv != null) {
			iv.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
		}
		iv = findViewById(R.id.next);
		if (iv != null) {
			iv.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
		}
		// Shuffle and repeat start with the inactive tint; their update methods recolor them by
		// mode.
		iv = findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			iv.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
		}
		iv = findViewById(R.id.indicator_repeat);
		if (iv != null) {
			iv.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
		}
		tv = findViewById(R.id.time_total);
		if (tv != null) {
			tv.setTextColor(activeIconColor);
		}
	}

	private void expandPlaylist() {
		Intent expandIntent = new Intent("com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1581290294_89e70dc822_PlaylistManager.class);
		// The manager is seeded, through the static setCurrentPlaylist, with an empty list that
		// carries the name, modes and owner class. It then fills that list from the resource array
		// ids, saves it because of SAVE_AFTER_EXPANDING, and broadcasts PLAYLIST_EXPANDED.
		Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
		playlistExpander.name = "Audioplayer_1581290294_89e70dc822/playlist_3";
		playlistExpander.loadType = Playlist.LoadType.AUTOMATIC;
		playlistExpander.shuffleMode = getShuffleMode();
		playlistExpander.repeatMode = getRepeatMode();
		playlistExpander.ownerClassName = getClass().getName();
		Audioplayer_1581290294_89e70dc822_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
		expandIntent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1581290294_89e70dc822_track_files);
		expandIntent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1581290294_89e70dc822_track_titles);
		expandIntent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1581290294_89e70dc822_track_descriptions);
		expandIntent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1581290294_89e70dc822_track_types);
		expandIntent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.FILENAME", "Audioplayer_1581290294_89e70dc822_playlist.json");
		expandIntent.putExtra("com.ixlerel.dev17601.app165658.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		// Started after the intent goes out; the receiver hides it on PLAYLIST_EXPANDED or
		// ERROR_EXPANDING.
		showRefreshAction();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 2: {
				// Dialog 2 is built once; onPrepareDialog fills its texts each time it is shown.
				// OK and cancel both clear showingTrackInfo, so a recreated activity does not
				// reopen the dialog.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setCancelable(true)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
			} break;
			case 3: {
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				// Cancelling the progress dialog stops the fetch and removes the dialog, but only
				// when a task exists.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingItem = null;
							removeDialog(3);
						}
					}
				});
			} break;
			default: {
				dialog = super.onCreateDialog(id);
			} break;
		}
		return dialog;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2: {
				// Each optional section shows its heading, separator line and text only when its
				// value is non-empty; otherwise all three are hidden.
				if (showingTrackInfo && trackInfoView != null) {
					TextView tv;

					tv = trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						// An empty title falls back to the track_has_no_title string.
						tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
								? trackInfoTitle
								: getString(R.string.track_has_no_title));
					}

					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View separator = trackInfoView.findViewById(R.id.artist_line);
					tv = trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) { heading.setVisibility(View.VISIBLE); }
						if (separator != null) { separator.setVisibility(View.VISIBLE); }
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) { heading.setVisibility(View.GONE); }
						if (separator != null) { separator.setVisibility(View.GONE); }
						if (tv != null) { tv.setVisibility(View.GONE); }
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					separator = trackInfoView.findViewById(R.id.album_line);
					tv = trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) { heading.setVisibility(View.VISIBLE); }
						if (separator != null) { separator.setVisibility(View.VISIBLE); }
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) { heading.setVisibility(View.GONE); }
						if (separator != null) { separator.setVisibility(View.GONE); }
						if (tv != null) { tv.setVisibility(View.GONE); }
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					separator = trackInfoView.findViewById(R.id.year_line);
					tv = trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) { heading.setVisibility(View.VISIBLE); }
						if (separator != null) { separator.setVisibility(View.VISIBLE); }
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) { heading.setVisibility(View.GONE); }
						if (separator != null) { separator.setVisibility(View.GONE); }
						if (tv != null) { tv.setVisibility(View.GONE); }
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					separator = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) { heading.setVisibility(View.VISIBLE); }
						if (separator != null) { separator.setVisibility(View.VISIBLE); }
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) { heading.setVisibility(View.GONE); }
						if (separator != null) { separator.setVisibility(View.GONE); }
						if (tv != null) { tv.setVisibility(View.GONE); }
					}

					heading = trackInfoView.findViewById(R.id.description_heading);
					separator = trackInfoView.findViewById(R.id.description_line);
					tv = trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) { heading.setVisibility(View.VISIBLE); }
						if (separator != null) { separator.setVisibility(View.VISIBLE); }
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);

							final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the saved offset is applied after the new text is laid
								// out.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (heading != null) { heading.setVisibility(View.GONE); }
						if (separator != null) { separator.setVisibility(View.GONE); }
						if (tv != null) { tv.setVisibility(View.GONE); }
					}
				}
			} break;
			case 3: {
				// There are three fetch routes, and each reports through the listener to
				// showTrackInfo. Live streams use ShoutcastInfoTask when hasNewErrorHtml holds and
				// show an empty result otherwise. Assets use AssetInfoTask on a file descriptor.
				// Everything else uses RemoteInfoTask on the URI.
				final AudioItem pendingTrack = pendingItem;
				if (pendingTrack != null) {
					if (pendingTrack.type.isLiveStream()) {
						if (hasNewErrorHtml(pendingTrack.uri)) {
							pendingItem = pendingTrack;
							OnMetadataReceiveListener listener = new OnMetadataReceiveListener() {
								@Override
								public void onMetadataReceived(LoadResult result) {
									showTrackInfo(pendingTrack, result);
								}
							};
							ShoutcastInfoTask metaDataTask = new ShoutcastInfoTask(listener);
							trackInfoTask = metaDataTask;
							metaDataTask.execute(new String[] { pendingTrack.uri });
						} else {
							showTrackInfo(pendingTrack, LoadResult.empty());
						}
					} else {
						pendingItem = pendingTrack;
						final OnMetadataReceiveListener listener = new OnMetadataReceiveListener() {
							@Override
							public void onMetadataReceived(LoadResult result) {
								showTrackInfo(pendingTrack, result);
							}
						};
						if (pendingTrack.isAsset()) {
							AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
							trackInfoTask = assetInfoTask;
							try {
								String trackUri = pendingTrack.uri;
								String desiredFolder = playlist.folder;
								String assetPath = trackUri;
								// An asset is opened under the playlist folder when one is set;
								// for example folder "music" and URI "a.mp3" give "music/a.mp3".
								if (desiredFolder != null && !"".equals(desiredFolder)) {
									assetPath = desiredFolder + "/" + trackUri;
								}
								AssetManager assetManager = getAssets();
								AssetFileDescriptor fd = assetManager.openFd(assetPath);
								assetInfoTask.execute(new AssetFileDescriptor[] { fd });
							} catch (IOException ioe) {
								ioe.printStackTrace();
								trackInfoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										public void run() {
											showTrackInfo(pendingTrack, LoadResult.empty());
										}
									});
								}
							}
						} else {
							RemoteInfoTask metaDataTask = new RemoteInfoTask(listener);
							trackInfoTask = metaDataTask;
							metaDataTask.execute(new String[] { pendingTrack.uri });
						}
					}
				} else if (handler != null) {
					handler.post(new Runnable() {
						public void run() {
							removeDialog(3); // getting track info
						}
					});
				}
			} break;
		}
	}

	/**
	 * The helper runnables' steps of showTrackInfo: the finished task is dropped, no item is
	 * pending any more, and the new info opens at its top.
	 */
	void clearTrackInfoTask() {
		trackInfoTask = null;
	}

	void clearPendingItem() {
		pendingItem = null;
	}

	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	private boolean hasNewErrorHtml(String uri) {
		// A null URI gives false. Otherwise the result is true unless the URI equals
		// lastErrorHtml; for example "u1" against "u2" gives true, and "u1" against "u1" gives
		// false.
		return uri != null && !uri.equals(lastErrorHtml);
	}

	/**
	 * Formats a seek position for display.
	 */
	private static String formatTime(int seconds) {
		return TimeUtils.formatTime(seconds);
	}

	private void showToast(String str) {
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(str);
			toast.show();
		}
	}

	private void saveListState() {
		if (layoutManager != null) {
			// The first fully visible row is remembered, with NO_POSITION stored as 0, so
			// restoreListScroll returns to it after a rebuild or restart.
			int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisible == RecyclerView.NO_POSITION) {
				firstVisible = 0;
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				SharedPreferences.Editor edit = settings.edit();
				if (edit != null) {
					edit.putInt("listIndex", firstVisible);
					if (playlist != null) {
						edit.putString("playerState", playlist.playerState.name());
						edit.putInt("currentTrack", playlist.getCurrentIndex());
					}
					// commit writes synchronously, so the position is on disk before the list is
					// rebuilt.
					edit.commit();
				}
			}
		}
	}

	@Override
	public void onTrackClick(int position) {
		// Negative positions are ignored.
		if (position < 0) {
			return;
		}
		playTrackAt(position);
		getAnalyticsEventName();
		getActivityTitleForAnalytics();

	}

	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int position) {
		// Each item uses the action as its group id and the row position as its item id, which is
		// the pair onContextItemSelected decodes.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.get(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
				// Each action is offered where its case in onContextItemSelected acts.
				boolean serviceCurrent = audioService != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(position);
				// Play is always offered; pause and stop only for the row the service is currently
				// playing from this list.
				menu.add(15, position, 0, R.string.audio_context_menu_play);
				if (serviceCurrent) {
					menu.add(16, position, 0, R.string.audio_context_menu_pause);
					menu.add(17, position, 0, R.string.audio_context_menu_stop);
				}
				if (audioService != null && (serviceCurrent || audioCacheService != null)) {
					menu.add(18, position, 0, R.string.audio_context_menu_restart);
				}
				if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
					menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
					menu.add(12, position, 0, R.string.audio_context_menu_download);
					if (audioCacheService != null) {
						// Cancel download appears only while the cache service reports the track
						// as QUEUED or DOWNLOADING.
						CacheItem.CacheStatus status = audioCacheService.getCacheItem(audioItem.uri).status;
						if (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING) {
							menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
						}
					}
					menu.add(19, position, 0, R.string.audio_context_menu_remove_from_cache);
				}
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The sound and share items are added even when the row has no item;
			// setAsRingtoneOrSound and the share case then report the missing item. Ringtone also
			// needs a telephony device.
			if (showRingtoneMenu && hasTelephony()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (showNotificationMenu) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmMenu) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (showShareMenu) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	private String getRingtoneTypeName(int type) {
		// Only the three RingtoneManager types map to a label; any other value throws
		// IllegalArgumentException.
		int resId;
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone; break;

			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound; break;

			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound; break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return getString(resId);
	}

	private void setAsRingtoneOrSound(int position, int type) {
		// Checks run in this order: storage mounted, a list present, a valid row, not a live
		// stream, and telephony for ringtones. Each failure shows its own toast and stops.
		if (!isExternalStorageMounted()) {
			String message = getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}
		String folder = null;
		if (playlist != null) {
			folder = playlist.folder;

			AudioItem audioItem = playlist.isValidIndex(position)
					? playlist.get(position)
					: null;
			if (audioItem != null) {
				if (audioItem.type.isLiveStream()) {
					String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					return;
				}
				if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
					String message = getString(R.string.unable_to_set_ringtone_on_wifi);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					return;
				}
				// The actual work runs in SetRingtoneService, which gets the item, the playlist
				// folder and the sound type.
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.ixlerel.dev17601.app165658.SetRingtoneService.AUDIO_ITEM", audioItem);
				intent.putExtra("com.ixlerel.dev17601.app165658.SetRingtoneService.AUDIO_FOLDER", folder);
				intent.putExtra("com.ixlerel.dev17601.app165658.SetRingtoneService.RINGTONE_TYPE", type);
				startService(intent);
			} else {
				String message = getString(R.string.error_could_not_get_selected_item);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.error_no_playlist);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastErrorHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing. Otherwise the
		// key is not written, and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	private int screenRotation = -1;
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps the scroll position current whenever the screen is left.
		saveListState();
		retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onUserLeaveHint() {

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Fixed lists have nothing to reload.
		if (!playlistExpandable) {
			return;
		}

		{ // refresh ads?
			AdBannerLoader.refresh();
		}
		// An EXPANDED status expands the list again. A SAVED status reloads the stored list if it
		// is no older than 24 hours. Any other status leaves the current list.
		PlaylistStatus playlistStatus = Audioplayer_1581290294_89e70dc822_PlaylistManager.readStatus(this);
		if (playlistStatus == PlaylistStatus.EXPANDED) {
			expandPlaylist();
		} else if (playlistStatus == PlaylistStatus.SAVED) {
			loadPlaylist(86400000L);
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Load banner ad if it's present in the layout
		LinearLayout layout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, layout);
	}

	@Override
	public void onStart() {
		super.onStart();
		streamType = PodcastPreferences.getStreamType(this);
		// The START intent binds the service, and serviceBinding stops a second bind while the
		// first is still connecting.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			int playerType = 0;
			Intent intent = new Intent("com.ixlerel.dev17601.app165658.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev17601.app165658.extra.PLAYER_TYPE", playerType);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null; onStop nulls them, so every
		// start registers each exactly once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev17601.app165658.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev17601.app165658.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev17601.app165658.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev17601.app165658.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev17601.app165658.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev17601.app165658.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev17601.app165658.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev17601.app165658.Audioplayer_1581290294_89e70dc822.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Refreshes the controls from whatever service reference is already held.
		updateSeekBarAndInfo();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Saves only when the manager is neither saving nor expanding, so the save does not
		// overlap a running job.
		if (playlistExpandable && !Audioplayer_1581290294_89e70dc822_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// serviceBinding is included so a bind that never connected is still released.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding=false;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so the next start looks them up afresh.
		trackTitleView = null;
		seekBar = null;
		hideRefreshAction();
	}

	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	private int controlsBackground;
	@Override
	protected void onToolbarSwatchReady(int toolbarBackground, int titleTextColor) {
		// -1 keeps the control bar's layout color. The title text color recolors all icons, and -1
		// falls back to the theme.
		if (toolbarBackground != -1) {
			controlsBackground = toolbarBackground;
			LinearLayout layout = findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(controlsBackground);
			}
		}
		applyToolbarColors(titleTextColor);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Assigned before execute; doInBackground and onPostExecute reach the playlist and both
		 * services through it.
		 */
		Audioplayer_1581290294_89e70dc822 activity;

		// Reconciles the cache state of each track with the files on disk and the player state
		@Override
		protected final Object doInBackground(Object[] params) {
			boolean playlistChanged = false;
			// Every change below sets the returned flag so the rows are redrawn. For example, a
			// pinned item whose file was deleted gets unpinned and the flag becomes true.
			if (activity.playlist != null && activity.audioCacheService != null) {
				boolean fileOnThisDevice;
				boolean isCachingAllowed = NetworkUtil.isCachingAllowed();
				boolean isDownloadingAllowed = NetworkUtil.isDownloadingAllowed();
				// With the audio service bound, the loop also starts queued downloads, stops stale
				// playing or streaming marks, and marks the current track; without it, only the
				// pin checks run.
				if (activity.audioService != null) {
					boolean isPlayingThisList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					AudioItem currentItem;
					if (isPlayingThisList) {
						currentItem = activity.audioService.getCurrentItem();
					} else {
						// With another list playing, an empty item stands in, so no row counts as
						// the current track.
						currentItem = AudioItem.empty();
					}
					int trackCount = activity.playlist.size();
					String cacheKey;
					CacheItem cacheItem;
					AudioItem audioItem;
					boolean isCurrentTrack;
					CacheItem.CacheStatus cacheItemStatus;
					for (int index = 0; index < trackCount; index++) {
						if (isCancelled()) {
							break;
						}
						audioItem = activity.playlist.get(index);
						if (audioItem != null) {
							cacheKey = audioItem.uri;
							isCurrentTrack = audioItem.isSameTrack(currentItem);
							if (activity.audioCacheService.containsItem(cacheKey)) {
								cacheItem = activity.audioCacheService.getCacheItem(cacheKey);
								// A pinned item is unpinned when its file is missing or caching is
								// not allowed. An unpinned DOWNLOADED item becomes pinned if its
								// file exists, and NONE otherwise.
								if (cacheItem.pinned) {
									fileOnThisDevice = isCachingAllowed
											&& activity.cachedFileExists(cacheItem.filePath);
									if (!fileOnThisDevice) {
										activity.audioCacheService.setItemPinned(cacheKey, false);
										playlistChanged = true;
									}
								} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									fileOnThisDevice = isCachingAllowed
											&& activity.cachedFileExists(cacheItem.filePath);
									if (fileOnThisDevice) {
										activity.audioCacheService.setItemPinned(cacheKey, true);
									} else {
										activity.audioCacheService.setItemStatus(cacheKey, CacheItem.CacheStatus.NONE);
									}
									playlistChanged = true;
								}
								// The status here is read from the cacheItem fetched before the
								// updates above.
								cacheItemStatus = cacheItem.status;
								if (isDownloadingAllowed && cacheItemStatus == CacheItem.CacheStatus.QUEUED) {
									if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
										activity.audioCacheService.download(audioItem.uri);
									}
								} else if (cacheItemStatus == CacheItem.CacheStatus.PLAYING
										|| cacheItemStatus == CacheItem.CacheStatus.STREAMING) {
									// A PLAYING or STREAMING mark on anything but this list's
									// current track is turned into STOPPED.
									if (!isPlayingThisList || !isCurrentTrack) {
										activity.audioCacheService.setItemStatus(cacheKey, CacheItem.CacheStatus.STOPPED);
										playlistChanged = true;
									}
								}
							}
							// The current track of this list is marked STREAMING or PLAYING while
							// it plays, and PAUSED while it is paused.
							if (isPlayingThisList && isCurrentTrack) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.audioCacheService.setItemStatus(cacheKey, CacheItem.CacheStatus.STREAMING);
									} else {
										activity.audioCacheService.setItemStatus(cacheKey, CacheItem.CacheStatus.PLAYING);
									}
									playlistChanged = true;
								} else if (activity.audioService.isPaused()) {
									activity.audioCacheService.setItemStatus(cacheKey, CacheItem.CacheStatus.PAUSED);
									playlistChanged = true;
								}
							}
						}
					}
				} else {
					int trackCount = activity.playlist.size();
					String cacheKey;
					CacheItem cacheItem;
					AudioItem audioItem;
					for (int index = 0; index < trackCount; index++) {
						if (isCancelled()) {
							break;
						}
						audioItem = activity.playlist.get(index);
						if (audioItem != null) {
							cacheKey = audioItem.uri;
							if (activity.audioCacheService.containsItem(cacheKey)) {
								cacheItem = activity.audioCacheService.getCacheItem(cacheKey);
								if (cacheItem.pinned) {
									fileOnThisDevice = isCachingAllowed
											&& activity.cachedFileExists(cacheItem.filePath);
									if (!fileOnThisDevice) {
										activity.audioCacheService.setItemPinned(cacheKey, false);
										playlistChanged = true;
									}
								} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									fileOnThisDevice = isCachingAllowed
											&& activity.cachedFileExists(cacheItem.filePath);
									if (fileOnThisDevice) {
										activity.audioCacheService.setItemPinned(cacheKey, true);
									} else {
										activity.audioCacheService.setItemStatus(cacheKey, CacheItem.CacheStatus.NONE);
									}
									playlistChanged = true;
								}
							}
						}
					}
				}
			}
			return playlistChanged;
		}

		@Override
		protected final void onPostExecute(final Object result) {
			// Rows are redrawn only when something changed and the task was not cancelled.
			final boolean playlistChanged = (Boolean) result;
			if (!isCancelled() && playlistChanged && activity.recyclerView != null) {
				final RecyclerView recyclerView = activity.recyclerView;
				if (recyclerView != null) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		@Override
		protected final void onCancelled() {

		}
	}

	private boolean cachedFileExists(String file) {
		// An empty or null path, or no cache service, counts as no file. Otherwise the path is
		// resolved by the cache service before the existence check.
		return audioCacheService != null && file != null && file.length() > 0
				&& new File(audioCacheService.getCacheFilePath(file)).exists();
	}

	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}
		// The adapter is created on first use and afterwards only repointed, so the RecyclerView
		// keeps a single adapter.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new AudioListAdapter(
					this,
					this,
					this,
					playlist,
					R.layout.audio_list_row_audioplayer_1581290294_89e70dc822));
		} else {
			AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListScroll();

		if (playlist != null && audioService != null) {
			boolean isPlayingThisList;
			// A requested track plays only when the service is stopped, or paused on another list,
			// so a session already playing is not interrupted. The request is consumed either way.
			if (autoPlayTrack >= 0) {
				isPlayingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThisList)) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (!autoPlayPending) {
				// With no auto-play pending there is nothing more to do.
				return;
			} else {
				isPlayingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThisList)) {
					playTrackAt(0);
				}
			}
			autoPlayPending = false;
		}
	}

	private void restoreListScroll() {
		int firstVisible = 0;
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			// Reads the row stored by saveListState, defaulting to the first row.
			firstVisible = settings.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(firstVisible);
			}
		}
	}


	private SharedPreferences getPlayerPrefs() {
		// A fixed file name, separate from the per-activity preferences that saveListState uses,
		// holds the shuffle and repeat modes.
		return getSharedPreferences("com.ixlerel.dev17601.app165658.AudioActivity", MODE_PRIVATE);
	}
	private Playlist.RepeatMode loadSavedRepeatMode() {
		Playlist.RepeatMode mode;
		SharedPreferences prefs = getPlayerPrefs();
		if (prefs != null) {
			// Defaults to OFF. A stored value that is not a RepeatMode name makes valueOf throw.
			String savedModeString = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			mode = Playlist.RepeatMode.valueOf(savedModeString);
		} else {
			mode = null;
		}
		return mode;
	}
	private Playlist.RepeatMode getRepeatMode() {
		// The saved preference wins. Only when no preferences are available does the mode come
		// from the list, then the service, then OFF.
		Playlist.RepeatMode mode = loadSavedRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}
		return mode;
	}

	private Playlist.ShuffleMode loadSavedShuffleMode() {
		Playlist.ShuffleMode mode;
		SharedPreferences prefs = getPlayerPrefs();
		if (prefs != null) {
			// Defaults to SEQUENTIAL; like repeat, the stored string must be a ShuffleMode name.
			String savedModeString = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			mode = Playlist.ShuffleMode.valueOf(savedModeString);
		} else {
			mode = null;
		}
		return mode;
	}

	private Playlist.ShuffleMode getShuffleMode() {
		// Same fallback order as getRepeatMode: preference, list, service, then SEQUENTIAL.
		Playlist.ShuffleMode mode = loadSavedShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	//region Indicators
	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		// SEQUENTIAL resets the icon and applies the inactive tint. SHUFFLE only applies the
		// active tint and keeps the current icon.
		ImageButton button = findViewById(R.id.indicator_shuffle);
		int color;
		if (button != null) {
			switch (mode) {
				case SEQUENTIAL:
				{
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = inactiveIconColor;
				} break;

				case SHUFFLE:
				{
					color = activeIconColor;
				} break;

				default:
				{
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
					return;
				}
			}
			button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	private void setShuffleMode(Playlist.ShuffleMode mode, String msg) {
		Playlist list = playlist;
		if (list != null) {
			// The local list is reshuffled each time shuffle is turned on.
			list.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				list.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				// The service's list is shuffled only when its order differs from the local list.
				// When both are the same instance, the local shuffle above already covers it, so
				// it is not shuffled twice.
				boolean reorder = playlist != null ? !serviceList.hasSameOrder(playlist) : true;
				if (reorder) {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getPlayerPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored as PLAYLIST_MODE, which getShuffleMode reads first from then on.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// Menu selections pass null and get no toast; the indicator button passes a message.
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		ImageView iv = findViewById(R.id.indicator_repeat);
		int color;
		if (iv != null) {
			switch (mode) {
				// OFF shows the plain icon in the inactive tint, ONE_TRACK shows the single-repeat
				// icon in the active tint, and ALL_TRACKS shows the plain icon in the active tint.
				case OFF: {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = inactiveIconColor;
				} break;

				case ONE_TRACK: {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = activeIconColor;
				} break;

				case ALL_TRACKS: {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					iv.setColorFilter(ScreenUtils.getThemeColor(this, R.attr.colorPrimary));
					color = activeIconColor;
				} break;

				default: {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					iv.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
					return;
				}
			}
			iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	private void setRepeatMode(Playlist.RepeatMode mode, String msg) {
		// The mode is applied to the service and to the list, then saved as REPEAT_MODE, so
		// getRepeatMode returns it from then on.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getPlayerPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	//endregion

	private void showConfirmDialog(String message,
								   DialogInterface.OnClickListener listener,
								   DialogInterface.OnCancelListener cancelListener) {

		// The same listener serves yes and no and switches on the button, while the cancel
		// listener covers dismissal without a button.
		android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.yes, listener)
				.setNegativeButton(android.R.string.no, listener)
				.setOnCancelListener(cancelListener)
				.create();
		dialog.show();
	}

	private ImageButton playButton;
	private ImageButton pauseButton;

	private void updatePlayPauseButtons(boolean playing) {
		// Play and pause are mutually exclusive: pause shows only when playing is requested and
		// the service is on this list. Otherwise play shows; for example, true while another list
		// plays still shows play.
		playing = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void setTotalTimeText(String str) {
		// Looked up lazily and cached; a layout without the view makes this a no-op.
		if (totalTimeView == null) {
			totalTimeView = findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(str);
		}
	}

	private void setCurrentTimeText(String str) {
		if (currentTimeView == null) {
			currentTimeView = findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(str);
		}
	}

	private void setTrackTitle(String str) {
		// statusText is recorded even when no title view exists, so the text still reaches the
		// saved state.
		statusText = str;
		if (trackTitleView == null) {
			trackTitleView = findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(str);
		}
	}

	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";
		// Optional parts follow the title in parentheses, separated by commas. Title "T" with
		// album "A" and year "Y" gives "T (A, Y)", artist "R" alone gives "T (R)", and no title
		// gives the URI. A web URI is appended after a space, and the whole text is wrapped in the
		// listening_to string.
		if (audioItem != null) {
			String trackTitle = audioItem.title;
			if (trackTitle != null && trackTitle.length() > 0) {
				final String album = audioItem.album;
				final String artist = audioItem.artist;
				final String year = audioItem.year;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					nowPlaying = trackTitle;
					nowPlaying += " (";
					if (hasAlbum) {
						nowPlaying += album;
						if (hasArtist) {
							nowPlaying += ", ";
							nowPlaying += artist;
						}
						if (hasYear) {
							nowPlaying += ", ";
							nowPlaying += year;
						}
					} else if (hasArtist) {
						nowPlaying += artist;
						if (hasYear) {
							nowPlaying += ", ";
							nowPlaying += year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				} else {
					nowPlaying = trackTitle;
				}
				if (audioItem.hasWebUrl()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}

					nowPlaying += audioItem.uri;
				}
			} else {
				String url = audioItem.uri;
				if (url != null && url.length() > 0) {
					nowPlaying = audioItem.uri;
				}
			}
		}

		nowPlaying = getString(R.string.listening_to, nowPlaying);

		return nowPlaying;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from the activity_000_classes array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1581290294_89e70dc822_activity_title);
	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	/**
	 * pendingRequestPosition is passed as the track position here and type as the RingtoneManager
	 * type. Only the first grant result is checked, since a single permission is requested.
	 */
	private boolean handleRuntimePermissionsResult(int resultCode, int type, String[ ] permissions, int[ ] grantResults) {
		boolean handled = false;
		// A denial or an empty result array leaves handled false and sets nothing.
		if (grantResults != null && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			handled = true;
			setAsRingtoneOrSound(pendingRequestPosition, type);
		}
		return handled;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean handled = false;
		// Codes 1, 2 and 3 match the request codes from requestStoragePermissionAndSet; any other
		// code goes to super.
		switch (requestCode) {
			case 1:
			{
				handled = handleRuntimePermissionsResult(requestCode, RingtoneManager.TYPE_RINGTONE, permissions, grantResults);
			} break;
			case 2:
			{
				handled = handleRuntimePermissionsResult(requestCode, RingtoneManager.TYPE_NOTIFICATION, permissions, grantResults);
			} break;
			case 3:
			{
				handled = handleRuntimePermissionsResult(requestCode, RingtoneManager.TYPE_ALARM, permissions, grantResults);
			} break;
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			} break;
		}
		// The pending state is cleared after every result, including codes passed to super.
		pendingRequestCode = -1;
		pendingRequestPosition = -1;
	}

	private void requestWriteSettingsPermission(final int requestCode, final int position) {
		pendingRequestCode = requestCode;
		pendingRequestPosition = position;
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						//go ahead and ask
						final String setPermissionScreenAction = "android.settings.action.MANAGE_WRITE_SETTINGS";
						Intent intent = new Intent(setPermissionScreenAction);
						Uri uri = Uri.parse("package:com.ixlerel.dev17601.app165658");
						intent.setData(uri);
						startActivityForResult(intent, 50);
					}	break;

					case DialogInterface.BUTTON_NEGATIVE:
					default: {
						pendingRequestCode = -1;
						pendingRequestPosition = -1;
					}
				}
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingRequestPosition = -1;
			}
		};
		showConfirmDialog(getString(R.string.write_settings_permission_request), yesListener, cancelListener);
	}

	private boolean canWriteSettings() {
		// Before Android M there is no per-app write-settings grant, so it always counts as held.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		return true;
	}
	private boolean hasTelephony() {        /* check if device has telephony */
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony; only a phone type of NONE counts as
		// none.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	/* Checks if external storage is available for read and write */
	private static boolean isExternalStorageMounted() {
		// Only MEDIA_MOUNTED counts; read-only or absent storage does not.
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	private void showRefreshAction() {
		// Without a menu item yet, the request is remembered in progressWhenReady, and
		// onCreateOptionsMenu expands the action later.
		boolean startProgress = true;
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgress = false;
		}
		progressWhenReady = startProgress;
	}
	private void hideRefreshAction() {
		// Also clears the remembered request, so a later menu creation shows no spinner.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressWhenReady = false;
	}
}
