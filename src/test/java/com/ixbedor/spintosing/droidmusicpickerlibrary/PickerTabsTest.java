/*
 * Drives each picker tab through Robolectric against a library of three artist 7 songs: Intro and
 * Outro on album 70 with red art, and Solo on album 71 without. The tests open tabs by position,
 * wait until a list holds a given number of rows, then tap rows or their select images and check
 * activity.SongIds, activity.Songs and activity.AlbumIds. In the Songs tab a tap picks the song at
 * once. In the group tabs the row opens a child list and the select image picks the whole group,
 * whose songs arrive only after a load, so those checks wait on Songs.size().
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary;

import static com.ixbedor.spintosing.droidmusicpickerlibrary.MediaLibrary.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Activities.PickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PickerTabsTest {

    private long intro;
    private long outro;
    private long solo;
    private PickerActivity activity;

    @Before
    public void fillLibrary() throws Exception {
        install();
        intro = addSong("Intro", "Band", 7, "First", 70, Color.RED);
        outro = addSong("Outro", "Band", 7, "First", 70, Color.RED);
        solo = addSong("Solo", "Band", 7, "Second", 71, null);
    }

    private View showTab(int position) {
        // Starts the picker on first use so a test can add library rows before anything loads;
        // tests that need the controller set activity themselves first.
        activity = activity == null ? startPicker().get() : activity;
        return MediaLibrary.showTab(activity, position);
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void songsTabPicksATappedSongAndMarksIt() {
        // Position 3 is the Songs tab.
        View songs = showTab(3);
        RecyclerView list = rows(songs, R.id.recyclerSong, 3);
        assertEquals("Intro", text(list, 0, R.id.songNameListView));
        // The subtitle joins the artist and the album with " - ".
        assertEquals("Band - First", text(list, 0, R.id.artistNameSongListView));
        assertFalse(isChecked(list, 1));

        list.getChildAt(1).performClick();

        // A song tap adds the song at once, with no loader to wait for.
        assertEquals(Arrays.asList(outro), activity.SongIds);
        assertEquals(outro, activity.Songs.get(0).getId());
        assertTrue(isChecked(list, 1));
    }

    @Test
    public void onlyPickedSongsShowCheckedAfterTheListRebindsAndOthersCanStillBePicked() throws Exception {
        long wonderwall = addSong("Wonderwall", "Oasis", 9, "Morning", 73, null);
        long zoo = addSong("Zoo", "Oasis", 9, "Morning", 73, null);
        addSong("Zone", "Oasis", 9, "Morning", 73, null);
        // By the final assertion, rows 1, 3 and 4 are Outro, Wonderwall and Zoo.
        RecyclerView list = rows(showTab(3), R.id.recyclerSong, 6);
        list.getChildAt(1).performClick();
        list.getChildAt(4).performClick();

        // Leaving for another tab and coming back makes the Songs list bind its rows again, so the
        // checked marks must come from the picks and not from old views.
        showTab(1);
        list = rows(showTab(3), R.id.recyclerSong, 6);
        for (int row = 0; row < 6; row++) {
            assertEquals("row " + row, row == 1 || row == 4, isChecked(list, row));
        }
        list.getChildAt(3).performClick();
        // Picks keep tap order, with each new pick added at the end.
        assertEquals(Arrays.asList(outro, zoo, wonderwall), activity.SongIds);
    }

    @Test
    public void albumsTabPicksAWholeAlbumAndOpensItsSongs() {
        // Position 1 is the Albums tab: First holds Intro and Outro, Second holds Solo.
        View albums = showTab(1);
        RecyclerView list = rows(albums, R.id.recyclerAlbum, 2);
        assertEquals("Band - First", text(list, 0, R.id.artistNameSongListView));

        // The select image picks the whole album; its songs are added after a load, hence the
        // wait.
        list.getChildAt(0).findViewById(R.id.select_image).performClick();
        waitUntil(() -> activity.Songs.size() == 2);
        assertEquals(Arrays.asList(intro, outro), activity.SongIds);
        assertTrue(isChecked(list, 0));

        // Tapping the row itself opens the album's songs inside the same page.
        list.getChildAt(1).performClick();
        RecyclerView songs = rows(albums, R.id.recyclerSong, 1);
        assertEquals("Solo", text(songs, 0, R.id.songNameListView));
        // Up closes the song list and shows the album list again.
        up(activity);
        assertTrue(list.isShown());
        assertFalse(albums.findViewById(R.id.songFrameLayout).isShown());
    }

    /** Lays the list out a few rows high and scrolls it row by row, as a thumb does. */
    private static void scroll(RecyclerView list, int rows) {
        // A 256-pixel height shows only a few rows, so scrolling reuses row views and reveals
        // marks left on a reused view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 256);
        for (int row = 0; row < Math.abs(rows); row++) {
            // Each step scrolls by one row's height; a negative count scrolls back up.
            list.scrollBy(0, Integer.signum(rows) * list.getChildAt(0).getHeight());
        }
    }

    @Test
    public void aPickedAlbumIsTheOnlyCheckedRowAsTheListScrollsAndOthersCanStillBePicked() throws Exception {
        // Albums 80 to 89 make twelve rows, more than fit in 256 pixels.
        for (int i = 0; i < 10; i++) {
            addSong("Track " + i, "Band", 7, "Album " + i, 80 + i, null);
        }
        RecyclerView list = rows(showTab(1), R.id.recyclerAlbum, 12);
        list.getChildAt(0).findViewById(R.id.select_image).performClick();

        // After four rows the first album is off screen, and its view can be reused for another
        // row, which must not show the checked mark.
        scroll(list, 4);
        for (int row = 0; row < list.getChildCount(); row++) {
            assertFalse("row " + row, isChecked(list, row));
            list.getChildAt(row).findViewById(R.id.select_image).performClick();
        }
        // Every visible row was picked on top of the first album, so AlbumIds holds one more than
        // the visible rows.
        assertEquals(1 + list.getChildCount(), activity.AlbumIds.size());
        scroll(list, -4);
        // Back at the top, the first album shows checked again.
        assertTrue(isChecked(list, 0));
    }

    private static Drawable thumbnail(RecyclerView list, int row) {
        return ((ImageView) list.getChildAt(row).findViewById(R.id.songsListAlbumThumbnail)).getDrawable();
    }

    @Test
    public void groupRowsWithoutArtShowNoneAfterARowWithArtAndNoArtFileStaysOpen() throws Exception {
        // A playlist and a genre named Mix hold Intro, whose album has art, so row 0 of each list
        // has a thumbnail.
        addPlaylist("Mix", intro);
        addGenre("Mix", intro);
        for (int i = 0; i < 11; i++) {
            // Eleven more songs, each with its own artist and an album without art, and each in
            // its own playlist and genre.
            long track = addSong("Track " + i, "Artist " + i, 100 + i, "Album " + i, 80 + i, null);
            addPlaylist("Mix " + i, track);
            addGenre("Mix " + i, track);
        }
        // Each entry gives the tab position, list id and row count: 12 playlists, 13 albums (70,
        // 71 and 80 to 90), 12 artists and 12 genres. Playlists and genres use the album list
        // layout.
        int[][] tabs = {{0, R.id.recyclerAlbum, 12}, {1, R.id.recyclerAlbum, 13},
                {2, R.id.recyclerArtist, 12}, {4, R.id.recyclerAlbum, 12}};
        for (int[] tab : tabs) {
            RecyclerView list = rows(showTab(tab[0]), tab[1], tab[2]);
            assertNotNull(thumbnail(list, 0));
            // Scrolling reuses the view that showed art for rows without art, and each of those
            // rows must show no thumbnail.
            scroll(list, 4);
            for (int row = 0; row < list.getChildCount(); row++) {
                assertNull("tab " + tab[0] + " row " + row, thumbnail(list, row));
            }
        }
        // Lists this process's open file descriptors on Linux; none may point at album 70's art
        // file after it has been shown.
        String art = new File(context().getCacheDir(), "art70.png").getCanonicalPath();
        for (File open : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(art, open.getCanonicalPath());
        }
    }

    @Test
    public void artistsTabCountsPicksAllSongsAndOpensAlbumsThenSongs() throws Exception {
        // Adds artist 8 with one album and one song, so the Artists tab has two rows.
        addSong("Single", "Duo", 8, "Third", 72, null);
        View artists = showTab(2);
        RecyclerView list = rows(artists, R.id.recyclerArtist, 2);
        // Artist 7 has albums 70 and 71 and the songs Intro, Outro and Solo.
        assertEquals("2 Albums - 3 Songs", text(list, 0, R.id.artistNameSongListView));
        assertEquals("1 Album - 1 Song", text(list, 1, R.id.artistNameSongListView));

        // The artist row opens its albums, and an album row there opens its songs, three levels in
        // one page.
        list.getChildAt(0).performClick();
        RecyclerView albums = rows(artists, R.id.recyclerAlbum, 2);
        albums.getChildAt(1).performClick();
        assertEquals("Solo", text(rows(artists, R.id.recyclerSong, 1), 0, R.id.songNameListView));
        // Each Up closes one level: first the songs, then the albums.
        up(activity);
        assertTrue(albums.isShown());
        up(activity);
        list = rows(artists, R.id.recyclerArtist, 2);
        assertFalse(artists.findViewById(R.id.albumFrameLayout).isShown());

        // Picking the artist adds all three of its songs in the order shown.
        list.getChildAt(0).findViewById(R.id.select_image).performClick();
        waitUntil(() -> activity.Songs.size() == 3);
        assertEquals(Arrays.asList(intro, outro, solo), activity.SongIds);
    }

    /** Playlists and genres share one layout: the row opens the members, its icon picks them. */
    private void pickAndOpenGroup(int position) {
        View page = showTab(position);
        // Both tabs list their groups in recyclerAlbum.
        RecyclerView list = rows(page, R.id.recyclerAlbum, 1);
        assertEquals("Mix", text(list, 0, R.id.songNameListView));

        list.getChildAt(0).performClick();
        RecyclerView songs = rows(page, R.id.recyclerSong, 2);
        assertEquals("Solo", text(songs, 0, R.id.songNameListView));
        assertEquals("Intro", text(songs, 1, R.id.songNameListView));
        up(activity);
        list = rows(page, R.id.recyclerAlbum, 1);
        assertFalse(page.findViewById(R.id.songFrameLayout).isShown());
        // Coming back from the child list leaves a single item decoration on the group list.
        assertEquals(1, list.getItemDecorationCount());

        list.getChildAt(0).findViewById(R.id.select_image).performClick();
        waitUntil(() -> activity.Songs.size() == 2);
        // Songs arrive in the group's member order, Solo before Intro, not in library order.
        assertEquals(Arrays.asList(solo, intro), activity.SongIds);
    }

    @Test
    public void playlistsTabPicksAndOpensAPlaylist() {
        addPlaylist("Mix", solo, intro);
        // Position 0 is the Playlists tab.
        pickAndOpenGroup(0);
    }

    @Test
    public void genresTabPicksAndOpensAGenre() {
        addGenre("Mix", solo, intro);
        // Position 4 is the Genres tab.
        pickAndOpenGroup(4);
    }

    @Test
    public void groupsPickedBeforeTheFirstHasLoadedAllAddTheirSongs() {
        RecyclerView albums = rows(showTab(1), R.id.recyclerAlbum, 2);
        // The second album is picked before the first album's songs have loaded, and both albums'
        // songs must still arrive, three in all.
        albums.getChildAt(0).findViewById(R.id.select_image).performClick();
        albums.getChildAt(1).findViewById(R.id.select_image).performClick();
        waitUntil(() -> activity.Songs.size() == 3);
    }

    @Test
    public void aGroupPickedJustBeforeRecreationStillAddsItsSongs() {
        ActivityController<PickerActivity> controller = startPicker();
        activity = controller.get();
        RecyclerView albums = rows(showTab(1), R.id.recyclerAlbum, 2);
        albums.getChildAt(0).findViewById(R.id.select_image).performClick();
        // Recreating right after the tap, while the album load may still be running, must still
        // end with Intro and Outro in the new activity.
        controller.recreate();
        waitUntil(() -> controller.get().Songs.size() == 2);
    }

    @Test
    public void recreationKeepsOneOpenChildListInEachGroupTab() {
        addPlaylist("Mix", solo, intro);
        addGenre("Mix", solo, intro);
        ActivityController<PickerActivity> controller = startPicker();
        // Each entry gives the tab position, the parent list id and the child list id; in the
        // Artists tab an artist's child list is its albums.
        int[][] pages = {{0, R.id.recyclerAlbum, R.id.recyclerSong},
                {2, R.id.recyclerArtist, R.id.recyclerAlbum}, {4, R.id.recyclerAlbum, R.id.recyclerSong}};
        for (int[] page : pages) {
            activity = controller.get();
            rows(showTab(page[0]), page[1], 1).getChildAt(0).performClick();
            rows(showTab(page[0]), page[2], 2);

            controller.recreate();
            activity = controller.get();
            rows(showTab(page[0]), page[2], 2);
            // Exactly one child fragment after recreation: the restored one, with no second copy
            // added on top.
            assertEquals(1, tab(activity, page[0]).getChildFragmentManager().getFragments().size());
            up(activity);
            rows(showTab(page[0]), page[1], 1);
        }
    }

    @Test
    public void groupsSharingASongAddItOnceAndItShowsPickedInTheSongsTab() {
        // Mix holds Solo then Outro, and the album First then adds Intro and Outro, where Outro is
        // already picked.
        addPlaylist("Mix", solo, outro);
        RecyclerView playlists = rows(showTab(0), R.id.recyclerAlbum, 1);
        playlists.getChildAt(0).findViewById(R.id.select_image).performClick();
        waitUntil(() -> activity.Songs.size() == 2);

        RecyclerView albums = rows(showTab(1), R.id.recyclerAlbum, 2);
        albums.getChildAt(0).findViewById(R.id.select_image).performClick();
        waitUntil(() -> activity.Songs.size() == 3);
        // Outro appears once, because songs with the same id are equal.
        assertEquals(Arrays.asList(solo, outro, intro), activity.SongIds);

        RecyclerView songs = rows(showTab(3), R.id.recyclerSong, 3);
        // Songs picked through groups also show checked in the Songs tab.
        assertTrue(isChecked(songs, 0) && isChecked(songs, 1) && isChecked(songs, 2));
    }
}
