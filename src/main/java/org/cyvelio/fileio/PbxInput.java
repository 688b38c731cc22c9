package org.cyvelio.fileio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.cyvelio.emu.BankstickContainer;

public class PbxInput {

    // Open pbx file
    public BankstickContainer[] openFile(String filename) throws FileNotFoundException, IOException {
	// Layout is a 3-byte header (count, a skipped byte, device id), then count blocks of 32768
	// bytes.
	FileInputStream in = new FileInputStream(new File(filename));
	BankstickContainer[] bankstick;
	try {
	    // Get bankstick count and byte 2
	    int bankstick_count = in.read();
	    // An empty file (-1) or a count of 0 holds no master to open.
	    if (bankstick_count < 1) {
		throw new IOException("No bankstick in " + filename);
	    }
	    in.read();
	    // Get device id
	    int device_id = in.read();

	    bankstick = new BankstickContainer[bankstick_count];
	    for (int bankstick_counter = 0; bankstick_counter < bankstick_count; bankstick_counter++) {
		// Read in data
		BankstickContainer bs = new BankstickContainer();
		for (int i = 0; i < 32768; i++) {
		    bs.MIOS_BANKSTICK_Write(i, in.read());
		}
		bankstick[bankstick_counter] = bs;
	    }
	    // The device id is stored only on the first bankstick.
	    bankstick[0].device_id = device_id;
	} finally {
	    in.close();
	}
	return bankstick;
    }
}
