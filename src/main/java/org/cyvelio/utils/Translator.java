package org.cyvelio.utils;

import org.cyvelio.emu.BankstickContainer;
import org.cyvelio.emu.SysexFileContainer;

/**
 * Converts between a stream of 32 "Bankstick Sysex" messages and a 32768-byte bankstick image.
 * Each message is 1184 bytes: F0, ten header bytes, 1171 data bytes, a checksum and F7. Each
 * message carries 1024 image bytes.
 */
public class Translator 
{
    // function to convert a sysex container object with "Bankstick Sysex" content into a 
    // bankstick container object.
    public static BankstickContainer SysexToBankstick(SysexFileContainer sysex)
    {
        // sysex properties
        int syx_counter      = 0;
        // 1171 is 1024 * 8 / 7 rounded up. The 8192 bits fill 1170 bytes of 7 bits, and the last
        // byte holds the remaining 2 bits.
        int syx_block[]      = new int[1171]; // sysex block is a single sysex message, of which each Bankstick Sysex file has 32 of
        // Holds 32 blocks of 1024 bytes. Blocks that never arrive stay zero, and a 33rd complete
        // block would index past the end.
        int hex[]            = new int[32768]; // raw total hex of desired bankstick
        
        // sysex headers
        int syx_header[]     = new int[11];
        int hex_block[];
        syx_header[0]        = 0xF0;
        syx_header[1]        = 0x00;
        syx_header[2]        = 0x00;
        syx_header[3]        = 0x7E;
        syx_header[4]        = 0x40;
        
        // conversion loops etc.
        int length           = sysex.length; // total length of sysex file
        
        int state            = 1;   // 1 = looking for sysex start, 2 = looking for remaining part of sysex header, 3 looking for data, 4 looking for checksum, 5 looking for F7
        int hex_counter_w    = 0; 
        int header_count     = 1;
        int i;
        
        // Messages are framed by counting bytes, not by finding F7. After the header, exactly 1171
        // data bytes are taken, then one checksum byte and one closing byte, whatever their
        // values. A message of the wrong length therefore shifts every block after it.
        for (i = 0; i < length; i++) // for all bytes of the sysex
        {
            if(state == 1) // sysex irrelevant
            {
                // Any byte outside a message is skipped until the next F0.
                if(sysex.getByte(i) == syx_header[0]) // if F0 found
                {
                    state = 2;
                }
            }
            else if(state == 2) // look for other header parts
            {
                // Fills syx_header[1..10]; index 0 keeps its preset F0. The device id arrives at
                // index 5.
                syx_header[header_count] = sysex.getByte(i);
                header_count++;
                
                if(header_count == 11)
                {
                    // Reset to 1 so the next message's header fills from index 1 again.
                    header_count = 1;
                    state = 3;
                }
            }
            else if(state == 3) // look for data
            {
                syx_block[syx_counter] = sysex.getByte(i);
                if(syx_counter == 1170) // last of the 1171 data bytes of the block
                {
                    // Blocks are appended in the order the messages arrive. The address bytes in
                    // their headers play no part in placement.
                    hex_block = convert7bitTo8bit(syx_block);
                    
                    for(int j = 0; j < 1024; j++)
                    {
                        hex[hex_counter_w] = hex_block[j];
                        hex_counter_w++;
                    }
                    
                    syx_counter = 0;
                    state = 4;
                }
                else
                {
                    syx_counter++;
                }
            }
            else if(state == 4) // look for checksum
            {
                state = 5;
            }
            else if(state == 5) // look for F7
            {
                // Consumes the closing byte, whatever it holds, and goes back to scanning for F0.
                state = 1;
            }
        }
        
        // begin converting from hex[] to bankstick
        BankstickContainer bankstick = new BankstickContainer();
        // After the copy, the device id is taken from header byte 5 of the last message parsed. It
        // stays 0 if no F0 was ever found.
        // 32768 bytes 
        for(i = 0; i < 32768; i++)
        {
            bankstick.MIOS_BANKSTICK_Write(i, hex[i]);
        }

        
        // set device id of bankstick container object
        bankstick.device_id = syx_header[5];
        
        // return completed object
        return bankstick;
    }
    
    // function to convert a bankstick container object into a sysex container object
    // with "Bankstick Sysex" content. Takes the bankstick number (000 onwards), and 
    // device ID number.
    public static SysexFileContainer BankstickToSysex(BankstickContainer bankstick, int bankstick_num, int device_id)
    {
        // The result is 32 * 1184 = 37888 bytes. The length is set only at the end, from
        // syx_index.
        SysexFileContainer sysex = new SysexFileContainer(); // empty sysex object to be filled and returned 
        sysex.setDevice_id(device_id); // set the device ID associated with this sysex
        sysex.setBankstick_num(bankstick_num);
        
        // sysex properties
        int syx_header[]   = new int[11];
        int syx_block[];
        int hex_block[]    = new int[1024];
        
        // hex properties
        int pic_address    = 0;
        // counter only feeds ch and cl: 1025 >> 10 = 1, and (1025 >> 3) & 0x7F = 0.
        int counter        = 1025;
        
        // bankstick properties
        int bs_index       = 0;
        
        // sysex properties
        int syx_index      = 0;
        
        // other local counters
        int loop                  = 0;
        int i                     = 0;
        
        // variable to hold each per-sysex version of the hex bytes for the sysex
        int ah             = 0;
        int al             = 0;
        int ch             = 0;
        int cl             = 0;
        int au             = 0; // placed in bits 4 and up of header byte 6
        
        // set calculations for ah, al, ch, and cl
        pic_address = 0x00010000;
        // (0x10000 >> 10) & 0x7F = 0x40 and (0x10000 >> 3) & 0x7F = 0. The first message therefore
        // addresses ah 0x40, al 0x00. ah then rises by ch = 1 per message, reaching 0x5F in the
        // 32nd.
        ah          = pic_address >> 10 & 0x7F;
        al          = pic_address >>  3 & 0x7F;
        ch          = counter >> 10 & 0x7F;
        cl          = counter >>  3 & 0x7F;
        au          = bankstick_num;
        
        // set up property values of sysex file
        for(loop = 0; loop < 32; loop ++)
        {
            // checksum is kept to 8 bits
            int checksum = 0;
        
            syx_header[0] = 0xF0;
            syx_header[1] = 0x00;
            syx_header[2] = 0x00;
            syx_header[3] = 0x7E;
            syx_header[4] = 0x40; 
            syx_header[5] = device_id;
            // bankstick_num sits in the high nibble. Values 0 to 7 keep the byte below 0x80;
            // larger values set bit 7 or higher.
            syx_header[6] = (au << 4) | 0x02;
            syx_header[7] = ah;
            syx_header[8] = al;
            syx_header[9] = ch;
            syx_header[10] = cl;

            // copy header into sysex object, bytes 7 to 10 count towards the checksum
            for(i = 0; i <  7; i++) {sysex.setByte(syx_index, syx_header[i]);          syx_index++;}
            for(i = 7; i < 11; i++) {sysex.setByte(syx_index, syx_header[i]); checksum = (checksum + sysex.getByte(syx_index)) & 0xFF; syx_index++;}
            
            // copy bytes from bankstick to hex->syx arrays
            int hex_index = 0;
            
            // bs_index is never reset, so message n reads bytes 1024*n to 1024*n+1023, and the 32
            // messages cover 0 to 32767 in order.
            for(hex_index = 0; hex_index < 1024; hex_index ++) 
            {
                hex_block[hex_index] = bankstick.MIOS_BANKSTICK_Read(bs_index);
                bs_index++;
            }
            
            // convert hex block to 7-bit sysex block
            syx_block = convert8bitTo7bit(hex_block);
                        
            // copy block data into the sysex, and add to checksum. 
            for(i = 0; i < 1171; i++)
            {
                
                sysex.setByte(syx_index, syx_block[i]);
                checksum = (checksum + syx_block[i]) & 0xFF;
                syx_index++;
            }
            
            // compute checksum value for sysex
            checksum = (-checksum) & 0x7F;
            sysex.setByte(syx_index, checksum); syx_index++; 

            // add last sysex bytes for end F7
            sysex.setByte(syx_index, 0xF7); 
            syx_index++;
            
            // increment bankstick high addresses.
            ah += ch;
        }
        
        // set length to edit space and return
        sysex.length = syx_index;
        return sysex;
    }
    
    // function to convert 8-bit bankstick data 1024 bytes array to 7-bit sysex data
    private static int[] convert8bitTo7bit(int hex_block[])
    {
        // Only indices 0 to 1170 are written, and the caller copies the first 1171.
        int syx_block[]                   = new int[1172];
        int hex_blockOffset               = 0;
        int syx_blockOffset               = 0;
        
        int syx_bit                 = 0;
        // Bits move most significant first: input bits 7 down to 0 go to output bits 6 down to 0.
        // Bit 7 of every output byte therefore stays 0, as MIDI data bytes require. Example: a
        // first input byte 0xFF gives output 0 = 0x7F and output 1 = 0x40.
        int syx_bitMask             = 0x40; // 0100 0000
        int hex_bitMask             = 0x80; // 1000 0000
        
        int syx_bitShift            = 6; // bit order in bytes, 7...0 (7 is most sig)
        int hex_bitShift            = 7;
        
        // clear the start of the 7-bit sysex block
        for(int i = 0; i < 8; i++) {syx_block[i] = 0;}
        
        // process 1024 bytes of data to 7-bit
        for(int i = 0; i < 8192; i++)
        {
            // read single hex bit of 8-bit data 
            syx_bit = (hex_block[hex_blockOffset] & hex_bitMask) >> hex_bitShift;
            
            // and paste into syx block if its not 0
            if(syx_bit != 0 ) 
                syx_block[syx_blockOffset] |= (syx_bit << syx_bitShift);
        
            // shift all of the bits rightwards 
            hex_bitShift--;
            syx_bitShift--;
            hex_bitMask >>= 1; // shift this right by 1 and apply the mask. 
            
            // occurs every 8 bits.
            if(hex_bitShift < 0)
            {
                hex_bitShift    = 7;
                hex_blockOffset++;
                hex_bitMask     = 0x80;
            }
            
            // occurs every 7 bits.
            if(syx_bitShift < 0)
            {
                // Output advances every 7 bits and input every 8. After 8192 bits the output
                // offset is 1170, and that byte holds the last 2 bits in bits 6 and 5.
                syx_bitShift    = 6;
                syx_blockOffset++;
            }
        }
        
        // return completed 7-bit sysex 
        return syx_block;
    }
    
    // convert back from 7 bit sysex to 8 bit hex.
    // reads the 7-bit sysex data needed for 1024 bytes of 8-bit data
    private static int[] convert7bitTo8bit(int syx_block[])
    {
        // Reads exactly 1171 bytes (8192 bits), taking bits 6 to 0 of each and ignoring bit 7.
        // From the last byte only bits 6 and 5 are read. This reverses convert8bitTo7bit bit for
        // bit.
        int hex_block[]                   = new int[1024]; // hex block to store 1024 bytes of 8 bit data
        int hex_blockOffset               = 0; // current position in hex block
        int syx_blockOffset               = 0; // current position in sysex message
        
        int hex_bit                 = 0; // single bit to be added to hex byte
        int syx_bitMask             = 0x40; // 0100 0000 
        
        int syx_bitShift            = 6; // current bit of sysex byte 
        int hex_bitShift            = 7; // current bit of the hex byte being edited
        
        for(int i = 0; i < 8192; i++)
        {
            // read single hex bit of 7-bit data 
            hex_bit = (syx_block[syx_blockOffset] & syx_bitMask) >> syx_bitShift;
            
            // and paste into 8 -bit block if its not 0
            if(hex_bit != 0 ) 
                hex_block[hex_blockOffset] |= (hex_bit << hex_bitShift);

            // shift all of the bits rightwards (mask of sysex only)
            hex_bitShift--;
            syx_bitShift--;
            syx_bitMask >>= 1; // shift this right by 1 and apply the mask. 
            
            // occurs every 7 bits (from syx). 
            if(syx_bitShift < 0)
            {
                syx_bitShift    = 6;
                syx_blockOffset++;
                syx_bitMask     = 0x40;
            }
            
            // occurs every 8 bits (from hex)
            if(hex_bitShift < 0)
            {
                hex_bitShift    = 7;
                hex_blockOffset++;
            }
        }
        
        // return completed 8-bit hex block
        return hex_block;
    }
}
