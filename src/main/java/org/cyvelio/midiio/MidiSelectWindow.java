/*
 * Lets the user pick one MIDI input and one MIDI output device name from lists filled by
 * MidiCommon.listDevices, and stores the picks in MidiGlobals. initComponents lays out every
 * control with absolute bounds and placeholder list models, and the constructor then swaps in the
 * real device lists. Pressing Assign copies the selected names into MidiGlobals and into the two
 * labels under the lists.
 */
package org.cyvelio.midiio;

import javax.sound.midi.MidiDevice;
import javax.swing.JButton;

/**
 * A window to allow the users to select which MIDI IN and OUT port to use
 */

public class MidiSelectWindow extends javax.swing.JFrame {
    public static final int IN = 0;
    public static final int OUT = 1;
    MidiDevice ActiveMidiOutputDevice;
    MidiDevice ActiveMidiInputDevice;
    public javax.swing.JLabel InputAssignedLabel;
    private javax.swing.JList MidiInputList;
    private javax.swing.JList MidiOutputList;
    public javax.swing.JLabel OutputAssignedLabel;
    private javax.swing.JButton assignMidiInterfaceButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;


    /** Creates new form MidiSelectWindow */
    public MidiSelectWindow() {
        // Must run first: it creates the lists and scroll panes that the following lines
        // reconfigure, and the placeholder models it installs are replaced here.
        initComponents();
        // The models below capture these arrays, so the lists show the devices found when this
        // window was built; a new window queries the system again.
        final String[] deviceInputList = MidiCommon.listDevices(true, false);
        final String[] deviceOutputList = MidiCommon.listDevices(false, true);

        // getElementAt relies on JList passing only indexes below getSize.
        MidiInputList.setModel(new javax.swing.AbstractListModel() {
        @Override
            public int getSize() { return deviceInputList.length; }

        @Override
            public Object getElementAt(int i) { return deviceInputList[i]; }
        });
        MidiInputList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane2.setViewportView(MidiInputList);
        // Adding a pane that is already in the content pane moves it instead of duplicating it;
        // the bounds here replace those from initComponents, with a height of 132 instead of 130.
        getContentPane().add(jScrollPane2);
        jScrollPane2.setBounds(30, 40, 190, 132);

        MidiOutputList.setModel(new javax.swing.AbstractListModel() {
        @Override
            public int getSize() { return deviceOutputList.length; }
        @Override
            public Object getElementAt(int i) { return deviceOutputList[i]; }
        });
        MidiOutputList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(MidiOutputList);
        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(250, 40, 190, 132);


    }




    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new javax.swing.JScrollPane();
        MidiOutputList = new javax.swing.JList();
        jScrollPane2 = new javax.swing.JScrollPane();
        MidiInputList = new javax.swing.JList();
        assignMidiInterfaceButton = new JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        InputAssignedLabel = new javax.swing.JLabel();
        OutputAssignedLabel = new javax.swing.JLabel();

        // Closing disposes only this window; names already assigned stay in MidiGlobals.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("MIDI Settings");
        setMinimumSize(new java.awt.Dimension(470, 300));
        setResizable(false);
        // With no layout manager, each component is placed only by its own setBounds call, and one
        // added without bounds stays zero-sized and invisible.
        getContentPane().setLayout(null);

        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        MidiOutputList.setModel(new javax.swing.AbstractListModel() {
            // Placeholder entries, shown only until the constructor installs the device list.
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        MidiOutputList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(MidiOutputList);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(250, 40, 190, 130);

        jScrollPane2.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        MidiInputList.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        MidiInputList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane2.setViewportView(MidiInputList);

        getContentPane().add(jScrollPane2);
        jScrollPane2.setBounds(30, 40, 190, 130);

        assignMidiInterfaceButton.setText("Assign");
        assignMidiInterfaceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                assignMidiInterfaceButtonActionPerformed(evt);
            }
        });

        getContentPane().add(assignMidiInterfaceButton);
        assignMidiInterfaceButton.setBounds(180, 210, 100, 23);

        jLabel1.setText("Midi Outputs");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(270, 20, 100, 14);

        jLabel2.setText("Midi Inputs");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(40, 20, 100, 14);

        InputAssignedLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Reads the stored name once, at build time; if nothing has been assigned yet it is null
        // and the label shows no text.
        InputAssignedLabel.setText(MidiGlobals.getMidiInDevice());
        getContentPane().add(InputAssignedLabel);
        InputAssignedLabel.setBounds(50, 180, 140, 14);

        OutputAssignedLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        OutputAssignedLabel.setText(MidiGlobals.getMidiOutDevice());
        getContentPane().add(OutputAssignedLabel);
        OutputAssignedLabel.setBounds(270, 180, 140, 14);

        pack();
    }//GEN-END:initComponents

    /**
     * Stores both selected names in MidiGlobals, where the upload side looks devices up by name.
     * The labels echo the choice, output first, then input. A list with nothing selected keeps
     * the name it had.
     */
    private void assignMidiInterfaceButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_assignMidiInterfaceButtonActionPerformed
        Object outputobject = MidiOutputList.getSelectedValue();
        if (outputobject != null) {
            // Each element is a String from listDevices, so toString yields the name as listed,
            // which is what MidiGlobals stores.
            String outputname = outputobject.toString();
            MidiGlobals.setMidiOutDevice(outputname);
            OutputAssignedLabel.setText(outputname);
        }
        // Handled separately from the output, so assigning just one side leaves the other side's
        // stored name untouched.
        Object inputobject = MidiInputList.getSelectedValue();
        if (inputobject != null) {
            String inputname = inputobject.toString();
            MidiGlobals.setMidiInDevice(inputname);
            InputAssignedLabel.setText(inputname);
        }
    }//GEN-LAST:event_assignMidiInterfaceButtonActionPerformed

}
