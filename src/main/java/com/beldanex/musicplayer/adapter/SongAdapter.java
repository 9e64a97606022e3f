/*
 * Feeds a RecyclerView with rows for a list of songs, marking the row whose song id matches
 * PlayerState.currentSongId with the primary color and a wave bar. getItemViewType sends every
 * seventh position, starting at 1, to an ad layout through AdViewHolder, which is still a
 * SongViewHolder so one adapter type serves both kinds of row. onBindViewHolder fills the title,
 * artist and playing state, starts an asynchronous album-art load, and wires two click handlers
 * that report the holder's position at click time. After playback moves, callers use
 * notifyPlayingChanged so that both the old and the new playing rows are rebound.
 */
package com.beldanex.musicplayer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.prio.music.player.zm.R;
import com.beldanex.musicplayer.model.Song;
import com.beldanex.musicplayer.media.MediaHelper;
import com.beldanex.musicplayer.media.PlayerState;
import com.beldanex.musicplayer.view.WaveBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_SONG = 0;
    private static final int TYPE_AD = 1;

    private Context context;
    private List<Song> songs;
    private OnItemClickListener itemClickListener;
    private com.beldanex.musicplayer.listener.OnItemClickListener moreListener;

    /**
     * Id of the song last bound as playing, kept so notifyPlayingChanged can find and redraw that
     * row after the current song changes. It starts at 0, which matches a row only if some song
     * has id 0.
     */
    private long playingSongId = 0;

    public SongAdapter(Context context, List<Song> songs, com.beldanex.musicplayer.listener.OnItemClickListener moreListener) {
        this.context = context;
        this.songs = songs;
        this.moreListener = moreListener;
    }

    /**
     * Both branches set every part of the playing state because a recycled holder may still show
     * the highlight of its earlier song. The wave bar animates only while PlayerState.isPaused is
     * false, so a paused current song keeps its color and visible bar but stops animating.
     */
    private void updateTitleState(@NonNull SongViewHolder holder, Song song) {
        if (song.getId() == PlayerState.currentSongId) {
            playingSongId = song.getId();
            holder.titleView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.waveBar.setPlaying(!PlayerState.isPaused);
            holder.waveBar.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.colorSongTitle));
            holder.waveBar.setPlaying(false);
            holder.waveBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the position when the click happens rather than when the row was bound, so it stays
     * right after items move. RecyclerView gives NO_POSITION (-1) once the item has been removed,
     * and that value is passed on unchanged.
     */
    private void onMoreClick(SongViewHolder holder, View v) {
        if (moreListener != null) {
            moreListener.onItemClick(holder.getAdapterPosition());
        }
    }

    /**
     * Uses the same click-time position as onMoreClick, and does nothing until
     * setOnItemClickListener has been called.
     */
    private void onItemClick(SongViewHolder holder, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, holder.getAdapterPosition());
        }
    }

    private void bindAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set which asset views on the ad view correspond to which
        // assets in the ad.
        adView.setVisibility(View.VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE keeps the icon's space, so the layout does not shift between ads with and
        // without icons.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Rating and advertiser share one slot. A rating hides the advertiser, and with no rating
        // the advertiser shows only if the ad has one.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Rebinds the first row whose song id equals playingSongId, then the row at currentPos, so
     * that updateTitleState moves the highlight. Example: old song at index 3 and new at 5, so the
     * loop stops at 3 and items 3 and 5 are rebound. If both are the same index that row is
     * notified twice, and if no row matches only currentPos is rebound.
     */
    public void notifyPlayingChanged(int currentPos) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getId() == playingSongId) {
                notifyItemChanged(i);
                break;
            }
        }

        notifyItemChanged(currentPos);
    }

    @Override
    public void onBindViewHolder(@NonNull final SongViewHolder holder, int position) {
        getItemViewType(position);

        // Indexes songs directly. getItemCount returns songs.size(), so every bound position is in
        // range, ad positions included.
        final Song song = songs.get(position);

        holder.titleView.setText(song.getTitle());
        holder.artistView.setText(song.getArtist());

        updateTitleState(holder, song);

        // Show thumbnail. Loading into the holder's view lets a rebound holder drop the callbacks
        // of its earlier song.
        ImageLoader.getInstance().displayImage(MediaHelper.getAlbumArtUri(song.getAlbumId()).toString(), holder.thumbnailView, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                // Load failure hides the thumbnail and success in onLoadingComplete shows it again. Both are
                // needed because the holder may have been hidden while showing an earlier song.
                holder.thumbnailView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.thumbnailView.setVisibility(View.VISIBLE);
                holder.thumbnailView.setImageBitmap(loadedImage);
            }
        });

        // Listeners are set again on each bind. The lambdas capture this holder, so a recycled
        // holder reports its new position.
        holder.moreActionView.setOnClickListener((v) -> onItemClick(holder, v));
        holder.songItemView.setOnClickListener((v) -> onMoreClick(holder, v));
    }

    @Override
    public int getItemCount() {
        // Ad rows take positions out of this count rather than adding to it. With 10 songs,
        // positions 1 and 8 use the ad layout.
        return songs.size();
    }

    @Override
    @NonNull
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SongViewHolder holder;
        // viewType comes from getItemViewType: TYPE_AD for position % 7 == 1, e.g. 1 or 8.
        if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_song_ads, parent, false);
            holder = new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_song, parent, false);
            holder = new SongViewHolder(view);

        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (position % 7 == 1) {
            return TYPE_AD;
        } else {
            return TYPE_SONG;
        }
    }

    /**
     * Extends SongViewHolder so onCreateViewHolder can return either kind as one type. Its inherited fields are
     * looked up in the ad layout as well.
     */
    static class AdViewHolder extends SongViewHolder {
        /**
         * Looked up in the ad layout by its id; it stays null if that layout has no such view.
         */
        UnifiedNativeAdView adView;

        AdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.ad_view);
        }
    }

    /**
     * Holds the row's views, looked up once per inflation. Any id missing from the inflated layout
     * leaves its field null.
     */
    static class SongViewHolder extends RecyclerView.ViewHolder {

        View songItemView;
        View moreActionView;

        TextView titleView;
        TextView artistView;

        WaveBar waveBar;
        ImageView thumbnailView;

        View backgroundView;

        SongViewHolder(View view) {
            super(view);

            songItemView = view.findViewById(R.id.item_song);
            moreActionView = view.findViewById(R.id.more_action);
            titleView = view.findViewById(R.id.song_title);
            artistView = view.findViewById(R.id.song_artist);
            waveBar = view.findViewById(R.id.ic_selected);
            thumbnailView = view.findViewById(R.id.song_thumbnail);
            backgroundView = view.findViewById(R.id.song_background);
        }
    }

    /**
     * position is the value of holder.getAdapterPosition() at the moment of the click.
     */
    public interface OnItemClickListener {
        /**
         * view is the View whose click handler fired.
         */
        void onItemClick(View view, int position);
    }
}
