/*
 * Implements PlaybackController by forwarding to a wrapped PlaybackTarget. Rewind, pause and stop
 * each pass through a protected hook that subclasses can override to act around the target call,
 * while isPlaying goes straight to the target.
 */
package com.velderia.b.a.playback;

public class ControllerDelegate<T extends PlaybackTarget> implements PlaybackController {

    private final T target;

    public ControllerDelegate(T target) {
        this.target = target;
    }

    @Override
    public void rewind() {
        rewindTarget();
    }

    @Override
    public boolean isPlaying() {
        return target.isPlaying();
    }

    protected void rewindTarget() {
        target.rewind();
    }

    @Override
    public void pause() {
        pauseTarget();
    }

    protected void pauseTarget() {
        target.pause();
    }

    @Override
    public void stop() {
        stopTarget();
    }

    protected void stopTarget() {
        target.stop();
    }

}
