/*
 * Shows a modal warning dialog, centred on this frame, with the given message and title.
 */
package org.cyvelio.utils;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class alert extends JFrame {
    
            public void showWarningDialog(String message, String error){
            JOptionPane.showMessageDialog(this, message, error, JOptionPane.WARNING_MESSAGE);
            }
}
