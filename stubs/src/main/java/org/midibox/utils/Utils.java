package org.midibox.utils;

/**
 * Stand-in for outside code that no package registry serves: only the member that this
 * program calls, written from its caller (SendSysex shows bankstick block addresses with it).
 */
public class Utils {

    /** Four hex digits at least, upper case, e.g. 1023 gives "03FF". */
    public static String intToHex(int value) {
        return String.format("%04X", value);
    }
}
