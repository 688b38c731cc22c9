/*
 * Drives the Swing editors through the Gui helpers. Fields typed into a panel and committed must
 * change the tree label and, after Export, the exact bytes at computed offsets in the 32768-byte
 * file. Device events are edited through the master editor's Device Event panel, which follows the
 * focused device window. The last test checks the ids Add Device hands out and that it refuses a
 * master file.
 */
package org.elletec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.cyvelio.emu.BankstickContainer;
import org.cyvelio.fileio.PbxFileFilter;
import org.cyvelio.fileio.PbxOutput;
import org.cyvelio.fileio.RbsOutput;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Editing a master and a device, and adding devices. */
class EditTest extends Gui {

    @TempDir
    File dir;

    MasterEditor newMaster() {
        click(top, "New");
        return await(MasterEditor.class);
    }

    /** Selects a master leaf, types the fields given as label, value pairs, and commits it. */
    static TreeNode commit(MasterEditor editor, int[] path, Object... fields) {
        // The leaf is selected first so the Master Entry panel shows it; a Boolean value ticks the
        // check box with that text instead of being typed.
        TreeNode leaf = select(tree(editor), path);
        JPanel panel = panel(editor, "Master Entry");
        for (int i = 0; i < fields.length; i += 2) {
            String label = (String) fields[i];
            if (fields[i + 1] instanceof Boolean) {
                onEdt(() -> find(panel, JCheckBox.class, b -> label.equals(b.getText())).setSelected(true));
            } else {
                type(panel, label, fields[i + 1]);
            }
        }
        click(panel, "Commit");
        onEdt(() -> { });
        return leaf;
    }

    byte[] export(java.awt.Container window, String name) throws IOException {
        File file = new File(dir, name);
        click(window, "Export");
        choose(file, null);
        // The file length reaching 32768 bytes, one full bankstick, is the sign that Export has
        // written it.
        await(MasterEditor.class, 1, e -> file.length() == 32768);
        return read(file);
    }

    /**
     * Copies length bytes from offset; for example, at(data, 506, 4) gives bytes 506 to 509.
     */
    static byte[] at(byte[] data, int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    @Test
    void patchSlotCommittedLandsInTheMasterAndSurvivesExportAndReopening() throws IOException {
        MasterEditor editor = newMaster();
        // Child 0 of a patch is its name leaf, so child 6 is slot 5 counted from zero, which the
        // tree labels Slot 6.
        int[] slot5OfPatch3 = {0, 3, 6};
        TreeNode leaf = commit(editor, slot5OfPatch3, "Entry", 12, "Value", 64, "Bankstick", 2, "Event Type", 4, "Enabled", true);
        assertEquals("Slot 6 | E12 V64 BS2 T4 En1", leaf.toString());
        byte[] data = export(editor, "master.rbs");
        // 32 + 0x92 * 3 + 0x10 + 5 * 4 = 32 + 438 + 16 + 20 = 506; patch 3's name is read at 32 +
        // 0x92 * 3, so slots start 16 bytes past the name at 4 bytes each.
        int slot = 32 + 0x92 * 3 + 0x10 + 5 * 4;
        // Entry is in byte 0 and value in byte 2; the last byte holds 0x80 for Enabled, event type
        // 4 in bits 4 to 6 and bankstick 2 in the low bits: 0x80 | 4 << 4 | 2 = 0xC2.
        assertArrayEquals(new byte[] {12, 0, 64, (byte) 0xC2}, at(data, slot, 4));

        closeWindows();
        click(top, "Import Master file");
        choose(new File(dir, "master.rbs"), null);
        MasterEditor reopened = await(MasterEditor.class);
        select(tree(reopened), slot5OfPatch3);
        JPanel panel = panel(reopened, "Master Entry");
        assertEquals(Arrays.asList("12", "64", "", "2", "4"), Arrays.asList(text(panel, "Entry"), text(panel, "Value"),
                text(panel, "High"), text(panel, "Bankstick"), text(panel, "Event Type")));
        assertFalse(field(panel, "High").isEnabled());
        assertTrue(find(panel, JCheckBox.class, b -> "Enabled".equals(b.getText())).isSelected());
    }

    @Test
    void namesRelaysCuesDinAndAinEachCommitIntoTheirBytes() throws IOException {
        MasterEditor editor = newMaster();
        TreeNode name = commit(editor, new int[] {0, 3, 0}, "Name", "Lead sound");
        assertEquals("3: Lead sound      ", name.getParent().toString());
        // Index 1 + 32 + 2 passes the name leaf and the 32 slot leaves; its bytes are checked at
        // 0x90 = 16 + 32 * 4, right after the name and 32 four-byte slots.
        commit(editor, new int[] {0, 3, 1 + 32 + 2}, "On", true, "Enabled", true);
        commit(editor, new int[] {1, 2, 0}, "Name", "A cue name longer than 16");
        // Child 8 is labelled Value 8 and stored at 0x10 + 7 * 2, so values lie two bytes apart
        // after a 16-byte name.
        assertEquals("Value 8 | V99", commit(editor, new int[] {1, 2, 8}, "Value", 99).toString());
        // Here High is set and Toggle takes the flag bit, giving 0x80 | 2 << 4 | 3 = 0xA3 at
        // 0x6900 + 10 * 4; entry 251 ticks no flag and gets 5 << 4 | 1 = 0x51.
        TreeNode din = commit(editor, new int[] {2, 10}, "Entry", 5, "Value", 1, "High", 100, "Bankstick", 3, "Event Type", 2, "Toggle", true);
        assertEquals("DIN 11 | E5 V1-100 BS3 T2 Tg1", din.toString());
        commit(editor, new int[] {3, 1, 0}, "Value", 77);
        commit(editor, new int[] {3, 1, 5}, "Entry", 9, "Value", 2, "High", 120, "Bankstick", 1, "Event Type", 5);
        type(editor, "Master Name", "My Board");

        byte[] data = export(editor, "master.rbs");
        assertEquals("My Board        ", new String(data, 16, 16));
        assertEquals("Lead sound      ", new String(data, 32 + 0x92 * 3, 16));
        assertArrayEquals(new byte[] {0x20, 0x20}, at(data, 32 + 0x92 * 3 + 0x90, 2));
        assertEquals("A cue name longe", new String(data, 0x4920 + 2 * 0x110, 16));
        assertEquals(99, data[0x4920 + 2 * 0x110 + 0x10 + 7 * 2]);
        assertArrayEquals(new byte[] {5, 1, 100, (byte) 0xA3}, at(data, 0x6900 + 10 * 4, 4));
        assertEquals(77, data[0x6FF1]);
        assertArrayEquals(new byte[] {9, 2, 120, 0x51}, at(data, 0x7000 + 0x200 + 4 * 4, 4));
    }

    @Test
    void deviceEventSelectedAndCommittedThroughTheMasterEditorsFields() throws IOException {
        BankstickContainer device = device("Synth");
        // Each device event takes 20 bytes from offset 32, so event 5 starts at 132: a 16-byte
        // name, then status, param and handler.
        int cc5 = 32 + 5 * 20;
        byte[] volume = "Volume          ".getBytes();
        for (int i = 0; i < 16; i++) {
            device.MIOS_BANKSTICK_Write(cc5 + i, volume[i]);
        }
        device.MIOS_BANKSTICK_Write(cc5 + 16, 0xB0);
        device.MIOS_BANKSTICK_Write(cc5 + 17, 7);
        device.MIOS_BANKSTICK_Write(cc5 + 18, 2);
        File pbx = new File(dir, "set.pbx");
        new PbxOutput().saveFile(new BankstickContainer[] {template(), device, device("Other")}, pbx.getPath(), 3);
        click(top, "Load PBX file");
        choose(pbx, PbxFileFilter.class);
        MasterEditor editor = await(MasterEditor.class);
        // Device ids follow the order of the further banksticks in the file, so id 1 is the Synth
        // bankstick.
        DeviceEditor window = await(DeviceEditor.class, 2, d -> true).stream().filter(d -> d.id == 1).findFirst().get();

        JTree tree = tree(window);
        TreeNode ccs = select(tree, 0, 5).getParent();
        focus(tree);
        // The Device Event panel belongs to the master editor but fills from the selection in the
        // focused device window.
        JPanel fields = panel(editor, "Device Event");
        assertEquals(Arrays.asList("Volume", "7", "0xB0", "2"), Arrays.asList(text(fields, "Name"),
                text(fields, "Param"), text(fields, "Status"), text(fields, "Handler")));

        type(fields, "Name", "Expression");
        type(fields, "Param", 11);
        type(fields, "Handler", 4);
        click(fields, "Commit");
        onEdt(() -> { });
        assertEquals("5: Expression      ", ccs.getChildAt(5).toString());
        byte[] data = export(window, "device.rbs");
        assertEquals("Expression      ", new String(data, cc5, 16));
        assertArrayEquals(new byte[] {(byte) 0xB0, 11, 4}, at(data, cc5 + 16, 3));

        select(tree, 2, 0);
        // Selecting path 2, 0 leaves the fields empty or 0 and disables Name; a node one level up
        // disables Param.
        assertEquals(Arrays.asList("", "0", ""), Arrays.asList(text(fields, "Name"), text(fields, "Param"), text(fields, "Handler")));
        assertFalse(field(fields, "Name").isEnabled());
        select(tree, 1);
        assertFalse(field(fields, "Param").isEnabled());

        // the fields follow the window that Commit goes to: the last focused, here with nothing selected
        select(tree, 0, 5);
        focus(tree(await(DeviceEditor.class, 1, d -> d.id == 2).get(0)));
        assertFalse(field(fields, "Param").isEnabled());
    }

    @Test
    void addDeviceTakesTheLowestFreeIdAndRefusesAMaster() throws IOException {
        File device = new File(dir, "device.rbs");
        new RbsOutput().saveFile(device("Added"), device.getPath());
        MasterEditor editor = newMaster();
        for (int id = 1; id <= 2; id++) {
            click(editor, "Add Device");
            choose(device, null);
            await(DeviceEditor.class, id, d -> true);
        }
        DeviceEditor first = await(DeviceEditor.class, 1, d -> d.id == 1).get(0);
        // Closing window 1 frees id 1, so the next add must take 1 again, leaving windows with ids
        // 1 and 2.
        onEdt(() -> first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING)));
        click(editor, "Add Device");
        choose(device, null);
        assertEquals(2, await(DeviceEditor.class, 2, d -> d.id == 1 || d.id == 2).size());

        File master = new File(dir, "master.rbs");
        new RbsOutput().saveFile(template(), master.getPath());
        click(editor, "Add Device");
        choose(master, null);
        assertEquals("Type Mismatch. Found: Master   Need: Device", dismissWarning());
    }
}
