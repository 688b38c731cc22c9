/*
 * Round-trips bankstick contents through Translator's sysex form. One test checks the packed
 * layout byte by byte. The other fills a whole bankstick with seeded random bytes and checks that
 * SysexToBankstick returns every byte and the device id.
 */
package org.cyvelio.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.cyvelio.emu.BankstickContainer;
import org.cyvelio.emu.SysexFileContainer;
import org.junit.jupiter.api.Test;

/** The 7-bit sysex packing of a bankstick, both ways. */
class TranslatorTest {

    @Test
    void packsEightBitBytesIntoSevenBitBlocksWithHeaderAndChecksum() {
        BankstickContainer bankstick = new BankstickContainer();
        bankstick.MIOS_BANKSTICK_Write(0, 0xFF);
        bankstick.MIOS_BANKSTICK_Write(1024, 0x81);
        SysexFileContainer sysex = Translator.BankstickToSysex(bankstick, 3, 5);

        // The sysex is 32 blocks of 1184 bytes, 37888 in all: 1024 data bytes are 8192 bits, which
        // fill 1171 seven-bit bytes, so 11 header bytes plus 1171 end at index 1181, followed by
        // the checksum and 0xF7.
        assertEquals(32 * 1184, sysex.length);
        for (int block = 0; block < 32; block++) {
            int start = block * 1184;
            // Byte 5 is the last argument of BankstickToSysex, and byte 7 counts the block up from
            // 0x40.
            int[] header = {0xF0, 0x00, 0x00, 0x7E, 0x40, 5, 0x32, 0x40 + block, 0, 1, 0};
            int sum = 0;
            for (int i = 0; i < 1184; i++) {
                int value = sysex.getByte(start + i);
                if (i < 11) {
                    assertEquals(header[i], value, "header byte " + i + " of block " + block);
                } else if (i < 1183) {
                    assertTrue(value < 0x80);
                }
                // The checksum covers bytes 7 to 1181, so it includes the block byte; the expected
                // value is the negated sum kept to 7 bits.
                if (i >= 7 && i < 1182) {
                    sum += value;
                }
            }
            assertEquals(-sum & 0x7F, sysex.getByte(start + 1182));
            assertEquals(0xF7, sysex.getByte(start + 1183));
        }
        // 0xFF moves out as 1111111 and 1000000; 0x81 as 1000000 and 1000000
        assertArrayEquals(new int[] {0x7F, 0x40, 0}, new int[] {sysex.getByte(11), sysex.getByte(12), sysex.getByte(13)});
        // Address 1024 is the first byte of block 1, so its bits start at index 11 of that block.
        assertArrayEquals(new int[] {0x40, 0x40, 0}, new int[] {sysex.getByte(1184 + 11), sysex.getByte(1184 + 12), sysex.getByte(1184 + 13)});
    }

    @Test
    void unpacksWhatItPackedWithTheDeviceId() {
        BankstickContainer bankstick = new BankstickContainer();
        Random random = new Random(7);
        for (int i = 0; i < 32768; i++) {
            bankstick.MIOS_BANKSTICK_Write(i, random.nextInt(256));
        }
        SysexFileContainer sysex = Translator.BankstickToSysex(bankstick, 0, 9);
        // read from a file, length is the last index
        sysex.length -= 1;
        BankstickContainer back = Translator.SysexToBankstick(sysex);
        for (int i = 0; i < 32768; i++) {
            assertEquals(bankstick.MIOS_BANKSTICK_Read(i), back.MIOS_BANKSTICK_Read(i), "byte " + i);
        }
        assertEquals(9, back.device_id);
    }
}
