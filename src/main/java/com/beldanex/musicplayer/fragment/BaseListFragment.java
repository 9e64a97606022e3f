/*
 * Base class for list screens. When its view is created it calls setupViews, creates the shared
 * songs list, and runs a LoadTask that calls showLoading, then loadItems off the main thread, then
 * onItemsLoaded. The queue, play-next and shuffle actions each start an ActionTask: it shows a
 * waiting dialog, calls loadSongs in the background to fill songs for the current selection, then
 * dismisses the dialog and dispatches on its type code. Both tasks hold the fragment weakly, so a
 * fragment that has been garbage collected is skipped rather than kept alive.
 */
package com.beldanex.musicplayer.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prio.music.player.zm.R;
import com.beldanex.musicplayer.model.Song;
import com.beldanex.musicplayer.media.MediaHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Support operations:
 * add song to queue
 * play next
 * play shuffled
 */
public abstract class BaseListFragment extends Fragment {

    /**
     * Package-private so subclasses can fill it in loadSongs; it is created in onViewCreated.
     */
    List<Song> songs;
    /**
     * Runs on the main thread after loadSongs; any other code does nothing.
     */
    private void handleActionResult(int type) {
        // 4097: play next, 4098: add to queue, 4105: play shuffled
        switch (type) {
            case 4105:
                playSelectedShuffled();
                break;

            case 4097:
                MediaHelper.playNext(getActivity(), songs);
                break;

            case 4098:
                MediaHelper.addToQueue(getActivity(), songs);
                break;

                default:
                    break;
        }
    }

    void addToQueue() {
        // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of queuing behind AsyncTask's
        // default serial executor.
        new ActionTask(this, 4098).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void playNext() {
        new ActionTask(this, 4097).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void shuffleAndPlay() {
        new ActionTask(this, 4105).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews must run first, because onPreExecute runs during executeOnExecutor on this
        // thread and calls showLoading on the views it binds.
        setupViews(view);
        // Prepare data
        songs = new ArrayList<>();
        new LoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected abstract void loadItems();
    protected abstract void setupViews(View view);
    protected abstract void loadSongs();
    protected abstract void onItemsLoaded();
    protected abstract void showLoading();
    protected abstract void playSelectedShuffled();

    private static class LoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * A weak reference, so the task does not keep the fragment alive.
         */
        WeakReference<BaseListFragment> ownerRef;

        LoadTask(BaseListFragment owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            BaseListFragment owner = ownerRef.get();
            if(owner != null) {
                // Subclass loading runs here, off the main thread.
                owner.loadItems();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            BaseListFragment owner = ownerRef.get();
            if(owner != null) {
                // Runs back on the main thread, so the views can be updated here.
                owner.onItemsLoaded();
            }
        }

        @Override
        protected void onPreExecute() {
            BaseListFragment owner = ownerRef.get();
            if(owner != null) {
                owner.showLoading();
            }
        }
    }

    private static class ActionTask extends AsyncTask<Void, Void, Void> {

        /**
         * One of the codes that handleActionResult switches on.
         */
        int type;

        WeakReference<BaseListFragment> ownerRef;
        /**
         * Created in onPreExecute only when the owner is still present.
         */
        ProgressDialog progressDialog;

        ActionTask(BaseListFragment owner, int type) {
            this.type = type;
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            BaseListFragment owner = ownerRef.get();
            if(owner != null) {
                // Fills songs for the subclass's current selection in the background.
                owner.loadSongs();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is closed before the action runs.
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            BaseListFragment owner = ownerRef.get();
            if(owner != null) {
                owner.handleActionResult(type);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BaseListFragment owner = ownerRef.get();
            if(owner != null) {
                // The dialog is built on the owner's activity with the waiting message.
                progressDialog = new ProgressDialog(owner.getActivity());
                progressDialog.setMessage(owner.getString(R.string.dialog_waiting));
                progressDialog.show();
            }
        }
    }
}
