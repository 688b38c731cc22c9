package org.cyvelio.midiio;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.cyvelio.utils.alert;

/**
 * Window that shows the progress of the current upload and can be used to
 * cancel	the process. This window watches the given message system (such as a
 * SendSysex thread) and continuously loops until it has finished it's upload
 * or a cancel is triggered by the user
 */
public class UploadWindow extends javax.swing.JFrame implements Runnable {

    private DefaultListModel listModel;
    private alert Alert = new alert();
    private messageSystem uploadSysexThread;

    /** Creates new form UploadWindow */
    public UploadWindow(messageSystem messageSystem) {
    	// The Closer listener makes closing the window cancel the upload as well.
    	addWindowListener(new Closer());
        uploadSysexThread = messageSystem;
        listModel = new DefaultListModel();
        initComponents();
    }

    public UploadWindow() {
    }

    

    /**
     * Polls until the thread completes and its last message is taken. Each new message is handed
     * to the event thread, which updates the bar and adds the text; then the thread, which waits
     * paused for this, is released.
     */
    @Override
	public void run() {
        while (!uploadSysexThread.isComplete() || uploadSysexThread.isMessageUpdated()) {

            if (uploadSysexThread.isMessageUpdated()) {
                final int position = uploadSysexThread.getPosition();
                final String message = uploadSysexThread.getMessage();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ProgressBar.setValue(position);
                        addText(message);
                    }
                });
                uploadSysexThread.continueThread();
            }
        }
	}
    

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jButton1 = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jList1 = new javax.swing.JList(listModel);
        ProgressBar = new javax.swing.JProgressBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Upload Progress");
        setAlwaysOnTop(true);
        // The window never takes focus, so it can stay on top without grabbing input.
        setFocusableWindowState(false);
        setMinimumSize(new java.awt.Dimension(295, 350));
        setResizable(false);
        getContentPane().setLayout(null);

        jButton1.setText("Cancel");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        getContentPane().add(jButton1);
        jButton1.setBounds(190, 270, 73, 23);

        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        jList1.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jList1);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(10, 10, 270, 220);

        // Equals SendSysex's file size 0x9400 = 37888, since getPosition reports a file offset.
        ProgressBar.setMaximum(37888);
        getContentPane().add(ProgressBar);
        ProgressBar.setBounds(20, 240, 250, 19);

        pack();
    }//GEN-END:initComponents

    /**
     * Asks the thread to stop. It ends before its next block rather than at once.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        uploadSysexThread.killThread();
        addText("Cancelled by user");
    }//GEN-LAST:event_jButton1ActionPerformed

    public void addText(String strMessage){
        listModel.addElement(strMessage);
        jList1.repaint();
    }

    private class Closer implements WindowListener {
	@Override
		public void windowClosing(WindowEvent e) {
			// Stops the upload before disposing, so closing the window does not leave it sending.
			uploadSysexThread.killThread();
			dispose();
		}
	@Override
		public void windowActivated(WindowEvent arg0) {
		}
		
	@Override
		public void windowClosed(WindowEvent arg0) {

		}
		
	@Override
		public void windowDeactivated(WindowEvent arg0) {

		}
	@Override
		public void windowDeiconified(WindowEvent arg0) {

		}
	@Override
		public void windowIconified(WindowEvent arg0) {
		}
	@Override
		public void windowOpened(WindowEvent arg0) {
		}
	}


    

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JProgressBar ProgressBar;
    private javax.swing.JButton jButton1;
    private javax.swing.JList jList1;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables

}
