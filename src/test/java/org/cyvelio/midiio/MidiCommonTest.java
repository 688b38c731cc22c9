/*
 * Checks MidiCommon.getMidiDeviceInfo, which picks a port by name and direction: true yields the
 * device that offers no transmitters, false yields the one that offers no receivers, and a name no
 * device has yields null.
 */
package org.cyvelio.midiio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;

import org.junit.jupiter.api.Test;

class MidiCommonTest {

    @Test
    void findsThePortOfASharedNameByDirection() throws MidiUnavailableException {
        String name = "Pedal Hardware Stand-in";
        MidiDevice output = MidiSystem.getMidiDevice(MidiCommon.getMidiDeviceInfo(name, true));
        MidiDevice input = MidiSystem.getMidiDevice(MidiCommon.getMidiDeviceInfo(name, false));
        assertEquals(0, output.getMaxTransmitters());
        assertEquals(0, input.getMaxReceivers());
        assertNull(MidiCommon.getMidiDeviceInfo("No such port", true));
    }
}
