/*
 * Answers write blocks at once: getDevice matches an Info by identity, Link.send on the output
 * port calls receive, which checks the 1184-byte header, sums bytes 7 to 1181 and sends the
 * negated sum's low 7 bits to each linked receiver of the input port while it is open; a sum of
 * 128 gives 00, a sum of 1 gives 7F.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Stand-in for the pedal hardware, which these machines lack: a MIDI device provider with the
 * hardware's two ports under one name, an output port (receivers only) and an input port
 * (transmitters only). Each bankstick write block that reaches the output port is acknowledged
 * on the input port with the checksum of the block received, from within the same send call.
 * Other messages get no answer. Nothing is stored.
 */
public class PedalHardwareProvider extends MidiDeviceProvider {

    public static final String NAME = "Pedal Hardware Stand-in";

    private static final Port INPUT = new Port("input port", false);
    private static final Port OUTPUT = new Port("output port", true);

    @Override
    public MidiDevice.Info[] getDeviceInfo() {
        return new MidiDevice.Info[] {INPUT.getDeviceInfo(), OUTPUT.getDeviceInfo()};
    }

    @Override
    public MidiDevice getDevice(MidiDevice.Info info) {
        if (info == INPUT.getDeviceInfo()) {
            return INPUT;
        }
        if (info == OUTPUT.getDeviceInfo()) {
            return OUTPUT;
        }
        throw new IllegalArgumentException("not a port of the stand-in: " + info);
    }

    /** Answers a bankstick write block: F0 00 00 7E 40 [device id] [(bankstick << 4) | 2] ... */
    private static void receive(MidiMessage message) {
        byte[] block = message.getMessage();
        if (block.length != 1184 || (block[0] & 0xFF) != 0xF0 || block[1] != 0 || block[2] != 0
                || block[3] != 0x7E || block[4] != 0x40 || (block[6] & 0x0F) != 0x02) {
            return;
        }
        int checksum = 0;
        for (int i = 7; i < 1182; i++) {
            checksum += block[i] & 0xFF;
        }
        byte[] ack = {(byte) 0xF0, 0, 0, 0x7E, 0x40, block[5], 0x0F, (byte) (-checksum & 0x7F), (byte) 0xF7};
        try {
            INPUT.transmit(new SysexMessage(ack, ack.length));
        } catch (InvalidMidiDataException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Port implements MidiDevice {
        private final Info info;
        private final boolean output;
        private final List<Link> transmitters = new ArrayList<Link>();
        private boolean open;

        Port(String description, boolean output) {
            this.info = new Info(NAME, "stand-in", description, "1.0") {
            };
            this.output = output;
        }

        synchronized void transmit(MidiMessage message) {
            if (!open) {
                return;
            }
            for (Link link : new ArrayList<Link>(transmitters)) {
                if (link.receiver != null) {
                    link.receiver.send(message, -1);
                }
            }
        }

        public Info getDeviceInfo() {
            return info;
        }

        public synchronized void open() {
            open = true;
        }

        public synchronized void close() {
            open = false;
            transmitters.clear();
        }

        public synchronized boolean isOpen() {
            return open;
        }

        public long getMicrosecondPosition() {
            return -1;
        }

        public int getMaxReceivers() {
            return output ? -1 : 0;
        }

        public int getMaxTransmitters() {
            return output ? 0 : -1;
        }

        public Receiver getReceiver() {
            if (!output) {
                throw new IllegalStateException("the input port has no receivers");
            }
            return new Link();
        }

        /**
         * Always an empty list here, even after getReceiver has handed out a receiver, whereas
         * MidiDevice documents getReceivers as listing the device's open receivers.
         */
        public List<Receiver> getReceivers() {
            return new ArrayList<Receiver>();
        }

        public synchronized Transmitter getTransmitter() {
            if (output) {
                throw new IllegalStateException("the output port has no transmitters");
            }
            Link link = new Link();
            transmitters.add(link);
            return link;
        }

        public synchronized List<Transmitter> getTransmitters() {
            return new ArrayList<Transmitter>(transmitters);
        }

        /** A receiver of the output port, or a transmitter of the input port. */
        private class Link implements Receiver, Transmitter {
            private Receiver receiver;

            public void send(MidiMessage message, long timeStamp) {
                if (!isOpen()) {
                    throw new IllegalStateException("port closed");
                }
                receive(message);
            }

            public void setReceiver(Receiver receiver) {
                this.receiver = receiver;
            }

            public Receiver getReceiver() {
                return receiver;
            }

            public void close() {
                synchronized (Port.this) {
                    transmitters.remove(this);
                }
            }
        }
    }
}
