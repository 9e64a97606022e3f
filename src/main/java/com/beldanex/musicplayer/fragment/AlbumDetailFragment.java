/*
 * Shows one album. It reads the album id and name from the arguments that newInstance stored,
 * titles the toolbar with the name, loads the album art synchronously, and embeds a
 * SongListFragment as a child in layout_list_song to list the album's songs. The toolbar's back
 * icon pops the activity's back stack, and its search item swaps the activity's content_layout for
 * a SearchFragment. Its shuffle item forwards to the embedded list and then asks MainActivity to
 * show an interstitial ad. Create it through newInstance, because onViewCreated reads both
 * arguments from the bundle.
 */
package com.beldanex.musicplayer.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prio.music.player.zm.R;
import com.beldanex.musicplayer.activity.MainActivity;
import com.beldanex.musicplayer.media.MediaHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AlbumDetailFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onViewCreated; the two must stay
     * identical.
     */
    private static final String ARG_ALBUM_ID = "albumId";
    private static final String ARG_ALBUM_NAME = "albumName";
    /**
     * The clicked view is ignored; popping the activity's back stack returns to whichever screen
     * added this one.
     */
    private void navigateBack(View view) {
        requireActivity().getSupportFragmentManager().popBackStack();
    }
    /**
     * Only the search branch reports the click as handled; shuffle and any other item fall through
     * to false.
     */
    private boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.action_search) {
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_layout, SearchFragment.newInstance());
            transaction.addToBackStack(null);
            transaction.commit();
            return true;
        } else if(item.getItemId() == R.id.action_shuffle) {
            // The list is found by its container id instead of a field, so this reaches whichever
            // instance the child manager holds now; the instanceof test also covers null before
            // the child transaction has run.
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.layout_list_song);
            if (fragment instanceof SongListFragment) {
                ((SongListFragment) fragment).shuffleAll();
            }
            ((MainActivity) requireActivity()).showInterstitialAd();
        }
        return false;
    }

    /**
     * Keeping both values in the arguments bundle lets them come back when the framework recreates
     * the fragment.
     */
    public static AlbumDetailFragment newInstance(long albumId, String albumName) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_ALBUM_ID, albumId);
        bundle.putString(ARG_ALBUM_NAME, albumName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is only set when the fragment was built through newInstance.
        String albumName = getArguments().getString(ARG_ALBUM_NAME);
        long albumId = getArguments().getLong(ARG_ALBUM_ID);

        Toolbar toolbar=view.findViewById(R.id.toolbar);
        toolbar.setTitle(albumName);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> navigateBack(v));
        toolbar.inflateMenu(R.menu.menu_detail);
        toolbar.setOnMenuItemClickListener(item -> onMenuItemClick(item));

        ImageView albumImage = view.findViewById(R.id.album_thumbnail);

        // The art is looked up by a URI built from the album id, and the call waits for the bitmap
        // before the view setup continues.
        Bitmap thumbnail = ImageLoader.getInstance().loadImageSync(MediaHelper.getAlbumArtUri(albumId).toString());
        // With no art, the layout's default image stays and the mask stays hidden.
        if (thumbnail != null) {
            albumImage.setImageBitmap(thumbnail);
            view.findViewById(R.id.album_mask).setVisibility(View.VISIBLE);
        }
        // The list is this screen's own child, so it closes with it.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // 5: list the songs of an album
        transaction.replace(R.id.layout_list_song, SongListFragment.newInstance(5, albumName, albumId));
        // The commit is not immediate, so the song list is attached after this method returns.
        transaction.commit();
    }
}
