/*
 * Caches one 64 KiB window of a random-access file. Reads and writes work inside the window while
 * they can. Only when the window runs out, or seek leaves it, are changed bytes written back and
 * the window moved. The file position and length are computed from the window, since the
 * underlying file pointer lags behind it.
 */
package com.ixtavik.appupdate.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile that keeps one window of the file in memory: reads are served from it and
 * writes go into it, reaching the file when the window moves or the file is closed.
 * buf[0, bufEnd) holds the file's bytes from bufStart on; bufPos is the place in it.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {
    private static final int BUF_SIZE = 64 * 1024;

    private final byte[] buf = new byte[BUF_SIZE];
    private long bufStart;
    private int bufEnd;
    private int bufPos;
    /**
     * Set by any write and cleared only by flushBuffer, so a window that was only read is never
     * written back.
     */
    private boolean dirty;

    public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    private void flushBuffer() throws IOException {
        if (dirty) {
            // The file pointer may have moved on after a fill, so it returns to the window's start
            // first; the whole [0, bufEnd) range goes out, read bytes included.
            super.seek(bufStart);
            super.write(buf, 0, bufEnd);
            dirty = false;
        }
    }

    // Moves the window to pos and reads what the file holds there.
    private void fillBuffer(long pos) throws IOException {
        flushBuffer();
        bufStart = pos;
        bufPos = 0;
        super.seek(pos);
        int n = super.read(buf, 0, buf.length);
        bufEnd = Math.max(n, 0);
    }

    @Override
    public int read() throws IOException {
        if (bufPos >= bufEnd) {
            // Refills from the logical position: with bufStart 0 and bufPos = bufEnd = 65536 it
            // reloads from offset 65536, and an empty refill means end of file.
            fillBuffer(bufStart + bufPos);
            if (bufEnd == 0) {
                return -1;
            }
        }
        return buf[bufPos++] & 0xff;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (bufPos >= bufEnd) {
            fillBuffer(bufStart + bufPos);
            if (bufEnd == 0) {
                return -1;
            }
        }
        // Returns only what the window still holds: asking for 100 bytes with 30 left gives 30.
        int n = Math.min(len, bufEnd - bufPos);
        System.arraycopy(buf, bufPos, b, off, n);
        bufPos += n;
        return n;
    }

    @Override
    public void write(int b) throws IOException {
        if (bufPos == buf.length) {
            flushBuffer();
            bufStart += bufPos;
            bufPos = 0;
            bufEnd = 0;
        }
        buf[bufPos++] = (byte) b;
        bufEnd = Math.max(bufEnd, bufPos);
        dirty = true;
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            if (bufPos == buf.length) {
                flushBuffer();
                bufStart += bufPos;
                bufPos = 0;
                bufEnd = 0;
            }
            // For example, 100000 bytes from bufPos 0: 65536 fill the window, it is flushed, and
            // the remaining 34464 start a new window at bufStart + 65536.
            int n = Math.min(len, buf.length - bufPos);
            System.arraycopy(b, off, buf, bufPos, n);
            bufPos += n;
            bufEnd = Math.max(bufEnd, bufPos);
            dirty = true;
            off += n;
            len -= n;
        }
    }

    @Override
    public void seek(long pos) throws IOException {
        // A position inside the window or at its end only moves bufPos; anywhere else the window
        // is flushed and left empty at pos, so the next read or write starts from there.
        if (pos >= bufStart && pos <= bufStart + bufEnd) {
            bufPos = (int) (pos - bufStart);
        } else {
            flushBuffer();
            bufStart = pos;
            bufPos = 0;
            bufEnd = 0;
        }
    }

    @Override
    public long getFilePointer() {
        return bufStart + bufPos;
    }

    @Override
    public long length() throws IOException {
        // Counts written bytes that lie past the file's end but are not yet flushed.
        return Math.max(super.length(), bufStart + bufEnd);
    }

    @Override
    public void close() throws IOException {
        // The flush must come first, or the last window's writes are lost.
        flushBuffer();
        super.close();
    }
}
