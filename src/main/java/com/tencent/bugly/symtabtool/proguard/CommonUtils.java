/*
 * Decodes DWARF LEB128 numbers from a RandomAccessDataFile and checks arguments for null.
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.RandomAccessDataFile;
import java.io.IOException;

public final class CommonUtils
{
    private CommonUtils()
    {
    }

    // Reads an unsigned LEB128 number: 7 bits a byte, low bits first, the top bit set on every
    // byte but the last. Bits beyond 64 are dropped.
    public static long readUleb128(RandomAccessDataFile file) throws IOException
    {
        long result = 0;
        int shift = 0;
        int byt;
        do
        {
            byt = file.readUnsignedByte();
            if (shift < 64) {
                // Example: bytes 0xE5 0x8E 0x26 give 101 + (14 << 7) + (38 << 14) = 624485.
                // Reading goes on past 64 bits so the whole number is consumed.
                result |= (long) (byt & 0x7f) << shift;
            }
            shift += 7;
        } while (0 != (byt & 0x80));
        return result;
    }

    // Reads a signed LEB128 number: like readUleb128, and bit 6 of the last byte is the sign.
    public static long readSleb128(RandomAccessDataFile file) throws IOException
    {
        long result = 0;
        int shift = 0;
        int byt;
        do
        {
            byt = file.readUnsignedByte();
            if (shift < 64) {
                result |= (long) (byt & 0x7f) << shift;
            }
            shift += 7;
        } while (0 != (byt & 0x80));
        if (shift < 64 && 0 != (byt & 0x40)) {
            // Fills the bits above the last group with ones: the single byte 0x7F gives 127 | (-1L
            // << 7) = -1.
            result |= -1L << shift;
        }
        return result;
    }

    public static <T> T notNull(T object, String name)
    {
        if (null == object) {
            throw new IllegalArgumentException(name + " may not be null");
        }
        // Returning the argument lets the check sit inside an assignment, as in UserPrincipal.
        return object;
    }
}
