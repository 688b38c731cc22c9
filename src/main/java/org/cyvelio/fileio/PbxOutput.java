/*
 * Writes banksticks to a .pbx file: a three-byte header of the count, the fixed byte 0x16 and the
 * first bankstick's device_id, then each bankstick's 32768 bytes in order. Two banksticks give 3 +
 * 65536 = 65539 bytes.
 */
package org.cyvelio.fileio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cyvelio.emu.BankstickContainer;

public class PbxOutput {

    public PbxOutput() {}

    public void saveFile(BankstickContainer bankstick[], String filename, int bankstick_count) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(filename));
        try {
            // write keeps only the low 8 bits, so a count above 255 wraps.
            out.write(bankstick_count);
            out.write(0x16);
            out.write(bankstick[0].device_id);
            for (int bankstick_counter = 0; bankstick_counter < bankstick_count; bankstick_counter++) {
                BankstickContainer bs = bankstick[bankstick_counter];
                for (int i = 0; i < 0x8000; i++) {
                    out.write(bs.MIOS_BANKSTICK_Read(i));
                }
            }
        } finally {
            out.close();
        }
    }
}
