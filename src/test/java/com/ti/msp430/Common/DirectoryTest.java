/*
 * Checks Directory.copy and Directory.delete on real files under a JUnit temporary folder. A copy
 * into an existing tree replaces files with the same name and keeps the others. A delete removes a
 * whole tree, and removes a symbolic link inside it without following the link into the folder it
 * points to.
 */
package com.ti.msp430.Common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryTest {

    @Test
    void copyMergesIntoAnExistingFolderAndDeleteRemovesTheTree(@TempDir Path tmp) throws Exception {
        File from = tmp.resolve("from").toFile();
        File to = tmp.resolve("to").toFile();
        Files.createDirectories(tmp.resolve("from/config"));
        Files.writeString(tmp.resolve("from/config/a.xml"), "new");
        Files.createDirectories(tmp.resolve("to/config"));
        Files.writeString(tmp.resolve("to/config/a.xml"), "old");
        Files.writeString(tmp.resolve("to/config/b.xml"), "kept");

        // from holds only a.xml, while to already holds a.xml and b.xml, so the asserts below tell
        // overwriting apart from merging.
        Directory.copy(from, to);

        assertEquals("new", Files.readString(tmp.resolve("to/config/a.xml")));
        assertEquals("kept", Files.readString(tmp.resolve("to/config/b.xml")));
        Directory.delete(to);
        assertFalse(to.exists());
    }

    @Test
    void deleteRemovesALinkToAFolderButNotWhatItPointsTo(@TempDir Path tmp) throws Exception {
        Files.createDirectories(tmp.resolve("outside"));
        Files.writeString(tmp.resolve("outside/keep.txt"), "kept");
        Files.createDirectories(tmp.resolve("tree"));
        // tree holds nothing but a link to outside, so a delete that followed the link would also
        // remove keep.txt.
        Files.createSymbolicLink(tmp.resolve("tree/link"), tmp.resolve("outside"));

        Directory.delete(tmp.resolve("tree").toFile());

        assertFalse(Files.exists(tmp.resolve("tree")));
        assertEquals("kept", Files.readString(tmp.resolve("outside/keep.txt")));
    }
}
