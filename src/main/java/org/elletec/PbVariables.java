/*
 * Loads a bankstick image through a BankstickContainer into public arrays that callers can edit,
 * and writes them back in the same byte layout. The constructor reads the header and decides
 * between a device file (event map and value maps) and a master file (patches, cues, digital and
 * analog input events). It fills only that kind's arrays, and saveVariables later writes the same
 * kind based on bankstick_type. In the current header, bytes 0 and 1 hold magic numbers, byte 3
 * holds the version in its low seven bits and the kind in its top bit, byte 4 holds the channel,
 * and bytes 16-31 hold the name. Images without the magic numbers are read from an older header
 * layout but are saved in the current one.
 */
package org.elletec;

import org.cyvelio.emu.BankstickContainer;
import org.cyvelio.utils.alert;

public class PbVariables {
	private alert Alert = new alert();
	// Device Variables
	public int event_map_status[];
	/**
	 * Device-file event map, one slot per event 0-255. Each slot is a 20-byte record starting at
	 * offset 32: 16 name characters, then the status, param1 and handler bytes. Allocated only for
	 * device files.
	 */
	public String event_map_name[];
	public int event_map_param1[];
	public int event_map_handler[];
	/**
	 * Ten value maps of 128 entries each. value_map_entries holds one count byte per map, as read
	 * from the image.
	 */
	public String value_map_names[][];
	public int value_map_values[][];
	public int value_map_entries[];
	public String device_name;
	public int device_channel;
	public int bankstick_type;
	public int bankstick_version;
	public BankstickContainer midi_device;

	// Master Variables
	public String patch_map_name[];
	/**
	 * Master-file patch data, 128 patches by 32 slots. The name array has 138 slots, and the last
	 * ten hold fixed labels for cue stepping and the eight relays. Allocated only for master
	 * files.
	 */
	public int patch_map_entry[][];
	public int patch_map_bankstick[][];
	public int patch_map_eventType[][]; // eventType added to add event type
										// 0-7
	public int patch_map_enabled[][];
	public int patch_map_value[][];
	/**
	 * One bit per relay per patch, 128 patches by 8 relays.
	 */
	public int patch_relay_onoff[][];
	public int patch_relay_enabled[][];
	public String cue_name[];
	public int cue_value[][];
	/**
	 * Analog inputs are 8 inputs by 128 entries; digital inputs are 144 single entries.
	 */
	public int ain_entry[][];
	public int ain_lowValue[][];
	public int ain_highValue[][];
	public int ain_bankstick[][];
	public int ain_eventType[][]; // eventType added to add event type 0-7;
	public int din_entry[];
	public int din_lowValue[];
	public int din_highValue[];
	public int din_bankstick[];
	public int din_eventType[]; // eventType added to add event type 0-7;
	public int din_toggleMode[];
	public int ain_fixed[];

	public int bs_magic_number_1, bs_magic_number_2;
	/**
	 * Written into header byte 3 on every save. A file read at version 20 or 21 is therefore saved
	 * as 22, and on the next load its event bytes are decoded with the default branch.
	 */
	static final int version = 22;

	public PbVariables(BankstickContainer bankstick) {
		midi_device = bankstick;
		device_name = "";

		// Bytes 0 and 1 are compared with appInfo's magic numbers to tell the current header
		// layout from the old one.
		bs_magic_number_1 = midi_device.MIOS_BANKSTICK_Read(0);
		bs_magic_number_2 = midi_device.MIOS_BANKSTICK_Read(1);
		// older files have no magic numbers; their name is at 0-15
		if ((bs_magic_number_1 == appInfo.getBSMN1())
				&& (bs_magic_number_2 == appInfo.getBSMN2())) {
			// For example, a master file saved at version 22 holds 0x96 in byte 3, which gives
			// version 0x96 & 0x7f = 22 and type (0x96 & 0x80) >> 7 = 1.
			bankstick_version = (midi_device.MIOS_BANKSTICK_Read(3) & 0x7f);
			bankstick_type = ((midi_device.MIOS_BANKSTICK_Read(3) & 0x80) >> 7);
			// The stored channel is zero-based in the low nibble, so adding 1 gives 1-16; byte
			// 0x09 gives channel 10. Saving subtracts the 1 again.
			device_channel = (midi_device.MIOS_BANKSTICK_Read(4) & 0x0f) + 1;
			// get the name out of the file
			for (int i = 16;i < 32;i++) {
				// Each byte becomes one char, so the name is exactly 16 characters including any
				// padding bytes, and the save methods index all 16.
				device_name = device_name + (char) midi_device.MIOS_BANKSTICK_Read(i);
			}

			if (bankstick_type == 0) {
				collectDeviceFileVariables(bankstick_version);
			} else {
				if (bankstick_type == 1) {
					collectMasterFileVariables(bankstick_version);
				} else {
					Alert.showWarningDialog(
							"Unable to define device or master type",
							"Bankstick Read Error");
				}
			}

		} else {
			// The old layout has the name in bytes 0-15, the channel in byte 16, and the version
			// and kind in byte 17. Only version 0x14 (20) is accepted, which sends patch, DIN and
			// AIN decoding down their pre-21 branch.
			Alert
					.showWarningDialog(
							"Attempting to translate to updated file format",
							"Old File Format");
			bankstick_version = (midi_device.MIOS_BANKSTICK_Read(17) & 0x7f);
			if (bankstick_version == 0x14) {
				bankstick_type = ((midi_device.MIOS_BANKSTICK_Read(17) & 0x80) >> 7);
				device_channel = (midi_device.MIOS_BANKSTICK_Read(16) & 0x0f) + 1;
				// get the name out of the file
				for (int i = 0;i < 16;i++) {
					device_name = device_name + (char) midi_device.MIOS_BANKSTICK_Read(i);
				}
				if (bankstick_type == 0) {
					collectDeviceFileVariables(bankstick_version);
				} else {
					if (bankstick_type == 1) {
						collectMasterFileVariables(bankstick_version);
					} else {
						Alert.showWarningDialog(
								"Unable to define device or master type",
								"Bankstick Read Error");
					}
				}
			} else {
				// Any other version only warns, and none of the kind-specific arrays is allocated.
				Alert.showWarningDialog("Unable to translate",
						"Unknown Version");
			}
		}
	}

	/**
	 * Dispatches on the kind found at load time. The save methods index arrays that only the
	 * matching collect method allocates.
	 */
	public void saveVariables() {
		if (bankstick_type == 0) {
			saveDeviceFileVariables();
		} else {
			if (bankstick_type == 1) {
				saveMasterFileVariables();
			}
		}
	}

	private void collectDeviceFileVariables(int bs_version) {
		event_map_status = new int[256];
		event_map_name = new String[256];
		event_map_param1 = new int[256];
		event_map_handler = new int[256];
		value_map_names = new String[10][128];
		value_map_values = new int[10][128];
		value_map_entries = new int[10];
		int bankstick_offset;
		for (int i = 0;i < 256;i++) {
			event_map_name[i] = "";
			for (int t = 0;t < 16;t++) {
				event_map_name[i] += (char) midi_device.MIOS_BANKSTICK_Read(32 + (i * 20)+ t);
			}
			event_map_status[i] = midi_device.MIOS_BANKSTICK_Read(32 + (i * 20)+ 16);
			event_map_param1[i] = midi_device.MIOS_BANKSTICK_Read(32 + (i * 20)+ 17);
			event_map_handler[i] = midi_device.MIOS_BANKSTICK_Read(32 + (i * 20)+ 18);
		}
		// Global or Local Value Names and Values
		bankstick_offset = 5152;
		// The value maps start right after the event map, at 32 + 256 * 20 = 5152. Each map takes
		// 2306 bytes: a count byte, one byte that is not read, then 128 records of 18 bytes (16
		// name chars and a value byte), so 2 + 128 * 18 = 2306.
		for (int i = 0;i < 10;i++) {
			value_map_entries[i] = midi_device.MIOS_BANKSTICK_Read(bankstick_offset);
			for (int t = 0;t < 128;t++) {
				value_map_names[i][t] = "";
				for (int k = 0;k < 16;k++) {
					value_map_names[i][t] += (char) midi_device.MIOS_BANKSTICK_Read(bankstick_offset+ 2 + (t * 18)+ k);
				}
				value_map_values[i][t] = midi_device.MIOS_BANKSTICK_Read(bankstick_offset+2 + (t * 18) + 16);
			}
			bankstick_offset += 2306;
		}
	}

	/**
	 * Reads 128 patch records of 0x92 bytes from offset 32, 30 cues from 0x4920, 144 DIN records
	 * from 0x6900, eight AIN fixed bytes at 0x6FF0, and eight AIN blocks of 0x200 bytes from
	 * 0x7000. bs_version changes only how entry and event type are taken from event records.
	 */
	private void collectMasterFileVariables(int bs_version) {
		patch_map_name = new String[0x8a];
		patch_map_entry = new int[0x80][32];
		patch_map_bankstick = new int[0x80][32];
		patch_map_eventType = new int[0x80][32];
		patch_map_enabled = new int[0x80][32];
		patch_map_value = new int[0x80][32];
		patch_relay_onoff = new int[0x80][8];
		patch_relay_enabled = new int[0x80][8];
		cue_name = new String[0x1e];
		cue_value = new int[0x1e][128];
		ain_entry = new int[8][128];
		ain_lowValue = new int[8][128];
		ain_highValue = new int[8][128];
		ain_bankstick = new int[8][128];
		ain_eventType = new int[8][128];
		ain_fixed = new int[8];
		din_entry = new int[144];
		din_lowValue = new int[144];
		din_highValue = new int[144];
		din_bankstick = new int[144];
		din_eventType = new int[144];
		din_toggleMode = new int[144];

		int i, t, shift, mask;

		for (int patch = 0;patch < 0x80;patch++) {
			patch_map_name[patch] = "";
			for (i = 0;i < 16;i++) {
				// A patch record is 0x92 = 146 bytes: 16 name chars, 32 event slots of 4 bytes
				// starting at +0x10, then the relay on/off and enabled bytes at +0x90 and +0x91.
				patch_map_name[patch] += (char) midi_device.MIOS_BANKSTICK_Read(32 + (0x92 * patch)+ i);
			}

			for (i = 0;i < 32;i++) {
				// Slot byte 3 packs the enabled flag in bit 7, the event type in bits 4-6 and the
				// bankstick in bits 0-2. Bytes 0 and 2 hold the entry and value, and byte 1 is not
				// read.
				patch_map_bankstick[patch][i] = midi_device.MIOS_BANKSTICK_Read(32 + (0x92 * patch)+ 0x10 + (i * 4) + 3)& 0x7;
				patch_map_enabled[patch][i] = (midi_device.MIOS_BANKSTICK_Read(32 + (0x92 * patch)+ 0x10 + (i * 4) + 3)& 0x80) >> 7;
				patch_map_value[patch][i] = midi_device.MIOS_BANKSTICK_Read(32 + (0x92 * patch)+ 0x10 + (i * 4) + 2);
				patch_map_entry[patch][i] = midi_device.MIOS_BANKSTICK_Read(32 + (0x92 * patch)+ 0x10 + (i * 4) + 0);
				patch_map_eventType[patch][i] = ((midi_device.MIOS_BANKSTICK_Read(32 + (0x92 * patch)+ 0x10 + (i * 4) + 3)& 0x70) >> 4);
				// Before version 21 the packed fields are kept as read above. In version 21 the
				// entry byte's top bit chooses the type instead: 0x85 gives entry 5 with type 4,
				// and 0x05 gives entry 5 with type 3, replacing the type taken from byte 3.
				if (bs_version<21) {
					patch_map_entry[patch][i] = midi_device.MIOS_BANKSTICK_Read(32 + (0x92 * patch)+ 0x10 + (i * 4) + 0);
					patch_map_eventType[patch][i] = ((midi_device.MIOS_BANKSTICK_Read(32 + (0x92 * patch)+ 0x10 + (i * 4) + 3)& 0x70) >> 4);
				} else if (bs_version==21) {
					patch_map_entry[patch][i] = midi_device.MIOS_BANKSTICK_Read(32 + (0x92 * patch)+ 0x10 + (i * 4) + 0);
					if (patch_map_entry[patch][i]>127) {
						patch_map_entry[patch][i] = patch_map_entry[patch][i] - 128;
						patch_map_eventType[patch][i] = 4;
					} else {
						patch_map_eventType[patch][i] = 3;
					}

				}
			}
			// Relay bits are read from the top down, so bit 7 is relay index 0 and bit 0 is index
			// 7. A byte of 0xA0 gives on for indexes 0 and 2.
			mask = 128;
			shift = 7;
			for (i = 0;i < 8;i++) {
				patch_relay_onoff[patch][i] = (midi_device.MIOS_BANKSTICK_Read(32 + (0x92 * patch)
				 	+ 0x90) & mask) >> shift;
				patch_relay_enabled[patch][i] = (midi_device
					.MIOS_BANKSTICK_Read(32 + (0x92 * patch)+ 0x91) & mask)>> shift;
				mask = mask >> 1;
				shift-= 1;
			}

		}
		// These ten labels come after the 128 patches; they are not read from the image and the
		// save loop never writes them.
		patch_map_name[0x80 + 0x00] = "Next Cue";
		patch_map_name[0x80 + 0x01] = "Previous Cue";
		patch_map_name[0x80 + 0x02] = "Relay 1";
		patch_map_name[0x80 + 0x03] = "Relay 2";
		patch_map_name[0x80 + 0x04] = "Relay 3";
		patch_map_name[0x80 + 0x05] = "Relay 4";
		patch_map_name[0x80 + 0x06] = "Relay 5";
		patch_map_name[0x80 + 0x07] = "Relay 6";
		patch_map_name[0x80 + 0x08] = "Relay 7";
		patch_map_name[0x80 + 0x09] = "Relay 8";
		for (i = 0;i < 0x1e;i++) {
			cue_name[i] = "";
			for (t = 0;t < 16;t++) {
				// Cues follow the patches at 32 + 128 * 0x92 = 0x4920. Each cue is 0x110 = 272
				// bytes: 16 name chars, then 128 values at even offsets, with the odd bytes not
				// read.
				cue_name[i] += (char) midi_device.MIOS_BANKSTICK_Read(0x4920 + (i * 0x110)+ t);
			}
			for (t = 0;t < 128;t++) {
				cue_value[i][t] = midi_device.MIOS_BANKSTICK_Read(0x4920 + (i * 0x110)+ 0x10 + (t * 2));
			}
		}
		for (i = 0;i < 144;i++) {
			// DIN records start at 0x4920 + 30 * 0x110 = 0x6900 and take four bytes each: entry,
			// low, high, then a byte with toggle mode in bit 7, event type in bits 4-6 and
			// bankstick in bits 0-2. Version 21 records decode entry and type the same way as
			// patch slots.
			din_lowValue[i] = midi_device.MIOS_BANKSTICK_Read(0x6900 + (i * 4)+ 1);
			din_highValue[i] = midi_device.MIOS_BANKSTICK_Read(0x6900 + (i * 4)+ 2);
			din_toggleMode[i] = (midi_device.MIOS_BANKSTICK_Read(0x6900 + (i * 4)+ 3)& 0x80) >> 7;
			din_bankstick[i] = midi_device.MIOS_BANKSTICK_Read(0x6900 + (i * 4)+ 3) & 0x7;
			din_entry[i] = midi_device.MIOS_BANKSTICK_Read(0x6900 + (i * 4));
			din_eventType[i] = ((midi_device.MIOS_BANKSTICK_Read(0x6900 + (i * 4)+ 3)& 0x70) >> 4);
			if (bs_version<21 ) {
				din_entry[i] = midi_device.MIOS_BANKSTICK_Read(0x6900 + (i * 4));
				din_eventType[i] = ((midi_device.MIOS_BANKSTICK_Read(0x6900 + (i * 4)+ 3)& 0x70) >> 4);
			} else if (bs_version==21 ) {
				din_entry[i] = midi_device.MIOS_BANKSTICK_Read(0x6900 + (i * 4));
				if (din_entry[i] >	127) {
					din_entry[i] = din_entry[i] - 128;
					din_eventType[i] = 4;
				} else {
					din_eventType[i] = 3;
				}
			}
		}
		for (int ain = 0;ain < 8;ain++) {
			for (i = 0;i < 128;i++) {
				// Each analog input has 128 four-byte records in a 0x200 block; for example, input
				// 2 record 5 starts at 0x7000 + 0x400 + 20 = 0x7414.
				ain_lowValue[ain][i] = midi_device.MIOS_BANKSTICK_Read(0x7000 + (ain * 0x200)+ (i * 4) + 1);
				ain_highValue[ain][i] = midi_device.MIOS_BANKSTICK_Read(0x7000 + (ain * 0x200)+ (i * 4) + 2);
				ain_bankstick[ain][i] = midi_device.MIOS_BANKSTICK_Read(0x7000 + (ain * 0x200)+ (i * 4) + 3) & 0x7;
				ain_entry[ain][i] = midi_device.MIOS_BANKSTICK_Read(0x7000 + (ain * 0x200)+ (i * 4) + 0);
				ain_eventType[ain][i] = ((midi_device.MIOS_BANKSTICK_Read(0x7000 + (ain * 0x200)+ (i * 4) + 3)& 0x70) >> 4);
				if (bs_version<21 ) {
					ain_entry[ain][i] = midi_device.MIOS_BANKSTICK_Read(0x7000 + (ain * 0x200)+ (i * 4) + 0);
					ain_eventType[ain][i] = ((midi_device.MIOS_BANKSTICK_Read(0x7000 + (ain * 0x200)+ (i * 4) + 3)& 0x70) >> 4);
				} else if (bs_version==21 ) {
					ain_entry[ain][i] = midi_device.MIOS_BANKSTICK_Read(0x7000 + (ain * 0x200)+ (i * 4) + 0);
					if (ain_entry[ain][i] >	127) {
						ain_entry[ain][i] = ain_entry[ain][i] - 128;
						ain_eventType[ain][i] = 4;
					} else {
						ain_eventType[ain][i] = 3;
					}
				}
			}

		}
		for (i = 0;i < 8;i++) {
			// The eight fixed bytes sit at 0x6FF0-0x6FF7, between the end of the DIN table (0x6900
			// + 144 * 4 = 0x6B40) and the AIN blocks.
			ain_fixed[i] = midi_device.MIOS_BANKSTICK_Read(0x6FF0 + i);
		}
	}

	/**
	 * Writes the header and both maps at the offsets collectDeviceFileVariables reads. Each name
	 * string must hold at least 16 characters, or charAt throws StringIndexOutOfBoundsException
	 * after earlier bytes have already been written.
	 */
	private void saveDeviceFileVariables() {

		for (int i = 0;i < 16;i++) {

			midi_device.MIOS_BANKSTICK_Write(16 + i, device_name.charAt(i));
		}

		// Byte 3 gets the version with the top bit clear, which marks a device file. The magic
		// numbers are written so the next load takes the current-layout path.
		midi_device.MIOS_BANKSTICK_Write(4, (device_channel - 1));
		midi_device.MIOS_BANKSTICK_Write(3, version);
		midi_device.MIOS_BANKSTICK_Write(0, appInfo.getBSMN1());
		midi_device.MIOS_BANKSTICK_Write(1, appInfo.getBSMN2());

		// Save Event Map
		for (int i = 0;i < 256;i++) {
			for (int t = 0;t < 16;t++) {
				midi_device.MIOS_BANKSTICK_Write(32 + (i * 20)
						+ t, event_map_name[i].charAt(t));
			}
			midi_device.MIOS_BANKSTICK_Write(32 + (i * 20)
					+ 16, event_map_status[i]);
			midi_device.MIOS_BANKSTICK_Write(32 + (i * 20)
					+ 17, event_map_param1[i]);
			midi_device.MIOS_BANKSTICK_Write(32 + (i * 20)
					+ 18, event_map_handler[i]);
		}

		// Save Value Map
		int bankstick_offset = 5152;
		for (int i = 0;i < 10;i++) {
			// The count byte goes at the start of each 2306-byte map block, and the byte after it
			// is left as it was.
			midi_device.MIOS_BANKSTICK_Write(bankstick_offset
					+ (0), value_map_entries[i]);
			for (int t = 0;t < 128;t++) {
				for (int k = 0;k < 16;k++) {
					midi_device.MIOS_BANKSTICK_Write(bankstick_offset
							+ 2 + (t * 18) + k, value_map_names[i][t]
							.charAt(k));
				}
				midi_device
						.MIOS_BANKSTICK_Write(
								bankstick_offset + 2 + (t * 18) + 16,
								value_map_values[i][t]);
			}
			bankstick_offset += 2306;
		}
	}

	private void saveMasterFileVariables() {

		for (int i = 0;i < 16;i++) {

			midi_device.MIOS_BANKSTICK_Write(16 + i, device_name.charAt(i));
		}

		midi_device.MIOS_BANKSTICK_Write(4, (device_channel - 1));
		// top bit marks a master file
		midi_device.MIOS_BANKSTICK_Write(3, 0x80 | version);
		midi_device.MIOS_BANKSTICK_Write(0, appInfo.getBSMN1());
		midi_device.MIOS_BANKSTICK_Write(1, appInfo.getBSMN2());

		// Save patch Map
		for (int patch = 0;patch < 0x80;patch++) {
			for (int i = 0;i < 16;i++) {
				midi_device.MIOS_BANKSTICK_Write(32 + (0x92 * patch) + i,patch_map_name[patch].charAt(i));
			}
			for (int i = 0;i < 32;i++) {
				// Repacks slot byte 3 as enabled << 7 | type << 4 | bankstick without masking the
				// fields, so enabled must be 0-1, type 0-7 and bankstick 0-7 to keep their bits
				// apart. Entry and value are cut to 7 bits, so the version 21 top-bit type marker
				// is never written.
				midi_device.MIOS_BANKSTICK_Write(32 + (0x92 * patch) + 0x10 + (i * 4) + 3,
					(patch_map_enabled[patch][i] << 7) | (patch_map_eventType[patch][i] << 4)| (patch_map_bankstick[patch][i]));
				midi_device.MIOS_BANKSTICK_Write(32 + (0x92 * patch)+ 0x10 + (i * 4) + 0, (patch_map_entry[patch][i] & 0x7F));
				midi_device.MIOS_BANKSTICK_Write(32 + (0x92 * patch)+ 0x10 + (i * 4) + 2, (patch_map_value[patch][i] & 0x7F));
			}

			int mask = 128;
			int shift = 7;
			int relay_all_onoff = 0;
			int relay_all_enabled = 0;

			for (int i = 0;i < 8;i++) {
				// Packs relay index 0 into bit 7 down to index 7 in bit 0, the reverse of the read
				// loop. For example, on/off values of 1 at indexes 0 and 2 give 0xA0.
				relay_all_onoff |= (patch_relay_onoff[patch][i] << shift);
				relay_all_enabled |= (patch_relay_enabled[patch][i] << shift);
				shift-=1;
			}
			midi_device.MIOS_BANKSTICK_Write(32 + (0x92 * patch)+ 0x90, relay_all_onoff);
			midi_device.MIOS_BANKSTICK_Write(32 + (0x92 * patch)+ 0x91, relay_all_enabled);
		}

		// Save cues
		for (int i = 0;i < 0x1e;i++) {
			for (int t = 0;t < 16;t++) {
				midi_device.MIOS_BANKSTICK_Write(0x4920 + (i * 0x110)+ t, cue_name[i].charAt(t));
			}

			for (int t = 0;t < 128;t++) {
				// Cue values go to the even offsets only, matching the read.
				midi_device.MIOS_BANKSTICK_Write(0x4920 + (i * 0x110)+ 0x10 + (t * 2), cue_value[i][t]);
			}
		}

		// Save Din events
		for (int i = 0;i < 144;i++) {
			// remember to mask off top bit so that CS declaration don't override
			// the eventType bank of 0-7
			midi_device.MIOS_BANKSTICK_Write(0x6900 + (i * 4), din_entry[i] & 0x7F);
			midi_device.MIOS_BANKSTICK_Write(0x6900 + (i * 4) + 1, din_lowValue[i]);
			midi_device.MIOS_BANKSTICK_Write(0x6900 + (i * 4) + 2, din_highValue[i]);
			// Byte 3 uses the same packing as the patch slots, with toggle mode in bit 7.
			midi_device.MIOS_BANKSTICK_Write(0x6900 + (i * 4) + 3,
					(din_toggleMode[i] << 7) | (din_eventType[i] << 4)| (din_bankstick[i]));
		}

		// Save Ain events
		for (int ain = 0;ain < 8;ain++) {
			for (int i = 0;i < 128;i++) {
				// Byte 3 of each AIN record carries only the type and bankstick, so its bit 7 is
				// always written as 0.
				midi_device.MIOS_BANKSTICK_Write(0x7000 + (ain * 0x200)+ (i * 4) + 0, ain_entry[ain][i]& 0x7F);
				midi_device.MIOS_BANKSTICK_Write(0x7000 + (ain * 0x200)+ (i * 4) + 1, ain_lowValue[ain][i]);
				midi_device.MIOS_BANKSTICK_Write(0x7000 + (ain * 0x200)+ (i * 4) + 2, ain_highValue[ain][i]);
				midi_device.MIOS_BANKSTICK_Write(0x7000 + (ain * 0x200)+ (i * 4) + 3,
					(ain_eventType[ain][i] << 4) | (ain_bankstick[ain][i]));
			}
		}

		for (int i = 0;i < 8;i++) {
			// Writes back the eight fixed bytes read from 0x6FF0.
			midi_device.MIOS_BANKSTICK_Write(0x6FF0 + i,ain_fixed[i]);
		}
	}
}
