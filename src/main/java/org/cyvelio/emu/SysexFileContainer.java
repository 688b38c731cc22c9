package org.cyvelio.emu;

public class SysexFileContainer {

    private byte[] sysex = new byte[131071];
    public int length;
    private int device_id;
    private int bankstick_num;

    // Set byte in sysex data
    public void setByte(int index, int value) {
	sysex[index] = (byte) value;
    }

    // Get byte from sysex data (unsigned)
    public int getByte(int index) {
	// Masking with 0xff gives 0..255; a stored -1 reads back as 255.
	return sysex[index] & 0xff;
    }

    // Get byte from sysex data (signed)
    public byte getByte_Byte(int index) {
	return sysex[index];
    }

    // Set device id
    public void setDevice_id(int id) {
	// The device id is kept in byte 5 of the sysex data, not in a field.
	setByte(5, id);
    }

    // Get device id
    public int getDevice_id() {
	return getByte(5);
    }

    // Set bankstick number
    public void setBankstick_num(int num) {
	bankstick_num = num;
    }

    // Get bankstick number
    public int getBankstick_num() {
	return bankstick_num;
    }
}
