package org.elletec;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.BorderFactory;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.cyvelio.emu.BankstickContainer;
import org.cyvelio.fileio.FileHandler;
import org.cyvelio.midiio.MidiGlobals;
import org.cyvelio.midiio.SendSysex;
import org.cyvelio.midiio.UploadWindow;
import org.cyvelio.utils.Translator;
import org.cyvelio.utils.alert;

/**
 * Editor window for the master bankstick (id 0) and owner of the device windows (ids 1 to 7).
 * The id of a bankstick is its bankstick number, and the master's device_id is the MIDI device id
 * of every upload and export. The device windows show their events in this window's event fields.
 */
public class MasterEditor extends javax.swing.JFrame
{
    /**
     * What a device window asks of the editor that owns it.
     */
    public interface control
    {
        void return_id(int id);
        BankstickContainer getBankstickData(int id);
        void setBankstickData(int id, BankstickContainer bankstick);
        void saveFile(int id, int type);
        void setLast_id(int id);
        void sendSysex(int id);
        void SelectionFieldsUpdater(String name, int param, int status, int handler);
        void SelectionFieldsUpdater(int param);
        void SelectionFieldsUpdater(String name, int param);
        void disableSelectionFields();
        String getNameField0();
        int getHandlerField0();
        int getParamField0();
    }

    /**
     * A device window: its control methods act on this editor's banksticks and event fields.
     */
    private class DeviceWindow extends DeviceEditor
    {
        public DeviceWindow(int window_id, BankstickContainer device)
        {
            super(window_id, device);
        }
        public void return_id(int id)
        {
            // the id is free for the next device added
            bankstick[id] = null;
            devices[id] = null;
            if(id == last_id) disableSelectionFields();
        }
        public BankstickContainer getBankstickData(int id) { return bankstick[id]; }
        public void setBankstickData(int id, BankstickContainer data) { bankstick[id] = data; }
        public void saveFile(int id, int type) { export(id); }
        public void setLast_id(int id) { last_id = id; }
        public void sendSysex(int id) { MasterEditor.this.sendSysex(id); }
        public void SelectionFieldsUpdater(String name, int param, int status, int handler)
        {
            showEventFields(name, param, handler);
            eventStatusField.setText(String.format("0x%02X", status));
        }
        public void SelectionFieldsUpdater(int param) { showEventFields(null, param, null); }
        public void SelectionFieldsUpdater(String name, int param) { showEventFields(name, param, null); }
        public void disableSelectionFields() { MasterEditor.this.disableSelectionFields(); }
        public String getNameField0() { return sixteen(eventNameField.getText()); }
        public int getHandlerField0() { return number(eventHandlerField); }
        public int getParamField0() { return number(eventParamField); }
    }

    // Leaf kinds of the master tree; PATCH, CUE and AIN are the nodes that hold them.
    private static final int PATCH = 0, PATCH_NAME = 1, PATCH_SLOT = 2, PATCH_RELAY = 3, CUE = 4,
            CUE_NAME = 5, CUE_VALUE = 6, DIN = 7, AIN = 8, AIN_FIXED = 9, AIN_SLOT = 10;
    private static final String[] TITLES = {"", "", "Slot", "Relay", "", "", "Value", "DIN", "", "Fixed", "Slot"};
    // Labels of the number fields and check boxes, in the order of rows()
    private static final String[] FIELD_NAMES = {"Entry", "Value", "High", "Bankstick", "Event Type", "On", "Enabled"};
    // and their marks in the tree labels, e.g. "Slot 2 | E12 V64 BS1 T3 En1"
    private static final String[] FIELD_MARKS = {" E", " V", "-", " BS", " T", " On", " En"};

    /**
     * Node of the master tree. Its label is made from PbVariables each time it is shown, so a
     * commit relabels it.
     */
    private class MasterNode extends DefaultMutableTreeNode
    {
        public int tier;  // kind of node
        public int index; // patch, cue, DIN or AIN number
        public int entry; // slot, relay or value number inside it (the DIN number for DIN)
        public MasterNode(DefaultMutableTreeNode parent, int tier, int index, int entry)
        {
            this.tier = tier;
            this.index = index;
            this.entry = entry;
            parent.add(this);
        }
        public String toString()
        {
            if(tier == PATCH) return index + ": " + variables.patch_map_name[index];
            if(tier == CUE) return index + ": " + variables.cue_name[index];
            if(tier == AIN) return "AIN " + (index + 1);
            if(tier == PATCH_NAME || tier == CUE_NAME) return "Name: " + names(this)[index];
            String label = TITLES[tier] + (tier == AIN_FIXED ? "" : " " + (entry + 1)) + " |";
            int[][] rows = rows(this);
            for(int k = 0; k < rows.length; k++)
            {
                if(rows[k] != null) label += (tier == DIN && k == 6 ? " Tg" : FIELD_MARKS[k]) + rows[k][entry];
            }
            return label;
        }
    }

    private BankstickContainer bankstick[] = new BankstickContainer[8];
    private DeviceWindow devices[] = new DeviceWindow[8];
    private int last_id;
    private PbVariables variables;
    private MasterNode selectedNode;
    private alert Alert = new alert();

    public MasterEditor(BankstickContainer master)
    {
        bankstick[0] = master;
        variables = new PbVariables(master);
        initComponents();
        masterNameField.setText(trimmed(variables.device_name));
        masterChannelField.setSelectedIndex(variables.device_channel - 1);
        updateSelectionFields(null);
        disableSelectionFields();
    }

    /**
     * A PBX file: the master first, then one device window for each further bankstick, its id
     * being its place in the file.
     */
    public MasterEditor(BankstickContainer pbx[])
    {
        this(pbx[0]);
        for(int id = 1; id < pbx.length; id++)
        {
            openDevice(id, pbx[id]);
        }
    }

    private void openDevice(int id, BankstickContainer device)
    {
        devices[id] = new DeviceWindow(id, device);
        devices[id].setLocation(560 + 20 * id, 20 * id);
        devices[id].setVisible(true);
    }

    /**
     * The PbVariables rows that a leaf edits, one for each number field and check box in the
     * order of FIELD_NAMES, null where the leaf has no such value. The leaf's entry indexes them.
     */
    private int[][] rows(MasterNode node)
    {
        PbVariables v = variables;
        int i = node == null ? 0 : node.index;
        switch(node == null ? -1 : node.tier)
        {
            case PATCH_SLOT:  return new int[][] {v.patch_map_entry[i], v.patch_map_value[i], null, v.patch_map_bankstick[i], v.patch_map_eventType[i], null, v.patch_map_enabled[i]};
            case PATCH_RELAY: return new int[][] {null, null, null, null, null, v.patch_relay_onoff[i], v.patch_relay_enabled[i]};
            case CUE_VALUE:   return new int[][] {null, v.cue_value[i], null, null, null, null, null};
            case DIN:         return new int[][] {v.din_entry, v.din_lowValue, v.din_highValue, v.din_bankstick, v.din_eventType, null, v.din_toggleMode};
            case AIN_FIXED:   return new int[][] {null, v.ain_fixed, null, null, null, null, null};
            case AIN_SLOT:    return new int[][] {v.ain_entry[i], v.ain_lowValue[i], v.ain_highValue[i], v.ain_bankstick[i], v.ain_eventType[i], null, null};
            default:          return new int[7][];
        }
    }

    /**
     * The names that a name leaf edits at its index, or null for any other node.
     */
    private String[] names(MasterNode node)
    {
        int tier = node == null ? -1 : node.tier;
        return tier == PATCH_NAME ? variables.patch_map_name : tier == CUE_NAME ? variables.cue_name : null;
    }

    private void createNodes(DefaultMutableTreeNode top)
    {
        DefaultMutableTreeNode category = new DefaultMutableTreeNode("Patches");
        top.add(category);
        int i;
        for(int patch = 0; patch < 128; patch++)
        {
            MasterNode node = new MasterNode(category, PATCH, patch, 0);
            new MasterNode(node, PATCH_NAME, patch, 0);
            for(i = 0; i < 32; i++) new MasterNode(node, PATCH_SLOT, patch, i);
            for(i = 0; i < 8; i++) new MasterNode(node, PATCH_RELAY, patch, i);
        }
        category = new DefaultMutableTreeNode("Cues");
        top.add(category);
        for(int cue = 0; cue < 30; cue++)
        {
            MasterNode node = new MasterNode(category, CUE, cue, 0);
            new MasterNode(node, CUE_NAME, cue, 0);
            for(i = 0; i < 128; i++) new MasterNode(node, CUE_VALUE, cue, i);
        }
        category = new DefaultMutableTreeNode("DIN");
        top.add(category);
        for(i = 0; i < 144; i++) new MasterNode(category, DIN, i, i);
        category = new DefaultMutableTreeNode("AIN");
        top.add(category);
        for(int ain = 0; ain < 8; ain++)
        {
            MasterNode node = new MasterNode(category, AIN, ain, 0);
            new MasterNode(node, AIN_FIXED, ain, ain);
            for(i = 0; i < 128; i++) new MasterNode(node, AIN_SLOT, ain, i);
        }
    }

    private void initComponents()
    {
        DefaultMutableTreeNode top = new DefaultMutableTreeNode("Master");
        createNodes(top);
        treeModel = new DefaultTreeModel(top);
        masterTree = new JTree(treeModel);
        masterNameField = new JTextField();
        masterChannelField = new JComboBox<>();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("PB Master Bankstick");
        setMinimumSize(new Dimension(500, 605));
        setResizable(false);
        // Null layout: every component is placed by its bounds.
        getContentPane().setLayout(null);

        place(getContentPane(), new JLabel("Master Name"), 20, 10, 100, 14);
        place(getContentPane(), masterNameField, 20, 28, 130, 20);
        place(getContentPane(), new JLabel("Channel"), 170, 10, 60, 14);
        masterChannelField.setModel(new DefaultComboBoxModel<>(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16" }));
        place(getContentPane(), masterChannelField, 170, 28, 50, 20);

        masterTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        masterTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent evt)
            {
                Object node = masterTree.getLastSelectedPathComponent();
                // Only leaves carry values to edit.
                updateSelectionFields(node instanceof MasterNode && ((MasterNode) node).isLeaf() ? (MasterNode) node : null);
            }
        });
        place(getContentPane(), new JScrollPane(masterTree), 20, 60, 230, 465);

        // master entry fields
        JPanel panel = new JPanel(null);
        panel.setBorder(BorderFactory.createTitledBorder("Master Entry"));
        place(getContentPane(), panel, 260, 55, 220, 260);
        masterEntryName = new JTextField();
        field(panel, "Name", masterEntryName, 20);
        masterFields = new JComponent[FIELD_NAMES.length];
        for(int k = 0; k < 5; k++)
        {
            masterFields[k] = field(panel, FIELD_NAMES[k], new JFormattedTextField(NumberFormat.getIntegerInstance()), 45 + 25 * k);
        }
        masterFields[5] = place(panel, new JCheckBox(FIELD_NAMES[5]), 10, 170, 60, 20);
        masterFields[6] = place(panel, new JCheckBox(FIELD_NAMES[6]), 90, 170, 100, 20);
        masterCommitButton = button(panel, "Commit", 110, 225, 100, new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                commitMasterChange();
            }
        });

        // device event fields, filled by the device windows
        panel = new JPanel(null);
        panel.setBorder(BorderFactory.createTitledBorder("Device Event"));
        place(getContentPane(), panel, 260, 325, 220, 200);
        eventNameField = field(panel, "Name", new JTextField(), 20);
        eventParamField = field(panel, "Param", new JFormattedTextField(NumberFormat.getIntegerInstance()), 45);
        eventStatusField = field(panel, "Status", new JTextField(), 70);
        eventStatusField.setEditable(false);
        eventHandlerField = field(panel, "Handler", new JFormattedTextField(NumberFormat.getIntegerInstance()), 95);
        eventCommitButton = button(panel, "Commit", 110, 165, 100, new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // the event goes to the device window last focused
                devices[last_id].commitChange();
            }
        });

        button(getContentPane(), "Export", 20, 540, 105, new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                saveMaster();
                export(0);
            }
        });
        button(getContentPane(), "Save PBX", 130, 540, 105, new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                savePbx();
            }
        });
        button(getContentPane(), "Send", 240, 540, 105, new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                send();
            }
        });
        button(getContentPane(), "Add Device", 350, 540, 120, new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                addDevice();
            }
        });
        pack();
    }

    private static <T extends JComponent> T place(java.awt.Container parent, T component, int x, int y, int width, int height)
    {
        parent.add(component);
        component.setBounds(x, y, width, height);
        return component;
    }

    /** A labelled field in a row of a field panel. */
    private static <T extends JComponent> T field(JPanel panel, String label, T component, int y)
    {
        place(panel, new JLabel(label), 10, y, 85, 20);
        return place(panel, component, 100, y, 105, 20);
    }

    private static JButton button(java.awt.Container parent, String text, int x, int y, int width, ActionListener action)
    {
        JButton button = place(parent, new JButton(text), x, y, width, 23);
        button.addActionListener(action);
        return button;
    }

    /** Pads or cuts a name to the 16 characters that PbVariables writes. */
    private static String sixteen(String name)
    {
        return String.format("%-16.16s", name);
    }

    /** A name as it is edited: without the spaces that pad it to 16 characters. */
    private static String trimmed(String name)
    {
        return name.replaceFirst(" +$", "");
    }

    /** The number in a field; text that is not a number leaves the last number standing. */
    private static int number(JFormattedTextField field)
    {
        try
        {
            field.commitEdit();
        }
        catch (ParseException ex)
        {
            field.setValue(field.getValue());
        }
        return ((Number) field.getValue()).intValue();
    }

    /**
     * Shows the selected master leaf, enabling only the fields that it has.
     */
    private void updateSelectionFields(MasterNode node)
    {
        selectedNode = node;
        int[][] rows = rows(node);
        for(int k = 0; k < rows.length; k++)
        {
            masterFields[k].setEnabled(rows[k] != null);
            if(masterFields[k] instanceof JCheckBox)
                ((JCheckBox) masterFields[k]).setSelected(rows[k] != null && rows[k][node.entry] != 0);
            else
                ((JFormattedTextField) masterFields[k]).setValue(rows[k] == null ? null : rows[k][node.entry]);
        }
        ((JCheckBox) masterFields[6]).setText(node != null && node.tier == DIN ? "Toggle" : FIELD_NAMES[6]);
        String names[] = names(node);
        masterEntryName.setEnabled(names != null);
        masterEntryName.setText(names == null ? "" : trimmed(names[node.index]));
        masterCommitButton.setEnabled(node != null);
    }

    /**
     * Writes the master fields into PbVariables and the master bankstick, and relabels the leaf.
     */
    private void commitMasterChange()
    {
        int[][] rows = rows(selectedNode);
        for(int k = 0; k < rows.length; k++)
        {
            if(rows[k] == null) continue;
            if(masterFields[k] instanceof JCheckBox)
                rows[k][selectedNode.entry] = ((JCheckBox) masterFields[k]).isSelected() ? 1 : 0;
            else
                rows[k][selectedNode.entry] = number((JFormattedTextField) masterFields[k]);
        }
        String names[] = names(selectedNode);
        if(names != null) names[selectedNode.index] = sixteen(masterEntryName.getText());
        saveMaster();
        treeModel.nodeChanged(selectedNode);
        treeModel.nodeChanged(selectedNode.getParent());
    }

    /** Shows a device event; a null value leaves its field empty and disabled. */
    private void showEventFields(String name, Integer param, Integer handler)
    {
        eventNameField.setEnabled(name != null);
        eventNameField.setText(name == null ? "" : trimmed(name));
        eventParamField.setEnabled(param != null);
        eventParamField.setValue(param);
        eventHandlerField.setEnabled(handler != null);
        eventHandlerField.setValue(handler);
        eventStatusField.setText("");
        eventCommitButton.setEnabled(param != null);
    }

    public void disableSelectionFields()
    {
        showEventFields(null, null, null);
    }

    /**
     * The master's name and channel go into PbVariables, and all of it into the master bankstick.
     */
    private void saveMaster()
    {
        variables.device_name = sixteen(masterNameField.getText());
        variables.device_channel = masterChannelField.getSelectedIndex() + 1;
        variables.saveVariables();
    }

    private void export(int id)
    {
        new FileHandler().showSaveDialog(bankstick[id], id, bankstick[0].device_id);
    }

    /** All banksticks in one PBX file: the master first, then the devices in id order. */
    private void savePbx()
    {
        saveMaster();
        BankstickContainer pbx[] = new BankstickContainer[8];
        int count = 0;
        for(int id = 0; id < 8; id++)
        {
            if(bankstick[id] != null) pbx[count++] = bankstick[id];
        }
        new FileHandler().SavePbxFile(pbx, count);
    }

    private void send()
    {
        saveMaster();
        if(MidiGlobals.isSendingSysexLocked())
            Alert.showWarningDialog("Already Sending a message. Please Wait", "Stop");
        else if(MidiGlobals.getMidiOutDevice() == null || MidiGlobals.getMidiInDevice() == null)
            Alert.showWarningDialog("No Input or Ouput Device Selected", "IO Error");
        else
            sendSysex(0);
    }

    /**
     * Uploads bankstick id to the hardware, with a window that shows each message and the progress.
     */
    public void sendSysex(int id)
    {
        SendSysex upload = new SendSysex();
        upload.sysex = Translator.BankstickToSysex(bankstick[id], id, bankstick[0].device_id);
        UploadWindow uploadWindow = new UploadWindow(upload);
        uploadWindow.setVisible(true);
        upload.start();
        new Thread(uploadWindow).start();
    }

    /** Opens a device file in a new device window with the lowest free id. */
    private void addDevice()
    {
        saveMaster();
        int id = 1;
        while(id < 8 && bankstick[id] != null) id++;
        if(id == 8)
        {
            Alert.showWarningDialog("All 7 device banksticks are open", "No Free Bankstick");
            return;
        }
        BankstickContainer device = new FileHandler().showOpenDialog();
        // the start window checks it, as it checks a master
        if(((TopWindow) Main.mainWindow).isBankstickType(device, 0)) openDevice(id, device);
    }

    // Variables declaration
    private DefaultTreeModel treeModel;
    private JTree masterTree;
    private JTextField masterNameField;
    private JComboBox<String> masterChannelField;
    private JTextField masterEntryName;
    private JComponent masterFields[];
    private JButton masterCommitButton;
    private JTextField eventNameField;
    private JFormattedTextField eventParamField;
    private JTextField eventStatusField;
    private JFormattedTextField eventHandlerField;
    private JButton eventCommitButton;
    // End of variables declaration
}
