/*
 * Holds string keys shared across the library, including the local broadcast action that the
 * fragments register for back presses.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.Constants;

public class Consts {

    public static final String ONBACKPRESSED_BROADCAST = "onbackpressedbroadcast";
    public static final String ONSONGFRAGMENCHANGED = "onsongfragmentremoved";
    public static final String SONG_FRAG_CHANGED_ARG = "song_frag_changed_arg";
}
