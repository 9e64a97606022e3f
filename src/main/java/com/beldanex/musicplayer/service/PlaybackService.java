/*
 * Runs one MediaPlayer in a background service that plays songs from the static PlayerState queue
 * and keeps the UI, home-screen widget, notification and media session in step with it. Commands
 * come in through start intents (handleIntent), media session callbacks, messages on the static
 * serviceHandler, and direct calls through the LocalBinder. All of them end up in play, pause,
 * stopPlayback, playNext, playPrevious or playRandom, which read and change the shared PlayerState
 * fields and the static playError flag. Results go out as MSG_* messages to
 * MainActivity.mainHandler, as widget refreshes and as startForeground notifications. onCreate
 * must run first because it creates the player, the session and serviceHandler, and onDestroy
 * releases them and sets serviceHandler back to null.
 */
package com.beldanex.musicplayer.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.karumi.dexter.R;
import com.beldanex.musicplayer.activity.MainActivity;
import com.beldanex.musicplayer.model.Song;
import com.beldanex.musicplayer.media.AppLogger;
import com.beldanex.musicplayer.media.NotificationHelper;
import com.beldanex.musicplayer.media.PlayerState;
import com.beldanex.musicplayer.media.MediaHelper;
import com.beldanex.musicplayer.media.PlayerUtils;
import com.beldanex.musicplayer.media.ToastUtils;
import com.beldanex.musicplayer.receiver.MediaButtonIntentReceiver;
import com.beldanex.musicplayer.receiver.MusicWidgetProvider;
import com.beldanex.musicplayer.receiver.NoisyAudioStreamReceiver;

import java.util.Collections;

public class PlaybackService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Channel id that onCreate registers on API 26 and later, with low importance, no vibration
     * and no badge.
     */
    public static final String CHANNEL_ID = "music_channel";
    /**
     * Every startForeground call passes this same id, so each call updates the one playback
     * notification instead of posting another.
     */
    private static final int NOTIFICATION_ID = 111;
    /**
     * Codes sent out to MainActivity.mainHandler. MSG_PROGRESS carries a long[] of {position,
     * duration} in milliseconds, and the others used here are sent as empty messages. The incoming
     * codes 7 to 10 on serviceHandler are a separate set.
     */
    public static final int MSG_SONG_CHANGED = 11;
    public static final int MSG_PAUSED = 12;
    public static final int MSG_PLAYING = 13;
    public static final int MSG_PROGRESS = 14;
    public static final int MSG_STOPPED = 15;

    // headset button click counters
    private static int clickCount = 0;
    /**
     * Both counters go up on each headset-hook press and are reset together when the delayed
     * runnable fires, so pendingClickCount holds the number of presses within one 500 ms window.
     */
    private static int pendingClickCount = 0;

    // indicate whether the service is running
    public static boolean running = false;

    private IBinder binder = new LocalBinder();

    /**
     * Bound clients call getService() and get this service object itself, then call its public
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }


    // receives control messages from the UI
    public static Handler serviceHandler;

    // handler to update progress status
    private Handler handler = new Handler();

    /**
     * Set when loading or starting a song in play() throws, and cleared when a load succeeds.
     * While it is set, resume is refused, onTrackCompleted does nothing, and progress queries
     * report zeros.
     */
    public static boolean playError;

    /**
     * Reads the id from the live player, so it may only be called while mediaPlayer is non-null.
     * onDestroy calls it just before release.
     */
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    // our core media player object, used for playing music
    private MediaPlayer mediaPlayer;

    // audio manager to control audio playback options
    public AudioManager audioManager;

    // preferences
    private SharedPreferences prefs;

    // noisy broadcast receiver
    private NoisyAudioStreamReceiver noisyReceiver;

    // media button intent
    private MediaButtonIntentReceiver mediaButtonReceiver;

    // media session for media-style controls
    private MediaSessionCompat mediaSession;

    // timer to stop playback
    private CountDownTimer sleepTimer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sends MSG_PAUSED only if MainActivity has set its handler, then refreshes the widget either
     * way.
     */
    private void notifyPaused() {
        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(MSG_PAUSED);
        }

        updateWidget();
    }

    /**
     * Posts progressRunnable at once. The chain then reschedules itself until the player stops
     * playing or until its callbacks are removed.
     */
    private void startProgressUpdates() {
        handler.post(progressRunnable);
    }

    /**
     * Sets up in order the state every other method relies on: audio manager, a cleared
     * sleep-timer state, notification channel, media session, player, serviceHandler, and finally
     * the broadcast receivers.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Before Lollipop, media buttons are routed through this legacy registration. Later
        // versions get them through the session flags set in setupMediaSession.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            audioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName()));
        }

        // Clears the stored sleep-timer settings on every create, since a CountDownTimer from an
        // earlier instance is gone with that instance.
        SharedPreferences.Editor editor = PlayerUtils.getPreferences(PlaybackService.this).edit();
        editor.putBoolean("pref_enable_timer", false);
        editor.putLong("pref_start_time", 0L);
        editor.putInt("pref_time_countdown", 0);
        editor.apply();

        prefs = PlayerUtils.getPreferences(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            mChannel.enableVibration(false);
            mChannel.setShowBadge(false);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(mChannel);
            }
        }

        // The session must exist before any notification is built from it, and the player must
        // exist before serviceHandler messages use it.
        setupMediaSession();
        initMediaPlayer();

        // The Handler is built with the no-argument constructor, so it binds to the looper of the
        // thread running onCreate and handles UI messages on that thread.
        serviceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // Seek: PlayerUtils.progressToPosition turns arg1 into a millisecond position
                    // using the duration. Clearing completed makes a later play() while paused
                    // resume from the new spot instead of reloading the file. The new position is
                    // then sent back to the UI at once.
                    case 7:
                        int progress = PlayerUtils.progressToPosition(msg.arg1, mediaPlayer.getDuration());
                        mediaPlayer.seekTo(progress);

                        PlayerState.completed = false;

                        // Polling restarts only while playing. When paused, the single progress
                        // message below is all the UI gets.
                        if (!PlayerState.isPaused) {
                            startProgressUpdates();
                        }
                        long[] data = new long[]{mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration()};

                        if (MainActivity.mainHandler != null) {
                            MainActivity.mainHandler.sendMessage(MainActivity.mainHandler.obtainMessage(PlaybackService.MSG_PROGRESS, data));
                        }

                        break;

                    // obj must be a Boolean, and a null obj throws on unboxing. With looping on,
                    // the player repeats the file itself and onTrackCompleted is not called at
                    // each end.
                    case 10:
                        boolean isRepeatOne = (boolean) msg.obj;
                        mediaPlayer.setLooping(isRepeatOne);
                        break;

                    // Stops progress polling without touching playback.
                    case 8:
                        handler.removeCallbacks(progressRunnable);
                        break;

                    // Progress query. The reply is {position, duration}, or {0, 0} after a failed
                    // play, and no reply at all once the player has been released.
                    case 9:

                        long[] ret = new long[2];
                        if (mediaPlayer != null) {
                            if (!playError) {
                                ret[0] = mediaPlayer.getCurrentPosition();
                                ret[1] = mediaPlayer.getDuration();
                            }

                            if (MainActivity.mainHandler != null) {
                                MainActivity.mainHandler.sendMessage(MainActivity.mainHandler.obtainMessage(PlaybackService.MSG_PROGRESS, ret));
                            }
                        }
                        break;
                }
            }
        };

        // Set only after the player, session and handler exist.
        running = true;

        noisyReceiver = new NoisyAudioStreamReceiver();

        // ACTION_AUDIO_BECOMING_NOISY is broadcast when output is about to move to the speaker,
        // such as when headphones are unplugged.
        IntentFilter noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, noisyIntentFilter);

        // Registered at system-high priority and only once. onDestroy unregisters it under the
        // same version check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (mediaButtonReceiver == null) {
                IntentFilter mediaIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonReceiver = new MediaButtonIntentReceiver();
                mediaIntentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                registerReceiver(mediaButtonReceiver, mediaIntentFilter);
            }
        }

    }

    /**
     * Tears down in this order: receivers, then the pending callbacks and the timer that use the
     * player, then the player, and only then the shared static handles.
     */
    @Override
    public void onDestroy() {
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (mediaButtonReceiver != null) {
                unregisterReceiver(mediaButtonReceiver);
            }
        }

        // The progress updates and the sleep timer use the player, which is released below.
        handler.removeCallbacks(progressRunnable);
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }

        if (mediaPlayer != null) {
            // Tells audio-effect apps such as equalizers that this session is closing, using the
            // session id before release makes it invalid.
            Intent audioEffectsIntent = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
            audioEffectsIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
            audioEffectsIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
            sendBroadcast(audioEffectsIntent);
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Senders that check serviceHandler or running for null and false then skip this dead
        // instance.
        serviceHandler = null;
        running = false;
        AppLogger.log("service onDestroy");

        updateWidget();
        if (mediaSession != null) {
            mediaSession.release();
        }

        super.onDestroy();
    }

    /**
     * Every start intent is dispatched by its action. START_NOT_STICKY means the system does not
     * recreate the service after killing it unless start intents are still pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppLogger.log("service onStartCommand");
        handleIntent(intent);

        return START_NOT_STICKY;
    }

    /**
     * Every natural end of a track goes to onTrackCompleted, which decides what plays next.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                onTrackCompleted();
            }
        });
    }

    /**
     * The resume counterpart of notifyPaused: it sends MSG_PLAYING, then refreshes the widget.
     */
    private void notifyPlaying() {
        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(MSG_PLAYING);
        }

        updateWidget();
    }

    /**
     * Builds fresh views with MusicWidgetProvider.buildViews and applies them through
     * updateAppWidget to every widget instance of that provider.
     */
    private void updateWidget() {
        ComponentName thisWidget = new ComponentName(this, MusicWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] ids = appWidgetManager.getAppWidgetIds(thisWidget);
        Intent intent = new Intent(this, MusicWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        appWidgetManager.updateAppWidget(thisWidget, MusicWidgetProvider.buildViews(this));
    }

    private void handleIntent(Intent intent) {
        // A null intent or an intent with no action is ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();

        switch (action) {
            case "action_play":
                PlayerState.refresh();
                play();
                break;
            case "action_pause":
                pause();
                break;
            case "action_stop":
                stopPlayback();
                break;
            case "action_next":
                playNext();
                break;
            case "action_previous":
                playPrevious();
                break;
            // The stored value is in minutes. It becomes seconds here and milliseconds in
            // startSleepTimer, so 15 gives 900 s and then 900000 ms. A stored 0 cancels a running
            // timer.
            case "action_time_countdown":
                int time = PlayerUtils.getPreferences(this).getInt("pref_time_countdown", 0);
                startSleepTimer(time * 60);
                break;
            case "action_play_shuffle_widget":
                // Toggles against the stored preference, not the in-memory flag, then writes the
                // new value back.
                PlayerState.shuffle =  !prefs.getBoolean("pref_shuffle", false);
                prefs.edit().putBoolean("pref_shuffle", PlayerState.shuffle).apply();
                PlayerState.refresh();
                updateWidget();
                break;
            // Starting from off, taps cycle the modes: the first sets repeat-all, the second adds
            // repeat-one, and the third clears both.
            case "action_play_repeat_widget":
                if (PlayerState.repeatAll) {
                    if (PlayerState.repeatOne) {
                        PlayerState.repeatAll = false;
                        PlayerState.repeatOne = false;
                    }
                    else {
                        PlayerState.repeatOne = true;
                    }
                }
                else {
                    PlayerState.repeatAll = true;
                }
                SharedPreferences.Editor editor1 = prefs.edit();
                editor1.putBoolean("pref_repeat_one", PlayerState.repeatOne);
                editor1.putBoolean("pref_repeat_all", PlayerState.repeatAll);
                editor1.apply();
                updateWidget();
                break;
            // Loads and prepares the song at currentPosition without starting it. An empty queue
            // or an out-of-range index loads nothing, and any exception is only logged.
            case "action_init_player":
                // init media player and set data source
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }

                if (!PlayerState.queue.isEmpty()) {
                    if (PlayerState.currentPosition >= 0 && PlayerState.currentPosition < PlayerState.queue.size()) {
                        try {
                            mediaPlayer.setDataSource(PlayerState.queue.get(PlayerState.currentPosition).getPath());
                            mediaPlayer.prepare();
                        } catch (Exception e) {
                            AppLogger.log(e.toString());
                        }
                    }
                }
                break;
            case "action_play_shuffle":
                // The list id is 0 when the extra is missing. saveHistory later stores it.
                PlayerState.songListId = intent.getLongExtra("song_list_id", 0L);
                playRandom();
                break;
            default:
                break;
        }
    }

    /**
     * Two paths. If not paused, or if the track completed, the player is reset and the song at
     * currentPosition is loaded from scratch. Otherwise the paused player simply resumes. With an
     * empty queue it tries to restore saved state, and calls play() again only if that reports
     * success.
     */
    public void play() {
        if (!PlayerState.queue.isEmpty()) {
            if (!PlayerState.isPaused || PlayerState.completed) {
                // currentPosition must be a valid queue index here, because play() does not check
                // it.
                Song music = PlayerState.queue.get(PlayerState.currentPosition);

                try {
                    String dataSource = music.getPath();

                    // A track that is still playing is stopped first, and its progress chain is
                    // removed before the player is reset.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        PlayerState.isPaused = true;
                        handler.removeCallbacks(progressRunnable);
                    }

                    // reset() returns the player to the idle state that setDataSource needs.
                    // prepare() is synchronous and blocks until the file is ready.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(dataSource);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    playError = false;

                    if (PlayerState.repeatOne) {
                        mediaPlayer.setLooping(true);
                    }

                    PlayerState.isPaused = false;
                    PlayerState.completed = false;
                    PlayerState.currentSongId = music.getId();

                    // The UI hears of the new song first, then the song is added to history, then
                    // progress polling starts.
                    notifySongChanged();
                    saveHistory();
                    startProgressUpdates();
                } catch (Exception e) {
                    if (mediaPlayer.isPlaying()) {
                        notifySongChanged();
                    }

                    ToastUtils.showToast(this, com.prio.music.player.zm.R.string.cannot_play_song, Toast.LENGTH_SHORT);
                    handler.removeCallbacks(progressRunnable);
                    PlayerState.isPaused = true;
                    notifySongChanged();
                    startForeground(NOTIFICATION_ID, NotificationHelper.buildNotification(this, mediaSession));
                    long[] data = new long[2];
                    if (MainActivity.mainHandler != null) {
                        MainActivity.mainHandler.sendMessage(MainActivity.mainHandler.obtainMessage(PlaybackService.MSG_PROGRESS, data));
                    }

                    playError = true;
                    PlayerState.isPlaying = false;
                    return;
                }
            } else {
                // Resume path. A song that failed to load is not started, and each attempt only
                // shows a toast until a new song loads.
                if (playError) {
                    ToastUtils.showToast(this, com.prio.music.player.zm.R.string.cannot_play_song, Toast.LENGTH_LONG);
                    return;
                } else {
                    mediaPlayer.start();
                    PlayerState.isPaused = false;
                    notifyPlaying();
                    startProgressUpdates();
                }
            }

            // Reached only after a successful load or resume. The notification is rebuilt for the
            // current state each time.
            startForeground(NOTIFICATION_ID, NotificationHelper.buildNotification(this, mediaSession));
            PlayerState.isPlaying = true;
        } else {
            if (MediaHelper.restorePlaybackState(this)) {
                play();
            } else {
                updateWidget();
            }
        }
    }

    /**
     * The paused state is set even if the player was not playing, so the UI, widget and
     * notification always move to paused. stopForeground(false) drops foreground status but keeps
     * the notification showing.
     */
    public void pause() {
        if (!PlayerState.queue.isEmpty()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                PlayerState.isPaused = true;
                handler.removeCallbacks(progressRunnable);
            }
            PlayerState.isPaused = true;
            notifyPaused();
            startForeground(NOTIFICATION_ID, NotificationHelper.buildNotification(this, mediaSession));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                stopForeground(false);
            }

            PlayerState.isPlaying = false;
        } else {
            updateWidget();
        }
    }

    /**
     * Pauses rather than stops the player, so the source stays loaded and play() resumes at the
     * same spot unless completed is set. stopForeground(true) also removes the notification. An
     * empty queue makes this a no-op.
     */
    public void stopPlayback() {
        if (!PlayerState.queue.isEmpty()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

            PlayerState.isPaused = true;
            handler.removeCallbacks(progressRunnable);
            notifyPaused();
            stopForeground(true);
            PlayerState.isPlaying = false;
        }
    }

    /**
     * A one-song queue is left alone. Without shuffle, at size 3 and position 2 the index wraps to
     * 0 with repeat-all, and otherwise nothing is played. isPaused is cleared first so play()
     * reloads instead of resuming.
     */
    private void playNext() {
        int size = PlayerState.queue.size();
        if (size == 1) {
            return;
        }

        PlayerState.isPaused = false;

        if (size > 0) {
            if (PlayerState.shuffle) {
                playRandom();
            } else {
                if (PlayerState.currentPosition < size - 1) {
                    PlayerState.currentPosition++;
                } else if (PlayerState.repeatAll) {
                    PlayerState.currentPosition = 0;
                } else {
                    return;
                }

                play();
            }
        } else {
            if (MediaHelper.restorePlaybackState(this)) {
                playNext();
            } else {
                updateWidget();
            }
        }
    }

    /**
     * Mirror of playNext. With 4 songs at position 0, repeat-all wraps to index 3, and otherwise
     * nothing is played.
     */
    private void playPrevious() {
        int size = PlayerState.queue.size();
        if (size == 1) {
            return;
        }

        PlayerState.isPaused = false;

        if (size > 0) {
            if (PlayerState.shuffle) {
                playRandom();
            } else {
                if (PlayerState.currentPosition > 0) {
                    PlayerState.currentPosition--;
                } else if (PlayerState.repeatAll) {
                    PlayerState.currentPosition = size - 1;
                } else {
                    return;
                }

                play();
            }
        } else {
            if (MediaHelper.restorePlaybackState(this)) {
                playPrevious();
            } else {
                updateWidget();
            }
        }
    }

    /**
     * shuffleOrder holds each list index once in random order and is refilled only when empty.
     * With 3 songs it may become [2, 0, 1]: position becomes 2, leaving [0, 1].
     */
    private void playRandom() {
        int size = PlayerState.queue.size();

        if (size > 0) {
            // A single song needs no order, so the position is simply 0.
            if (size > 1) {
                if (PlayerState.shuffleOrder.isEmpty()) {
                    for (int i = 0; i < size; i++) {
                        PlayerState.shuffleOrder.add(i);
                    }

                    Collections.shuffle(PlayerState.shuffleOrder);
                }

                // The int literal picks List.remove(int index), so this takes the first shuffled
                // index out of the list and returns it.
                PlayerState.currentPosition = PlayerState.shuffleOrder.remove(0);
            } else {
                PlayerState.currentPosition = 0;
            }

            PlayerState.isPaused = false;

            play();
        }
    }

    /**
     * Handles a natural track end. A play error ends it. The last song without repeat-all or
     * shuffle stops playback. Otherwise, in order: repeat-one replays, shuffle takes the next
     * shuffled index, a one-song repeat-all replays, and anything else goes to playNext.
     */
    private void onTrackCompleted() {
        AppLogger.log("playCompletedSong");

        // Set first so that any play() reached below reloads the file instead of calling start()
        // on the finished player.
        PlayerState.completed = true;

        if (playError) {
            return;
        }

        if (!PlayerState.repeatAll && !PlayerState.shuffle && PlayerState.currentPosition == PlayerState.queue.size() - 1) {
            stopPlayback();
            return;
        }

        // If the state is paused, completion does not advance to another song.
        if (PlayerState.isPaused) {
            return;
        }

        if (PlayerState.repeatOne) {
            play();
        } else if (PlayerState.shuffle) {
            // Without repeat-all, shuffle plays through the current order once and stops when it
            // runs out. With repeat-all, playRandom refills it.
            if (!PlayerState.repeatAll) {
                if (PlayerState.shuffleOrder.isEmpty()) {
                    stopPlayback();
                } else {
                    PlayerState.currentPosition = PlayerState.shuffleOrder.remove(0);
                    play();
                }
            } else {
                playRandom();
            }
        } else if (PlayerState.repeatAll && PlayerState.queue.size() == 1) {
            play();
        } else {
            playNext();
        }
    }

    /**
     * Keeps a most-recent-first, comma-terminated list of ids, limited to pref_num_of_song_history
     * entries (default 50). It also stores the list id, song id, index and list type of the
     * current song.
     */
    private void saveHistory() {
        String songId = PlayerState.queue.get(PlayerState.currentPosition).getId() + ",";
        String listSongId = prefs.getString("pref_list_history", "");

        // With "5,12,2," and id 2, the padded ",5,12,2," loses ",2," and becomes "5,12,". Putting
        // the id in front then gives "2,5,12,".
        if (!"".equals(listSongId)) {
            // match whole ids only, so removing "2," does not cut into "12,"
            String paddedList = "," + listSongId;
            if (paddedList.contains("," + songId)) {
                listSongId = paddedList.replace("," + songId, ",").substring(1);
            }

            listSongId = songId + listSongId;
        }
        else {
            listSongId = songId;
        }

        // split drops the trailing empty piece, so "2,5,12," gives 3 entries. The list is rebuilt
        // from the first numberOfSong ids only when it runs over the limit, and the trailing comma
        // is kept.
        String[] songs = listSongId.split(",");

        int numberOfSong = prefs.getInt("pref_num_of_song_history", 50);

        if (songs.length > numberOfSong) {
            listSongId = "";

            for (int i = 0; i < numberOfSong; i++) {
                listSongId += songs[i] + ",";
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_list_history", listSongId);
        editor.putLong("song_list_id", PlayerState.songListId);
        editor.putLong("song_id", PlayerState.currentSongId);
        editor.putInt("song_pos", PlayerState.currentPosition);
        editor.putInt("song_type", PlayerState.songListType);
        editor.apply();
    }

    // when runnable starts, it will call itself repeatedly after 500ms while playing
    private Runnable progressRunnable = new Runnable() {
        // When a run finds the player not playing, it sends nothing and does not reschedule, so
        // the chain ends by itself after pause, stop or completion.
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                long[] data = new long[]{mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration()};
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendMessage(MainActivity.mainHandler.obtainMessage(PlaybackService.MSG_PROGRESS, data));
                }
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Creates an active session whose transport callbacks call the same methods that the start
     * intents use.
     */
    private void setupMediaSession() {
        mediaSession = new MediaSessionCompat(this, "MediaNotification");
        mediaSession.setActive(true);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                Object object = mediaButtonEvent.getExtras().get(Intent.EXTRA_KEY_EVENT);

                KeyEvent keyEvent = (KeyEvent) object;
                if (keyEvent == null)
                    return false;
                int action = keyEvent.getAction();

                Handler handler = new Handler();

                // Only the ACTION_DOWN of the headset-hook key is acted on. Every event returns
                // false.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        clickCount++;
                        pendingClickCount++;
                        // single click toggles play/pause, double click skips to next
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (pendingClickCount == 1) {
                                    if (PlayerState.isPaused) {
                                        play();
                                    } else {
                                        pause();
                                    }
                                }

                                if (pendingClickCount >= 2) {
                                    playNext();
                                }

                                clickCount = 0;
                                pendingClickCount = 0;
                            }
                        };

                        // Only the first press in a window schedules the runnable. Later presses
                        // just raise the count it reads 500 ms later, so two presses 200 ms apart
                        // give a count of 2.
                        if (clickCount == 1) {
                            AppLogger.logWithTag("MediaSessionCompat", "getKeyCode: " + keyEvent.getKeyCode());
                            handler.postDelayed(runnable, 500L);
                        }

                    }
                    return false;
                }
                return false;
            }

            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onSkipToNext() {
                playNext();
            }

            @Override
            public void onSkipToPrevious() {
                playPrevious();
            }

            @Override
            public void onStop() {
                stopPlayback();
            }
        });
        // handle media buttons and transport controls
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    // set CountDownTimer to stop playback
    private void startSleepTimer(int duration) {
        // duration is in seconds. A 0 while a timer exists cancels it and leaves no timer.
        if (duration == 0 && sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
            return;
        }

        if (sleepTimer != null) {
            sleepTimer.cancel();
        }

        // Turns seconds into milliseconds, so 900 gives 900000. onTick is empty, so only onFinish
        // has an effect.
        sleepTimer = new CountDownTimer(duration * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            // Clears the stored timer settings the same way onCreate does, then stops playback as
            // the stop action would.
            public void onFinish() {
                SharedPreferences.Editor editor = PlayerUtils.getPreferences(getApplicationContext()).edit();
                editor.putInt("pref_time_countdown", 0);
                editor.putLong("pref_start_time", 0L);
                editor.putBoolean("pref_enable_timer", false);
                editor.apply();

                stopPlayback();
            }
        }.start();
    }

    /**
     * play() calls this after a successful load, and also on failure so the UI still shows which
     * song failed.
     */
    private void notifySongChanged() {
        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(MSG_SONG_CHANGED);
        }

        updateWidget();
    }

}
