/*
 * Serves little-endian integers and byte arrays from an 8 KB window of a read-only file. seek only
 * moves a logical position. The window is refilled from that position whenever a read falls
 * outside it, so repeated reads near one spot cost one disk read. readCount grows with every byte,
 * from single reads and readFully alike.
 */
package com.tencent.bugly.symtabtool.common.file;

import com.tencent.bugly.symtabtool.common.utils.ErrorLog;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Read-only file with little-endian reads through a buffer. Every byte read is counted, so a
 * caller can measure how much of a record it has consumed (resetReadCount, getReadCount).
 */
public class RandomAccessDataFile {

    private static final int BUFFER_SIZE = 8192;

    private final RandomAccessFile file;
    private final byte[] buffer = new byte[BUFFER_SIZE];
    // File offset of buffer[0] and the number of valid bytes in the buffer.
    private long bufferStart = 0;
    private int bufferLength = 0;
    /**
     * Next byte to read; it can lie outside the buffer, and the underlying file pointer is moved
     * only by fill.
     */
    private long position = 0;
    /**
     * Bytes read since the last resetReadCount.
     */
    private long readCount = 0;

    public RandomAccessDataFile(String path) throws IOException {
        file = new RandomAccessFile(path, "r");
    }

    public long getPosition() {
        return position;
    }

    public long length() throws IOException {
        return file.length();
    }

    // Fails for a position before the start or past the end of the file.
    public boolean seek(long pos) {
        try {
            // A pos equal to the length is allowed; the next read there throws EOFException from
            // fill.
            if (pos < 0 || pos > file.length()) {
                ErrorLog.error("Invalid file position: %d", pos);
                return false;
            }
        } catch (IOException e) {
            ErrorLog.exception(e);
            return false;
        }
        position = pos;
        return true;
    }

    public void resetReadCount() {
        readCount = 0;
    }

    public long getReadCount() {
        return readCount;
    }

    public int readUnsignedByte() throws IOException {
        // Example: with bufferStart 8192 and bufferLength 8192, position 16384 is outside the
        // window and triggers a fill starting at 16384.
        if (position < bufferStart || position >= bufferStart + bufferLength) {
            fill();
        }
        int value = buffer[(int) (position - bufferStart)] & 0xff;
        position++;
        readCount++;
        return value;
    }

    public byte readByte() throws IOException {
        return (byte) readUnsignedByte();
    }

    public int readUnsignedShort() throws IOException {
        // Low byte first: bytes 0x34 0x12 give 0x1234.
        int low = readUnsignedByte();
        return low | (readUnsignedByte() << 8);
    }

    public long readUnsignedInt() throws IOException {
        long low = readUnsignedShort();
        return low | ((long) readUnsignedShort() << 16);
    }

    public long readLong() throws IOException {
        long low = readUnsignedInt();
        // The high half is already a long from readUnsignedInt, so the 32-bit shift keeps all its
        // bits.
        return low | (readUnsignedInt() << 32);
    }

    // Fills the whole array; false (and the position past the bytes there were) at the end of file.
    public boolean readFully(byte[] bytes) {
        int done = 0;
        try {
            while (done < bytes.length) {
                if (position < bufferStart || position >= bufferStart + bufferLength) {
                    fill();
                }
                int offset = (int) (position - bufferStart);
                // Copies the rest of the window or what is still wanted, whichever is less, so a
                // long array spans several fills.
                int count = Math.min(bytes.length - done, bufferLength - offset);
                System.arraycopy(buffer, offset, bytes, done, count);
                done += count;
                position += count;
                readCount += count;
            }
        } catch (IOException e) {
            ErrorLog.exception(e);
            return false;
        }
        return true;
    }

    public boolean close() {
        try {
            file.close();
            return true;
        } catch (IOException e) {
            ErrorLog.exception(e);
            return false;
        }
    }

    private void fill() throws IOException {
        file.seek(position);
        int read = file.read(buffer, 0, BUFFER_SIZE);
        bufferStart = position;
        // bufferLength is zeroed on failure so the stale window is never served again; the
        // position check then forces another fill.
        bufferLength = Math.max(read, 0);
        if (read <= 0) {
            throw new EOFException("End of file at " + position);
        }
    }
}
