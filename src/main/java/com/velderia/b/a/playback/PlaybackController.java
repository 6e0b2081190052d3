/*
 * Playback commands and state that MenuPlaybackBinder drives from menu selections.
 */
package com.velderia.b.a.playback;

public interface PlaybackController {

    boolean isPlaying();

    void rewind();

    void pause();

    void stop();

}
