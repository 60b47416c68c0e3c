/*
 * Builds a boot animation folder with a desc.txt and two part folders, packs it with
 * ZipPacker.zipDirectory into a named file in an output folder, and reads the zip back with
 * java.util.zip. Every entry must be stored without compression. Entry names must be relative to
 * the packed folder, with '/' between the parts. Contents must match byte for byte.
 * TemporaryFolder deletes all these files after the test.
 */
package com.calvilor.bootanimation.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipPackerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File file, byte[] data) throws Exception {
        // Creates part0 and part1 as needed before the frames are written into them.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** A boot animation folder packs into a stored zip whose entries read back by relative name. */
    @Test
    public void packsFolderIntoStoredZipThatReadsBack() throws Exception {
        File folder = tmp.newFolder("bootanimation");
        byte[] desc = "480 800 15\np 1 0 part0\np 0 0 part1\n".getBytes("UTF-8");
        // 20000 bytes of varied values, so that a mixed-up or shortened entry does not read back
        // the same.
        byte[] frame = new byte[20000];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i * 31);
        }
        write(new File(folder, "desc.txt"), desc);
        write(new File(folder, "part0/001.png"), frame);
        // An empty frame checks that a zero-length file still gets its own entry.
        write(new File(folder, "part1/001.png"), new byte[0]);

        // The test does not create the out folder; the path ends in '/' and the file name is
        // passed separately.
        String out = tmp.getRoot() + "/out/";
        new ZipPacker().zipDirectory(folder.getPath(), out, "bootanimation.zip");

        try (ZipFile zip = new ZipFile(out + "bootanimation.zip")) {
            List<String> names = new ArrayList<>();
            for (ZipEntry e : Collections.list(zip.entries())) {
                names.add(e.getName());
                assertEquals(ZipEntry.STORED, e.getMethod());
            }
            // Sorted because the order of entries in the zip is not part of the check.
            Collections.sort(names);
            assertEquals(List.of("desc.txt", "part0/001.png", "part1/001.png"), names);
            try (InputStream in = zip.getInputStream(zip.getEntry("part0/001.png"))) {
                assertArrayEquals(frame, in.readAllBytes());
            }
            try (InputStream in = zip.getInputStream(zip.getEntry("desc.txt"))) {
                assertArrayEquals(desc, in.readAllBytes());
            }
        }
    }
}
