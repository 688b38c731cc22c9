/*
 * A fixed-layout start window that opens a bankstick editor, either from a template, from an
 * imported master file or from a PBX file holding several banksticks, and also opens the MIDI
 * settings window. The template and import paths pass a single container through isBankstickType,
 * and the editor opens only when a master (type 1) of a version above 20 is found; otherwise a
 * warning dialog is shown. The PBX path hands the whole array to the editor with no type check.
 * Each editor opened replaces the reference held in masterWindow, and closing this frame ends the
 * application.
 */
package org.elletec;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.cyvelio.emu.BankstickContainer;
import org.cyvelio.fileio.FileHandler;
import org.cyvelio.midiio.MidiSelectWindow;

//+--------------------------------------------------------------------------------------------------------+
//| Main Window - Initial Selection Window for opening loading files                                       |
//+--------------------------------------------------------------------------------------------------------+
public class TopWindow extends javax.swing.JFrame {
    
    /**
     * Points at the most recently opened editor; opening another replaces it without closing the
     * previous one.
     */
    public JFrame masterWindow;
    public int midi_in_device;
    public int midi_out_device;
    /**
     * Indexed by the type bit (0 or 1) read from a bankstick, so both indexes are always in range.
     */
    private static final String[] TYPE_NAMES = {"Device", "Master"};
    
    /**
     * The labels are set after initComponents because that method fills them with fixed
     * placeholder text.
     */
    public TopWindow() {
        initComponents();
        buildLabel.setText("Build "+ appInfo.getBuildString());
        versionLabel.setText(appInfo.getVersionString());
    }

    /**
     * The content pane has no layout manager, so every component needs explicit setBounds
     * coordinates to appear at all.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jButton1 = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        versionLabel = new javax.swing.JLabel();
        jButton2 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        buildLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("PB Editor");
        setBackground(new java.awt.Color(51, 51, 51));
        setForeground(java.awt.Color.white);
        setMinimumSize(new java.awt.Dimension(270, 280));
        setResizable(false);
        getContentPane().setLayout(null);

        jButton1.setText("Import Master file");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        getContentPane().add(jButton1);
        jButton1.setBounds(20, 160, 220, 23);

        // The logo is loaded from the classpath under /images.
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/midibox_logo.gif")));
        getContentPane().add(jLabel1);
        jLabel1.setBounds(30, 10, 200, 63);

        versionLabel.setFont(new java.awt.Font("Arial Narrow", java.awt.Font.PLAIN, 14));
        versionLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        versionLabel.setText("V 0.3a (beta)");
        getContentPane().add(versionLabel);
        versionLabel.setBounds(20, 220, 100, 17);

        jButton2.setText("New");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        getContentPane().add(jButton2);
        jButton2.setBounds(20, 100, 220, 23);

        jButton3.setText("Load PBX file");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        getContentPane().add(jButton3);
        jButton3.setBounds(20, 130, 220, 23);

        jButton4.setText("MIDI IO Settings");
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        getContentPane().add(jButton4);
        jButton4.setBounds(20, 190, 220, 23);

        jLabel4.setFont(new java.awt.Font("Arial Narrow", java.awt.Font.BOLD, 14));
        jLabel4.setText("    Pedal Box                         Pedal Board");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(20, 80, 210, 17);

        buildLabel.setFont(new java.awt.Font("Arial Narrow", java.awt.Font.PLAIN, 14));
        buildLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        buildLabel.setText("V 0.3a (beta)");
        getContentPane().add(buildLabel);
        buildLabel.setBounds(150, 220, 100, 17);

        pack();
    }//GEN-END:initComponents

    /**
     * Imports a single master file and opens it only if it passes the type and version check.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        FileHandler filehandler = new FileHandler();
        BankstickContainer bankstick = filehandler.showOpenDialog();
        openWindow(bankstick);
    }//GEN-LAST:event_jButton1ActionPerformed
    
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        //Initial file load from template
        FileHandler filehandler = new FileHandler();            
        // A new editor starts from a template file, which must also pass the master type check.
        BankstickContainer bankstick = filehandler.OpenTemplate("templates/master_template.rbs");
        openWindow(bankstick);
    }//GEN-LAST:event_jButton2ActionPerformed
    
    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
       FileHandler filehandler = new FileHandler();
       // A PBX file yields several containers, handed together to the array form of openWindow.
       BankstickContainer bankstick[] = filehandler.openPbxFile();
       // null when the dialog is cancelled or the file could not be read (already warned)
       if (bankstick != null){
           openWindow(bankstick);
       }
    }//GEN-LAST:event_jButton3ActionPerformed
 
    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
        //opens MIDI Setup Window
        MidiSelectWindow midiSelectWindow = new MidiSelectWindow();
        midiSelectWindow.setVisible(true);
    }//GEN-LAST:event_jButton4ActionPerformed    
 
    //data variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel versionLabel;
    private javax.swing.JLabel buildLabel;
    
    /**
     * Picks this overload for a single container; a failed check has already warned the user, so
     * nothing else happens here.
     */
    private void openWindow(BankstickContainer bankstick) {
        if (isBankstickType(bankstick, 1)){
    	    masterWindow = new MasterEditor(bankstick);
            masterWindow.setBounds(50, 50, 500, 605);
            masterWindow.setVisible(true);
        }
    }

    /**
     * Checks the version and type of a bankstick, with a warning where it does not fit: the start
     * window asks for a master (type 1), the master editor's Add Device for a device (type 0).
     */
    public boolean isBankstickType(BankstickContainer bankstick, int need_type) {
        // The byte at address 3 packs the format version in its low 7 bits and the type flag in
        // bit 7.
        int have = bankstick.MIOS_BANKSTICK_Read(3);
        // Prints the raw header byte to standard output.
        System.out.println(have);
        int have_version = have & 0x7F;                                //version
        // For example 0xB7 gives version 0x37 (55) and type 1, while 0x15 gives version 21 and
        // type 0.
        int have_bankstick_type = ((have & 0x80) >> 7) & 1;         //type
            
        //versions above 50 keep the type flag at address 17
        if (have_version > 50) { 
            // Only the type is re-read here; the version still comes from address 3, so 0xB7 above
            // takes its type from address 17.
            have = bankstick.MIOS_BANKSTICK_Read(17);
            have_bankstick_type = ((have & 0x80) >> 7) & 1;         //type
        }            
       
        // Versions of 20 or below are rejected outright, whatever their type.
        if (have_version > 20){
    	    // A version that differs from the current one only warns; the type check still decides
    	    // the result.
    	    if (have_version != PbVariables.version)
                showWarningDialog("Attempting to update form older backstick format", "Old Bankstick File");
            
            if (have_bankstick_type == need_type){
                return true;
            } else {
     	  	showWarningDialog("Type Mismatch. Found: " + TYPE_NAMES[have_bankstick_type] + "   Need: " + TYPE_NAMES[need_type], "Incompatable Bankstick File");
            }
        } else {
            showWarningDialog("found: " + have_version, "Incompatable Bankstick File");
        }
        return false;
    }    
    
    /**
     * Overload for PBX contents: no type check, and the editor is placed at the screen origin
     * without setting its size.
     */
    private void openWindow(BankstickContainer[] bankstick){
        masterWindow = new MasterEditor(bankstick);
        masterWindow.setLocation(0, 0);
        masterWindow.setVisible(true);
    }
    
    //displays warning dialog
    public void showWarningDialog(String message, String error) {
        // The dialog is modal and centred on this frame, so the calling handler waits until it is
        // dismissed.
        JOptionPane.showMessageDialog(this , message, error, 
            JOptionPane.WARNING_MESSAGE );  //type == icon
    }
}
//----------------------------------------------------------------------------------------------------------
