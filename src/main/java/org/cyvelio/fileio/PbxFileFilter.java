/*
 * Lets a Swing file chooser show directories and files ending in .pbx, in any letter case.
 */
package org.cyvelio.fileio;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class PbxFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
	return f.getName().toLowerCase().endsWith(".pbx") || f.isDirectory();
    }

    @Override
    public String getDescription() {
	return "Pedal Box / Pedal Board Files (*.pbx)";
    }
}
