/*
 * Tests the MIDI IO Settings window and the Send upload through the running program, using the
 * window helpers inherited from Gui. assignHardware picks HARDWARE in every list of the settings
 * window and clicks Assign, which stores the input and output names that MidiGlobals then returns.
 * send swaps System.out for a buffer, clicks Send, waits for the UploadWindow and joins the
 * SendSysex thread, so tests can count the printed lines with count. sendTo sets the names
 * directly instead, to check uploads whose ports cannot be used. The after-each step of Gui clears
 * both names again, so every test starts with none assigned.
 */
package org.elletec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.cyvelio.emu.BankstickContainer;
import org.cyvelio.fileio.PbxFileFilter;
import org.cyvelio.fileio.PbxOutput;
import org.cyvelio.midiio.MidiCommon;
import org.cyvelio.midiio.MidiGlobals;
import org.cyvelio.midiio.MidiSelectWindow;
import org.cyvelio.midiio.SendSysex;
import org.cyvelio.midiio.UploadWindow;
import org.cyvelio.utils.Translator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MIDI IO Settings and Send, with the stand-in pedal hardware on the MIDI system. */
class MidiTest extends Gui {

    /**
     * Equals the NAME of PedalHardwareProvider, which gives both of its ports this one name, so
     * the same text is listed among the inputs and among the outputs.
     */
    static final String HARDWARE = "Pedal Hardware Stand-in";

    /**
     * JUnit fills this with a new temporary directory for each test before the test runs.
     */
    @TempDir
    File dir;

    /**
     * Copies the list model into a List so that contains can compare the items with equals.
     */
    static List<Object> items(JList<?> list) {
        ListModel<?> model = list.getModel();
        Object[] items = new Object[model.getSize()];
        for (int i = 0; i < items.length; i++) {
            items[i] = model.getElementAt(i);
        }
        return Arrays.asList(items);
    }

    /** Assigns the stand-in's ports in MIDI IO Settings, as a user does. */
    static MidiSelectWindow assignHardware() {
        click(top, "MIDI IO Settings");
        MidiSelectWindow settings = await(MidiSelectWindow.class);
        // Each list is set on the event thread, without scrolling, since Swing components must
        // only be changed there.
        for (JList<?> list : all(settings, JList.class, l -> true)) {
            onEdt(() -> list.setSelectedValue(HARDWARE, false));
        }
        click(settings, "Assign");
        // An empty task waited for on the event thread ends only after the Assign click queued
        // earlier by click has run, so the names are stored before the caller reads them.
        onEdt(() -> { });
        return settings;
    }

    @Test
    void midiSettingsListInputsAndOutputsAndAssignStoresBothNames() {
        // Assign with nothing selected stores nothing
        click(top, "MIDI IO Settings");
        MidiSelectWindow empty = await(MidiSelectWindow.class);
        // Runs the click on the event thread and waits for it, unlike click, so the names can be
        // checked on the next line.
        onEdt(find(empty, JButton.class, b -> "Assign".equals(b.getText()))::doClick);
        assertEquals(null, MidiGlobals.getMidiOutDevice());
        assertEquals(null, MidiGlobals.getMidiInDevice());
        dispose(window -> window == empty);

        MidiSelectWindow settings = assignHardware();
        List<JList> lists = all(settings, JList.class, l -> true);
        // The list whose scroll pane starts less than 100 pixels from the left is taken as the
        // inputs; the other list is the outputs.
        JList<?> inputs = lists.stream().filter(l -> SwingUtilities.getAncestorOfClass(JScrollPane.class, l).getX() < 100).findFirst().get();
        JList<?> outputs = lists.stream().filter(l -> l != inputs).findFirst().get();
        assertTrue(items(inputs).contains(HARDWARE));
        assertTrue(items(outputs).contains(HARDWARE));
        // the software synthesizer takes output only
        assertFalse(items(inputs).contains("Gervill"));
        assertTrue(items(outputs).contains("Gervill"));
        assertEquals(HARDWARE, MidiGlobals.getMidiInDevice());
        assertEquals(HARDWARE, MidiGlobals.getMidiOutDevice());
        // The assigned name is shown in two labels, one for the input and one for the output.
        assertEquals(2, all(settings, JLabel.class, l -> HARDWARE.equals(l.getText())).size());
    }

    /** Sends from a window and waits for the upload to end, returning what it printed. */
    static String send(java.awt.Container window) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once, so nothing printed by the upload
        // thread is left behind.
        System.setOut(new PrintStream(printed, true));
        try {
            click(window, "Send");
            await(UploadWindow.class);
            // The upload thread is found among all live threads by its class and given up to 20
            // seconds to end.
            for (Thread upload : Thread.getAllStackTraces().keySet()) {
                if (upload instanceof SendSysex) {
                    upload.join(20000);
                    assertFalse(upload.isAlive());
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            // Restores the console even when an assertion above fails, so later output is not
            // captured.
            System.setOut(console);
        }
        assertFalse(MidiGlobals.isSendingSysexLocked());
        return printed.toString();
    }

    /**
     * Counts non-overlapping matches found by Matcher.find; for example "ab ab" with "ab" gives 2.
     */
    static int count(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    @Test
    void sendUploadsAll32BlocksEachAcknowledgedWithItsChecksum() throws IOException {
        assignHardware();
        BankstickContainer device = device("Sent");
        File pbx = new File(dir, "set.pbx");
        BankstickContainer master = template();
        master.device_id = 4;
        new PbxOutput().saveFile(new BankstickContainer[] {master, device}, pbx.getPath(), 2);
        click(top, "Load PBX file");
        choose(pbx, PbxFileFilter.class);
        MasterEditor editor = await(MasterEditor.class);

        String printed = send(await(DeviceEditor.class));
        assertTrue(printed.contains("Upload started to Bankstick 1"));
        assertTrue(printed.contains("Upload Finished"));
        // Each answer reads F0 00 00 7E 40, the device id byte taken from the block (04 here), 0F,
        // a 7-bit checksum from 00 to 7F, and F7; one answer is wanted for each of the 32 blocks.
        assertEquals(32, count(printed, "MIDI IN: F0 00 00 7E 40 04 0F [0-7][0-9A-F] F7"));
        assertEquals(32, count(printed, "Checksum Recieved"));
        assertEquals(0, count(printed, "Mismatch"));
        // the checksums acknowledged are those of the blocks sent
        int checksum = Translator.BankstickToSysex(device, 1, 4).getByte(1182);
        assertTrue(printed.contains(String.format("0F %02X F7", checksum)));
        assertFalse(MidiGlobals.isSendingSysexLocked());

        // The first UploadWindow is closed because await wants exactly one showing, and the next
        // send waits for its own.
        onEdt(() -> { });
        dispose(window -> window instanceof UploadWindow);
        // Sending from the master editor targets bankstick 0, unlike the device editor above.
        printed = send(editor);
        assertTrue(printed.contains("Upload started to Bankstick 0"));
        assertEquals(32, count(printed, "Checksum Recieved"));
    }

    /** Sends the master of New with these port names: the upload ends before a block, saying why. */
    static void sendTo(String out, String in, String why) {
        MidiGlobals.setMidiOutDevice(out);
        MidiGlobals.setMidiInDevice(in);
        click(top, "New");
        // A port that cannot be used must stop the upload before any block goes out.
        assertFalse(send(await(MasterEditor.class)).contains("Sending block"));
        // The reason appears as an item in the list of the UploadWindow.
        await(UploadWindow.class, 1, w -> items(find(w, JList.class, l -> true)).contains(why));
    }

    @Test
    void sendToAPortNotFoundEndsTheUploadOnly() throws Exception {
        sendTo("Unplugged", HARDWARE, "no device info found for name Unplugged");
        assertTrue(top.isShowing());
        // Closes the windows and clears both names between the two cases, as the after-each step
        // would.
        closeWindows();
        sendTo(HARDWARE, "Unplugged", "no device info found for name Unplugged");
        // The HARDWARE port looked up here must not be left open once the upload gives up.
        assertFalse(MidiSystem.getMidiDevice(MidiCommon.getMidiDeviceInfo(HARDWARE, true)).isOpen());
    }

    @Test
    void sendLeavesAPortOpenedElsewhereOpen() throws Exception {
        // Opening the port first makes it already in use when Send tries it; the finally closes it
        // so later tests find it closed.
        MidiDevice output = MidiSystem.getMidiDevice(MidiCommon.getMidiDeviceInfo(HARDWARE, true));
        output.open();
        try {
            sendTo(HARDWARE, HARDWARE, "Output Device in use");
            assertTrue(output.isOpen());
        } finally {
            output.close();
        }
    }

    @Test
    void sendWithoutPortsWarns() {
        // No names are assigned at this point, so Send shows a warning instead of starting an
        // upload.
        click(top, "New");
        click(await(MasterEditor.class), "Send");
        assertEquals("No Input or Ouput Device Selected", dismissWarning());
    }
}
