/*
 * Hosts the main screen: a toolbar with a drawer button and a search action, and a tab strip bound
 * to a ViewPager of song, artist, album, playlist and favorites pages. Pages are created by an
 * inner FragmentPagerAdapter through the child fragment manager. The host activity can reach the
 * page now on screen by its pager tag and pass song removal or playing-state updates to it when
 * that page is a song list. The drawer can be opened only while this fragment is resumed.
 */
package com.beldanex.musicplayer.fragment;

import static androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
import static androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prio.music.player.zm.R;
import com.beldanex.musicplayer.activity.MainActivity;
import com.beldanex.musicplayer.model.Song;

public class MainFragment extends Fragment {

    /**
     * Set in onAttach only when the host is MainActivity and null otherwise; each use checks it
     * first.
     */
    private MainActivity activity = null;
    /**
     * Assigned in setupTabs during onViewCreated; the three page-forwarding methods read it, so
     * they must not run before the view exists.
     */
    private ViewPager viewPager;

    private class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * Page positions shared by getPageTitle and getItem, so the title and the fragment at a
         * position stay in step; getCount limits the pages to positions 0 through 4.
         */
        static final int TAB_SONGS = 0;
        static final int TAB_ARTISTS = 1;
        static final int TAB_ALBUMS = 2;
        static final int TAB_PLAYLISTS = 3;
        static final int TAB_FAVORITES = 4;
        static final int TAB_EXTRA = 5;

        MainPagerAdapter(FragmentManager fm) {
            // FragmentPagerAdapter keeps the pages it creates in the fragment manager and finds
            // them again by tag, which the page lookups below depend on.
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_SONGS:
                    return MainFragment.this.getString(R.string.title_all_songs);
                case TAB_ARTISTS:
                    return MainFragment.this.getString(R.string.artists);
                case TAB_ALBUMS:
                    return MainFragment.this.getString(R.string.albums);
                case TAB_PLAYLISTS:
                    return MainFragment.this.getString(R.string.playlists);
                case TAB_FAVORITES:
                    return MainFragment.this.getString(R.string.title_all_favorites);
            }
            // A position without a case gets no title.
            return null;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case TAB_SONGS:
                    // Both the songs tab and the favorites tab are SongListFragment pages, so the
                    // page-forwarding methods act on either of them.
                    return SongListFragment.newInstance(6, MainFragment.this.getString(R.string.title_all_musics), -1L);
                case TAB_ARTISTS:
                    return ArtistListFragment.newInstance();
                case TAB_ALBUMS:
                    return AlbumListFragment.newInstance();
                case TAB_PLAYLISTS:
                    return PlaylistFragment.newInstance();
                case TAB_FAVORITES:
                    return SongListFragment.newInstance(1, MainFragment.this.getString(R.string.title_all_favorites), -2L);
            }
            return null;
        }

        @Override
        public int getCount() {
            return 5;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    private void setupToolbar(View view) {

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(com.karumi.dexter.R.string.app_name);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // The navigation button opens the drawer through the host activity and does nothing when
        // the host is not MainActivity.
        toolbar.setNavigationOnClickListener(this::openDrawer);
        toolbar.inflateMenu(R.menu.menu_main);
        toolbar.setOnMenuItemClickListener(this::onToolbarMenuItemClick);
    }

    private boolean onToolbarMenuItemClick(MenuItem menuItem) {
        // Returning true marks search as handled; any other item returns false so it can be
        // handled elsewhere.
        if (menuItem.getItemId() == R.id.action_search) {
            showFragment(SearchFragment.newInstance());
            return true;
        }
        return false;
    }

    private void openDrawer(View view) {
        if (activity != null) {
            activity.openDrawer();
        }
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }


    private void showFragment(Fragment fragment) {
        // requireActivity throws if the fragment is detached. The new fragment replaces whatever
        // fills content_layout, and the back stack entry lets Back return to this screen.
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_layout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void setupTabs(View view) {
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);

        // The child fragment manager owns the pages of this fragment, and it is also where the tag
        // lookups search.
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Tabs take their labels from getPageTitle and stay in step with the pager's position in
        // both directions.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a MainActivity host is cast and kept, so any other host leaves the field null.
        if (getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        }
    }

    public void sendToCurrentPage(Song song) {

        // tag under which the pager adapter registers the page shown at this position
        String TAG = "android:switcher:" + R.id.view_pager + ":" + viewPager.getCurrentItem();
        // Returns null when the current page has not been created; the instanceof check then fails
        // and nothing happens.
        Fragment page = getChildFragmentManager().findFragmentByTag(TAG);

        // Only song list pages take the removal; artist, album and playlist pages ignore it.
        if (page instanceof SongListFragment)
            ((SongListFragment)page).removeSong(song);
    }

    public void reloadCurrentPage() {

        // Uses the same tag lookup as sendToCurrentPage, so a missing page or a page that is not a
        // song list makes the call do nothing.
        String TAG = "android:switcher:" + R.id.view_pager + ":" + viewPager.getCurrentItem();
        Fragment page = getChildFragmentManager().findFragmentByTag(TAG);

        if (page instanceof SongListFragment) {
            ((SongListFragment) page).refreshPlayingState();
        }
    }

    public void refreshCurrentPage() {

        // Finds the page the same way; it differs from reloadCurrentPage only in calling
        // notifyPlayingChanged instead of refreshPlayingState.
        String TAG = "android:switcher:" + R.id.view_pager + ":" + viewPager.getCurrentItem();
        Fragment page = getChildFragmentManager().findFragmentByTag(TAG);

        if (page instanceof SongListFragment) {
            ((SongListFragment) page).notifyPlayingChanged();
        }
    }

    @Override
    public void onResume() {
        // The drawer is unlocked here and locked closed again in onPause, so it can be opened only
        // between these two calls.
        super.onResume();

        if (activity != null) {
            activity.lockDrawer(LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onPause() {
        // The drawer is locked before the super call, the reverse of the order in onResume.
        if (activity != null) {
            activity.lockDrawer(LOCK_MODE_LOCKED_CLOSED);
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar(view);
        // Tabs are set up here, so viewPager is non-null only from this point on.
        setupTabs(view);
    }
}
