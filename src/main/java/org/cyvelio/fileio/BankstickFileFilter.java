package org.cyvelio.fileio;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class BankstickFileFilter extends FileFilter {

    //Accept all directories and Bankstick files.
    @Override
    public boolean accept(File f) {
	// Directories pass so the user can browse. The extension check ignores case.
	return f.getName().toLowerCase().endsWith(".rbs") || f.isDirectory();
    }

    //The description of this filter
    @Override
    public String getDescription() {
	return "Bankstick files (*.rbs)";
    }
}
