/*
 * A fragment that shows one list of songs, chosen by musicListType: favorites, history, a
 * playlist, an artist, an album or all songs. LoadSongsTask fills the songs list in the
 * background, and SongAdapter shows that same list. A row tap goes through playSongAt, which
 * either runs PreparePlayTask to copy the list into the shared PlayerState queue and start
 * playback, or adopts this list for the song already loaded. Each row's popup menu leads to
 * actions that edit files, playlists or the queue. Queue edits adjust PlayerState.currentPosition
 * and shuffleOrder, then ask MainActivity to refresh. initViews creates songs and adapter, so the
 * public update methods need the view to exist first.
 */
package com.beldanex.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prio.music.player.zm.R;
import com.beldanex.musicplayer.activity.MainActivity;
import com.beldanex.musicplayer.adapter.SongAdapter;
import com.beldanex.musicplayer.model.Song;
import com.beldanex.musicplayer.media.DialogUtils;
import com.beldanex.musicplayer.media.MediaHelper;
import com.beldanex.musicplayer.media.PlayerState;
import com.beldanex.musicplayer.media.PlayerUtils;
import com.beldanex.musicplayer.media.ToastUtils;
import com.beldanex.musicplayer.playback.PlaybackCommands;
import com.beldanex.musicplayer.view.ProgressDialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongListFragment extends Fragment implements Toolbar.OnMenuItemClickListener, AddToPlaylistDialog.OnPlaylistChosenListener {

	/**
	 * Selection prefixes that LoadSongsTask completes with songListId; for example, an id of 42
	 * gives "artist_id = 42" for an artist list.
	 */
	public static final String ARTIST_SELECTION = "artist_id = ";
	public static final String ALBUM_SELECTION = "album_id = ";
	/**
	 * Bundle key for the list type; the title and the id use literal keys, and newInstance and
	 * onCreate must agree on them.
	 */
	private static final String MUSIC_LIST_KEY = "music_list";

	/**
	 * Chooses the query: 1 to 5 pick favorites, history, playlist, artist or album, and any other
	 * value loads all songs.
	 */
	private int musicListType = 0;
	/**
	 * Playlist, artist or album id, depending on the type. It is copied into PlayerState so
	 * playSongAt can tell whether the playing queue came from this list.
	 */
	private long songListId;
	private String title;
	/**
	 * The list type that the last load resolved, copied into PlayerState.songListType; 6 means all
	 * songs.
	 */
	private int songType = 0;
	/**
	 * Index of the row whose popup menu was opened last; every popup action reads songs at this
	 * index.
	 */
	private int selectedPosition = 0;
	private RecyclerView recyclerView;
	private View loadingView;
	private View emptyView;
	private SongAdapter adapter;
	/**
	 * The same list object that the adapter holds, so it is changed in place and followed by a
	 * notify call rather than replaced.
	 */
	private List<Song> songs;
	private SharedPreferences prefs;

	@SuppressLint("StaticFieldLeak")
	private class LoadSongsTask extends AsyncTask<Void, Void, List<Song>> {

		@Override
		protected List<Song> doInBackground(Void... params) {
			// songType is set only when a load runs, so it stays 0 until the first load's
			// background work has run. Any musicListType other than 1 to 5, including the default
			// 0, loads all songs as type 6. A fragment that left its screen meanwhile has no
			// context, and the queries then give an empty list.
			switch (musicListType) {
				case 1:
					songType = 1;
					return MediaHelper.getFavorites(getContext());
				case 2:
					songType = 2;
					return MediaHelper.getHistory(getContext());
				case 3:
					songType = 3;
					return MediaHelper.getPlaylistSongs(getContext(), songListId);
				case 4:
					songType = 4;
					return MediaHelper.querySongs(getContext(), ARTIST_SELECTION + songListId);
				case 5:
					songType = 5;
					return MediaHelper.querySongs(getContext(), ALBUM_SELECTION + songListId);
			}
			songType = 6;
			return MediaHelper.querySongs(getContext(), null);
		}

		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(List<Song> songs) {
			loadingView.setVisibility(View.GONE);
			// On a null or empty result only the empty view shows, and songs keeps whatever it
			// held before.
			if (songs == null || songs.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				recyclerView.setVisibility(View.VISIBLE);
				// Clearing and refilling, instead of assigning a new list, keeps the adapter's
				// reference valid.
				SongListFragment.this.songs.clear();
				SongListFragment.this.songs.addAll(songs);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class PreparePlayTask extends AsyncTask<Integer, Void, Void> {

		ProgressDialog progressDialog;
		/**
		 * Kept in a field because onPostExecute receives no result and still needs the row to
		 * highlight.
		 */
		int position = 0;

		@Override
		protected Void doInBackground(Integer... integers) {
			// The tapped position, already range-checked by playSongAt.
			position = integers[0];
			PlayerState.queue.clear();
			PlayerState.queue.addAll(songs);
			PlayerState.songListId = songListId;
			// With prepared false, another tap on this song skips playSongAt's same-song branch
			// until prepared is true again.
			PlayerState.prepared = false;
			PlayerState.currentPosition = position;
			PlayerState.currentSongId = songs.get(position).getId();
			PlayerState.songListType = songType;
			return null;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialogUtils.create(getActivity(),
					"Prepare song...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// The isShowing check avoids dismissing a dialog that has already closed.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			adapter.notifyPlayingChanged(position);
			PlaybackCommands.play(getActivity());
		}
	}

	/**
	 * The type selects the query, the title is what getTitle returns, and the id selects the
	 * playlist, artist or album.
	 */
	public static SongListFragment newInstance(int musicListType, String title, long songListId) {
		SongListFragment fragment = new SongListFragment();
		Bundle args = new Bundle();
		args.putInt(MUSIC_LIST_KEY, musicListType);
		args.putString("title", title);
		args.putLong("song_list_id", songListId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the defaults stay: type 0, which loads all songs, id 0 and a null
		// title.
		if (getArguments() != null) {
			title = getArguments().getString("title");
			songListId = getArguments().getLong("song_list_id");
			musicListType = getArguments().getInt(MUSIC_LIST_KEY);
		}
		prefs = PlayerUtils.getPreferences(getActivity());
		// The shuffle flag is read from preferences on every creation; shuffleAll writes it back
		// as true.
		PlayerState.shuffle = prefs.getBoolean("pref_shuffle", false);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_musics, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	/**
	 * Builds the list UI and starts the first load at its end.
	 */
	protected void initViews(View view) {
		emptyView = view.findViewById(R.id.text_no_item);
		recyclerView = view.findViewById(R.id.rv_list_songs);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(manager);
		songs = new ArrayList<>();
		// A row tap plays that row, and the item listener opens the popup menu for the row.
		adapter = new SongAdapter(getActivity(), songs, this::playSongAt);
		adapter.setOnItemClickListener(this::showPopupMenu);
		recyclerView.setAdapter(adapter);
		loadingView = view.findViewById(R.id.loading_layout);
		loadSongs();
	}

	private void loadSongs() {
		// THREAD_POOL_EXECUTOR runs the load in parallel instead of queueing it behind other
		// AsyncTasks on the serial executor.
		new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * A different song rebuilds the queue through PreparePlayTask. The current song only leads to
	 * play when prepared is true, so a tap on the current song while it is unprepared does
	 * nothing.
	 */
	private void playSongAt(int position) {
		if (position >= songs.size() || position < 0) return;
		if (songs.get(position).getId() != PlayerState.currentSongId) {
			new PreparePlayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
		} else if (PlayerState.prepared) {
			// The same song is playing from another list: take over this list as the queue.
			if (PlayerState.songListType != songType || songListId != PlayerState.songListId) {
				PlayerState.queue.clear();
				PlayerState.queue.addAll(songs);
				PlayerState.songListId = songListId;
				PlayerState.currentPosition = position;
				PlayerState.currentSongId = songs.get(position).getId();
				PlayerState.songListType = songType;
				// The (Integer) cast makes remove drop the value position rather than the element
				// at index position, so the playing slot is not left pending in shuffleOrder.
				PlayerState.shuffleOrder.clear();
				PlayerState.resetIndices();
				PlayerState.shuffleOrder.remove((Integer) position);
				((MainActivity) requireActivity()).updatePlayerState();
				PlayerState.songListId = songListId;
				PlayerState.songListType = songType;
				// The new list id, position and type are written to preferences under
				// song_list_id, song_pos and song_type.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("song_list_id", PlayerState.songListId);
				editor.putInt("song_pos", PlayerState.currentPosition);
				editor.putInt("song_type", PlayerState.songListType);
				editor.apply();
			}
			// Play is sent whether or not the queue was replaced.
			PlaybackCommands.play(getActivity());
		}
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Turns shuffle on and saves it, fills the queue with this list, empties shuffleOrder and
	 * passes this list's id to playShuffle.
	 */
	public void shuffleAll() {
		PlayerState.shuffle = true;
		prefs.edit().putBoolean("pref_shuffle", true).apply();
		PlayerState.queue.clear();
		PlayerState.queue.addAll(songs);
		PlayerState.shuffleOrder.clear();
		PlaybackCommands.playShuffle(getActivity(), songListId);
	}

	/**
	 * Highlights the first row whose id matches currentSongId; when none matches, all rows are
	 * redrawn so an old highlight goes away.
	 */
	public void refreshPlayingState() {
		for (int i = 0; i < songs.size(); i++) {
			Song song = songs.get(i);
			if (song.getId() == PlayerState.currentSongId) {
				adapter.notifyPlayingChanged(i);
				return;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Unlike refreshPlayingState, this notifies every matching row and does nothing when none
	 * match.
	 */
	public void notifyPlayingChanged() {
		for (int i = 0; i < songs.size(); i++) {
			Song song = songs.get(i);
			if (song.getId() == PlayerState.currentSongId) {
				adapter.notifyPlayingChanged(i);
			}
		}
	}

	/**
	 * Matches by id, not by object, and replaces only the first match; a song that isn't in the
	 * list changes nothing.
	 */
	public void updateSong(Song song) {
		for (int i = 0; i < songs.size(); i++) {
			Song s = songs.get(i);
			if (song.getId() == s.getId()) {
				songs.set(i, song);
				adapter.notifyItemChanged(i);
				return;
			}
		}
	}

	/**
	 * List.remove relies on Song equality; a song that isn't found leaves the list unchanged, but
	 * all rows are still redrawn.
	 */
	public void removeSong(Song song) {
		songs.remove(song);
		adapter.notifyDataSetChanged();
	}

	private void showPopupMenu(View view, int position) {
		// Saved here because the menu callback receives only the menu item.
		selectedPosition = position;
		PopupMenu popupMenu = new PopupMenu(requireActivity(), view);
		popupMenu.getMenuInflater().inflate(R.menu.popup_song, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(this::onPopupItemSelected);
		popupMenu.show();
	}

	private boolean onPopupItemSelected(MenuItem menuItem) {
		handlePopupItem(menuItem);
		// Returning true marks every click as handled, including ids that reach the default
		// branch.
		return true;
	}

	private void handlePopupItem(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.popup_song_rename:
				renameSelected();
				break;
			case R.id.popup_song_delete:
				deleteSelected();
				break;
			case R.id.popup_song_add_to_playlist:
				addSelectedToPlaylist();
				break;
			case R.id.popup_song_add_to_queue:
				addSelectedToQueue();
				break;
			case R.id.popup_song_play_next:
				playSelectedNext();
				break;
			case R.id.popup_song_send:
				shareSelected();
				break;
			case R.id.popup_song_details:
				showSongDetails();
				break;
			case R.id.popup_song_set_as_ring_tone:
				setAsRingtone();
				break;
			default:
				break;
		}
	}

	private void addSelectedToPlaylist() {
		AddToPlaylistDialog.newInstance(songs.get(selectedPosition).getId(), this).show(requireActivity().getSupportFragmentManager(), null);
		// Show an interstitial ad on about half of the calls.
		if (System.currentTimeMillis() % 2 == 0) {
			((MainActivity) requireActivity()).showInterstitialAd();
		}
	}

	private void addSelectedToQueue() {
		Song song = songs.get(selectedPosition);
		// The playing song can't be queued; it gets the same message as play next.
		if (song.getId() == PlayerState.currentSongId) {
			ToastUtils.showToast(getActivity(), R.string.msg_not_add_play_next, Toast.LENGTH_SHORT);
			return;
		}
		// Duplicates are found by id across the whole queue.
		for (int i = 0; i < PlayerState.queue.size(); i++) {
			if (PlayerState.queue.get(i).getId() == song.getId()) {
				ToastUtils.showToast(getActivity(), R.string.msg_song_in_queue, Toast.LENGTH_SHORT);
				return;
			}
		}
		PlayerState.queue.add(song);
		// The new song's queue slot is appended to shuffleOrder, so it is taken after the ones
		// already pending.
		PlayerState.shuffleOrder.add(PlayerState.queue.size() - 1);
		((MainActivity) requireActivity()).updatePlayerState();
		ToastUtils.showToast(getActivity(), R.string.msg_add_to_queue, Toast.LENGTH_SHORT);
	}

	private void shareSelected() {
		PlayerUtils.shareFile(getActivity(), songs.get(selectedPosition).getPath());
	}

	private void setAsRingtone() {
		// From Android 6.0 the ringtone needs the user to grant WRITE_SETTINGS; without it, a
		// dialog offers to open that setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity())) {
			androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(requireActivity(),
					R.style.AppCompatAlertDialogStyle);
			dialog.setTitle(R.string.title_need_permissions);
			dialog.setMessage(R.string.dialog_need_write_setting_permission_msg);
			dialog.setPositiveButton(R.string.goto_settings, (dialog1, which) -> openWriteSettings(dialog1, which));
			dialog.setNegativeButton(android.R.string.cancel, null);
			dialog.show();
		} else {
			PlayerUtils.setAsRingtone(requireContext(), songs.get(selectedPosition));
		}
	}

	private void openWriteSettings(DialogInterface dialogInterface, int which) {
		// The package URI opens the write-settings page for this app in particular.
		Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + requireActivity().getPackageName()));
		startActivity(intent);
	}

	private void playSelectedNext() {
		Song song = songs.get(selectedPosition);
		if (song.getId() == PlayerState.currentSongId) {
			ToastUtils.showToast(getActivity(), R.string.msg_not_add_play_next, Toast.LENGTH_SHORT);
			return;
		}
		// Take the song out of the queue if it is already there.
		for (int i = 0; i < PlayerState.queue.size(); i++) {
			if (PlayerState.queue.get(i).getId() == song.getId()) {
				// Removing an entry before the current one moves the current song down a slot. For
				// example, removing index 1 while current is 3 makes current 2.
				if (i < PlayerState.currentPosition) {
					PlayerState.currentPosition--;
				}
				PlayerState.removeIndex(i);
				PlayerState.queue.remove(i);
			}
		}
		// Inserts just after the current song; with current at 4 the song goes to slot 5.
		PlayerState.queue.add(PlayerState.currentPosition + 1, song);
		// Every queue entry after position moved up one slot from the insert, so shuffleOrder
		// values above position are raised by one. For example, 7 becomes 8.
		for (int i = 0; i < PlayerState.shuffleOrder.size(); i++) {
			Integer index = PlayerState.shuffleOrder.get(i);
			// Compares against currentPosition after any decrement made by the removal loop.
			if (index > PlayerState.currentPosition) {
				PlayerState.shuffleOrder.set(i, ++index);
			}
		}
		// Putting the new slot at the front of shuffleOrder makes it the next index taken.
		PlayerState.shuffleOrder.add(0, PlayerState.currentPosition + 1);
		((MainActivity) requireActivity()).updatePlayerState();
		ToastUtils.showToast(getActivity(), R.string.msg_play_next, Toast.LENGTH_SHORT);
	}

	private void deleteSelected() {
		confirmDelete(songs.get(selectedPosition));
	}

	private void showSongDetails() {
		Song song = songs.get(selectedPosition);
		String content = String.format("Artist: %s\nAlbum: %s\nPath: %s",
				song.getArtist(),
				song.getAlbum(),
				song.getPath());
		DialogUtils.showInfoDialog(getActivity(), song.getTitle(), content, null);
	}

	private void confirmDelete(Song song) {
		// The playing song can't be deleted.
		if (PlayerState.currentSongId == song.getId()) {
			ToastUtils.showToast(getActivity(), R.string.msg_delete_playing_song, Toast.LENGTH_SHORT);
			return;
		}
		DialogUtils.showConfirmDialog(getActivity(), getString(R.string.delete),
				getString(R.string.msg_confirm_delete_song), () -> deleteSongAfterConfirm(song));
	}

	private void deleteSongAfterConfirm(Song song) {
		deleteSongFile(song);
	}

	private void deleteSongFile(Song song) {
		// On success the file, its MediaStore row, its queue entry and its list row are all
		// removed. If the file is already gone, only the MediaStore row is removed and a failure
		// message shows.
		File file = new File(song.getPath());
		if (file.exists()) {
			if (file.delete()) {
				PlayerUtils.deleteSongFromMediaStore(requireContext(), song.getId());
				for (int i = 0; i < PlayerState.queue.size(); i++) {
					if (song.getId() != PlayerState.queue.get(i).getId()) continue;
					PlayerState.removeIndex(i);
					PlayerState.queue.remove(song);
					// The same shift rule as in playSelectedNext keeps currentPosition on the
					// playing song.
					if (i < PlayerState.currentPosition) {
						PlayerState.currentPosition--;
					}
					break;
				}
				((MainActivity) requireActivity()).updatePlayerState();
				songs.remove(song);
				adapter.notifyDataSetChanged();
				ToastUtils.showToast(getActivity(), R.string.msg_delete_song_success, Toast.LENGTH_LONG);
			} else {
				ToastUtils.showToast(getActivity(), R.string.msg_delete_song_failed, Toast.LENGTH_LONG);
			}
		} else {
			PlayerUtils.deleteSongFromMediaStore(requireContext(), song.getId());
			ToastUtils.showToast(getActivity(), R.string.msg_delete_song_failed, Toast.LENGTH_LONG);
		}
	}

	private void renameSelected() {
		showRenameDialog(songs.get(selectedPosition));
	}

	private void showRenameDialog(Song song) {
		DialogUtils.showTextInputDialog(getActivity(), getString(R.string.rename),
				getString(R.string.msg_song_title_empty), text -> renameSong(song, text));
	}

	private void renameSong(Song song, String title) {
		String path = song.getPath();
		// The extension runs from the last dot and includes it. For example, "/music/a.mp3"
		// renamed to "b" becomes "/music/b.mp3".
		String ext = path.substring(path.lastIndexOf("."));
		int separatorIndex = path.lastIndexOf("/");
		String folder = path.substring(0, separatorIndex);
		String fileName = title + ext;
		String newPath = folder + "/" + fileName;
		File file = new File(path);
		File newFile = new File(newPath);
		if (file.renameTo(newFile)) {
			song.setTitle(title);
			song.setPath(newPath);
			// The Song object is changed in place, so notifying its row at selectedPosition is
			// enough for the list.
			adapter.notifyItemChanged(selectedPosition);
			PlayerUtils.updateSongInMediaStore(requireContext(), song, ext);
			// Only the first queue entry with the same id is replaced.
			for (int i = 0; i < PlayerState.queue.size(); i++) {
				if (song.getId() == PlayerState.queue.get(i).getId()) {
					PlayerState.queue.set(i, song);
					((MainActivity) requireActivity()).updatePlayerState();
					break;
				}
			}
			ToastUtils.showToast(getActivity(), R.string.msg_rename_success, Toast.LENGTH_LONG);
		} else {
			ToastUtils.showToast(getActivity(), R.string.msg_rename_failed, Toast.LENGTH_LONG);
		}

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Search replaces content_layout and goes on the back stack, so Back returns here.
		if (item.getItemId() == R.id.action_search) {
			requireActivity().getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_layout, SearchFragment.newInstance())
					.addToBackStack(null)
					.commit();
			return true;
		}
		return false;
	}

	@Override
	public void addSongToNewPlaylist(String playlistName, long songId) {
		MediaHelper.addSongToPlaylist(getActivity(), playlistName, songId);
	}

	@Override
	public void onPlaylistChosen(long playlistId, String playlistName, long songId) {
		DialogUtils.showConfirmDialog(getActivity(), getString(R.string.playlist_exist),
				getString(R.string.msg_overwrite), () -> overwritePlaylistSong(playlistId, playlistName, songId));
	}

	private void overwritePlaylistSong(long playlistId, String playlistName, long songId) {
		MediaHelper.clearPlaylist(getActivity(), playlistId);
		MediaHelper.addSongToPlaylist(getActivity(), playlistName, songId);
	}
}
