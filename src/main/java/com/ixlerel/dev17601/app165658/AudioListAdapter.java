/*
 * Binds a Playlist's tracks to RecyclerView rows inflated from the given layout. Each row shows
 * the track's title and description, with the title in bold on the row that Playlist.isCurrent
 * reports. Each holder listens to its own row and passes the row's adapter position to the click
 * or context-menu listener. setPlaylist swaps the list and redraws all rows; a null playlist shows
 * no rows.
 */
package com.ixlerel.dev17601.app165658;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row each, the current track in bold. A tap and the row's context
 * menu are handed to the listeners with the row's position.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.TrackViewHolder> {

    public interface OnTrackClickListener {
        void onTrackClick(int position);
    }

    public interface OnTrackContextMenuListener {
        void onCreateTrackContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final OnTrackClickListener clickListener;
    private final OnTrackContextMenuListener contextMenuListener;
    private final int rowLayout;
    private Playlist playlist;

    public AudioListAdapter(Context context, OnTrackClickListener clickListener,
                            OnTrackContextMenuListener contextMenuListener, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // The whole list may differ, so every row is rebound rather than only the rows that
        // changed.
        notifyDataSetChanged();
    }

    /**
     * The track at a position, or null outside the playlist.
     */
    public Object getItem(int position) {
        // Positions outside the playlist give null instead of reaching Playlist.get.
        return playlist != null && playlist.isValidIndex(position) ? playlist.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // Without a playlist the count is zero, so binding, which calls playlist.isCurrent
        // directly, does not run.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new TrackViewHolder(inflater.inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        AudioItem item = (AudioItem) getItem(position);
        holder.title.setText(item != null ? item.title : "");
        holder.title.setTypeface(null, playlist.isCurrent(position) ? Typeface.BOLD : Typeface.NORMAL);
        holder.description.setText(item != null ? item.description : "");
    }

    final class TrackViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;

        TrackViewHolder(View row) {
            super(row);
            title = row.findViewById(R.id.row_title);
            description = row.findViewById(R.id.row_description);
            // The holder handles both events for its row, so it can read the row's current
            // position when an event comes.
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the data is changing;
            // the listener gets it unchanged.
            clickListener.onTrackClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            contextMenuListener.onCreateTrackContextMenu(menu, getAdapterPosition());
        }
    }
}
