/*
 * Feeds a RecyclerView with one row per album from a list the caller owns, showing the album name,
 * an "artist - album" line, optional cover art read from a file path, and a check icon. Every row
 * holder sends taps to the listener given to the adapter, passing the adapter position and the
 * tapped view's id, so the caller can tell a row tap from a tap on the select icon. Picked state
 * is kept both on the Album object and on the holder. Binding copies it from the album into the
 * holder, so the list itself records what is picked.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Album;
import com.ixbedor.spintosing.droidmusicpickerlibrary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Adapter class to display the album data
 */

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private static final String TAG = "AlbumAdapter";
    /**
     * Used by the holders to load the check icons. The holder is an inner, non-static class, so it
     * reads this field and calls getItem on its enclosing adapter.
     */
    private Context mContext;
    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView AlbumName;
        public TextView ArtistName;
        public ImageView AlbumImage;
        public ImageView SelectImage;
        /**
         * Mirrors the bound album's picked state. While it is true, onClick does nothing, so a
         * picked row is neither reported again nor unpicked by a tap.
         */
        private boolean selected;

        public AdapterView.OnItemClickListener mListener;

        public AlbumViewHolder(View view, AdapterView.OnItemClickListener listener) {
            super(view);
            mListener = listener;

            AlbumName = view.findViewById(R.id.songNameListView);
            ArtistName = view.findViewById(R.id.artistNameSongListView);
            AlbumImage = view.findViewById(R.id.songsListAlbumThumbnail);
            SelectImage = view.findViewById(R.id.select_image);
            // The row and the select icon both go to the same onClick, which tells them apart by
            // the view it receives.
            view.setOnClickListener(this);
            SelectImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(!selected) {
                // The parent argument is always null. The listener gets the adapter position, and
                // the tapped view's id as the id argument.
                mListener.onItemClick(null, v, getAdapterPosition(), v.getId());
                // Only a tap on the select image picks; the album itself is marked too, so the row
                // stays checked when it is bound again. A tap on the row only opens it.
                if(v == SelectImage) {
                    getItem(getAdapterPosition()).setSelected(true);
                    setSelected(true);
                }
            }
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Sets the flag and swaps the icon in one step, so the two always agree. It is called on
         * every bind and after a pick.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            if(selected) {
                SelectImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_checked));
            } else {
                SelectImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_unchecked));
            }
        }

    }


    private AdapterView.OnItemClickListener mListener;

    /**
     * The constructor keeps the caller's list by reference. Positions given to the listener and to
     * getItem index into it, so the adapter must be notified when the list changes.
     */
    public ArrayList<Album> mAlbums;

    public AlbumAdapter(Context c, ArrayList<Album> albums, AdapterView.OnItemClickListener listener) {
        mAlbums = albums;
        mContext = c;
        mListener = listener;
    }

    @Override
    public AlbumAdapter.AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_list_item, parent, false);

        AlbumViewHolder vh = new AlbumViewHolder(v, mListener);

        return vh;
    }

    /**
     * Returns the album at a list position. A position outside the list makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public Album getItem(int position) {
        return mAlbums.get(position);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        Album album = mAlbums.get(position);
        holder.AlbumName.setText(album.getAlbum());
        // For an album "A" by artist "B", the first line reads "A" and the second reads "B - A".
        holder.ArtistName.setText(album.getArtist() + " - " + album.getAlbum());
        // The row shows whether the bound album is picked.
        holder.setSelected(album.isSelected());
        // The thumbnail is cleared first, so a row whose album has no readable art shows none.
        holder.AlbumImage.setImageDrawable(null);
        try {
            // A file that cannot be opened or read is logged and skipped.
            if (album.getAlbumArt() != null && !album.getAlbumArt().isEmpty()) {
                // The art string is taken as a local file path. Drawable.createFromStream decodes
                // the file, with the path passed as the source name.
                File imageFile = new File(album.getAlbumArt());
                FileInputStream is = new FileInputStream(imageFile);
                Drawable albumArtImage = Drawable.createFromStream(is, album.getAlbumArt());
                is.close();
                holder.AlbumImage.setImageDrawable(albumArtImage);
            }
        }catch(IOException e) {
            Log.d(TAG, "onBindViewHolder: Artwork file not found");
        }
    }

    @Override
    public int getItemCount() {
        return mAlbums.size();
    }
}
