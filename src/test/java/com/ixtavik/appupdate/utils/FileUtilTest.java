/*
 * Checks FileUtil.createRAFile and the buffered random-access file it returns. Pieces written out
 * of order land at their own offsets, and they can be read back before the file is closed. They
 * are still there when the file is opened again, and a directory that does not exist gives null.
 */
package com.ixtavik.appupdate.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixtavik.appupdate.io.BufferedRandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void randomAccessFileWritesPiecesAtTheirOffsets() throws Exception {
        String dir = tmp.getRoot().getPath();
        byte[] head = "head".getBytes();
        byte[] tail = new byte[100000];
        for (int i = 0; i < tail.length; i++) {
            tail[i] = (byte) i;
        }

        BufferedRandomAccessFile raf = FileUtil.createRAFile(dir, "app.apk");
        raf.seek(200000);               // a later piece arrives first
        raf.write(tail);
        raf.seek(0);
        raf.write(head);
        // Reading at 270000 gives tail[70000], which as a byte is 70000 mod 256, that is 112.
        raf.seek(200000 + 70000);       // read back before anything is flushed
        assertEquals((byte) 70000, (byte) raf.read());
        raf.close();

        byte[] disk = Files.readAllBytes(new File(dir, "app.apk").toPath());
        // The length is the end of the last write, 200000 + 100000, even though nothing was
        // written between offset 4 and 200000.
        assertEquals(300000, disk.length);
        assertEquals('h', disk[0]);
        assertEquals(tail[99999], disk[299999]);

        // A second handle on the same file reads the whole tail back from disk, so the buffered
        // bytes must have reached the file on close.
        BufferedRandomAccessFile again = FileUtil.createRAFile(dir, "app.apk");
        byte[] read = new byte[tail.length];
        again.seek(200000);
        again.readFully(read);
        again.close();
        assertArrayEquals(tail, read);
    }

    @Test
    public void missingDirectoryGivesNull() {
        assertNull(FileUtil.createRAFile(tmp.getRoot() + "/none", "app.apk"));
    }
}
