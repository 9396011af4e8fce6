package com.ixbedor.spintosing.droidmusicpickerlibrary.Interfaces;

/**
 * Interface defining the contract between the library and inheriting libraries
 */
public interface OnMusicPickerCompletedCallback {
    /**
     * The method all libraries must override to respond to the MusicPicker completing
     */
    public void onSuccess();
}
