/*
 * Binds a list of Album objects to the platform's two-line list row: the name goes on the first
 * line, and the count with a readable size goes on the second.
 */
package com.ralravik.xyzplayer;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A row an album: its name, then its video count and total size.
 */
public class AlbumAdapter extends ArrayAdapter<Album> {

    public AlbumAdapter(Context context, List<Album> albums) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, albums);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or recycles the row and puts the item's toString into text1.
        // Both text views are then set here, so a recycled row never keeps old text.
        View row = super.getView(position, convertView, parent);
        Album album = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(album.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(album.getVideoCount() + " videos, "
                + Formatter.formatFileSize(getContext(), album.getTotalSize()));
        return row;
    }
}
