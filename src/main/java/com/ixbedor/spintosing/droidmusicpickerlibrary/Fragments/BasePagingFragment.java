/*
 * Base fragment holding a page title and an active-page flag that the subclasses' back-press
 * receivers check. ArtistFragment overrides the setter to pass the flag to its child.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.Fragments;

import android.support.v4.app.Fragment;
import android.util.Log;

public class BasePagingFragment extends Fragment {

    public String Title;
    private boolean mIsActivePage = false;
    public boolean getIsActivePage() {
        return mIsActivePage;
    }

    public void setIsActivePage(boolean active) {
        Log.d("TAG", "Setting active page " + active);
        this.mIsActivePage = active;
    }
}
