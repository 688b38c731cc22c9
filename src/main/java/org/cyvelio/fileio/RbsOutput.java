/*
 * Writes a bankstick's bytes to a file in address order, the layout RbsInput reads back, and
 * closes the stream even when a write fails.
 */
package org.cyvelio.fileio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cyvelio.emu.BankstickContainer;

public class RbsOutput {

    // Write out bankstickfile (.rbs)
    public void saveFile(BankstickContainer bankstick, String filename) throws IOException {
	// Opening the stream truncates any existing file first.
	FileOutputStream out = new FileOutputStream(new File(filename));
	// Always writes exactly 32768 bytes, each 0..255.
	try {
	    for (int i = 0; i < 32768; i++) {
		out.write(bankstick.MIOS_BANKSTICK_Read(i));
	    }
	} finally {
	    out.close();
	}
    }
}
