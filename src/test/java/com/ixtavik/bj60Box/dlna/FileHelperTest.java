/*
 * Checks FileHelper's static file operations against a TemporaryFolder that JUnit deletes after
 * each test.
 */
package com.ixtavik.bj60Box.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writeFileCreatesDirectoriesAndReplacesTheOldFile() throws Exception {
        // Neither a nor b exists yet, so writeFile must create both directories.
        String path = tmp.getRoot() + "/a/b/pic.jpg";
        assertTrue(FileHelper.writeFile(path, new ByteArrayInputStream(new byte[3000]), 0));
        assertEquals(3000, FileHelper.getFileSize(path));
        // A smaller second write must leave 100 bytes, not 3000, so the old file is replaced and
        // not overwritten in place.
        assertTrue(FileHelper.writeFile(path, new ByteArrayInputStream(new byte[100]), 0));
        assertEquals(100, FileHelper.getFileSize(path));
    }

    @Test
    public void copyStopsAtTheGivenLength() throws Exception {
        String path = tmp.getRoot() + "/pic.jpg";
        // A length of 2048 stops the copy at 2048 of the 3000 bytes. The length 0 used above
        // copies the whole stream.
        assertTrue(FileHelper.writeFile(path, new ByteArrayInputStream(new byte[3000]), 2048));
        assertEquals(2048, new File(path).length());
    }

    @Test
    public void deleteDirectoryRemovesTheTree() throws Exception {
        File dir = tmp.newFolder("cache");
        new File(dir, "sub").mkdir();
        assertTrue(new File(dir, "sub/f.bin").createNewFile());
        assertTrue(new File(dir, "g.bin").createNewFile());

        // The tree holds a subdirectory with a file and a file at top level, and all of it must
        // go.
        assertTrue(FileHelper.deleteDirectory(dir.getPath()));
        assertFalse(dir.exists());
    }

    @Test
    public void missingFile() {
        String path = tmp.getRoot() + "/none.bin";
        // A missing path gives null, size 0 and false, with no exception.
        assertNull(FileHelper.readFile(path));
        assertEquals(0, FileHelper.getFileSize(path));
        assertFalse(FileHelper.deleteDirectory(path));
    }
}
