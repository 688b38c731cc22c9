package org.cyvelio.emu;

public class BankstickContainer {

    private byte[] bankstick = new byte[32768];
    public int device_id;

    // Get byte from bankstick data
    public int MIOS_BANKSTICK_Read(int offset) {
	int unsignedbyte = 0;
	// Java bytes are signed, so adding 256 maps stored -128..-1 back to 128..255.
	if (bankstick[offset] < 0) {
	    unsignedbyte = bankstick[offset] + 256;
	} else {
	    unsignedbyte = bankstick[offset];
	}
	return unsignedbyte;
    }

    // Set byte in bankstick data
    public void MIOS_BANKSTICK_Write(int offset, int value) {
	// The cast keeps only the low 8 bits, so 256 is stored as 0.
	bankstick[offset] = (byte) value;
    }
}
