/*
 * Detects root access in two ways. execSu runs a command in an su shell and reports whether su
 * exited with status 0, while hasSuBinary only looks for a file named su in a fixed list of
 * directories. isRooted is execSu with an empty command, so it succeeds only when su starts,
 * accepts input and exits cleanly.
 */
package com.calvilor.bootanimation.downloadlogic.utilis;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

public final class RootUtils {
	private static String lastOutput = null;

	public static boolean isRooted() {
		return execSu("");
	}

	// 在 root shell 中执行给定命令,返回 su 是否成功退出
	public static boolean execSu(String delfile) {
		boolean success = false;
		Process p = null;
		DataOutputStream os = null;
		try {
			// Run Script
			p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			os.writeBytes(delfile + "\n");
			os.writeBytes("exit\n");
			os.flush();
			// Blocks until the shell ends. Without the exit line written above, su would keep
			// reading stdin and this call would not return.
			int exit = p.waitFor();
			if (exit == 0) {
				success = true;
			} else {
				String errmsg = "root not available:" + exit;
				BufferedReader r = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				StringBuffer buf1 = new StringBuffer();
				String line = null;
				while ((line = r.readLine()) != null) {
					buf1.append(line);
				}
				String outmsg = "out message: " + buf1.toString();

			}
		} catch (Exception e) {
			String errmsg = "root not available" + e.getMessage();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				p.destroy();
			} catch (Exception e) {
			}
		}
		return success;
	}

	/**
	 * Compares trimmed entry names exactly. A null array, which listFiles returns for a missing or
	 * unreadable directory, yields false.
	 */
	private static boolean containsFile(File[] files, String file) {
		boolean retour = false;
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().trim().equals(file)) {
					retour = true;
					break;
				}
			}
		}

		return retour;
	}

	// 检查su
	public static boolean hasSuBinary() {
		boolean root = false;

		// Here we store common SU paths
		String[] pathstocheck = { "/sbin", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
				"/system/sd/xbin/", "/system/bin/failsafe/", "/data/local" };

		// Stops at the first directory that holds su.
		for (int i = 0; i < pathstocheck.length; i++) {
			File currentpath = new File(pathstocheck[i]);
			File[] filelist = currentpath.listFiles();

			if (containsFile(filelist, "su")) {
				root = true;
				break;
			}
		}
		return root;
	}
}
