/*
 * Works out at class load which device family the phone belongs to, from brand, model, a build
 * property and known boot-animation file locations, and stores it in romType, which most later
 * calls switch on. Installs copy the chosen zip into app-private storage, then use root shell
 * commands to stage it, move it into place and set its mode; some families also rename the stock
 * file to ".bak" so restore can move it back. setContext must be called before installing, because
 * the temp copy and the Samsung helper binary live under the context's files directory.
 */
package com.calvilor.bootanimation.util;

import android.content.Context;

import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BootAnimationManager {
	
	/**
	 * Stays NONE when brand or model is null, when no branch assigns it, or when detection throws;
	 * NONE takes the default branches, which behave like ANDROID everywhere.
	 */
	private static RomType romType = RomType.NONE;
	public static Context appContext;
	/**
	 * Detection sets this whenever it picks HUAWEI or OPPO and leaves it null otherwise; those
	 * branches back up and restore the stock file at this path.
	 */
	public static String animationPath = null;
	
	/**
	 * Cached build property; a value counts as present only if its trimmed length exceeds 1, and
	 * getImageSuffix reads it lazily if it is still null.
	 */
	private static String hardwareName = null;

	static {
		// Branches are tried in order and the first match wins, so a "huawei" device with a
		// non-blank hardware property goes to the hardware branch, not the Huawei one.
		try {
			if (hardwareName == null)
				hardwareName = DownloadUtils
						.readBuildProperty("ro.baidu.build.hardware");

			String brand = DownloadUtils.getBrand();
			String model = DownloadUtils.getModel();
			if (brand == null || model == null){
				// unknown device: romType stays NONE
			}else if (brand.equalsIgnoreCase("100jia")
					&& model.equalsIgnoreCase("100B")) {
				romType = RomType.BAIJIA;
			} else if (hardwareName != null && hardwareName.trim().length() > 1) {
				if (model.toLowerCase().contains("c8816")) {
					File chinaTelecom = new File(
							"/cust/chinatelecom/cn/media/bootanimation.zip");
					File chinaTelecomBak = new File(
							"/cust/chinatelecom/cn/media/bootanimation.zip.bak");
					// A ".bak" also counts, so a device whose stock file an earlier install
					// already renamed is still detected.
					if (chinaTelecom.exists() || chinaTelecomBak.exists()) {
						animationPath = "/cust/chinatelecom/cn/media/bootanimation.zip";
						romType = RomType.HUAWEI;
					}

				}

				else {
					romType = RomType.ANDROID;
				}

			} else if (brand.toLowerCase().contains("huawei")
					&& model.toLowerCase().contains("huawei")) {
				// Each later match overwrites the earlier one, so precedence runs /data/cust, then
				// /cust/hw, cmcc, unicom, chinatelecom; with both unicom and cmcc present the cmcc
				// path wins.
				File chinaTelecom = new File(
						"/cust/chinatelecom/cn/media/bootanimation.zip");
				File chinaTelecomBak = new File(
						"/cust/chinatelecom/cn/media/bootanimation.zip.bak");
				if (chinaTelecom.exists() || chinaTelecomBak.exists()) {
					animationPath = "/cust/chinatelecom/cn/media/bootanimation.zip";
				}

				File unicom = new File(
						"/cust/unicom/cn/media/bootanimation.zip");
				File unicomBak = new File(
						"/cust/unicom/cn/media/bootanimation.zip.bak");
				if (unicom.exists() || unicomBak.exists()) {
					animationPath = "/cust/unicom/cn/media/bootanimation.zip";
				}

				File cmcc = new File("/cust/cmcc/cn/media/bootanimation.zip");
				File cmccBak = new File(
						"/cust/cmcc/cn/media/bootanimation.zip.bak");
				if (cmcc.exists() || cmccBak.exists()) {
					animationPath = "/cust/cmcc/cn/media/bootanimation.zip";
				}

				File hw = new File(
						"/cust/hw/default/media/bootanimation.zip");
				File hwBak = new File(
						"/cust/hw/default/media/bootanimation.zip.bak");
				if (hw.exists() || hwBak.exists()) {
					animationPath = "/cust/hw/default/media/bootanimation.zip";
				}

				File data = new File("/data/cust/media/bootanimation.zip");
				File dataBak = new File("/data/cust/media/bootanimation.zip.bak");
				if (data.exists() || dataBak.exists()) {
					animationPath = "/data/cust/media/bootanimation.zip";
				}

				if (animationPath != null) {
					romType = RomType.HUAWEI;
				} else {
					romType = RomType.ANDROID;
				}

			} else if (brand.toLowerCase().contains("samsung")) {
				if (new File("system/media/bootsamsung.qmg").exists()) {
					romType = RomType.SAMSUNG;
				} else {
					romType = RomType.ANDROID;
				}

			} else if (brand.toLowerCase().contains("htc")) {
				if (new File("/system/customize/resource/CT_bootanimation.zip")
						.exists()) {
					romType = RomType.HTC;
				} else {
					romType = RomType.ANDROID;
				}

			}else if (brand.toLowerCase().contains("oppo")) {
				File boot = new File("/system/media/bootanimation/bootanimation.zip");
				File rboot = new File("/system/media/bootanimation/rbootanimation.zip");
				File bootbak = new File("/system/media/bootanimation/bootanimation.zip.bak");
				// Needs rbootanimation.zip plus either the stock zip or its backup; otherwise the
				// device is treated as plain ANDROID.
				if ((boot.exists() || bootbak.exists()) && rboot.exists()) {
					animationPath = "/system/media/bootanimation/bootanimation.zip";
					romType = RomType.OPPO;
				}
				else {
					romType = RomType.ANDROID;
				}
			}

			else {
				romType = RomType.ANDROID;
			}
		} catch (Exception e) {
			// Whatever was assigned before the exception is kept, so animationPath may be set
			// while romType is still NONE.
			e.printStackTrace();
		}
	}
	

	/**
	 * For 480 by 800 this yields "480 800 " for every type except OPPO, which gets "g 480 800 0 0
	 * ".
	 */
	public static String formatSize(int width,int height) {
		StringBuffer buffer = new StringBuffer();
		switch (romType) {
		case BAIJIA:
		case ANDROID:
		case HUAWEI:
			buffer.append(width)
					.append(" ").append(height).append(" ");
			break;
		case OPPO:
			buffer.append("g ").append(width)
			.append(" ").append(height).append(" 0 0 ");
			break;
		default:
			buffer.append(width).append(" ").append(height)
					.append(" ");
			break;
		}
		return buffer.toString();
	}

	public static void clearContext() {
		appContext = null;
	}
	
	/**
	 * installAnimation dereferences this, so it must be set first; after clearContext those calls
	 * throw NullPointerException.
	 */
	public static void setContext(Context context) {
		appContext = context;
	}

	/**
	 * Width and height come from the arguments, not from parts; parts needs at least three
	 * entries. With parts[2] "30" and 480 by 800 it appends "480 800 30\n", or "g 480 800 0 0
	 * 30\n" for OPPO.
	 */
	public static void appendFrameLine(StringBuffer buffer,
			String[] parts, int width, int height) {
		switch (romType) {
		case BAIJIA:
		case ANDROID:
		case HUAWEI:
			buffer.append(width).append(" ").append(height)
					.append(" ").append(parts[2]).append("\n");
			break;
		case OPPO:
			buffer.append("g ").append(width).append(" ")
			.append(height).append(" 0 0 ").append(parts[2])
			.append("\n");
			break;
		default:
			buffer.append(width).append(" ").append(height)
					.append(" ").append(parts[2]).append("\n");
			break;
		}
	}

	/**
	 * Each branch returns only the result of its main copy command; cleanup, mount and backup
	 * commands have their results ignored.
	 */
	public static boolean installAnimation(String path) {

		switch (romType) {
		case BAIJIA: {
			if (new File("/data/local/bootanimation_new.zip").exists())
				RootUtils.runCommands2("su",
						"rm /data/local/bootanimation_new.zip");

			// The source is first copied to an app-owned temp file, which the root shell then
			// reads with cat.
			File sourceFile = new File(path);
			File tempFile = new File(getTempAnimationPath());
			if (tempFile.exists())
				tempFile.delete();
			BootAnimUtils.copyFile(sourceFile, tempFile);
			if (!new File("/data/qrd_theme/").exists()) {
				RootUtils.runCommands2("su", "mkdir /data/qrd_theme/");
			}

			if (!new File("/data/qrd_theme/boot/").exists()) {
				RootUtils.runCommands2("su", "mkdir /data/qrd_theme/boot/");
			}

			// Writing to a "_new" name and then renaming means the final file is replaced only
			// after cat completes; the && chain stops at the first failing step.
			String catCommand = "cat " + tempFile.getAbsolutePath()
					+ " > /data/qrd_theme/boot/bootanimation_new.zip";
			String moveCommand = catCommand
					+ " && mv /data/qrd_theme/boot/bootanimation_new.zip /data/qrd_theme/boot/bootanimation.zip";
			String fullCommand = moveCommand + " && chmod 644 /data/qrd_theme/boot/bootanimation.zip";
			boolean result = RootUtils.runCommands2("su", fullCommand);
			if (tempFile.exists())
				tempFile.delete();

			return result;
		}
		case ANDROID:
			return installToData(path);
		case HUAWEI: {

			if (new File("/data/local/bootanimation_new.zip").exists())
				RootUtils.runCommands2("su",
						"rm /data/local/bootanimation_new.zip");

			File sourceFile = new File(path);
			File tempFile = new File(getTempAnimationPath());
			if (tempFile.exists())
				tempFile.delete();
			BootAnimUtils.copyFile(sourceFile, tempFile);

			String catCommand = "cat " + tempFile.getAbsolutePath()
					+ " > /data/local/bootanimation_new.zip";
			String moveCommand = catCommand
					+ " && mv /data/local/bootanimation_new.zip /data/local/bootanimation.zip";
			String fullCommand = moveCommand + " && chmod 644 /data/local/bootanimation.zip";
			boolean result = RootUtils.runCommands2("su", fullCommand);

			// The stock file is renamed only while it still exists, so repeated installs keep the
			// first backup, which hasAnimation and restore rely on.
			if (new File(animationPath).exists()) {
				RootUtils.runCommands2("su", "mount -o remount rw cust");
				RootUtils.runCommands2("su", "mv " + animationPath + " "
						+ animationPath + ".bak");
			}
			if (tempFile.exists())
				tempFile.delete();
			return result;
		}
		case SAMSUNG: {
			// The helper binary is copied from assets only if it is not already in the files
			// directory.
			String binaryPath = appContext.getFilesDir().getAbsolutePath()+"/bootanimation";
			File binaryFile = new File(binaryPath);
			
			boolean binaryExists = binaryFile.exists();

			if (!binaryExists)
				copyAssetAnimation();
			String copiedBinaryPath = appContext.getFilesDir().getAbsolutePath()+"/bootanimation";
			if (new File("/data/local/bootanimation_new.zip").exists())
				RootUtils.runCommands2("su",
						"rm /data/local/bootanimation_new.zip");
			File sourceFile = new File(path);
			File tempFile = new File(getTempAnimationPath());
			if (tempFile.exists())
				tempFile.delete();
			BootAnimUtils.copyFile(sourceFile, tempFile);

			String catCommand = "cat " + tempFile.getAbsolutePath()
					+ " > /data/local/bootanimation_new.zip";
			String moveCommand = catCommand
					+ " && mv /data/local/bootanimation_new.zip /data/local/bootanimation.zip";
			String fullCommand = moveCommand + " && chmod 644 /data/local/bootanimation.zip";
			boolean result = RootUtils.runCommands2("su", fullCommand);
			if (tempFile.exists())
				tempFile.delete();
			File samsungAni = new File("system/bin/samsungani");
			File samsungAniBak = new File("system/bin/samsungani.bak");
			// On the first install, when samsungani is present it goes to ".bak" and bootanimation
			// takes its name; otherwise bootanimation is backed up and replaced by the bundled
			// binary with mode 755. An existing backup skips this step.
			if ((samsungAni.exists()) || 
					(samsungAniBak.exists())){
				File backupFile = new File("system/bin/samsungani.bak");
				if(!backupFile.exists()){
					RootUtils.runCommands2("su", "mount -o remount rw system");
					RootUtils.runCommands2("su", "mv system/bin/samsungani system/bin/samsungani.bak");
					RootUtils.runCommands2("su", "mv system/bin/bootanimation system/bin/samsungani");
				}
			}else{
				File bootBak = new File("system/bin/bootanimation.bak");
				boolean flag = bootBak.exists();
				if(!flag){
					RootUtils.runCommands2("su", "mount -o remount rw system");
					RootUtils.runCommands2("su", "mv system/bin/bootanimation system/bin/bootanimation.bak");
					RootUtils.runCommands2("su", "cat " + appContext.getFilesDir().getAbsolutePath()+"/bootanimation > system/bin/bootanimation");
					RootUtils.runCommands2("su", "chmod 755 system/bin/bootanimation");
				}
			}
		
			return result;
		}
		case HTC: {
			File htcBackup = new File(
					"/system/customize/resource/CT_bootanimation.zip.bak");
			// The stock file is backed up only the first time; later installs write straight over
			// the system copy, which each install makes writable.
			RootUtils.runCommands2("su", "mount -o remount rw system");
			if (!htcBackup.exists()) {
				RootUtils.runCommands2("su",
						"mv /system/customize/resource/CT_bootanimation.zip /system/customize/resource/CT_bootanimation.zip.bak");
			}
			File sourceFile = new File(path);
			File tempFile = new File(getTempAnimationPath());
			if (tempFile.exists())
				tempFile.delete();
			BootAnimUtils.copyFile(sourceFile, tempFile);

			// Unlike the other branches, this writes straight over the final path with no staging
			// name.
			String catCommand = "cat " + tempFile.getAbsolutePath()
					+ " > /system/customize/resource/CT_bootanimation.zip";
			String fullCommand = catCommand + " && chmod 644 /system/customize/resource/CT_bootanimation.zip";
			boolean result = RootUtils.runCommands2("su", fullCommand);
			if (tempFile.exists())
				tempFile.delete();
			return result;
		}
		case OPPO: {
			File newAnimation = new File("/data/local/bootanimation_new.zip");
			if (newAnimation.exists())
				RootUtils.runCommands2("su",
						"rm /data/local/bootanimation_new.zip");

			File sourceFile = new File(path);
			File tempFile = new File(getTempAnimationPath());
			if (tempFile.exists())
				tempFile.delete();
			BootAnimUtils.copyFile(sourceFile, tempFile);

			String catCommand = "cat " + tempFile.getAbsolutePath()
					+ " > /data/local/bootanimation_new.zip";
			String moveCommand = catCommand
					+ " && mv /data/local/bootanimation_new.zip /data/local/rbootanimation.zip";
			String fullCommand = moveCommand + " && chmod 644 /data/local/rbootanimation.zip";
			boolean result = RootUtils.runCommands2("su", fullCommand);
			
			File animFile = new File(animationPath);
			if(animFile.exists()){
				RootUtils.runCommands2("su", "mount -o remount rw system");
				RootUtils.runCommands2("su", "mv "+animationPath+" "+animationPath+".bak");
			}
			if (tempFile.exists())
				tempFile.delete();
			
			return result;
		}
		default:
			return installToData(path);
		}
	}

	/**
	 * Does not depend on romType: it returns ".png" only when the hardware property is present and
	 * the model contains "p6", and ".jpg" in every other case.
	 */
	public static String getImageSuffix() {
		String str = ".jpg";
		if (hardwareName == null)
			hardwareName = DownloadUtils
					.readBuildProperty("ro.baidu.build.hardware");

		String model = DownloadUtils.getModel();
		if (hardwareName != null && hardwareName.trim().length() > 1) {
			if (model != null && model.toLowerCase().contains("p6")) {
				str = ".png";
			}
		}

		return str;
	}

	/**
	 * For HUAWEI and OPPO the argument is ignored and the result says whether the stock file has
	 * been backed up; SAMSUNG falls to the default and checks the given path.
	 */
	public static boolean hasAnimation(String path) {
		boolean flag = false;
		switch (romType) {
		case BAIJIA:
		case ANDROID:
		case HTC:
			flag = new File(path).exists();
			break;
		case HUAWEI:
		case OPPO:
			flag = new File(animationPath+".bak").exists();
			break;
		default:
			flag = new File(path).exists();
			break;
		}
		return flag;
	}

	/**
	 * The result comes from the rm step; for HTC it stays false when no backup exists, because
	 * nothing is run.
	 */
	public static boolean restoreDefaultAnimation() {
		boolean flag = false;

		switch (romType) {
		case BAIJIA:
			flag = RootUtils.runCommands2("su",
					"rm /data/qrd_theme/boot/bootanimation.zip");
			break;

		case ANDROID:
			flag = removeDataAnimation();
			break;
		case HUAWEI:
			flag = RootUtils.runCommands2("su", "rm /data/local/bootanimation.zip");
			if (new File(animationPath + ".bak").exists()) {
				RootUtils.runCommands2("su", "mount -o remount rw cust");
				RootUtils.runCommands2("su", "mv " + animationPath + ".bak "
						+ animationPath);
			}

			break;
		case SAMSUNG:
			flag = RootUtils.runCommands2("su",
					"rm /data/local/bootanimation.zip");
			File samsungAni = new File("system/bin/samsungani");
			File samsungAniBak = new File("system/bin/samsungani.bak");
			// Reverses the install's renames, and only when a backup exists, so calling it twice
			// does nothing the second time.
			if ((samsungAni.exists()) || 
					(samsungAniBak.exists())){
					File backupFile = new File("system/bin/samsungani.bak");
					if(backupFile.exists()){
						RootUtils.runCommands2("su", "mount -o remount rw system");
						// samsungani held the stock bootanimation binary during install, so it
						// goes back first and frees the name for the backup.
						RootUtils.runCommands2("su", "mv system/bin/samsungani system/bin/bootanimation");
						RootUtils.runCommands2("su", "mv system/bin/samsungani.bak system/bin/samsungani");
					}
			}else{
				File bootBak = new File("system/bin/bootanimation.bak");
				boolean flag1 = bootBak.exists();
				if(flag1){
						RootUtils.runCommands2("su", "mount -o remount rw system");
						RootUtils.runCommands2("su", "rm system/bin/bootanimation");
						RootUtils.runCommands2("su", "mv system/bin/bootanimation.bak system/bin/bootanimation");
				}
			}
				
			break;
		case HTC:
			File htcBackup = new File(
					"/system/customize/resource/CT_bootanimation.zip.bak");
			if (htcBackup.exists()) {
				RootUtils.runCommands2("su", "mount -o remount rw system");
				flag = RootUtils.runCommands2("su",
						"rm /system/customize/resource/CT_bootanimation.zip");
				RootUtils
						.runCommands2("su",
								"mv /system/customize/resource/CT_bootanimation.zip.bak /system/customize/resource/CT_bootanimation.zip");
			}

			break;
		case OPPO:
			flag = RootUtils.runCommands2("su", "rm /data/local/rbootanimation.zip");
			File oppoBackup = new File(animationPath + ".bak");
			if(oppoBackup.exists()){
				RootUtils.runCommands2("su", "mount -o remount rw system");
				RootUtils.runCommands2("su", "mv "+animationPath+".bak "+animationPath);
			}
			break;
		default:
			flag = removeDataAnimation();
			break;
		}
		return flag;
	}

	/**
	 * A null or empty path gives false; HTC matches any path containing the stock name in any
	 * case, and the other types need an exact match.
	 */
	public static boolean isDefaultAnimation(String path) {
		boolean flag = false;
		if (path != null && !path.equals(""))
			switch (romType) {

			case HTC:
				flag = path.toLowerCase().contains("ct_bootanimation.zip");
				break;
			default:
				flag = path.equals(getSystemAnimationPath());
				break;
			}
		return flag;
	}

	public static String getSystemAnimationPath() {
		String path = "";
		switch (romType) {
		case BAIJIA:
		case ANDROID:
		// Listing default here gives NONE and any unmatched type the standard system path.
		default:
			path = "/system/media/bootanimation.zip";
			break;
		case HUAWEI:
		case OPPO:
			// Falls back to the standard path if animationPath was never set.
			if (animationPath != null)
				path = animationPath;
			else
				path = "/system/media/bootanimation.zip";
			break;
		case SAMSUNG:
			path = "system/media/bootsamsung.qmg";
			break;
		case HTC:
			path = "/system/customize/resource/CT_bootanimation.zip";
			break;
		}
		return path;
	}

	/**
	 * Shared by ANDROID and the default branch; it uses the same staging as HUAWEI but makes no
	 * backup.
	 */
	private static boolean installToData(String path) {
		if (new File("/data/local/bootanimation_new.zip").exists())
			RootUtils.runCommands2("su", "rm /data/local/bootanimation_new.zip");

		File sourceFile = new File(path);
		File tempFile = new File(getTempAnimationPath());
		if (tempFile.exists())
			tempFile.delete();
		BootAnimUtils.copyFile(sourceFile, tempFile);

		String catCommand = "cat " + tempFile.getAbsolutePath()
				+ " > /data/local/bootanimation_new.zip";
		String moveCommand = catCommand
				+ " && mv /data/local/bootanimation_new.zip /data/local/bootanimation.zip";
		String fullCommand = moveCommand + " && chmod 644 /data/local/bootanimation.zip";
		boolean flag = RootUtils.runCommands2("su", fullCommand);
		if (tempFile.exists())
			tempFile.delete();
		return flag;
	}

	/**
	 * A single temp file is reused by every install, and each install deletes it both before and
	 * after copying.
	 */
	private static String getTempAnimationPath() {
		return appContext.getFilesDir().getAbsolutePath() + File.separator
				+ "bootanimation.zip";
	}

	private static boolean removeDataAnimation() {
		return RootUtils.runCommands2("su", "rm /data/local/bootanimation.zip");
	}

	/**
	 * Copies the "bootanimation" asset in 8092-byte chunks; errors are only printed, so the
	 * Samsung install continues even if the copy failed.
	 */
	private static void copyAssetAnimation() {
		String path = appContext.getFilesDir().getAbsolutePath()+"/bootanimation";
		InputStream is  = null;
		FileOutputStream fos = null;
		try {
			is = appContext.getAssets().open("bootanimation");
			fos = new FileOutputStream(path);
			byte[] args = new byte[8092];
			int count;
			while ((count = is.read(args)) != -1) {
				fos.write(args, 0, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
		        if (is!= null) {
		        	is.close();
		        }
		        if(fos != null) {
		        	fos.close();	
		        }
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		}
	}

}
