/*
 * Backs a RecyclerView with the caller's list of Video objects, shown in the platform two-line
 * row. Click handlers are wired once per view holder and look up the holder's current position
 * when they fire. A tap is passed on to an AdapterView-style listener, and a long press becomes a
 * favourites toggle through FavouritesStore.
 */
package com.ralravik.xyzplayer;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.xyzplayer.playercontrolview.TimeFormatter;

import java.util.List;

/**
 * A row a video: its name, then its duration and size. A tap hands the row's position to the item
 * click listener; a long press adds the video to the favourites, or takes it out when it is one.
 * The adapter shows the very list it is given. On TV the rows take the D-pad's focus.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {

    private final Context context;
    private final List<Video> videos;
    private final boolean isTV;
    /**
     * Not final, so a host can swap the listener through the setter without building a new
     * adapter.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public VideoAdapter(Context context, List<Video> videos, boolean isTV, AdapterView.OnItemClickListener itemClickListener) {
        this.context = context;
        this.videos = videos;
        this.isTV = isTV;
        this.itemClickListener = itemClickListener;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed only for layout params. RecyclerView attaches the row itself, so
        // attachToRoot must be false.
        View row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        // Focusable only on TV, where D-pad navigation needs rows that can take focus.
        row.setFocusable(isTV);
        final Holder holder = new Holder(row);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, not captured at bind time, so it stays right
                // after items move. NO_POSITION means the row is no longer bound to an item.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // No AdapterView exists here, so the parent argument is null. The id is
                    // RecyclerView's NO_ID unless the adapter reports stable ids.
                    itemClickListener.onItemClick(null, view, position, holder.getItemId());
                }
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
                Video video = videos.get(position);
                // A fresh store reads the saved array each time, so the toggle follows what is on
                // disk even if another screen changed it.
                FavouritesStore store = new FavouritesStore(context);
                // This is a toggle: a favourite is removed and anything else is appended. Pressing
                // the same row twice therefore adds it and then removes it.
                if (store.isFavourite(video.getKey())) {
                    store.removeFavourite(video.getKey());
                    Toast.makeText(context, "Removed From Favourites", Toast.LENGTH_SHORT).show();
                } else {
                    store.addFavourite(video);
                    Toast.makeText(context, "Added To Favourites", Toast.LENGTH_SHORT).show();
                }
                // Consuming the long press keeps the row's click from also firing on release.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Video video = videos.get(position);
        holder.name.setText(video.getDisplayName());
        // Two spaces separate duration and size; e.g. 61000 ms shows as 1:01, followed by the
        // formatted byte count.
        holder.details.setText(TimeFormatter.formatTime(video.getDuration()) + "  "
                + Formatter.formatFileSize(context, (long) video.getSize()));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Caches the two text views so that binding does not look them up again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView details;

        Holder(View row) {
            super(row);
            name = row.findViewById(android.R.id.text1);
            details = row.findViewById(android.R.id.text2);
        }
    }
}
