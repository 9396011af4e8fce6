/*
 * Checks MusicContentService against a small library that fillLibrary rebuilds before each test:
 * three music songs over two artists and three albums, plus a non-music row that shares album 70
 * and artist 7. The tests compare song ids as whole lists, so they also fix the order in which the
 * service returns rows.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary;

import static com.ixbedor.spintosing.droidmusicpickerlibrary.MediaLibrary.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Color;
import android.provider.MediaStore;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Album;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Song;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Services.MusicContentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicContentServiceTest {

    private long intro;
    private long solo;
    private long single;
    private MusicContentService mService;

    @Before
    public void fillLibrary() throws Exception {
        install();
        // Artist 7 has albums 70 and 71 and artist 8 has album 72; only albums 70 and 72 get art.
        intro = addSong("Intro", "Band", 7, "First", 70, Color.RED);
        solo = addSong("Solo", "Band", 7, "Second", 71, null);
        single = addSong("Single", "Duo", 8, "Third", 72, Color.GREEN);
        // Shares album and artist with Intro but has IS_MUSIC 0, so any song list that counted it
        // would fail the assertions below.
        ContentValues ringtone = new ContentValues();
        ringtone.put(MediaStore.Audio.Media.TITLE, "Ring");
        ringtone.put(MediaStore.Audio.Media.ALBUM_ID, 70);
        ringtone.put(MediaStore.Audio.Media.ARTIST_ID, 7);
        ringtone.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        context().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringtone);
        mService = new MusicContentService(context());
    }

    /**
     * Reduces songs to ids in list order so whole lists compare with assertEquals.
     */
    private static List<Long> ids(ArrayList<Song> songs) {
        List<Long> ids = new ArrayList<>();
        for (Song song : songs) {
            ids.add(song.getId());
        }
        return ids;
    }

    @Test
    public void songsAreMusicOnlyAndFilteredByAlbumAndArtistTogether() {
        assertEquals(Arrays.asList(intro, solo, single), ids(mService.GetSongs(0, 0)));
        // An id of 0 drops that filter, so artist 7 alone gives Intro and Solo.
        assertEquals(Arrays.asList(intro, solo), ids(mService.GetSongs(0, 7)));
        assertEquals(Arrays.asList(solo), ids(mService.GetSongs(71, 0)));
        assertEquals(Arrays.asList(solo), ids(mService.GetSongs(71, 7)));
        // The filters combine: album 71 belongs to artist 7, so artist 8 with it matches nothing.
        assertTrue(mService.GetSongs(71, 8).isEmpty());

        assertEquals(Arrays.asList(intro), ids(mService.GetSongs(70, 0)));
        Song first = mService.GetSongs(70, 0).get(0);
        assertEquals("Band", first.getArtist());
        // The red PNG written for album 70 is decoded, so its first pixel is red.
        assertEquals(Color.RED, first.getArtwork().getPixel(0, 0));
        // Album 71 was added without art, so its song's artwork stays null.
        assertEquals(null, mService.GetSongs(71, 0).get(0).getArtwork());
    }

    @Test
    public void albumsAreFilteredByArtist() {
        assertEquals(3, mService.GetAlbums(0).size());
        ArrayList<Album> albums = mService.GetAlbums(8);
        assertEquals(1, albums.size());
        assertEquals("Third", albums.get(0).getAlbum());
        assertNotNull(albums.get(0).getAlbumArt());
    }

    @Test
    public void membersAreTheGroupsOwnSongsInOrderWithTheFirstArtistsArt() {
        // Added first so it is the first playlist; with no members it has no art.
        addPlaylist("Empty");
        long mix = addPlaylist("Mix", single, intro);
        long rock = addGenre("Rock", solo);

        assertEquals(Arrays.asList(single, intro), ids(mService.GetPlaylistSongs(mix)));
        assertEquals("Single", mService.GetPlaylistSongs(mix).get(0).getTitle());
        assertEquals(Arrays.asList(solo), ids(mService.GetGenreSongs(rock)));
        assertEquals(null, mService.GetPlaylists().get(0).getAlbumArt());
        // Mix starts with Single, so the playlist shows the art of artist 8's first album.
        assertEquals(mService.GetAlbums(8).get(0).getAlbumArt(), mService.GetPlaylists().get(1).getAlbumArt());
        // Rock holds only Solo, whose album 71 has no art, yet the genre shows artist 7's first
        // album's art, so a group's art follows the first song's artist rather than its album.
        assertEquals(mService.GetAlbums(7).get(0).getAlbumArt(), mService.GetGenres().get(0).getAlbumArt());
    }
}
