package org.cyvelio.midiio;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;

import org.cyvelio.emu.SysexFileContainer;
import org.midibox.utils.Utils;

/**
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
    private boolean useFeedback = true;
    /**
     * Last status text. out() sets it and the progress window reads it through getMessage.
     */
    private String strMessage = null;
    public boolean messageUpdated = false;
    private boolean bCompleted = false;
    private boolean pause = false;
    private boolean cancel = false;
    public String strOutDeviceName;
    public String strInDeviceName;
    public SysexFileContainer sysex;

    /**
     * Offset in the file of the block being sent, reported to the window as progress.
     */
    private int currentPosition;
    /**
     * Bankstick address used only for log text. It advances 1024 for every 1184-byte file block.
     */
    private int currentBankstickPosition = 0;

    @Override
    public void run() {
        // The lock covers the whole upload and is released below after either checked exception is
        // logged.
        MidiGlobals.lockSendingSysex();
        try {
            SendMessage();
        } catch (MidiUnavailableException ex) {
            Logger.getLogger(SendSysex.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidMidiDataException ex) {
            Logger.getLogger(SendSysex.class.getName()).log(Level.SEVERE, null, ex);
        }
        MidiGlobals.unlockSendingSysex();
    }

    public void SendMessage() throws MidiUnavailableException, InvalidMidiDataException {
        boolean bmore_data = true;
        // One file block is 1184 bytes. The buffer is reused for the display messages at the
        // start.
        byte[] message = new byte[1184];
        int current_block_start = 0;
        MidiMessage INmessage = null;
        String error = null;
        byte[] AckCode = {(byte) 0x00, (byte) 0x00};
        
        if (strOutDeviceName != null) {
            MidiDevice.Info info = MidiCommon.getMidiDeviceInfo(strOutDeviceName, true);

            if (info == null) {
                out("no device info found for name " + strOutDeviceName);
                System.exit(1);
            }

            outputDevice = MidiSystem.getMidiDevice(info);
            if (!outputDevice.isOpen()) {
                outputDevice.open();
            } else {
                out("Output Device in use");
                killThread();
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
        if (strInDeviceName == null) {
            out("device name/index not specified!");
        }

        MidiDevice.Info INinfo = null;

        if (strInDeviceName != null) {
            INinfo = MidiCommon.getMidiDeviceInfo(strInDeviceName, false);
        }

        if ((INinfo == null) && (strInDeviceName != null)) {
            out("no device info found for name " + strInDeviceName);
        }

        try {
            inputDevice = MidiSystem.getMidiDevice(INinfo);
            if (!inputDevice.isOpen()) {
                inputDevice.open();
            } else {
                killThread();
            }

        } catch (MidiUnavailableException e) {
            out(e);
        }

        if (inputDevice == null) {
            out("wasn't able to retrieve MidiDevice");
        }

        INreceiver = new DumpReceiver(System.out);
        try {
            INtransmitter = inputDevice.getTransmitter();
            INtransmitter.setReceiver(INreceiver);

        } catch (MidiUnavailableException e) {
            out("wasn't able to connect the device's Transmitter to the Receiver:");
            out(e);
            inputDevice.close();
        }
        // 0x9400 = 37888 bytes, that is 32 blocks of 1184, which fill 32 x 1024 = 32768 bankstick
        // bytes. This matches the progress bar maximum.
        int sysex_file_size = 0x9400;

        sysex.getDevice_id();
        boolean first_time = true;

        // cancel is checked only here, so a kill takes effect before the next block, not in the
        // middle of one.
        while (bmore_data && !cancel) {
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
                message[8] = 'P';
                message[9] = 'C';
                message[10] = ' ';
                message[11] = 'U';
                message[12] = 'p';
                message[13] = 'd';
                message[14] = 'a';
                message[15] = 't';
                message[16] = 'i';
                message[17] = 'n';
                message[18] = 'g';
                message[19] = ' ';
                message[20] = 'B';
                message[21] = 'S';
                message[22] = ' ';
                // Adding 0x30 turns the bankstick number into an ASCII digit; e.g. 3 becomes 0x33,
                // '3'. This holds for 0 to 9.
                message[23] = (byte) (sysex.getBankstick_num() + 0x30);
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
                message[35] = 'P';
                message[36] = 'l';
                message[37] = 'e';
                message[38] = 'a';
                message[39] = 's';
                message[40] = 'e';
                message[41] = ' ';
                message[42] = 'W';
                message[43] = 'a';
                message[44] = 'i';
                message[45] = 't';
                message[46] = '.';
                message[47] = '.';
                message[48] = '.';
                message[49] = (byte) 0xF7;
                // Sent as one SysexMessage covering the full buffer length.
                SendSysexMessage(message);

                first_time = false;

                out("Upload started to Bankstick " + sysex.getBankstick_num());
            }
            out("Sending block: " + Utils.intToHex(currentBankstickPosition) + " - " + Utils.intToHex(currentBankstickPosition + 1023));

            currentPosition = current_block_start;
           
            // Copies the next block verbatim from the file, starting at current_block_start.
            for (int i = 0; i < 1184 ;i++) {
                message[i] = sysex.getByte_Byte(current_block_start + i);
            }
            
            
            // The byte at index 1182 is taken as this block's checksum and compared with the
            // acknowledgement.
            byte currentChecksum = message[1182];

            current_block_start += 1184;
            currentBankstickPosition += 1024;

            // The loop ends once the next start passes the file end. With 37888 bytes that is
            // after the 32nd block (start 36704).
            if (current_block_start > (sysex_file_size - 1)) {
                bmore_data = false;
            }

            SendSysexMessage(message);

            if (useFeedback) {
                boolean bTryAgain = true;
                // Spins until the input side posts a message, discarding any whose status is not
                // 240 (0xF0, SysEx start).
                while (bTryAgain) {
                    while (!MidiGlobals.isMidiInMessageUpdated());
                    
                    INmessage = MidiGlobals.getMidiInMessage();

                    if (INmessage.getStatus() == 240) {
                       bTryAgain = false;
                    }
                }

                byte[] abdata = INmessage.getMessage();
                String strText = null;
                
                // Reply bytes 6 and 7 give the code. A reply shorter than 8 bytes yields 0xFF.
                AckCode = checkAck(abdata, currentChecksum);

                if (AckCode[0] == (byte) 0x01) {
                    strText = "Startup upload request recieved";
                } else if (AckCode[0] == (byte) 0xE0) {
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
                        case 0x0a:
                            strText = "BankStick not available";
                            break;
                        case 0x7f:
                            strText = "Upload OK";
                            break;
                        default:
                            strText = "Unknown Message Recieved";
                            break;
                    }
                } else if (AckCode[0] == (byte) 0x0f) {
                    // Code 0x0F carries the device's own checksum for direct comparison.
                    if (currentChecksum == AckCode[1]) {
                        strText = "Checksum Recieved " + AckCode[1] + " - Upload OK";
                    } else {
                        strText = "Checksum Mismatch - " + AckCode[1] + " expected " + currentChecksum;
                    }
                } else if (AckCode[0] == (byte) 0x7F) {
                    strText = "Unexpected Message Recieved - Aborting";
                    killThread();
                }

                out(strText);
                // Waits until the progress window has shown the text and calls continueThread.
                // This keeps one block per acknowledgement.
                pauseThread();
            } else {

                try {
                    // Without feedback, blocks are paced only by a fixed 750 ms gap.
                    Thread.sleep(750);

                } catch (java.lang.InterruptedException e) {
                }
            }
            
            // Also reached after the sleep. It exits only once continueThread clears pause.
            while(threadPaused()){
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    Logger.getLogger(SendSysex.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        // Sets progress one block past the last start; e.g. 37888 + 1184 = 39072 after a full
        // upload.
        currentPosition = current_block_start + 1184;

        out("Upload Finished");

        OUTreceiver.close();
        INreceiver.close();
        INtransmitter.close();

        if (outputDevice != null) {
            outputDevice.close();
        }

         if (inputDevice != null) {
            inputDevice.close();
        }

        bCompleted = true;
    }

    
    /**
     * Sends the whole array as one SysexMessage with no timestamp (-1).
     */
    public void SendSysexMessage(byte[] message) throws MidiUnavailableException, InvalidMidiDataException {

        SysexMessage sysexMessage = new SysexMessage();
        
        sysexMessage.setMessage(message, message.length);
        OUTreceiver.send(sysexMessage, -1L);

    }

    /**
     * Returns {code, detail} from reply bytes 6 and 7, or {0xFF, 0} when the reply is too short to
     * hold them.
     */
    private static byte[] checkAck(byte[] abdata, byte checksum) {
        byte[] AckCode = {(byte) 0x00, (byte) 0x00};
        if (abdata.length < 8) {
            AckCode[0] = (byte) 0xFF;
        } else {
            AckCode[0] = abdata[6];
            AckCode[1] = abdata[7];
        }
        return (AckCode);
    }

    /**
     * Prints the text and publishes it, which marks it updated for the progress window.
     */
    private void out(String strMessage) {
        System.out.println(strMessage);
        setMessage(strMessage);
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
            case 0x80:
                strText = "Note Off";
                break;
            case 0x90:
                strText = "Note On";
                break;
            case 0xA0:
                strText = "Aftertouch";
                break;
            case 0xB0:
                strText = "Control Change";
                break;
            case 0xC0:
                strText = "Program Change";
                break;
            case 0xD0:
                strText = "Channel Pressure";
                break;
            case 0xE0:
                strText = "Pitch Bend";
                break;
            default:
                strText = "Unknown";
                break;
        }

        return strText;
    }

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
        MidiGlobals.unlockSendingSysex();
    }

    @Override
    public boolean isComplete() {
        return bCompleted;
    }

    @Override
    public void continueThread() {
        pause = false;
    }

    @Override
    public int getPosition() {
        return currentPosition;
    }
}
