package org.cyvelio.fileio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.cyvelio.emu.SysexFileContainer;

public class SyxInput {

    private SysexFileContainer sysex;
    public int length;

    // Open Sysex file
    public SysexFileContainer openFile(String filename) throws FileNotFoundException, IOException {
	// Initialise class
	sysex = new SysexFileContainer();
	FileInputStream in = new FileInputStream(new File(filename));

	// Read data in
	int test;
	int i = 0;
	length = 0;
	while (i != -1) {
	    test = in.read();
	    if (test == -1) {
		i = -1;
	    } else {
		// Files larger than the 131071-byte array throw here.
		sysex.setByte(length, test);
		// sysex.length holds the last index, e.g. 10 bytes read gives 9 here and 10 in length.
		sysex.length = length;
		length++;
	    }
	}

	in.close();
	return sysex;
    }
}
