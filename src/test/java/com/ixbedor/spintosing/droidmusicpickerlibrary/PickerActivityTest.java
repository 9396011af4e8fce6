/*
 * Checks how the picker starts depending on read access. With access granted beforehand it shows
 * five titled tabs and an Up arrow. Without access it requests READ_EXTERNAL_STORAGE and leaves
 * the pager empty; a denial then shows a toast and finishes, and a grant builds the tabs. The
 * permission tests answer with the request code and permissions the activity asked with, so they
 * keep working if that code changes.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Activities.PickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {

    @Before
    public void installMediaProvider() {
        // The provider is registered before any activity starts, because the tabs query the media
        // library once they are built.
        MediaLibrary.install();
    }

    @Test
    public void grantedPermissionShowsFiveTabsUnderAnActionBarWithUp() {
        PickerActivity activity = MediaLibrary.startPicker().get();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The tab order matters: the other tests reach tabs by position, from 0 for Playlists to 4
        // for Genres.
        String[] titles = {"Playlists", "Albums", "Artists", "Songs", "Genres"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        ActionBar actionBar = activity.getSupportActionBar();
        // Tests the flag bit rather than equality, since other display options can be set
        // alongside it.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void withoutPermissionItIsAskedForAndADenialClosesThePicker() {
        // Built without the grant that MediaLibrary.startPicker gives, so the activity has to ask
        // for access.
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // No pages exist while the request is pending.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vpPager)).getChildCount());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});

        // Checks the exact wording the user sees before the picker closes.
        assertEquals("You denied access to the music library. Closing", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGrantAfterTheRequestBuildsTheTabs() {
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        // A grant that arrives through the callback builds the same five tabs as access granted
        // beforehand.
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        // A grant keeps the picker open.
        assertFalse(activity.isFinishing());
    }
}
