/*
 * Checks file handling: starting the helper server copied from the map card, reading the model and
 * version from a file's trailer, and writing, copying and reading text files.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnevan.M7.General.Papago;

import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

public class FilesTest extends PapagoRun {

    @Test
    public void helperServerIsCopiedFromTheMapCardAndStarted() throws Exception {
        start();
        Files.write(new File(Papago.NAVI_FOLDER, "tserver").toPath(), "#!/bin/sh\necho \"$@\" > started\n".getBytes());
        // The copy must be executable and must run from the app's files folder, because the script
        // writes its arguments to a relative file there.
        Papago.startTServer();
        File appDir = activity.getFilesDir();
        File started = new File(appDir, "started");
        // The server runs in its own process, so this polls for up to five seconds.
        waitFor(() -> started.length() > 0);
        assertEquals(appDir + " ttunnel " + Papago.NAVI_FOLDER + "CNPackage.dat\n", new String(Files.readAllBytes(started.toPath())));
        assertTrue(new File(appDir, "tserver").canExecute());
    }

    @Test
    public void versionTrailerGivesModelMajorAndMinor() throws Exception {
        ByteBuffer trailer = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
        trailer.position(20);
        // The last 20 bytes hold five little-endian ints: 20, model 7, major 2, minor 11, then
        // ~20, which is -21.
        trailer.putInt(20).putInt(7).putInt(2).putInt(11).putInt(~20);
        FileUtility info = new FileUtility(write("versioned", trailer.array()));
        assertEquals(Arrays.asList(7, 2, 11), Arrays.asList(info.model, info.major, info.minor));

        // With 21, the first int no longer equals the complement of the last; the file still
        // opens, but the model reads -999999.
        trailer.putInt(20, 21);
        info = new FileUtility(write("versioned", trailer.array()));
        assertTrue(info.is_valid);
        assertEquals(-999999, info.model);
        // A missing file gives is_valid false.
        assertFalse(new FileUtility(write("plain", "no trailer".getBytes()) + ".missing").is_valid);
    }

    @Test
    public void filesAreWrittenCopiedAndReadWithCrLf() throws Exception {
        String source = write("source", new byte[0]);
        String copy = new File(app.getFilesDir(), "copy").getPath();
        assertTrue(FileUtility.WriteDataToFile("one\ntwo", source));
        FileUtility.copy(copy, source);
        // The copy reads back with its newline turned into CR LF, and a missing file reads as
        // empty text.
        assertEquals("one\r\ntwo", FileUtility.ReadDataFromFile(copy));
        assertEquals("", FileUtility.ReadDataFromFile(copy + ".missing"));
    }
}
