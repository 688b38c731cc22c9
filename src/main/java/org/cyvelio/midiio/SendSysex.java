package org.cyvelio.midiio;

import java.util.Arrays;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;

import org.cyvelio.emu.SysexFileContainer;
import org.midibox.utils.Utils;

/**
 * Sends sysex data to a MIDIbox device on a separate thread.
 * This class handles the transmission and reception of MIDI data via the port
 * chosen by the user. It checks and parses the Behringer Response return codes
 * and waits for acknowledgement before transmitting the next block of data
 */
public class SendSysex extends Thread implements messageSystem {

    private static boolean DEBUG = false;
    private MidiDevice outputDevice = null;
    private MidiDevice inputDevice = null;
    private Receiver OUTreceiver = null;
    private Receiver INreceiver = null;
    private Transmitter INtransmitter = null;

    /** feedback determines whether the app checks for the ack response*/
    private boolean useFeedback = true; // Whether to expect feedback or not
    /**
     * Last status text. out() sets it and the progress window reads it through getMessage.
     */
    private String strMessage = null;
    /** value expires once checked */
    public volatile boolean messageUpdated = false;
    private volatile boolean bCompleted = false; // set when sending is complete
    private volatile boolean pause = false;
    private volatile boolean cancel = false;
    /** Midi OUT device name */
    public String strOutDeviceName;
    /** Midi IN device name */
    public String strInDeviceName;
    /** SysexFileContainer to take the sysex data from */
    public SysexFileContainer sysex;
    /**
     * Offset in the file of the block being sent, reported to the window as progress.
     */
    private int currentPosition; // used to calculate position of midi upload
    /**
     * Bankstick address used only for log text. It advances 1024 for every 1184-byte file block.
     */
    private int currentBankstickPosition = 0; // bankstick address of the current block
    // Vars for 'cool' acks :D
    Random random_generator = new Random();
    private int random_number;

    /**
     * Creates a new instance of SendSysex
     */
    public SendSysex() {
    }

    /**
     * Starting thread method
     */
    @Override
    public void run() {
        // Held for the whole upload. killThread also releases it, so the upload can stop early
        // from either side.
        MidiGlobals.lockSendingSysex();
        try {
            SendMessage();
        } catch (MidiUnavailableException ex) {
            Logger.getLogger(SendSysex.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidMidiDataException ex) {
            Logger.getLogger(SendSysex.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            MidiGlobals.unlockSendingSysex();
        }
    }

    /**
     * Sends the sysex data block by block
     * @throws javax.sound.midi.MidiUnavailableException
     * @throws javax.sound.midi.InvalidMidiDataException
     */
    public void SendMessage() throws MidiUnavailableException, InvalidMidiDataException {

        boolean bmore_data = true;
        // One file block is 1184 bytes. The buffer is reused for the display messages at the
        // start.
        byte message[] = new byte[1184];

        int current_block_start = 0;

        MidiMessage INmessage = null;

        byte AckCode[] = {0, 0}; // Holds value for response

        strOutDeviceName = MidiGlobals.getMidiOutDevice();
        strInDeviceName = MidiGlobals.getMidiInDevice();

        // Each return below ends this upload only; the finally closes what it opened.
        try {
            // GET DEVICE/RECEIVER INFO ---------------
            if (strOutDeviceName != null) {
                MidiDevice.Info info = MidiCommon.getMidiDeviceInfo(strOutDeviceName, true);
                if (info == null) {
                    out("no device info found for name " + strOutDeviceName);
                    return;
                }
                outputDevice = MidiSystem.getMidiDevice(info);
                // A device that is already open counts as in use: it is not this upload's to use
                // or close. If it fails to open, killThread only sets cancel, so setup continues
                // but the send loop is skipped.
                if (!outputDevice.isOpen()) {
                    try {
                        outputDevice.open();
                    } catch (MidiUnavailableException e) {
                        out("Output Device in use");
                        killThread();
                    }
                } else {
                    out("Output Device in use");
                    killThread();
                    outputDevice = null;
                    return;
                }

                if (outputDevice == null) {
                    out("wasn't able to retrieve MidiDevice");
                    killThread();
                }
                OUTreceiver = outputDevice.getReceiver();
            } else {
                OUTreceiver = MidiSystem.getReceiver();
            }
            if (OUTreceiver == null) {
                out("wasn't able to retrieve Receiver");
                killThread();
            }

            // Part 2 - setup the INPUT port
            // Without an IN port no acknowledgement can arrive, so a missing name or port ends
            // the upload.
            if (strInDeviceName == null) {
                out("device name/index not specified!");
            }

            MidiDevice.Info INinfo = null;
            if (strInDeviceName != null) {
                INinfo = MidiCommon.getMidiDeviceInfo(strInDeviceName, false); // get midiDevice Info so receiver can be found
            }
            if (INinfo == null && strInDeviceName != null) {
                out("no device info found for name " + strInDeviceName);
            }
            if (INinfo == null) {
                return;
            }
            // open the input device
            try {
                inputDevice = MidiSystem.getMidiDevice(INinfo);
                if (!inputDevice.isOpen()) {
                    try {
                        inputDevice.open();
                    } catch (MidiUnavailableException e) {
                        out("Input Device in use");
                        killThread();
                    }
                } else {
                    out("Input device is in use");
                    killThread();
                    inputDevice = null;
                    return;
                }
            } catch (MidiUnavailableException e) {
                out(e);
            }

            if (inputDevice == null) {
                out("wasn't able to retrieve MidiDevice");
                return;
            }
            // create a Receiver
            INreceiver = new DumpReceiver(System.out);

            try {
                INtransmitter = inputDevice.getTransmitter();
                INtransmitter.setReceiver(INreceiver);
            } catch (MidiUnavailableException e) {
                out("wasn't able to connect the device's Transmitter to the Receiver:");
                out(e);
                inputDevice.close();
                return;
            }


            // MessageSending Loop --------------

            byte currentChecksum;
            int i;

            boolean first_time = true;
            // cancel is checked only between blocks, so a block already sent still waits for its
            // reply.
            while (bmore_data && !cancel) {

                // Built once, on the first pass only. 0xF0 opens and 0xF7 closes each sysex message.
                if (first_time) {
                    // Two display messages packed into one buffer: "PC Updating BS n" and "Please Wait..."
                    message[0] = (byte) 0xF0;
                    message[1] = (byte) 0x00;
                    message[2] = (byte) 0x00;
                    message[3] = (byte) 0x7E;
                    message[4] = (byte) 0x40;
                    message[5] = (byte) sysex.getDevice_id();
                    message[6] = (byte) 0x08;
                    message[7] = (byte) 0x00;
                    message[8] = (byte) 0x50;
                    message[9] = (byte) 0x43;
                    message[10] = (byte) 0x20;
                    message[11] = (byte) 0x55;
                    message[12] = (byte) 0x70;
                    message[13] = (byte) 0x64;
                    message[14] = (byte) 0x61;
                    message[15] = (byte) 0x74;
                    message[16] = (byte) 0x69;
                    message[17] = (byte) 0x6e;
                    message[18] = (byte) 0x67;
                    message[19] = (byte) 0x20;
                    message[20] = (byte) 0x42;
                    message[21] = (byte) 0x53;
                    message[22] = (byte) 0x20;
                    // Adding 48 turns bankstick numbers 0 to 9 into their ASCII digit, so 3 becomes
                    // '3'.
                    message[23] = (byte) (sysex.getBankstick_num() + 48);
                    message[24] = (byte) 0xF7;

                    // The second message starts in the same buffer right after the first 0xF7.
                    message[25] = (byte) 0xF0;
                    message[26] = (byte) 0x00;
                    message[27] = (byte) 0x00;
                    message[28] = (byte) 0x7E;
                    message[29] = (byte) 0x40;
                    message[30] = (byte) sysex.getDevice_id();
                    message[31] = (byte) 0x08;
                    message[32] = (byte) 0x01;
                    message[33] = (byte) 0x00;
                    message[34] = (byte) 0x01;
                    message[35] = (byte) 0x50;
                    message[36] = (byte) 0x6c;
                    message[37] = (byte) 0x65;
                    message[38] = (byte) 0x61;
                    message[39] = (byte) 0x73;
                    message[40] = (byte) 0x65;
                    message[41] = (byte) 0x20;
                    message[42] = (byte) 0x57;
                    message[43] = (byte) 0x61;
                    message[44] = (byte) 0x69;
                    message[45] = (byte) 0x74;
                    message[46] = (byte) 46;
                    message[47] = (byte) 46;
                    message[48] = (byte) 46;
                    message[49] = (byte) 0xF7;
                    // Sent as two SysexMessages, one for each display message.
                    SendSysexMessage(Arrays.copyOfRange(message, 0, 25));
                    SendSysexMessage(Arrays.copyOfRange(message, 25, 50));

                    out("Upload started to Bankstick " + sysex.getBankstick_num());

                    first_time = false;
                }
                // The first block covers bankstick addresses 0 to 1023.
                out("Sending block: " + Utils.intToHex(currentBankstickPosition) + " - " + Utils.intToHex(currentBankstickPosition + 1023));

                // Published for getPosition so another thread can show progress.
                currentPosition = current_block_start; // So can be accessed externally
                // Copies the next block verbatim from the file, starting at current_block_start.
                for (i = 0; i < 1184; i++) {
                    message[i] = sysex.getByte_Byte(current_block_start + i);
                }

                // Byte 1182, the second to last of the block, is kept for comparing with the checksum
                // in the reply.
                currentChecksum = message[1182]; // Take from message itself

                // The two counters advance at different rates: 1184 bytes of the sysex file stand for
                // 1024 bankstick bytes.
                current_block_start += 1184;
                currentBankstickPosition += 1024;

                // 37888 = 32 × 1184, so the loop sends 32 blocks. That is 32 × 1024 = 32768 bankstick
                // bytes, the same 0x8000 that PbxOutput writes per bankstick.
                // The loop ends once the next start passes the file end. With 37888 bytes that is
                // after the 32nd block (start 36704).
                if (current_block_start > 37887) {
                    bmore_data = false;
                }

                /** Send message */
                SendSysexMessage(message);


                // ------------ Get ACK ( & check it) ----
                if (useFeedback) {
                    boolean bTryAgain = true;
                    // Spins until the input side posts a message, discarding any whose status is not
                    // SysEx start.
                    while (bTryAgain) {
                        // Spins without sleeping until MidiGlobals reports a new incoming message.
                        while (!MidiGlobals.isMidiInMessageUpdated()) {
                            // no message has arrived yet
                        }

                        INmessage = MidiGlobals.getMidiInMessage();

                        // Only a sysex reply ends the wait, and any other incoming message is dropped.
                        if (INmessage.getStatus() == SysexMessage.SYSTEM_EXCLUSIVE) {
                            bTryAgain = false;
                        }
                    }
                    byte abdata[] = INmessage.getMessage();
                    String strText = "Unknown Message Recieved";

                    // Reply bytes 6 and 7 give the code.
                    // A reply shorter than 8 bytes gives code 0xFF. It matches no branch below, so
                    // strText stays the unknown message.
                    AckCode = checkAck(abdata, currentChecksum);

                    if (AckCode[0] == 0x01) {
                        strText = "Startup upload request recieved";
                    } else if ((AckCode[0] & 0xFF) == 0xE0) {
                        switch (AckCode[1]) {
                            case 0x01:
                                strText = "Less bytes than expected have been received";
                                break;
                            case 0x02:
                                strText = "More bytes than expected have been received";
                                break;
                            case 0x03:
                                strText = "Checksum mismatch";
                                break;
                            case 0x04:
                                strText = "Write failed (verify error or invalid address)";
                                break;
                            case 0x05:
                                strText = "Write access failed (invalid address range) - used by 1st level bsl";
                                break;
                            case 0x06:
                                strText = "MIDI Time Out";
                                break;
                            case 0x07:
                                strText = "Wrong Debug Command";
                                break;
                            case 0x08:
                                strText = "2nd level bsl: Read/Write command tried to access an invalid address range";
                                break;
                            case 0x09:
                                strText = "2nd level bsl: Read/Write address not correctly aligned";
                                break;
                            case 0x0A:
                                strText = "BankStick not available";
                                break;
                            case 0x7F:
                                strText = getCoolText();
                                break;
                            default:
                                strText = "Unknown Message Recieved";
                                break;
                        }
                    } else if (AckCode[0] == 0x0F) {
                        // Code 0x0F carries the device's own checksum for direct comparison.
                        // Both sides are signed bytes, so the comparison holds for values above 0x7F
                        // too.
                        if (currentChecksum == AckCode[1]) {
                            strText = "Checksum Recieved " + AckCode[1] + " - " + getCoolText();
                        } else {
                            strText = "Checksum Mismatch - " + AckCode[1] + " expected " + currentChecksum;
                        }
                    } else if (AckCode[0] == 0x7F) {
                        strText = "Unexpected Message Recieved - Aborting";
                        killThread();
                    }
                    // ---------- End Get ACK ---------
                    // Waits until the progress window has taken the text and calls continueThread.
                    // This keeps one block per acknowledgement. It pauses before the text is
                    // published, so the window cannot continue ahead of the pause.
                    pauseThread(); // flags for threadPaused() to keep pausing
                    out(strText);
                } else {
                    try {
                        // Without feedback there is no reply to wait for, so a fixed 750 ms gap spaces
                        // the blocks.
                        Thread.sleep(750);
                    } catch (InterruptedException e) {
                    }
                }
                /* loop to keep pausing till the pause flag becomes false */
                // Also reached after the sleep. It exits once continueThread clears pause, or on
                // cancel.
                while (threadPaused() && !cancel) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(SendSysex.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }// End While
            // -------------------------------
            // Sets progress to the end of the data sent; e.g. 37888 after a full upload.
            currentPosition = current_block_start;
            out("Upload Finished");
        } finally {
            //sending is complete, close functions no longer needed
            if (OUTreceiver != null) {
                OUTreceiver.close();
            }
            // --- close the midi IN related devices ---
            if (INreceiver != null) {
                INreceiver.close();
            }
            // Closed after INreceiver. If getTransmitter failed above, this field is still null here.
            if (INtransmitter != null) {
                INtransmitter.close();
            }
            if (outputDevice != null) {
                outputDevice.close();
            }
            if (inputDevice != null) {
                inputDevice.close();
            }
            bCompleted = true;
        }
    }

    /**
     * Prepares and sends the current midi message
     * Sends the whole array as one SysexMessage with no timestamp (-1).
     * @param message data contents
     * @throws javax.sound.midi.MidiUnavailableException
     * @throws javax.sound.midi.InvalidMidiDataException
     */
    public void SendSysexMessage(byte[] message) throws MidiUnavailableException, InvalidMidiDataException {

        SysexMessage sysexMessage = new SysexMessage();
        // SysexMessage requires the first byte to be 0xF0 or 0xF7. Otherwise it throws
        // InvalidMidiDataException.
        sysexMessage.setMessage(message, message.length);

        // time stamp -1 sends immediately
        OUTreceiver.send(sysexMessage, -1);
    }

    /**
     * Check Ack method. Takes a response (ACK) message and returns a test code
     * @param abdata recieved midi data
     * @param checksum the checksum to test against
     * @return [0] Response code type, [1]Response message
     * Returns {code, detail} from reply bytes 6 and 7, or {0xFF, 0} when the reply is too short to
     * hold them.
     */
    private static byte[] checkAck(byte[] abdata, byte checksum) {

        // default error condition
        byte[] AckCode = {0, 0};
        // Bytes 6 and 7 of the reply are taken as the code type and the code value.
        int len = abdata.length;

        // process CODE
        if (len < 8) {
            // 0xFF marks a reply too short to hold a code.
            AckCode[0] = (byte) 0xFF;
        } else {
            AckCode[0] = abdata[6];
            AckCode[1] = abdata[7];
        }
        return AckCode;
    }

    /**
     * Prints the text and publishes it, which marks it updated for the progress window.
     */
    private void out(String strMessage) {
        System.out.println(strMessage);
        // Each call replaces the previous text and marks it as unread.
        setMessage(strMessage); // only the last message is kept
    }

    private static void out(Throwable t) {
        t.printStackTrace();
    }

    /**
     * Matches exact status values only, so a channel message needs its low nibble cleared to be
     * named.
     */
    private static String getStatusText(int status) {
        String strText = null;
        switch (status) {
            case ShortMessage.NOTE_OFF:
                strText = "Note Off";
                break;
            case ShortMessage.NOTE_ON:
                strText = "Note On";
                break;
            case ShortMessage.POLY_PRESSURE:
                strText = "Aftertouch";
                break;
            case ShortMessage.CONTROL_CHANGE:
                strText = "Control Change";
                break;
            case ShortMessage.PROGRAM_CHANGE:
                strText = "Program Change";
                break;
            case ShortMessage.CHANNEL_PRESSURE:
                strText = "Channel Pressure";
                break;
            case ShortMessage.PITCH_BEND:
                strText = "Pitch Bend";
                break;
            default:
                strText = "Unknown";
                break;
        }
        return strText;
    }

    /** A list of cool text to display */
    private String getCoolText() {
        String CoolString = "";

        // nextInt(5) returns 0 to 4 and every value has a case, so the result is never empty.
        random_number = random_generator.nextInt(5);

        switch (random_number) {
            case 0:
                CoolString = "Sweet";
                break;
            case 1:
                CoolString = "Wicked";
                break;
            case 2:
                CoolString = "Super";
                break;
            case 3:
                CoolString = "Awesome";
                break;
            case 4:
                CoolString = "Alright";
                break;
        }
        return CoolString;
    }

    /* Thread Stuff */
    public void useFeedback(boolean b) {
        useFeedback = b;
    }

    public void pauseThread() {
        pause = true;
    }

    public boolean threadPaused() {
        return pause;
    }

    public void setMessage(String message) {
        strMessage = message;
        messageUpdated = true;
    }

    @Override
    public String getMessage() {
        // Reading clears the flag, so isMessageUpdated turns true again only on the next
        // setMessage.
        messageUpdated = false;
        return strMessage;
    }

    @Override
    public boolean isMessageUpdated() {
        return messageUpdated;
    }

    /**
     * Only flags the loop to stop and releases the lock at once. The devices are closed when
     * SendMessage leaves its loop.
     */
    @Override
    public void killThread() {
        cancel = true;
        // Releases the lock right away. run releases it again when SendMessage returns.
        MidiGlobals.unlockSendingSysex();
    }

    @Override
    public boolean isComplete() {
        return bCompleted;
    }

    @Override
    public void continueThread() {
        // Clears the flag set by pauseThread and lets SendMessage go on to the next block.
        pause = false;
    }

    @Override
    public int getPosition() {
        return currentPosition;
    }
} // Class End
