/*
 * Binds a list of any item type to rows inflated from item_list. Subclasses decide each row's
 * title, its subtitle and whether the more button shows. Binding reads the item at the position,
 * fills the row's two text views, and sets both tap handlers. Taps report the holder's position at
 * tap time to one of two listeners: the one given to the constructor takes row taps, and the one
 * set later takes more-button taps.
 */
package com.beldanex.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.musicplayer.listener.OnItemClickListener;
import com.prio.music.player.zm.R;

import java.util.List;

/**
 * A list of rows with a title, a subtitle and a more button. A row tap goes to the click listener
 * given at construction, a tap on the more button to the one set by setOnItemClickListener.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    /** For the subtitles' texts. */
    protected final Context context;
    private final List<T> items;
    private final OnItemClickListener clickListener;
    /**
     * Stays null until setOnItemClickListener is called, and more-button taps before then do
     * nothing. This listener gets the tapped view as well as the position.
     */
    private SongAdapter.OnItemClickListener moreListener;

    /**
     * The list is kept as given, so its size and order are what getItemCount and binding see.
     */
    ItemAdapter(Context context, List<T> items, OnItemClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    protected abstract String getTitle(T item);

    protected abstract String getSubtitle(T item);

    /** Whether rows show the more button. */
    protected boolean hasMoreAction() {
        return true;
    }

    public void setOnItemClickListener(SongAdapter.OnItemClickListener listener) {
        this.moreListener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The position comes from RecyclerView and must be within the list's size, which
        // getItemCount reports.
        T item = items.get(position);
        holder.titleView.setText(getTitle(item));
        holder.subtitleView.setText(getSubtitle(item));
        // Holders are recycled, so every bind replaces the earlier handlers. Reading
        // getAdapterPosition inside the handler reports the row's position when it is tapped
        // rather than when it was bound.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        // GONE rather than INVISIBLE, so a hidden button takes no space in the row.
        holder.moreView.setVisibility(hasMoreAction() ? View.VISIBLE : View.GONE);
        holder.moreView.setOnClickListener(v -> {
            if (moreListener != null) {
                // The tapped more view is passed along with the position.
                moreListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three views once per inflated row, so rebinding a recycled row needs no new
     * lookups.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView subtitleView;
        final View moreView;

        ItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_title);
            subtitleView = view.findViewById(R.id.item_subtitle);
            moreView = view.findViewById(R.id.more_action);
        }
    }
}
