/*
 * Shows one artist. It reads the artist id and name from the arguments that newInstance stored,
 * titles the toolbar with the name, and embeds a SongListFragment as a child in layout_list_song
 * to list that artist's songs. The toolbar's back icon pops the activity's back stack, and its
 * search item replaces content_layout with a SearchFragment. Its shuffle item forwards to the
 * embedded list and then asks MainActivity to show an interstitial ad. Create it through
 * newInstance, because onViewCreated needs both arguments.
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

import com.prio.music.player.zm.R;
import com.beldanex.musicplayer.activity.MainActivity;

public class ArtistDetailFragment extends Fragment {

    /**
     * Keys shared by newInstance, which writes them, and onViewCreated, which reads them.
     */
    private static final String ARG_ARTIST_ID = "artistId";
    private static final String ARG_ARTIST_NAME = "artistName";

    /**
     * Pops the activity's back stack, returning to the screen that opened this one; the view
     * argument is unused.
     */
    private void navigateBack(View view) {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Only search returns true; the shuffle branch and any unknown item return false.
     */
    private boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.action_search) {
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_layout, SearchFragment.newInstance());
            transaction.addToBackStack(null);
            transaction.commit();
            return true;
        } else if(item.getItemId() == R.id.action_shuffle) {
            // The lookup by container id finds the current child, and the instanceof test skips
            // null if the list is not attached yet.
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.layout_list_song);
            if (fragment instanceof SongListFragment) {
                ((SongListFragment) fragment).shuffleAll();
            }
            ((MainActivity) requireActivity()).showInterstitialAd();
        }
        return false;
    }

    /**
     * Values kept in arguments survive the framework recreating the fragment.
     */
    public static ArtistDetailFragment newInstance(long artistId, String artistName) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_ARTIST_ID, artistId);
        bundle.putString(ARG_ARTIST_NAME, artistName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_artist_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both reads assume the bundle set by newInstance.
        String artistName = getArguments().getString(ARG_ARTIST_NAME);
        long artistId = getArguments().getLong(ARG_ARTIST_ID);

        Toolbar toolbar=view.findViewById(R.id.toolbar);
        toolbar.setTitle(artistName);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> navigateBack(v));
        toolbar.inflateMenu(R.menu.menu_detail);
        toolbar.setOnMenuItemClickListener(item -> onMenuItemClick(item));

        // The list is this screen's own child, so it closes with it.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // 4: list the songs of an artist
        transaction.replace(R.id.layout_list_song, SongListFragment.newInstance(4,
                artistName, artistId));
        // The child transaction completes after this method returns.
        transaction.commit();
    }
}
