/*
 * Lets a Swing file chooser show directories and files ending in .syx or .rbs, in any letter case.
 */
package org.cyvelio.fileio;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class AllFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
	return f.getName().toLowerCase().endsWith(".syx") ||
		f.isDirectory() ||
		f.getName().toLowerCase().endsWith(".rbs");
    }

    @Override
    public String getDescription() {
	return "Sysex & Bankstick files (*.syx & *.rbs)";
    }
}
