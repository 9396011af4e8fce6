/*
 * Feeds a RecyclerView with one row per playlist, showing the title, optional art read from a file
 * path, and a check icon in the shared song row layout, with its second text line hidden. Holders
 * send each tap on the row or the icon to the adapter's listener, with the adapter position and
 * the tapped view's id. Picked state lives on the Playlist objects and is pushed into the holder
 * whenever a row is bound, so a recycled holder never keeps an earlier row's state.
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

import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Playlist;
import com.ixbedor.spintosing.droidmusicpickerlibrary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder>{
    private static final String TAG = "PlaylistAdapter";
    /**
     * Needed by the inner holders to resolve the check drawables.
     */
    private Context mContext;
    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView PlaylistName;
        public TextView ExtraText;
        public ImageView PlaylistImage;
        public ImageView SelectImage;
        /**
         * Tracks whether the bound playlist is picked. When it is true, onClick returns without
         * calling the listener.
         */
        private boolean selected;

        public AdapterView.OnItemClickListener mListener;

        public PlaylistViewHolder(View view, AdapterView.OnItemClickListener listener) {
            super(view);
            mListener = listener;

            PlaylistName = view.findViewById(R.id.songNameListView);
            ExtraText = view.findViewById(R.id.artistNameSongListView);
            PlaylistImage = view.findViewById(R.id.songsListAlbumThumbnail);
            SelectImage = view.findViewById(R.id.select_image);
            // Only the title is bound for playlists, so the layout's artist line is hidden once,
            // when the holder is built.
            ExtraText.setVisibility(View.GONE);
            view.setOnClickListener(this);
            // The same handler serves the row and the icon, and onClick compares the view with
            // SelectImage.
            SelectImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(!selected) {
                // The listener gets a null parent, the adapter position, and the tapped view's id,
                // which lets it tell the icon from the row.
                mListener.onItemClick(null, v, getAdapterPosition(), v.getId());
                // Only a tap on the select image picks; the playlist itself is marked too, so the
                // row stays checked when it is bound again. A tap on the row only opens it.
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
         * Writes the flag and picks the matching drawable in one step, so the icon always reflects
         * the flag.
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
     * Kept by reference from the constructor. Edits made by the caller show only after the adapter
     * is notified.
     */
    public ArrayList<Playlist> mPlaylists;

    public PlaylistAdapter(Context c, ArrayList<Playlist> playlists, AdapterView.OnItemClickListener listener) {
        mPlaylists = playlists;
        mContext = c;
        mListener = listener;
    }

    @Override
    public PlaylistAdapter.PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_list_item, parent, false);

        PlaylistViewHolder vh = new PlaylistViewHolder(v, mListener);

        return vh;
    }

    /**
     * Looks up the Playlist at a list position. It is used by the holder when a pick happens.
     */
    public Playlist getItem(int position) {
        return mPlaylists.get(position);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        Playlist playlist = mPlaylists.get(position);
        // The title is the only text shown.
        holder.PlaylistName.setText(playlist.getTitle());

        // The row shows whether the bound playlist is picked.
        holder.setSelected(playlist.isSelected());
        // The thumbnail is cleared first, so a row whose playlist has no readable art shows none.
        holder.PlaylistImage.setImageDrawable(null);
        try {
            // A file that cannot be opened or read is logged and skipped.
            if (playlist.getAlbumArt() != null && !playlist.getAlbumArt().isEmpty()) {
                // The art string is treated as a path to a local image file and decoded into a
                // Drawable.
                File imageFile = new File(playlist.getAlbumArt());
                FileInputStream is = new FileInputStream(imageFile);
                Drawable albumArtImage = Drawable.createFromStream(is, playlist.getAlbumArt());
                is.close();
                holder.PlaylistImage.setImageDrawable(albumArtImage);
            }
        }catch(IOException e) {
            Log.d(TAG, "onBindViewHolder: Artwork file not found");
        }
    }

    @Override
    public int getItemCount() {
        return mPlaylists.size();
    }
}
