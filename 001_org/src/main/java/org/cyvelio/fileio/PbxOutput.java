package org.cyvelio.fileio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cyvelio.emu.BankstickContainer;

public class PbxOutput {

    public void saveFile(BankstickContainer[] bankstick, String filename, int bankstick_count) throws IOException {
	BankstickContainer bs = new BankstickContainer();
	FileOutputStream out = new FileOutputStream(new File(filename));
	// Header bytes: count, fixed 0x15, then the first bankstick's device id. write keeps only the
	// low 8 bits.
	out.write(bankstick_count);
	out.write(0x15);
	out.write(bankstick[0].device_id);
	for (int bankstick_counter = 0; bankstick_counter < bankstick_count; bankstick_counter++) {
	    bs = bankstick[bankstick_counter];
	    for (int i = 0; i < 32768; i++) {
		out.write(bs.MIOS_BANKSTICK_Read(i));
	    }
	}
	out.close();
    }
}
