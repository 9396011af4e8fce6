/*
 * Feeds a RecyclerView with one row per song, showing the title, an "artist - album" line, artwork
 * already held as a bitmap on the Song, and a check icon. Unlike the other row holders, this one
 * listens only on the whole row, so any tap on an unpicked row reports it and picks it at once.
 * Picked state is stored on each Song and copied into the holder on bind.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Song;
import com.ixbedor.spintosing.droidmusicpickerlibrary.R;

import java.util.ArrayList;

/**
 * Recycler view adapter that loads the data needed for each song item
 */

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder>{
    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView SongName;
        public TextView ArtistName;
        public ImageView AlbumImage;
        public ImageView SelectImage;
        /**
         * True while the bound song is picked. Every tap on a picked row is ignored.
         */
        private boolean selected;

        public AdapterView.OnItemClickListener mListener;

        public SongViewHolder(View view, AdapterView.OnItemClickListener listener) {
            super(view);
            mListener = listener;

            SongName = view.findViewById(R.id.songNameListView);
            ArtistName = view.findViewById(R.id.artistNameSongListView);
            AlbumImage = view.findViewById(R.id.songsListAlbumThumbnail);
            SelectImage = view.findViewById(R.id.select_image);
            // Only the row gets a click listener. The select icon is not wired up separately, so
            // the icon is not a distinct tap target here.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(!selected) {
                // The parent is null, the position is the adapter position, and the id is the row
                // view's id.
                mListener.onItemClick(null, v, getAdapterPosition(), v.getId());
                // The song itself is marked too, so the row stays checked when it is bound again.
                getItem(getAdapterPosition()).setSelected(true);
                setSelected(true);
            }
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Keeps the flag and the check icon matched. It reads mContext from the enclosing adapter
         * through the inner-class link.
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

    private static final String TAG = "SongAdapter";

    /**
     * Declared after the holder class but still in its scope, because the holder is a non-static
     * inner class.
     */
    private Context mContext;
    private AdapterView.OnItemClickListener mListener;

    /**
     * The caller's list, kept by reference. The item count and binding both index into it.
     */
    public ArrayList<Song> mSongs;

    public SongAdapter(Context c, ArrayList<Song> songs, AdapterView.OnItemClickListener listener) {
        mSongs = songs;
        mContext = c;
        mListener = listener;
    }

    @Override
    public SongAdapter.SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_list_item, parent, false);

        SongViewHolder vh = new SongViewHolder(v, mListener);

        return vh;
    }

    /**
     * Returns the Song at a position. The holder calls it to mark a pick on the model.
     */
    public Song getItem(int position) {
        return mSongs.get(position);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        Song song = mSongs.get(position);
        holder.SongName.setText(song.getTitle());
        // For the song "T" on album "A" by artist "B", the rows read "T" and "B - A".
        holder.ArtistName.setText(song.getArtist() + " - " + song.getAlbum());
        // The artwork comes from the Song as a bitmap, so no file is read while binding.
        holder.AlbumImage.setImageBitmap(song.getArtwork());
        // The row shows whether the bound song is picked.
        holder.setSelected(song.isSelected());
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }
}
