/*
 * Feeds a RecyclerView with one row per genre, showing only the genre title, optional art read
 * from a file path, and a check icon. It reuses the song row layout and hides that layout's second
 * text line. Taps on the row or the icon reach the adapter's listener with the adapter position
 * and the tapped view's id. Picked state is stored on each Genre and copied into the holder on
 * bind.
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

import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Genre;
import com.ixbedor.spintosing.droidmusicpickerlibrary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder>{
    private static final String TAG = "GenreAdapter";
    /**
     * The inner holders use it to load the check icons.
     */
    private Context mContext;
    public class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView GenreName;
        public TextView ExtraText;
        public ImageView GenreImage;
        public ImageView SelectImage;
        /**
         * Set from the genre on bind and after a pick. While it is true, taps are ignored.
         */
        private boolean selected;

        public AdapterView.OnItemClickListener mListener;

        public GenreViewHolder(View view, AdapterView.OnItemClickListener listener) {
            super(view);
            mListener = listener;

            GenreName = view.findViewById(R.id.songNameListView);
            ExtraText = view.findViewById(R.id.artistNameSongListView);
            GenreImage = view.findViewById(R.id.songsListAlbumThumbnail);
            SelectImage = view.findViewById(R.id.select_image);
            // Genres bind only a title, so the layout's second line is hidden in every row this
            // adapter creates.
            ExtraText.setVisibility(View.GONE);
            view.setOnClickListener(this);
            // Both views use this holder as their click listener, and onClick tells them apart by
            // identity.
            SelectImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(!selected) {
                // The parent is passed as null, the position is the adapter position, and the id
                // is the tapped view's id.
                mListener.onItemClick(null, v, getAdapterPosition(), v.getId());
                // Only a tap on the select image picks; the genre itself is marked too, so the row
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
         * Changes the flag and the icon together, picking between the checked and unchecked
         * drawables.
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
     * The caller's list, held by reference. The item count, binding and getItem all read it
     * directly.
     */
    public ArrayList<Genre> mGenres;

    public GenreAdapter(Context c, ArrayList<Genre> genres, AdapterView.OnItemClickListener listener) {
        mGenres = genres;
        mContext = c;
        mListener = listener;
    }

    @Override
    public GenreAdapter.GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_list_item, parent, false);

        GenreViewHolder vh = new GenreViewHolder(v, mListener);

        return vh;
    }

    /**
     * Returns the Genre at a list position. A position outside the list throws.
     */
    public Genre getItem(int position) {
        return mGenres.get(position);
    }

    @Override
    public void onBindViewHolder(GenreViewHolder holder, int position) {
        Genre genre = mGenres.get(position);
        // The title is the only text bound, because the second line stays hidden.
        holder.GenreName.setText(genre.getTitle());

        // The row shows whether the bound genre is picked.
        holder.setSelected(genre.isSelected());
        // The thumbnail is cleared first, so a row whose genre has no readable art shows none.
        holder.GenreImage.setImageDrawable(null);
        try {
            // A file that cannot be opened or read is logged and skipped.
            if (genre.getAlbumArt() != null && !genre.getAlbumArt().isEmpty()) {
                // The art value is opened as a file path on local storage and decoded with
                // Drawable.createFromStream.
                File imageFile = new File(genre.getAlbumArt());
                FileInputStream is = new FileInputStream(imageFile);
                Drawable albumArtImage = Drawable.createFromStream(is, genre.getAlbumArt());
                is.close();
                holder.GenreImage.setImageDrawable(albumArtImage);
            }
        }catch(IOException e) {
            Log.d(TAG, "onBindViewHolder: Artwork file not found");
        }
    }

    @Override
    public int getItemCount() {
        return mGenres.size();
    }
}
