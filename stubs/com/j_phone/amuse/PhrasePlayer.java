/*
 * Stand-in for the J-Phone handset's com.j_phone.amuse.PhrasePlayer: hands out tracks and, for the
 * handset's side, finds them again in the order they were handed out.
 */
package com.j_phone.amuse;

import java.util.Vector;

public class PhrasePlayer {

    private static final PhrasePlayer PLAYER = new PhrasePlayer();

    private final Vector tracks = new Vector();


    public static PhrasePlayer getPlayer() {
        return PLAYER;
    }


    public PhraseTrack getTrack() {
        PhraseTrack track = new PhraseTrack();
        tracks.addElement(track);
        return track;
    }


    public PhraseTrack getTrack(int n) {
        return (PhraseTrack)tracks.elementAt(n);
    }
}
