package org.cyvelio.midiio;

import java.io.PrintStream;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;

/**
 * Receiver for the input port: prints each incoming message as hex bytes and hands it to
 * MidiGlobals, where SendSysex waits for the device's acknowledgement.
 */
public class DumpReceiver implements Receiver {

    private PrintStream printStream;

    public DumpReceiver(PrintStream printStream) {
        this.printStream = printStream;
    }

    @Override
    public void send(MidiMessage message, long timeStamp) {
        StringBuilder text = new StringBuilder("MIDI IN:");
        byte[] data = message.getMessage();
        for (int i = 0; i < message.getLength(); i++) {
            text.append(String.format(" %02X", data[i] & 0xFF));
        }
        printStream.println(text);
        MidiGlobals.setMidiInMessage(message);
    }

    @Override
    public void close() {
    }
}
