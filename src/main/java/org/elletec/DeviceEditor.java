/*
 * Edits one bankstick image in its own window: PbVariables decodes the BankstickContainer into
 * event maps and value maps, which fill a JTree with a CC category, a program change category and
 * ten map categories. Selecting a leaf copies its stored values into the edit fields through
 * updateSelectionFields, and commitChange writes the fields back through saveVariables, re-encodes
 * with saveBankstick and relabels the node. saveBankstick encodes the variables into the device
 * and only then hands it to the main window under this window's id; export and send repeat those
 * steps after copying the channel and name fields. Closing returns the id and disposes the window.
 */
package org.elletec;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.ParseException;

import javax.sound.midi.ShortMessage;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.cyvelio.emu.BankstickContainer;
import org.cyvelio.midiio.MidiGlobals;
import org.cyvelio.utils.alert;

/**
 * The main-window calls used below (getBankstickData, setBankstickData, return_id, setLast_id,
 * saveFile, sendSysex) all take this window's id, so the id must stay fixed for the window's life.
 */
public abstract class DeviceEditor extends javax.swing.JFrame implements MasterEditor.control
{
    // node information holder 
    private class NodeInfo extends DefaultMutableTreeNode
    {
        public String eventName;
        public int    eventEntry;
        public int    eventTier_id;
        public NodeInfo(String name, int entry, int tier_id)
        {
            eventName = name;
            eventEntry = entry;
            eventTier_id = tier_id;
        }
        /**
         * JTree renders a node by its toString, so this is the label the user sees.
         */
        public String toString()
        {
            // override the built in node string function 
            return eventName;
        }
    }
    
    /**
     * Last leaf selected; commitChange and the field updates work on this node, so it must be set
     * before a commit.
     */
    private NodeInfo nodeselectioninfo;
    private NodeInfo previousNode;
    /**
     * Last NodeInfo selected, leaf or not; commitChange uses it to find the parent and position of
     * the node to replace.
     */
    private NodeInfo currentNode; 
    private alert Alert = new alert();
    
    /**
     * Key under which the main window stores this editor's bankstick and which it frees again on
     * close.
     */
    public int id;
    private BankstickContainer device;
    private PbVariables variables;
    
    public DeviceEditor(int window_id, BankstickContainer bankstick)
    {
        // Needed because initComponents sets DO_NOTHING_ON_CLOSE, so the X button only closes the
        // window through Closer.
        addWindowListener(new Closer()); // create object to listen for when window closing is requested
        id = window_id;
        device = bankstick;
        nodeselectioninfo = null; // will be changed on tree selection.
        previousNode = null;
        currentNode = null; 
        
        // Built before initComponents because createNodes reads its name and value arrays to label
        // the tree.
        variables = new PbVariables(device); // create variables object to decode midi events for display 
                                             // and used to encode edits before saving (commiting)
    
        initComponents(); // initialise visual elements
        
        // write out selected channel and device name
        idLabel.setText(Integer.toString(id));
        // Channels run 1 to 16 and the combo holds them at indices 0 to 15, so channel 10 selects
        // index 9.
        deviceChannelField.setSelectedIndex(variables.device_channel - 1);
        deviceNameField.setText(variables.device_name);
        
        // save bankstick
        saveBankstick();
    }
    
    private class Closer implements WindowListener
    {
        /**
         * Frees the id before dispose so the main window can reuse it for the next editor.
         */
        public void windowClosing(WindowEvent e)
        {
            // this method is called by the system when the X is pressed.
            return_id(id); // update main figure to free that id 
            dispose();    // dispose of the document window 
        }
        public void windowActivated(WindowEvent e) {}
        public void windowClosed(WindowEvent e) {}
        public void windowDeactivated(WindowEvent e) {}
        public void windowDeiconified(WindowEvent e) {} 
        public void windowIconified(WindowEvent e) {}
        public void windowOpened(WindowEvent e) {}
    }
    
    /**
     * Replaces device with the main window's copy for this id, and decodes it afresh.
     */
    public void loadBankstick()
    {
        // get the bankstick data from the main window
        device = getBankstickData(id);
        // A fresh PbVariables is needed because the old one decoded the replaced container; the
        // tree labels and fields are not rebuilt here.
        variables = new PbVariables(device);
    }
    
    public void saveBankstick()
    {
        // Encoding comes first so the device handed over holds the latest edits, not the bytes as
        // they were last decoded.
        variables.saveVariables(); 
        setBankstickData(id, device);
    }
    
    /**
     * Builds three kinds of branch: 128 CCs (tier 0, names 0 to 127), 128 program changes (tier 1,
     * names 128 to 255), then ten maps each with an entry-count node and 128 value nodes.
     */
    private void createNodes(DefaultMutableTreeNode top)
    {
        DefaultMutableTreeNode category = null;
        NodeInfo node          = null;
        
        category = new DefaultMutableTreeNode("CCs");
        top.add(category);
        
        int i;
        for(i = 0; i < 128; i++)
        {
            node = new NodeInfo(i + ": " + variables.event_map_name[i], i, 0);
            category.add(node);
        }
        
        category = new DefaultMutableTreeNode("Program Changes");
        top.add(category);
        for(i = 0; i < 128; i++)
        {
            node = new NodeInfo(i + ": " + variables.event_map_name[i +128], i, 1);
            category.add(node);
        }
        
        // Raised before use, so map t gets value tier t + 2 (2 to 11) and its entry-count node
        // tier t + 12 (12 to 21); for Map 3, t is 2, giving tiers 4 and 14, and both map back to
        // array index 2.
        int tier_id = 1;
        for(int t = 0; t < 10; t++)
        {
            category = new DefaultMutableTreeNode("Map " + (t + 1));
            top.add(category);
         
            tier_id++;
            node = new NodeInfo("Entries:" + variables.value_map_entries[t], 0, (tier_id + 10));
            category.add(node);
            
            for(i = 0; i < 128; i++)
            {
                // Labels count from 1 while eventEntry keeps the 0-based index, so the first value
                // of a map shows as "1 | value: name" with entry 0.
                node = new NodeInfo((i + 1) + " | " + (variables.value_map_values[t][i]) + ": " + variables.value_map_names[t][i], i, tier_id);
                category.add(node);
            }
        }
    }

    private void initComponents()
    {
        jScrollPane1 = new JScrollPane();

        DefaultMutableTreeNode top = new DefaultMutableTreeNode("Device");
        createNodes(top);
        jTree1 = new JTree(top);
        deviceNameField = new JFormattedTextField();
        jLabel4 = new JLabel();
        jLabel3 = new JLabel();
        deviceChannelField = new JComboBox<>();
        saveBSButton = new JButton();
        idLabel = new JLabel();
        bankstickLabel = new JLabel();
        sendsysexbut = new JButton();

        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setTitle("PB Device Bankstick");
        setMinimumSize(new Dimension(290, 580));
        setResizable(false);
        // With no layout manager every component is placed by the setBounds calls that follow.
        getContentPane().setLayout(null);

        jTree1.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        jTree1.setDragEnabled(true);
        jTree1.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent evt)
            {
                jTree1valueChanged(evt);
            }
        });
        jTree1.addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent evt)
            {
                jTree1FocusGained(evt);
            }
        });

        jScrollPane1.setViewportView(jTree1);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(20, 80, 240, 430);

        try
        {
            // Sixteen '*' places, each accepting any character, so the name is kept to 16
            // characters.
            deviceNameField.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("****************")));
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }
        deviceNameField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                deviceNameFieldActionPerformed(evt);
            }
        });
        getContentPane().add(deviceNameField);
        deviceNameField.setBounds(40, 50, 130, 20);

        jLabel4.setText("Device Name");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(40, 30, 80, 14);

        jLabel3.setText("Channel");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(190, 30, 50, 14);

        deviceChannelField.setModel(new DefaultComboBoxModel<>(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16" }));
        getContentPane().add(deviceChannelField);
        deviceChannelField.setBounds(190, 50, 50, 20);

        saveBSButton.setText("Export");
        saveBSButton.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                saveBSButtonMouseClicked(evt);
            }
        });
        saveBSButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                saveBSButtonActionPerformed(evt);
            }
        });
        getContentPane().add(saveBSButton);
        saveBSButton.setBounds(140, 510, 110, 23);

        idLabel.setFont(new Font("Arial", Font.BOLD, 14));
        idLabel.setText("jLabel1");
        getContentPane().add(idLabel);
        idLabel.setBounds(90, 10, 50, 17);

        bankstickLabel.setFont(new Font("Arial", Font.BOLD, 14));
        bankstickLabel.setText("Bankstick");
        getContentPane().add(bankstickLabel);
        bankstickLabel.setBounds(10, 10, 68, 17);

        sendsysexbut.setText("Send");
        sendsysexbut.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                sendsysexbutActionPerformed(evt);
            }
        });
        getContentPane().add(sendsysexbut);
        sendsysexbut.setBounds(30, 510, 110, 23);
        pack();
    }

    /**
     * Also called with a null event on focus gain; it reads the tree's current selection, not the
     * event.
     */
    private void jTree1valueChanged(TreeSelectionEvent evt)
    {
        Object selected = jTree1.getLastSelectedPathComponent();
        // The category nodes are plain tree nodes, and a cleared selection holds no node: nothing
        // to edit or commit.
        if(!(selected instanceof NodeInfo))
        {
            disableSelectionFields();
            return;
        }
        currentNode = (NodeInfo)selected;
        
        // Category nodes with children disable the fields; only leaves can be edited.
        if(currentNode.isLeaf())
        {
            nodeselectioninfo = currentNode;
             
            updateSelectionFields(nodeselectioninfo.eventEntry, nodeselectioninfo.eventTier_id);
        }
        else
        {
            disableSelectionFields();
        }
    }

    private void deviceNameFieldActionPerformed(ActionEvent evt)
    {
    }

    private void saveBSButtonMouseClicked(MouseEvent evt)
    {
    }

    private void saveBSButtonActionPerformed(ActionEvent evt)
    {
        // The combo index is 0-based and channels 1-based, so index 0 is stored as channel 1.
        variables.device_channel = deviceChannelField.getSelectedIndex() + 1;
        variables.device_name = deviceNameField.getText();
        variables.saveVariables();
        setBankstickData(id, device);
        
        // The device is encoded and handed over first so the exported file holds the values shown
        // on screen.
        saveFile(id, 1); // 1 is bankstick file to be exported 
    }

    /**
     * Relies on a leaf having been selected; writes its fields back, then replaces the node so the
     * label reflects the new name or value.
     */
    public void commitChange()
    {
        saveVariables(nodeselectioninfo.eventEntry, nodeselectioninfo.eventTier_id);
        
        // Saved before the tree changes so the same rows can be selected again afterwards.
        int selected[] = jTree1.getSelectionRows();

        // replace the edited node with one showing the new values
        if(nodeselectioninfo.eventTier_id == 0)
        {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) currentNode.getParent();
            int index = parent.getIndex(currentNode);
            parent.remove(index);
            parent.insert(new NodeInfo(nodeselectioninfo.eventEntry +": "+variables.event_map_name[nodeselectioninfo.eventEntry], 
                                       nodeselectioninfo.eventEntry, nodeselectioninfo.eventTier_id), index);
        }
        else if(nodeselectioninfo.eventTier_id == 1)
        {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) currentNode.getParent();
            int index = parent.getIndex(currentNode);
            parent.remove(index);
            parent.insert(new NodeInfo(nodeselectioninfo.eventEntry +": "+variables.event_map_name[nodeselectioninfo.eventEntry+128], 
                                       nodeselectioninfo.eventEntry, nodeselectioninfo.eventTier_id), index);
        }
        else if(nodeselectioninfo.eventTier_id >= 12)
        {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) currentNode.getParent();
            int index = parent.getIndex(currentNode);
            parent.remove(index);
            // Tier minus 12 gives the map index; the count node has no slot of its own, so
            // eventEntry is kept as 0.
            parent.insert(new NodeInfo("Entries:" + variables.value_map_entries[nodeselectioninfo.eventTier_id - 12], 
                                       nodeselectioninfo.eventEntry, nodeselectioninfo.eventTier_id), index);
        }
        else if(nodeselectioninfo.eventTier_id >= 2)
        {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) currentNode.getParent();
            int index = parent.getIndex(currentNode);
            parent.remove(index);
            // Tier minus 2 gives the map index and eventEntry the slot, so tier 4, entry 5 reads
            // value_map_values[2][5] and shows as "6 | ...".
            parent.insert(new NodeInfo((nodeselectioninfo.eventEntry + 1) + " | " + (variables.value_map_values[nodeselectioninfo.eventTier_id - 2][nodeselectioninfo.eventEntry]) + ": " + variables.value_map_names[nodeselectioninfo.eventTier_id - 2][nodeselectioninfo.eventEntry],
                                       nodeselectioninfo.eventEntry, nodeselectioninfo.eventTier_id), index);
        }
        
        // The nodes were changed directly on the tree nodes, so the tree is redrawn by hand to
        // show the new label.
        jTree1.updateUI();
        jTree1.setSelectionRows(selected);
    }
    
    private void jTree1FocusGained(FocusEvent evt)
    {
        // Reports this window's id as the last one focused, the one that Commit goes to, and
        // shows its selection in the fields.
        setLast_id(id);
        jTree1valueChanged(null);
    }

    private void sendsysexbutActionPerformed(ActionEvent evt)
    {
        variables.device_channel = deviceChannelField.getSelectedIndex() + 1;
        variables.device_name = deviceNameField.getText();
        variables.saveVariables();
        setBankstickData(id, device);
        
        // Only one sysex transfer at a time; the lock is checked first, then both MIDI devices
        // must be chosen.
        if(!MidiGlobals.isSendingSysexLocked())
        {
            if(MidiGlobals.getMidiOutDevice() != null && MidiGlobals.getMidiInDevice() != null)
            {
                // Sent after the device was encoded and handed over above, so the data sent
                // reflects the current fields.
                sendSysex(id);
            }
            else
            {
                Alert.showWarningDialog("No Input or Ouput Device Selected","IO Error");
             
            }
        }
        else
        {
            Alert.showWarningDialog("Already Sending a message. Please Wait", "Stop");
        }
    }
    
    /**
     * Uses the same tier layout as createNodes: 0 and 1 are event maps at entry and entry + 128,
     * 12 and up are map entry counts, 2 to 11 are map values.
     */
    private void updateSelectionFields(int entry, int tier_id)
    {
        // detect which event has been selected by the user 
        int param;
        int status;
        int handler;
        String name;
        
        if(tier_id == 0)
        {
            name     = variables.event_map_name[entry];
            handler  = variables.event_map_handler[entry];
            // Masking keeps the low 8 bits, so a stored status of -80 reads as 176 (0xB0).
            status   = variables.event_map_status[entry] & 0xFF;
            param    = variables.event_map_param1[entry];
         
            SelectionFieldsUpdater(name, param, status, handler);
        }
        else if(tier_id == 1)
        {
            name         = variables.event_map_name[entry + 128];
            handler      = variables.event_map_handler[entry + 128];
            status       = variables.event_map_status[entry + 128] & 0xFF;
            param        = variables.event_map_param1[entry + 128];
         
            SelectionFieldsUpdater(name, param, status, handler);
        }
        else if(tier_id >= 12)
        {
            param = variables.value_map_entries[tier_id - 12];
            // The one-argument form shows only the entry count; event map leaves pass four values
            // and map values two.
            SelectionFieldsUpdater(param);
        }
        else if(tier_id >= 2)
        {
            name  = variables.value_map_names[tier_id - 2][entry];
            param = variables.value_map_values[tier_id - 2][entry];

            SelectionFieldsUpdater(name, param);
        }
    }
    
    /**
     * Turns a combo index into a MIDI status: 0 to 4 give note off, note on, poly pressure,
     * control change and program change; any other index falls back to control change.
     */
    private int getStatusFieldValue(int index)
    {
        int value;
        switch(index)
        {
            case 0: value = ShortMessage.NOTE_OFF; break;
            case 1: value = ShortMessage.NOTE_ON; break;
            case 2: value = ShortMessage.POLY_PRESSURE; break;
            case 3: value = ShortMessage.CONTROL_CHANGE; break;
            case 4: value = ShortMessage.PROGRAM_CHANGE;break;
            default: value = ShortMessage.CONTROL_CHANGE; break;
        }
         
        return value;
    }
    
    /**
     * Mirror of updateSelectionFields, reading the same tiers from the edit fields into the same
     * array slots.
     */
    private void saveVariables(int entry, int tier_id)
    {
        if(tier_id == 0)
        {
            variables.event_map_name[entry]      = getNameField0();
            variables.event_map_handler[entry]   = getHandlerField0();
            // Status is always written fixed: control change for CCs here and program change for
            // program changes.
            variables.event_map_status[entry]    = ShortMessage.CONTROL_CHANGE; // cc fixed for now
            variables.event_map_param1[entry]    = getParamField0();
        }
        else if(tier_id == 1)
        {
            variables.event_map_name[entry+128] = getNameField0();
            variables.event_map_handler[entry+128] = 0; // program changes get no handler
            variables.event_map_status[entry+128] = ShortMessage.PROGRAM_CHANGE;
            variables.event_map_param1[entry+128] = getParamField0();
        }
        else if(tier_id >= 12)
        {
            // Only the entry count is written for a count node; entry is ignored.
            variables.value_map_entries[tier_id - 12] = getParamField0();
        }
        else if(tier_id >= 2)
        {
            variables.value_map_names[tier_id - 2][entry] = getNameField0();
            variables.value_map_values[tier_id - 2][entry] = getParamField0();
        }

        // Encodes and hands the device over after every commit, so the main window's copy never
        // lags behind a committed edit.
        saveBankstick();
    }
    
    // Variables declaration
    private JComboBox deviceChannelField;
    private JFormattedTextField deviceNameField;
    private JLabel idLabel;
    private JLabel bankstickLabel;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JScrollPane jScrollPane1;
    private JTree jTree1;
    private JButton saveBSButton;
    private JButton sendsysexbut;
    // End of variables declaration
}
