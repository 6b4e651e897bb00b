/*
 * Stand-in for the J-Phone handset's com.j_phone.amuse.PhraseTrack. There is no sound hardware
 * here: a track keeps its phrase, whether it plays and the count given to play, and prints a line
 * on play and on stop.
 */
package com.j_phone.amuse;

public class PhraseTrack {

    private Phrase phrase;
    private boolean playing;
    private int count;


    public void setPhrase(Phrase phrase) {
        this.phrase = phrase;
    }


    public Phrase getPhrase() {
        return phrase;
    }


    public void removePhrase() {
        phrase = null;
    }


    public void play() {
        play(1);
    }


    public void play(int count) {
        this.count = count;
        playing = true;
        System.out.println("PhraseTrack: play x" + count);
    }


    public void stop() {
        playing = false;
        System.out.println("PhraseTrack: stop");
    }


    public boolean isPlaying() {
        return playing;
    }


    public int getCount() {
        return count;
    }
}
