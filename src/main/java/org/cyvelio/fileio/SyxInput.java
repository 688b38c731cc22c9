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
	try {
	    while (i != -1) {
		test = in.read();
		if (test == -1) {
		    i = -1;
		} else {
		    // Files larger than the 131071-byte array throw here.
		    sysex.setByte(length, test);
		    length++;
		    // sysex.length counts the bytes read, as SyxOutput and Translator take it.
		    sysex.length = length;
		}
	    }
	} finally {
	    in.close();
	}
	return sysex;
    }
}
