/*
 * Helpers that detect and use superuser access through the su binary. isRooted only looks for a
 * file named su in a fixed list of directories, while canGainRoot actually launches su and reports
 * whether it exits with status 0. runCommands2 runs an arbitrary command and judges success from
 * its output. rebootDevice asks su to reboot and shows a dialog only when the process cannot be
 * started.
 */
package com.calvilor.bootanimation.util;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class RootUtils {
    private static final String TAG = RootUtils.class.getSimpleName();

    public static void rebootDevice(Context context) {
        try {
            // A refused su request does not throw here, since exec returns as soon as the process
            // starts; only a failure to start reaches the dialog.
            Runtime.getRuntime().exec("su -c reboot");
        } catch (IOException e) {
            new AlertDialog.Builder(context).setTitle("Error").setMessage(e.getMessage())
                    .setPositiveButton("OK", null).show();
        }
    }

    public static boolean isRooted() {
        String[] places = {
                "/sbin",
                "/system/bin/",
                "/system/xbin/",
                "/data/local/xbin/",
                "/data/local/bin/",
                "/system/sd/xbin/",
                "/system/bin/failsafe/",
                "/data/local"
        };
        for (String where : places) {
            // listFiles returns null for a missing or unreadable directory, which hasFileNamed
            // treats as no match.
            if (hasFileNamed(new File(where).listFiles(), "su")) {
                return true;
            }
        }
        return false;
    }

    private static boolean runSuCommand(String command) {
        Process process = null;
        DataOutputStream out = null;
        boolean rooted = false;
        try {
            // su reads the command and then exit from its standard input, and that exit line is
            // what ends the shell. The result is true only when waitFor reports status 0, and any
            // exception leaves it false.
            process = Runtime.getRuntime().exec("su");
            out = new DataOutputStream(process.getOutputStream());
            out.writeBytes(command + "\n");
            out.writeBytes("exit\n");
            out.flush();
            int returnCode = process.waitFor();
            if (returnCode != 0) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getErrorStream()));
                StringBuffer strBuf = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    strBuf.append(line);
                }
            } else {
                rooted = true;
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception ignored) {
            }
        }
        return rooted;
    }

    public static boolean runCommands2(String command, String input) {
        DataInputStream stdOut = null;
        DataInputStream stdErr = null;
        Process process = null;
        boolean success = true;
        try {
            process = Runtime.getRuntime().exec(command);
            if (input != null) {
                DataOutputStream out = new DataOutputStream(process.getOutputStream());
                // The input is written only to su shells; any other command just receives exit on
                // its standard input.
                if (command.startsWith("su")) {
                    out.writeBytes(input + "\n");
                }
                out.writeBytes("exit\n");
                out.flush();
            }
            // Output is read only after the process has ended, and only what available() reports
            // as already buffered.
            process.waitFor();
            String line;

            stdOut = new DataInputStream(process.getInputStream());
            stdErr = new DataInputStream(process.getErrorStream());

            while (stdOut.available() > 0) {
                line = stdOut.readLine().trim();
                Log.d(TAG, "runCommands(), stdout: " + line + "\n");
                // A stdout line equal to Failure, or any non-empty stderr line, marks the run as
                // failed. The exit value is logged but does not affect the result.
                if (line.equals("Failure")) {
                    success = false;
                }
            }

            while (stdErr.available() > 0) {
                line = stdErr.readLine().trim();
                if (line.length() > 0) {
                    success = false;
                }
                Log.d(TAG, "runCommands(), stderr: " + line + "\n");
            }

            int exitValue = process.exitValue();
            Log.d(TAG, "runCommands(), return: " + exitValue);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            try {
                if (stdOut != null) {
                    stdOut.close();
                }
                if (stdErr != null) {
                    stdErr.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (IOException e) {
                // a failed close keeps the result already computed
            }
        }
        return success;
    }

    private static boolean hasFileNamed(File[] root, String filename) {
        if (root == null) {
            return false;
        }
        for (int i = 0; i < root.length; i++) {
            if (root[i].getName().trim().equals(filename)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes an empty command line, so the result reflects only whether su itself starts and exits
     * with 0.
     */
    public static boolean canGainRoot() {
        return runSuCommand("");
    }
}
