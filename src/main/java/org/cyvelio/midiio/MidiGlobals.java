package org.cyvelio.midiio;

import javax.sound.midi.MidiMessage;

/**
 * This class is used to store global variables relating to the MIDI in/out
 * system, it also house the current version number of this application
 *
 */

public class MidiGlobals {

    /**
     * Current version number of this application; old_versions holds the earlier ones.
     */
    public static final int version = 22;
    public static final int[] old_versions = {20,21};
    private static String midi_in_device = null;
    private static String midi_out_device = null;
    /**
     * Latest incoming MIDI message. A newer message overwrites it even if it was never read.
     */
    private static MidiMessage INmessage = null;
    // volatile: SendSysex spins on it while the input port's thread sets it
    private static volatile boolean bMessageUpdated = false;
    private static boolean sending_locked = false;

    public MidiGlobals(){

    }

    public static void setMidiInDevice(String s){
        midi_in_device = s;
    }

    public static String getMidiInDevice(){
        return midi_in_device;
    }

    public static void setMidiOutDevice(String s){
        midi_out_device = s;
    }

    public static String getMidiOutDevice(){
        return midi_out_device;
    }

    public static boolean isMidiInMessageUpdated(){
        return(bMessageUpdated);
    }

    public static void clearMidiInMessageUpdated(){
        bMessageUpdated = false;
    }

    public static void setMidiInMessage(MidiMessage message){
        INmessage = message;
        bMessageUpdated = true;
    }

    /**
     * Reading clears the updated flag, so each message counts as new only once.
     */
    public static MidiMessage getMidiInMessage(){
        bMessageUpdated = false;
        return(INmessage);
    }

    /**
     * SendSysex sets this while an upload runs and clears it when the upload ends or is killed.
     */
    public static void lockSendingSysex(){
        sending_locked = true;
    }

    public static void unlockSendingSysex(){
        sending_locked = false;
    }

    public static boolean isSendingSysexLocked(){
        return(sending_locked);
    }

}
