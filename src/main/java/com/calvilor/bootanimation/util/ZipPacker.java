/*
 * Writes a directory tree into an uncompressed zip file. zipDirectory opens the output and calls
 * addToZip, which recurses through subdirectories and names each file by its path relative to the
 * starting folder. The folder itself is therefore not an entry, and empty directories produce
 * none. Because STORED entries need their size and CRC before the data is written, each file is
 * read fully once to compute them and then written again.
 */
package com.calvilor.bootanimation.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipPacker {

    public ZipPacker() {
    }

    public final void zipDirectory(String folder, String zip_dir, String zip_name) throws IOException {
        ZipOutputStream zipOutput = null;

        File folderFile = new File(folder);

        File dest = new File(zip_dir);
        if (!dest.exists()) {
            dest.mkdirs();
        }

        // zip_dir must end with a separator, since the file name is appended without one.
        CheckedOutputStream checksum =
                new CheckedOutputStream(new FileOutputStream(zip_dir + zip_name), new CRC32());

        zipOutput = new ZipOutputStream(checksum);
        zipOutput.setMethod(ZipOutputStream.STORED);

        String baseName = "";
        try {
            addToZip(zipOutput, folderFile, baseName);
        } finally {
            zipOutput.close();
        }
    }

    public final void addToZip(ZipOutputStream zipOutput, File folder, String baseName) throws IOException {

        if (folder.isDirectory()) {
            File[] files = folder.listFiles();

            // The top call passes an empty base, so children get bare names; deeper levels add the
            // "dir/" prefix, as in folder1/a.png.
            String prefix = (baseName.length() == 0) ? "" : baseName+"/";

            for (int i = 0; i < files.length; i++) {
                addToZip(zipOutput, files[i], prefix + files[i].getName());
            }
        } else {
            InputStream inputStream = new FileInputStream(folder);
            ZipEntry ze = new ZipEntry(baseName);

            ze.setMethod(ZipEntry.STORED);
            ze.setTime(folder.lastModified());

            byte[] buffer = new byte[8192];

            long size = 0;
            int cnt;
            CRC32 crc = new CRC32();

            // FileInputStream does not support mark, so in practice the else branch runs and the
            // whole file is held in memory as a byte array before being written.
            if (inputStream.markSupported()) {
                // Mark available
                inputStream.mark(Integer.MAX_VALUE);

                while ((cnt = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    size += cnt;
                    crc.update(buffer, 0, cnt);
                }
                // Reset
                inputStream.reset();
            } else {
                ByteArrayOutputStream bytearrstream = new ByteArrayOutputStream();

                while ((cnt = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    size += cnt;
                    crc.update(buffer, 0, cnt);
                    bytearrstream.write(buffer, 0, cnt);
                }
                inputStream.close();
                inputStream = new ByteArrayInputStream(bytearrstream.toByteArray());
            }

            // Size and CRC must be set before putNextEntry for a STORED entry, because
            // ZipOutputStream rejects a stored entry without them.
            ze.setSize(size);
            ze.setCrc(crc.getValue());

            zipOutput.putNextEntry(ze);
            zipOutput.setMethod(ZipOutputStream.STORED);
            zipOutput.setLevel(Deflater.NO_COMPRESSION);

            while ((cnt = inputStream.read(buffer, 0, buffer.length)) != -1) {
                zipOutput.write(buffer, 0, cnt);
            }

            inputStream.close();
        }
    }
}
