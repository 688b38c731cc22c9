package org.elletec;

import javax.swing.JFrame;

public class Main
{
    public static javax.swing.JFrame mainWindow; // main window always accessible by other classes 
    public static void main(String[] args)
    {
        // The only reference to the top window, assigned once at startup.
        mainWindow = new TopWindow();
        mainWindow.setVisible(true);
    }
}
