/*
 * Stand-in for the J-Phone handset's com.j_phone.amuse.Phrase: keeps the sound data. Data it
 * cannot play (empty) is refused, as the handset refuses a format it does not take.
 */
package com.j_phone.amuse;

public class Phrase {

    private final byte[] data;


    public Phrase(byte[] data) {
        if (data.length == 0) {
            throw new IllegalArgumentException("unsupported phrase data");
        }
        this.data = data;
    }


    public byte[] getData() {
        return data;
    }
}
