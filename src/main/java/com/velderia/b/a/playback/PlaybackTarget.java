/*
 * Player operations that ControllerDelegate forwards each of its calls to.
 */
package com.velderia.b.a.playback;

public interface PlaybackTarget {

    boolean isPlaying();

    void rewind();

    void pause();

    void stop();

}
