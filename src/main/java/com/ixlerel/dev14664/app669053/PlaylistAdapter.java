/*
 * Shows a Playlist in a RecyclerView, one row per track, reading tracks straight from the list
 * without copying them. Row views come from the layout passed to the constructor. Each holder gets
 * its listeners once and reads the adapter position only when they fire, so recycled rows report
 * the track they show at that moment. Changes to the list or its current index are not observed:
 * the owner must call setPlaylist or a notify method to redraw.
 */
package com.ixlerel.dev14664.app669053;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a playlist: title and description, the current track marked (activated). A tap
 * goes to the OnItemClickListener, a long press opens the row's context menu through the
 * OnItemContextListener.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemContextListener {
        void onCreateContextMenu(ContextMenu menu, int position);
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        RowHolder(View row) {
            super(row);
            // The row layout must contain TextViews with the ids title_text and description_text.
            title = row.findViewById(R.id.title_text);
            description = row.findViewById(R.id.description_text);
        }
    }

    private final LayoutInflater inflater;
    private final OnItemClickListener clickListener;
    private final OnItemContextListener contextListener;
    private final int rowLayout;
    /**
     * May be null, which shows an empty list.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, OnItemClickListener clickListener, OnItemContextListener contextListener,
                           Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.contextListener = contextListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Rebinds every row, because the new list may differ at any position.
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        // Null for a position outside the list, including NO_POSITION.
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RowHolder holder = new RowHolder(inflater.inflate(rowLayout, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the row is being
                // removed or before layout. The listener receives that value unchanged.
                clickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                // Same position rule as a tap: NO_POSITION is passed on unchanged.
                contextListener.onCreateContextMenu(menu, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Called only for positions below getItemCount, so playlist is not null here.
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // Marks the current track. Rows are rebound only on notify calls, so a change of current
        // index shows only after one.
        holder.itemView.setActivated(playlist.isActive(position));
    }
}
