package com.calvilor.bootanimation;

import android.os.FileUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's chmod, for every test and the start (robolectric.properties): FileUtils.setPermissions
 * sets the file's mode bits as chmod does; the owner and group (-1: unchanged) are left.
 */
@Implements(FileUtils.class)
public class FilePermissions {

    @Implementation
    protected static int setPermissions(String path, int mode, int uid, int gid) {
        PosixFilePermission[] bits = PosixFilePermission.values(); // OWNER_READ .. OTHERS_EXECUTE
        Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
        for (int i = 0; i < bits.length; i++) {
            if ((mode & (0400 >> i)) != 0) {
                permissions.add(bits[i]);
            }
        }
        try {
            Files.setPosixFilePermissions(Paths.get(path), permissions);
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
