/*
 * Writes the first sysex.length bytes of a SysexFileContainer to a file, one unsigned byte each;
 * the stream is closed even when a write fails.
 */
package org.cyvelio.fileio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cyvelio.emu.SysexFileContainer;

public class SyxOutput {

    public int length;

    // Write out sysex file (.syx)
    public void writeFile(SysexFileContainer sysex, String filename) throws IOException {
	FileOutputStream out = new FileOutputStream(new File(filename));
	try {
	    for (int i = 0; i < sysex.length; i++) {
		out.write(sysex.getByte(i));
	    }
	} finally {
	    out.close();
	}
    }
}
