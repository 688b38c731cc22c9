/*
 * Drives the start window and the master editor to check opening, exporting and saving banksticks.
 * Input files are built with RbsOutput, SyxOutput and PbxOutput from the template with a patch
 * name written at byte 32. Each test checks the first patch label, a warning text, or the bytes
 * written back. Refused or unreadable files must raise a warning and open no master editor, and
 * files in older layouts are converted and saved in the current one.
 */
package org.elletec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTree;

import org.cyvelio.emu.BankstickContainer;
import org.cyvelio.fileio.PbxFileFilter;
import org.cyvelio.fileio.PbxInput;
import org.cyvelio.fileio.PbxOutput;
import org.cyvelio.fileio.RbsOutput;
import org.cyvelio.fileio.SyxFileFilter;
import org.cyvelio.fileio.SyxInput;
import org.cyvelio.fileio.SyxOutput;
import org.cyvelio.utils.Translator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start, open and save: the start window's jobs, Export, Save PBX and old files. */
class FilesTest extends Gui {

    @TempDir
    File dir;

    /** The label of patch 0 in the master editor's tree. */
    static String firstPatch(MasterEditor editor) {
        JTree tree = tree(editor);
        // Child 0 of the root holds the patches, and its child 0 is patch 0, labelled with its
        // number and 16-character name.
        return tree.getModel().getChild(tree.getModel().getChild(tree.getModel().getRoot(), 0), 0).toString();
    }

    static BankstickContainer namedMaster(String patchName) throws IOException {
        BankstickContainer master = template();
        for (int i = 0; i < patchName.length(); i++) {
            // Each character is written as one byte from offset 32, where patch 0's name begins;
            // the rest of the template's blank name is kept.
            master.MIOS_BANKSTICK_Write(32 + i, patchName.charAt(i));
        }
        return master;
    }

    File rbs(String name, BankstickContainer bankstick) throws IOException {
        File file = new File(dir, name);
        new RbsOutput().saveFile(bankstick, file.getPath());
        return file;
    }

    File pbx(BankstickContainer... banksticks) throws IOException {
        File file = new File(dir, "set.pbx");
        // The third argument is the number of banksticks to write.
        new PbxOutput().saveFile(banksticks, file.getPath(), banksticks.length);
        return file;
    }

    @Test
    void startWindowShowsItsButtonsAndTheBuild() {
        assertTrue(top.isShowing());
        assertEquals(Arrays.asList("Import Master file", "New", "Load PBX file", "MIDI IO Settings"),
                Arrays.asList(all(top, JButton.class, b -> true).stream().map(JButton::getText).toArray()));
        find(top, JLabel.class, l -> "Build 36".equals(l.getText()));
        find(top, JLabel.class, l -> "v0.6 beta".equals(l.getText()));
        // The logo is found only by an icon 200 pixels wide.
        find(top, JLabel.class, l -> l.getIcon() != null && l.getIcon().getIconWidth() == 200);
    }

    @Test
    void newOpensTheTemplateInTheMasterEditor() {
        click(top, "New");
        MasterEditor editor = await(MasterEditor.class);
        // The template's patch 0 has no name, so the label is the number followed by 16 spaces.
        assertEquals("0:                 ", firstPatch(editor));
        assertEquals(new java.awt.Dimension(500, 605), editor.getSize());
    }

    @Test
    void importOpensRbsAndSyxMastersAndRefusesADevice() throws IOException {
        click(top, "Import Master file");
        choose(rbs("master.rbs", namedMaster("From rbs")), null);
        assertEquals("0: From rbs        ", firstPatch(await(MasterEditor.class)));
        closeWindows();

        File syx = new File(dir, "master.syx");
        // The third argument 3 is the device id put into each block's header.
        new SyxOutput().writeFile(Translator.BankstickToSysex(namedMaster("From syx"), 0, 3), syx.getPath());
        click(top, "Import Master file");
        choose(syx, null);
        assertEquals("0: From syx        ", firstPatch(await(MasterEditor.class)));
        closeWindows();
        File copy = new File(dir, "copy.syx");
        // SyxInput followed by SyxOutput must reproduce the file byte for byte.
        new SyxOutput().writeFile(new SyxInput().openFile(syx.getPath()), copy.getPath());
        assertArrayEquals(read(syx), read(copy));

        // the filters take an extension in any case, and so does the open
        click(top, "Import Master file");
        choose(rbs("UPPER.RBS", namedMaster("Upper case")), null);
        assertEquals("0: Upper case      ", firstPatch(await(MasterEditor.class)));
        closeWindows();

        click(top, "Import Master file");
        choose(rbs("device.rbs", device("Synth")), null);
        assertEquals("Type Mismatch. Found: Device   Need: Master", dismissWarning());

        BankstickContainer version20 = template();
        // Byte 3 holds 0x80 plus the layout version; 0x94 is 0x80 | 20, the warning names 20, and
        // the file is not opened.
        version20.MIOS_BANKSTICK_Write(3, 0x94);
        click(top, "Import Master file");
        choose(rbs("v20.rbs", version20), null);
        assertEquals("found: 20", dismissWarning());
        // The pause gives a wrongly opened editor time to appear before the test asserts that none
        // exists.
        pause(300);
        assertEquals(0, await(MasterEditor.class, 0, e -> true).size());
    }

    @Test
    void loadPbxOpensTheMasterAndOneDeviceWindowPerFurtherBankstick() throws IOException {
        click(top, "Load PBX file");
        choose(pbx(namedMaster("Pbx master"), device("First"), device("Second")), PbxFileFilter.class);
        assertEquals("0: Pbx master      ", firstPatch(await(MasterEditor.class)));
        List<DeviceEditor> devices = await(DeviceEditor.class, 2, d -> true);
        devices.sort((a, b) -> a.id - b.id);
        // Device ids follow file order: the bankstick after the master gets 1 and the next gets 2,
        // and each window's first formatted field shows the device name padded to 16.
        assertEquals(1, devices.get(0).id);
        assertEquals("First           ", find(devices.get(0), javax.swing.JFormattedTextField.class, f -> true).getText());
        assertEquals(2, devices.get(1).id);
        assertEquals("Second          ", find(devices.get(1), javax.swing.JFormattedTextField.class, f -> true).getText());
        closeWindows();

        File empty = new File(dir, "empty.pbx");
        assertTrue(empty.createNewFile());
        click(top, "Load PBX file");
        choose(empty, PbxFileFilter.class);
        // An empty file is reported as unreadable and opens no editor.
        assertEquals("Unable to open file", dismissWarning());
        pause(300);
        assertEquals(0, await(MasterEditor.class, 0, e -> true).size());
    }

    @Test
    void exportWritesRbsOrSyxAsTheFilterSays() throws IOException {
        BankstickContainer master = namedMaster("Exported");
        click(top, "Import Master file");
        choose(rbs("in.rbs", master), null);
        MasterEditor editor = await(MasterEditor.class);

        click(editor, "Export");
        // With no filter chosen, Export appends .rbs to the bare name and writes the bankstick's
        // 32768 bytes unchanged.
        choose(new File(dir, "out"), null);
        File rbs = new File(dir, "out.rbs");
        await(MasterEditor.class, 1, e -> rbs.length() == 32768);
        assertArrayEquals(bytes(master), read(rbs));

        click(editor, "Export");
        choose(new File(dir, "out"), SyxFileFilter.class);
        File syx = new File(dir, "out.syx");
        // The sysex form is 32 blocks of 1184 bytes, 37888 in all, and it decodes back to the same
        // bankstick.
        await(MasterEditor.class, 1, e -> syx.length() == 37888);
        assertArrayEquals(bytes(master), bytes(Translator.SysexToBankstick(new SyxInput().openFile(syx.getPath()))));

        // a name that already ends in the extension, in any case, gets none appended
        click(editor, "Export");
        choose(new File(dir, "UPPER.SYX"), SyxFileFilter.class);
        File upper = new File(dir, "UPPER.SYX");
        await(MasterEditor.class, 1, e -> upper.length() == 37888);
        assertFalse(new File(dir, "UPPER.SYX.syx").exists());
    }

    @Test
    void savePbxWritesEveryBankstickMasterFirst() throws IOException {
        BankstickContainer master = namedMaster("Saved");
        BankstickContainer device = device("Device one");
        click(top, "Load PBX file");
        choose(pbx(master, device), PbxFileFilter.class);
        MasterEditor editor = await(MasterEditor.class);
        await(DeviceEditor.class);

        click(editor, "Save PBX");
        choose(new File(dir, "saved"), null);
        File saved = new File(dir, "saved.pbx");
        // The PBX file is a 3-byte header followed by each bankstick's 32768 bytes, master first,
        // so two banksticks make 65539 bytes; header byte 1 must be 0x16.
        await(MasterEditor.class, 1, e -> saved.length() == 3 + 2 * 32768);
        assertEquals(0x16, read(saved)[1]);
        BankstickContainer[] back = new PbxInput().openFile(saved.getPath());
        assertEquals(2, back.length);
        assertArrayEquals(bytes(master), bytes(back[0]));
        assertArrayEquals(bytes(device), bytes(back[1]));
    }

    @Test
    void oldLayoutIsTranslatedWithItsWarningAndSavedInTheCurrentOne() throws IOException {
        // old layout: name at 0-15, channel at 16, version 0x14 and the master bit at 17
        BankstickContainer old = namedMaster("Old patch");
        byte[] name = "OldMaster       ".getBytes();
        for (int i = 0; i < 16; i++) {
            old.MIOS_BANKSTICK_Write(i, name[i]);
        }
        old.MIOS_BANKSTICK_Write(16, 4);
        old.MIOS_BANKSTICK_Write(17, 0x80 | 0x14);
        click(top, "Import Master file");
        choose(rbs("old.rbs", old), null);
        // Both warnings must appear in this order before the editor opens.
        assertEquals("Attempting to update form older backstick format", dismissWarning());
        assertEquals("Attempting to translate to updated file format", dismissWarning());
        MasterEditor editor = await(MasterEditor.class);
        assertEquals("0: Old patch       ", firstPatch(editor));

        click(editor, "Export");
        choose(new File(dir, "new.rbs"), null);
        File saved = new File(dir, "new.rbs");
        await(MasterEditor.class, 1, e -> saved.length() == 32768);
        byte[] data = read(saved);
        // The new header starts with appInfo's magic numbers 0x50 and 0x09, byte 3 is 0x96 = 0x80
        // | 22, and byte 4 carries the channel 4 from old byte 16.
        assertArrayEquals(new byte[] {0x50, 0x09, 'd', (byte) 0x96, 4}, Arrays.copyOf(data, 5));
        // The master name moves from byte 0 to byte 16.
        assertEquals("OldMaster       ", new String(data, 16, 16));
    }

    @Test
    void version21EntryBitBecomesEventTypeFourAndIsSavedInTheCurrentLayout() throws IOException {
        BankstickContainer v21 = template();
        // Version 21 is marked as 0x80 | 21 in byte 3.
        v21.MIOS_BANKSTICK_Write(3, 0x80 | 21);
        int slot0 = 32 + 0x10;
        // Four 4-byte entries are seeded: slots 0 and 1 of patch 0 at 48 and 52, and the first
        // entries at 0x6900 and 0x7000. Two of them have bit 0x80 set in their first byte, and all
        // four get 0x71 in their last byte.
        int[][] entries = {{slot0, 0x85}, {slot0 + 4, 0x05}, {0x6900, 0x8A}, {0x7000, 0x03}};
        for (int[] entry : entries) {
            v21.MIOS_BANKSTICK_Write(entry[0], entry[1]);
            v21.MIOS_BANKSTICK_Write(entry[0] + 3, 0x71);
        }
        click(top, "Import Master file");
        choose(rbs("v21.rbs", v21), null);
        assertEquals("Attempting to update form older backstick format", dismissWarning());
        MasterEditor editor = await(MasterEditor.class);
        // Child 1 is slot 0 of patch 0, seeded with 0x85: the 0x80 bit is gone from the entry and
        // shows as event type 4.
        assertEquals("Slot 1 | E5 V0 BS1 T4 En0", select(tree(editor), 0, 0, 1).toString());

        click(editor, "Export");
        choose(new File(dir, "v22.rbs"), null);
        File saved = new File(dir, "v22.rbs");
        await(MasterEditor.class, 1, e -> saved.length() == 32768);
        byte[] data = read(saved);
        // The saved file carries the current version, 0x96 = 0x80 | 22.
        assertEquals((byte) 0x96, data[3]);
        // Entries that had 0x80 set come out with 0x41 in the last byte and the rest with 0x31,
        // while the entry byte keeps only its low 7 bits; for example, 0x8A becomes 10.
        int[][] expected = {{5, 0x41}, {5, 0x31}, {10, 0x41}, {3, 0x31}};
        for (int i = 0; i < entries.length; i++) {
            assertArrayEquals(new byte[] {(byte) expected[i][0], (byte) expected[i][1]},
                    new byte[] {data[entries[i][0]], data[entries[i][0] + 3]}, "entry " + i);
        }
    }
}
