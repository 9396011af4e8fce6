/*
 * Feeds a RecyclerView with one row per artist, showing the name, an album and track count line
 * with singular or plural words, optional art read from a file path, and a check icon. Holders
 * pass taps to the adapter's listener with the adapter position and the tapped view's id. Picked
 * state lives on each Artist and is copied into the holder on bind, so recycled rows show the
 * right icon. The list is held by reference and is indexed by both binding and getItem.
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

import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Artist;
import com.ixbedor.spintosing.droidmusicpickerlibrary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Simple adapter class to show the artists list
 */

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> {
    private static final String TAG = "ArtistAdapter";
    /**
     * Read by the inner holders to load the check icons.
     */
    private Context mContext;
    public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView ArtistName;
        public TextView ExtraText;
        public ImageView AlbumImage;
        public ImageView SelectImage;
        /**
         * True once the bound artist is picked. onClick ignores every tap while it is set.
         */
        private boolean selected;

        public AdapterView.OnItemClickListener mListener;

        public ArtistViewHolder(View view, AdapterView.OnItemClickListener listener) {
            super(view);
            mListener = listener;

            ArtistName = view.findViewById(R.id.songNameListView);
            ExtraText = view.findViewById(R.id.artistNameSongListView);
            AlbumImage = view.findViewById(R.id.songsListAlbumThumbnail);
            SelectImage = view.findViewById(R.id.select_image);
            view.setOnClickListener(this);
            // Row taps and icon taps share one handler, which compares the clicked view with
            // SelectImage.
            SelectImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(!selected) {
                // Called with a null parent. The id argument is the tapped view's id, which lets
                // the listener tell the row apart from the icon.
                mListener.onItemClick(null, v, getAdapterPosition(), v.getId());
                // Only a tap on the select image picks; the artist itself is marked too, so the row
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
         * Keeps the flag and the icon in step. Binding calls it with the artist's stored state.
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
     * The caller's list, kept by reference and not copied. Changes to it need an adapter notify to
     * show.
     */
    public ArrayList<Artist> mArtists;

    public ArtistAdapter(Context c, ArrayList<Artist> artists, AdapterView.OnItemClickListener listener) {
        mArtists = artists;
        mContext = c;
        mListener = listener;
    }

    @Override
    public ArtistAdapter.ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_list_item, parent, false);

        ArtistViewHolder vh = new ArtistViewHolder(v, mListener);

        return vh;
    }

    /**
     * Gives the Artist at a list position, for the holder's pick and for callers.
     */
    public Artist getItem(int position) {
        return mArtists.get(position);
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder holder, int position) {
        Artist artist = mArtists.get(position);
        holder.ArtistName.setText(artist.getArtist());
        // Both counts start at 0, so a value that fails to parse is treated as zero when the
        // plural is chosen.
        int numAlbums = 0, numSongs = 0;
        try{
            // If the album count fails to parse, the track count line is skipped as well and stays
            // 0.
            numAlbums = Integer.parseInt(artist.getNumberAlbums());
            numSongs = Integer.parseInt(artist.getNumberTracks());
        }catch(NumberFormatException e) {
            //Did not provide the passed in value as an integer
        }
        String albumsResourceString = " Album";
        String songsResourceString = " Song";
        // Only exactly 1 keeps the singular. For "1" and "12" the line reads "1 Album - 12 Songs",
        // and for "0" it reads "0 Albums".
        if(numAlbums != 1) {
            albumsResourceString += "s";
        }
        if(numSongs != 1) {
            songsResourceString += "s";
        }

        // The raw strings are shown, not the parsed numbers, so a non-numeric count appears as
        // given, with the plural word.
        holder.ExtraText.setText(artist.getNumberAlbums() + albumsResourceString + " - " + artist.getNumberTracks() + songsResourceString);
        // The row shows whether the bound artist is picked.
        holder.setSelected(artist.isSelected());
        // The thumbnail is cleared first, so a row whose artist has no readable art shows none.
        holder.AlbumImage.setImageDrawable(null);
        try {
            // A file that cannot be opened or read is logged and skipped.
            if (artist.getAlbumArt() != null && !artist.getAlbumArt().isEmpty()) {
                // The art string is used as a local file path, and its contents are decoded into a
                // Drawable.
                File imageFile = new File(artist.getAlbumArt());
                FileInputStream is = new FileInputStream(imageFile);
                Drawable albumArtImage = Drawable.createFromStream(is, artist.getAlbumArt());
                is.close();
                holder.AlbumImage.setImageDrawable(albumArtImage);
            }
        }catch(IOException e) {
            Log.d(TAG, "onBindViewHolder: Artwork file not found");
        }
    }

    @Override
    public int getItemCount() {
        return mArtists.size();
    }
}
