/*
 * Stand-in for the Nokia Sound API class of this name, which no registry serves. The sound device
 * is not rebuilt: play makes no noise and prints one line that names the tune by its length and
 * the hash of its bytes.
 */
package com.nokia.mid.sound;

import java.util.Arrays;

public class Sound
{
    public static final int FORMAT_TONE = 1;

    private final byte[] data;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loops) {
        System.out.println("Sound.play: " + data.length + " bytes #" + Arrays.hashCode(data) + ", " + loops + " loop(s)");
    }
}
