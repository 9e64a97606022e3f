/*
 * Shows one playlist's songs under a toolbar that carries the playlist name, a back arrow and a
 * menu. The id and name come from the argument bundle filled by newInstance, and the song list
 * itself is a SongListFragment hosted in this fragment's own child container. The back arrow pops
 * the activity's back stack. Search opens SearchFragment in the activity's content layout on the
 * back stack, and shuffle is handed to the child list.
 */
package com.beldanex.musicplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.beldanex.musicplayer.activity.MainActivity;
import com.prio.music.player.zm.R;

public class PlaylistDetailFragment extends Fragment {
    private static final String ARG_PLAYLIST_ID = "playlistId";
    private static final String ARG_PLAYLIST_NAME = "playlistName";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlist_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments is null unless the fragment came from newInstance, and a missing id reads
        // as 0.
        String playlistName = getArguments().getString(ARG_PLAYLIST_NAME);
        long playlistId = getArguments().getLong(ARG_PLAYLIST_ID);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(playlistName);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // popBackStack removes the top entry of the activity's back stack and does nothing when
        // that stack is empty.
        toolbar.setNavigationOnClickListener(v -> onNavigateBack(v));
        toolbar.inflateMenu(R.menu.menu_detail);
        toolbar.setOnMenuItemClickListener(item -> onToolbarMenuItemSelected(item));

        // The list is this screen's own child, so it closes with it.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace rather than add, so when this view is created again the old list is swapped out
        // instead of stacked over it.
        transaction.replace(R.id.layout_list_song, SongListFragment.newInstance(3, playlistName, playlistId));
        transaction.commit();
    }

    /**
     * Use this factory so onViewCreated finds both values under ARG_PLAYLIST_ID and ARG_PLAYLIST_NAME.
     */
    public static PlaylistDetailFragment newInstance(long playlistId, String playlistName) {
        PlaylistDetailFragment fragment = new PlaylistDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PLAYLIST_ID, playlistId);
        args.putString(ARG_PLAYLIST_NAME, playlistName);
        fragment.setArguments(args);
        return fragment;
    }

    private void onNavigateBack(View view) {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Only the search item returns true; shuffle is handled too but falls through to false.
     */
    private boolean onToolbarMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            // Goes to the activity's content layout, and addToBackStack lets the back press come
            // back to this playlist.
            transaction.replace(R.id.content_layout, SearchFragment.newInstance());
            transaction.addToBackStack(null);
            transaction.commit();
            return true;
        } else if (item.getItemId() == R.id.action_shuffle) {
            // The child is looked up when the menu item is clicked; since commit runs later, the
            // instanceof check also covers a list that is not attached yet, in which case nothing
            // is shuffled.
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.layout_list_song);
            if (fragment instanceof SongListFragment) {
                ((SongListFragment) fragment).shuffleAll();
            }
            ((MainActivity) requireActivity()).showInterstitialAd();
        }
        return false;
    }
}
