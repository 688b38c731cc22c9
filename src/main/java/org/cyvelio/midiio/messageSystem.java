/*
 * Lets a progress window poll an upload thread's messages, position and completion, and pause,
 * resume or cancel it.
 */
package org.cyvelio.midiio;

public interface messageSystem{
    String getMessage();
    boolean isMessageUpdated();
    int getPosition();
    void killThread();
    boolean isComplete();
    void continueThread();
    void pauseThread();
    boolean threadPaused();
}
