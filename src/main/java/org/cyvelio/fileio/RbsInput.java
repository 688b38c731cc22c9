package org.cyvelio.fileio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.cyvelio.emu.BankstickContainer;

public class RbsInput {

    private BankstickContainer bankstick;

    // Open Bankstick binary file
    public BankstickContainer openFile(String filename) throws FileNotFoundException, IOException {
	// Initialise class
	bankstick = new BankstickContainer();
	// Exactly 32768 bytes are read; any further bytes in the file are ignored.
	FileInputStream in = new FileInputStream(new File(filename));

	// Read data in
	try {
	    for (int i = 0; i < 32768; i++) {
		// Past end of file read() returns -1, which is stored as 255.
		bankstick.MIOS_BANKSTICK_Write(i, in.read());
	    }
	} finally {
	    in.close();
	}
	return bankstick;
    }

    // Open Bankstick data from an input stream
    public BankstickContainer openFile(InputStream in) throws FileNotFoundException, IOException {
	// Initialise class
	bankstick = new BankstickContainer();

	// Read data in
	for (int i = 0; i < 32768; i++) {
	    bankstick.MIOS_BANKSTICK_Write(i, in.read());
	}

	// Closes the caller's stream too.
	in.close();
	return bankstick;
    }
}
