package org.cyvelio.midiio;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;

/**
 * Looks up the MIDI devices of the system by name and direction. Two devices may share a name,
 * one input port and one output port, so every lookup also asks for the direction.
 */
public class MidiCommon {

    /**
     * Names of the devices that can give input (have transmitters) when forInput is set, and of
     * those that can take output (have receivers) when forOutput is set.
     */
    public static String[] listDevices(boolean forInput, boolean forOutput) {
        List<String> names = new ArrayList<String>();
        for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
            MidiDevice device = getDevice(info);
            if (device != null && ((forInput && device.getMaxTransmitters() != 0)
                    || (forOutput && device.getMaxReceivers() != 0))) {
                names.add(info.getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * The device of that name which has receivers (forOutput) or transmitters (input), or null.
     */
    public static MidiDevice.Info getMidiDeviceInfo(String name, boolean forOutput) {
        for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
            MidiDevice device = getDevice(info);
            if (device != null && info.getName().equals(name)
                    && (forOutput ? device.getMaxReceivers() : device.getMaxTransmitters()) != 0) {
                return info;
            }
        }
        return null;
    }

    private static MidiDevice getDevice(MidiDevice.Info info) {
        try {
            return MidiSystem.getMidiDevice(info);
        } catch (MidiUnavailableException e) {
            return null;
        }
    }
}
