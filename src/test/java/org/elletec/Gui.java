package org.elletec;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.cyvelio.emu.BankstickContainer;
import org.cyvelio.fileio.RbsInput;
import org.cyvelio.midiio.MidiGlobals;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Drives the program's real windows as a user would: buttons, file choosers, warnings, trees and
 * fields, found by their texts. Every test starts from the start window.
 */
abstract class Gui {

    static TopWindow top;

    @BeforeEach
    void startProgram() {
        if (top == null) {
            Main.main(new String[0]);
            top = (TopWindow) Main.mainWindow;
        }
    }

    @AfterEach
    void closeWindows() {
        dispose(window -> window != top);
        MidiGlobals.setMidiInDevice(null);
        MidiGlobals.setMidiOutDevice(null);
    }

    static void dispose(Predicate<Window> which) {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (which.test(window)) {
                    window.dispose();
                }
            }
        });
    }

    static void onEdt(Runnable action) {
        try {
            SwingUtilities.invokeAndWait(action);
        } catch (InterruptedException | InvocationTargetException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> match) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && match.test(type.cast(child))) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type, match));
            }
        }
        return found;
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
        List<T> found = all(root, type, match);
        assertTrue(found.size() == 1, "one " + type.getSimpleName() + " wanted, found " + found.size());
        return found.get(0);
    }

    /** Clicks a button the way a user does: on the event thread, without waiting for it. */
    static void click(Container root, String text) {
        AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for the showing windows of a type that match. */
    static <T extends Window> List<T> await(Class<T> type, int count, Predicate<T> match) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            List<T> found = new ArrayList<>();
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing() && match.test(type.cast(window))) {
                    found.add(type.cast(window));
                }
            }
            if (found.size() == count) {
                onEdt(() -> { });
                return found;
            }
            pause(50);
        }
        fail(count + " " + type.getSimpleName() + " windows did not show");
        return null;
    }

    static <T extends Window> T await(Class<T> type) {
        return await(type, 1, w -> true).get(0);
    }

    static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks a file in the file chooser that shows, with a filter of that class if given. */
    static void choose(File file, Class<? extends FileFilter> filter) {
        JDialog dialog = await(JDialog.class, 1, d -> !all(d, JFileChooser.class, c -> true).isEmpty()).get(0);
        JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
        onEdt(() -> {
            for (FileFilter choosable : chooser.getChoosableFileFilters()) {
                if (filter != null && filter.isInstance(choosable)) {
                    chooser.setFileFilter(choosable);
                }
            }
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Closes the warning that shows and returns its message. */
    static String dismissWarning() {
        JDialog dialog = await(JDialog.class, 1, d -> !all(d, JOptionPane.class, p -> true).isEmpty()).get(0);
        JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
        onEdt(() -> pane.setValue(JOptionPane.OK_OPTION));
        return String.valueOf(pane.getMessage());
    }

    static JPanel panel(Container root, String title) {
        return find(root, JPanel.class, p -> p.getBorder() instanceof TitledBorder
                && title.equals(((TitledBorder) p.getBorder()).getTitle()));
    }

    /** The text field to the right of a label, or right under it. */
    static JTextComponent field(Container panel, String label) {
        JLabel name = find(panel, JLabel.class, l -> label.equals(l.getText()));
        for (Component f : name.getParent().getComponents()) {
            if (f instanceof JTextComponent && f.getX() >= name.getX() && f.getY() >= name.getY()
                    && f.getY() <= name.getY() + 20) {
                return (JTextComponent) f;
            }
        }
        throw new AssertionError("no field at " + label);
    }

    static void type(Container panel, String label, Object text) {
        onEdt(() -> field(panel, label).setText(String.valueOf(text)));
    }

    static String text(Container panel, String label) {
        return field(panel, label).getText();
    }

    /** Selects the tree node at these child indexes below the root and returns it. */
    static TreeNode select(JTree tree, int... path) {
        TreeNode[] node = {(TreeNode) tree.getModel().getRoot()};
        List<TreeNode> nodes = new ArrayList<>();
        nodes.add(node[0]);
        for (int index : path) {
            node[0] = node[0].getChildAt(index);
            nodes.add(node[0]);
        }
        onEdt(() -> tree.setSelectionPath(new TreePath(nodes.toArray())));
        return node[0];
    }

    /** Tells a tree's listeners that it gained the focus, as a click into it does. */
    static void focus(JTree tree) {
        onEdt(() -> {
            for (FocusListener listener : tree.getFocusListeners()) {
                listener.focusGained(new FocusEvent(tree, FocusEvent.FOCUS_GAINED));
            }
        });
    }

    static JTree tree(JFrame frame) {
        return find(frame, JTree.class, t -> true);
    }

    static BankstickContainer template() throws IOException {
        return new RbsInput().openFile("templates/master_template.rbs");
    }

    /** A device bankstick of the current layout, every name 16 spaces. */
    static BankstickContainer device(String name) {
        BankstickContainer device = new BankstickContainer();
        byte[] header = ("\u0050\u0009\u0000\u0016\u0000           " + String.format("%-16s", name)).getBytes();
        for (int i = 0; i < 32; i++) {
            device.MIOS_BANKSTICK_Write(i, header[i]);
        }
        for (int i = 0; i < 256; i++) {
            spaces(device, 32 + i * 20);
        }
        for (int map = 0; map < 10; map++) {
            for (int row = 0; row < 128; row++) {
                spaces(device, 5152 + map * 2306 + 2 + row * 18);
            }
        }
        return device;
    }

    static void spaces(BankstickContainer bankstick, int offset) {
        for (int i = 0; i < 16; i++) {
            bankstick.MIOS_BANKSTICK_Write(offset + i, ' ');
        }
    }

    static byte[] bytes(BankstickContainer bankstick) {
        byte[] data = new byte[32768];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) bankstick.MIOS_BANKSTICK_Read(i);
        }
        return data;
    }

    static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
