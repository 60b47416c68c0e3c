/*
 * Checks a downloaded update zip on its own thread before it is flashed, and reports the outcome
 * to a Handler. run() first checks that the file exists; checkPackage then opens the zip, requires
 * system/build.prop, compares its identifying properties with the device's /system/build.prop in
 * matchesDevice, and sets packageFrom and romVersion in checkRomPackage. The signature is checked
 * with RecoverySystem only when packageFrom ends below 4, against a key file copied from the app's
 * assets. The fields packageFrom, romVersion and romType are written by these checks and read when
 * the final message is built, and cancel() suppresses both the progress broadcasts and that
 * message.
 */
package com.calvilor.bootanimation.downloadlogic.download;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RecoverySystem;

import com.calvilor.bootanimation.downloadlogic.DownloadUtil2;
import com.calvilor.bootanimation.downloadlogic.ads.RomFlashConfig;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RomFlashVerifier extends Thread implements RecoverySystem.ProgressListener {

    private static final String logTag = RomFlashVerifier.class.getSimpleName();

    private Context context;
    private Handler handler;
    private String filePath;
    private boolean sendProgress = false;
    private int messageType;
    /**
     * Written by cancel() from any thread and read inside the synchronized blocks of run and
     * onProgress, so volatile makes the write visible without taking the lock.
     */
    private volatile boolean cancelled = false;

    /**
     * Empty unless the metadata holds exactly one version-like token; after checkRomPackage it
     * holds the derived number as a decimal string.
     */
    private String romVersion = "";

    /**
     * Set from ro.version.type in the package's build.prop, and replaced with 4 or 5 at the end of
     * run when packageFrom is 4 or above.
     */
    private int romType = 0;

    // 0 when the package carries a ROM number in its metadata, 4 or 5 otherwise
    private int packageFrom = 5;


    /**
     * messageType 3 is the "what" code of every message this thread sends.
     */
    public RomFlashVerifier(Context context, Handler handler, String filePath, boolean sendProgress) {
        this.context = context;
        this.handler = handler;
        this.filePath = filePath;
        this.messageType = 3;
        this.sendProgress = sendProgress;
    }

    /**
     * Returns 0 when the package passes, 5 when the zip cannot be opened, 6 without build.prop, 7
     * for another device, or otherwise the result of checkRomPackage (0, 3, 5 or 6); the zip is
     * closed on every path after it was opened.
     */
    private int checkPackage() {
        ZipFile zipFile = null;
        ZipEntry metadata = null;
        try {
            zipFile = new ZipFile(filePath);
            // A missing metadata entry leaves this null, which checkRomPackage treats the same as
            // a non-official build.
            metadata = zipFile.getEntry("META-INF/com/android/metadata");
        } catch (IOException e) {
            // zipFile stays null and is reported below
        }

        int checkResult;
        if (null == zipFile) {
            // the package cannot be opened
            checkResult = 5;
            return checkResult;
        } else {
            ZipEntry buildprop = zipFile.getEntry("system/build.prop");
            if (null == buildprop) {
                // the package has no build.prop
                checkResult = 6;
                DownloadUtil2.closeQuietly(zipFile);
                return checkResult;
            }

            if (!matchesDevice(buildprop, zipFile)) {
                // the package is built for another device
                checkResult = 7;
                DownloadUtil2.closeQuietly(zipFile);
                return checkResult;
            }

            checkResult = checkRomPackage(buildprop, metadata, zipFile);
            DownloadUtil2.closeQuietly(zipFile);
        }

        return checkResult;
    }

    /**
     * An empty package value never matches, so a property absent from both build.prop files cannot
     * count as a match, e.g. ("", "") gives false.
     */
    private static boolean sameValue(String a, String b) {
        return !a.isEmpty() && a.equalsIgnoreCase(b);
    }

    /**
     * Parses the package's build.prop and then the device's, keeping the last uncommented value of
     * each key, and as a side effect stores ro.version.type in romType; returns true when an alias
     * or any package value equals a local value, ignoring case.
     */
    private boolean matchesDevice(ZipEntry buildprop, ZipFile zipFile) {
        String modelString = "", productString = "", buildString = "", nameString = "";
        String localModel = "", localBuild = "", localDevice = "", localName = "";
        String line = "", token = "";
        boolean aliasMatch = false;
        String[] aliases = null;

        BufferedReader reader = null, localReader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(buildprop), "UTF-8"));

            FileInputStream localFStream = new FileInputStream("/system/build.prop");
            localReader = new BufferedReader(new InputStreamReader(localFStream, "UTF-8"));

            while ((line = reader.readLine()) != null) {
                token = line.trim();

                if (token.contains("ro.product.model")
                        && !token.startsWith("#")) {
                    String[] model = token.split("=");
                    modelString = model[1];
                }

                if (token.contains("ro.version.type") && !token.startsWith("#")) {
                    String[] model = token.split("=");
                    try {
                        romType = Integer.parseInt(model[1]);
                    } catch (Exception e) {
                        // keep the previous type when the value is not a number
                    }
                }

                if (token.contains("ro.product.device")
                        && !token.startsWith("#")) {
                    String[] product = token.split("=");
                    // The exact key check stops the ro.product.device.alias line, which also
                    // contains this key, from overwriting the device value.
                    if (product[0].equalsIgnoreCase("ro.product.device")) {
                        productString = product[1];
                    }
                }

                if (token.contains("ro.product.device.alias")  && !token.startsWith("#")) {
                    String[] alias = token.split("=");
                    // The alias value is a comma-separated list, e.g. "a,b" gives ["a", "b"]; only
                    // the last alias line is kept.
                    String[] splits = alias[1].split(",");
                    aliases = splits;
                }

                if (token.contains("ro.build.product")
                        && !token.startsWith("#")) {
                    String[] build = token.split("=");
                    buildString = build[1];
                }

                if (token.contains("ro.product.name")
                        && !token.startsWith("#")) {
                    String[] name = token.split("=");
                    nameString = name[1];
                }
            }

            // The device's own file is read the same way, without type or alias lookups.
            while ((line = localReader.readLine()) != null) {
                token = line.trim();

                if (token.contains("ro.product.model")
                        && !token.startsWith("#")) {
                    String[] model = token.split("=");
                    localModel = model[1];
                }

                if (token.contains("ro.product.device")
                        && !token.startsWith("#")) {
                    String[] device = token.split("=");
                    if (device[0].equalsIgnoreCase("ro.product.device")) {
                        localDevice = device[1];
                    }
                }

                if (token.contains("ro.build.product")
                        && !token.startsWith("#")) {
                    String[] localBuildProduct = token.split("=");
                    localBuild = localBuildProduct[1];
                }

                if (token.contains("ro.product.name")
                        && !token.startsWith("#")) {
                    String[] localNameProduct = token.split("=");
                    localName = localNameProduct[1];
                }
            }

        } catch (Exception e) {
            // compare whatever was read before the failure
        } finally {
            try {
                if (null != reader) reader.close();
                if (null != localReader) localReader.close();
            } catch (IOException e) {
                // nothing more to do when closing fails
            }
        }

        // Each alias is compared with all four local values and with RomFlashConfig.getYiModel,
        // and the first hit ends the loop.
        if (null != aliases && aliases.length != 0) {
            for (int i=0; i<aliases.length; i++) {
                if (aliases[i].equalsIgnoreCase(localModel) || aliases[i].equalsIgnoreCase(localDevice) ||
                        aliases[i].equalsIgnoreCase(localName) || aliases[i].equalsIgnoreCase(localBuild) ||
                        aliases[i].equalsIgnoreCase(RomFlashConfig.getYiModel(this.context))) {
                    aliasMatch = true;
                    break;
                }
            }
        }

        // Otherwise any of the four package values matching any of the four local values or the
        // getYiModel value is enough.
        return aliasMatch || sameValue(modelString, localModel) ||
                sameValue(modelString, localDevice) || sameValue(modelString, localName)
                || sameValue(modelString, localBuild) || sameValue(productString, localModel)
                || sameValue(productString, localDevice) || sameValue(productString, localName)
                || sameValue(productString, localBuild) || sameValue(buildString, localModel)
                || sameValue(buildString, localDevice) || sameValue(buildString, localBuild)
                || sameValue(buildString, localName) || sameValue(nameString, localName)
                || sameValue(nameString, localDevice) || sameValue(nameString, localBuild)
                || sameValue(nameString, localModel) || sameValue(modelString, RomFlashConfig.getYiModel(this.context))
                || sameValue(productString, RomFlashConfig.getYiModel(this.context))
                || sameValue(buildString, RomFlashConfig.getYiModel(this.context))
                || sameValue(nameString, RomFlashConfig.getYiModel(this.context));
    }

    /**
     * Sets packageFrom to 5 when either hardware property is missing, to 4 when both are present
     * but dev support is not "official" or there is no metadata, and to 0 otherwise; only the 0
     * case reads a version from the metadata. Returns 0, 5 or 6 for zero or several versions, or 3
     * on any exception.
     */
    private int checkRomPackage(ZipEntry buildprop, ZipEntry metadata,
                                        ZipFile zipFile) {
        int checkResult = 0;

        BufferedReader reader = null;
        String line = "", token = "";
        String cpuInfo = "", hardwareInfo = "";

        try {
            reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(buildprop), "UTF-8"));

            while ((line = reader.readLine()) != null) {
                token = line.trim();
                if (token.contains("ro.baidu.build.hardware")
                        && !token.startsWith("#")) {
                    String[] hardware = token.split("=");
                    // The exact key check keeps the ".version" line, which also contains this key,
                    // from overwriting the CPU value.
                    if (hardware[0].equalsIgnoreCase("ro.baidu.build.hardware")) {
                        cpuInfo = hardware[1];
                    }
                }

                token = token.trim();
                if (token.contains("ro.baidu.build.hardware.version")
                        && !token.startsWith("#")) {
                    String[] hardware = token.split("=");
                    hardwareInfo = hardware[1];
                }
            }

            if (!RomFlashConfig.getDevSupport(context).equalsIgnoreCase("official") || (null == metadata)) {
                if (cpuInfo.isEmpty() || hardwareInfo.isEmpty()) {
                    packageFrom = 5;
                } else {
                    packageFrom = 4;
                }
                romVersion = "";
            } else if (cpuInfo.isEmpty() || hardwareInfo.isEmpty()) {
                packageFrom = 5;
                romVersion = "";
            } else {
                packageFrom = 0;
                reader.close();
                // The build.prop reader is closed before being replaced, so the finally block only
                // has to close the metadata reader.
                reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(metadata), "UTF-8"));

                ArrayList<String> digString = null;
                int numberFound = 0;
                digString = new ArrayList<String>();
                while ((line = reader.readLine()) != null) {
                    token = line.trim();
                    String regex = "\\w+(\\d+\\.){3}\\d+";
                    ArrayList<String> digMatches = findMatches(token, regex);
                    if (digMatches.size() != 0) {
                        // Every match is counted but only the first per line is kept, so two
                        // matches on one line still give numberFound 2 and the result 6.
                        numberFound += digMatches.size();
                        digString.add(digMatches.get(0));
                    }
                }

                if (0 == numberFound) {
                    // no version in the metadata
                    return 5;
                } else if (1 == numberFound) {
                    romVersion = digString.get(0);
                } else {
                    // more than one version in the metadata
                    return 6;
                }
            }
        } catch (Exception e) {
            return 3;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // nothing more to do when closing fails
            }
        }

        if (packageFrom == 0) {
            String tempStr = romVersion.substring(0, romVersion.lastIndexOf('.'));
            int n = tempTytper(tempStr.substring(tempStr.lastIndexOf('.') + 1, tempStr.length()));
            romVersion = Integer.toString(n);
        }

        return checkResult;
    }

    /**
     * Parsed values up to 20 are raised by one and larger ones are kept, e.g. "20" gives 21 and
     * "30" gives 30; text that does not parse gives 0.
     */
    private int tempTytper(String romNumber) {
        int result = 0;
        try {
            result = Integer.parseInt(romNumber);
            if (result <= 20) {
                result += 1;
            }
        } catch (NumberFormatException e) {
            // a number that cannot be parsed counts as 0
        }

        return result;
    }

    /**
     * Returns all non-overlapping matches in the order they appear, and an empty list when there
     * are none.
     */
    private static ArrayList findMatches(String token, String regex) {
        ArrayList<String> matches = new ArrayList<String>();
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher (token);
        while (matcher.find()) {
            String match = matcher.group();
            matches.add(match);
        }
        return matches;
    }

    /**
     * A partial wake lock keeps the CPU running during the verification, and the finally block
     * releases it even when verifyPackage throws; verifyPackage reports progress to onProgress and
     * throws GeneralSecurityException when the signature does not verify.
     */
    private void verify(File file, File keystoreFile) throws IOException, GeneralSecurityException {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
        wl.acquire();
        try {
            RecoverySystem.verifyPackage(file, this, keystoreFile);
        } finally {
            if (wl.isHeld()) {
                wl.release();
            }
        }
    }

    /**
     * Copies the romflash.zip asset into keystoreFile in 1 KB chunks and returns true; any
     * exception while opening, reading or writing gives false.
     */
    private boolean extractRomFlash(File keystoreFile) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("romflash.zip");
            FileOutputStream fos = new FileOutputStream(keystoreFile);
            int length;
            byte[] buf = new byte[1024];
            while ((length = inputStream.read(buf)) > 0) {
                fos.write(buf, 0, length);
            }
            inputStream.close();
            fos.close();
            // Makes the file readable by every user, not only its owner.
            keystoreFile.setReadable(true, false);
            return true;
        } catch (Exception e) {
            // the key file could not be written
        }
        return false;
    }

    /**
     * Only sets the flag: a verification already running is not stopped, but its broadcasts and
     * the final message are not sent.
     */
    public final void cancel() {
        cancelled = true;
    }

    /**
     * Runs on the verifying thread while run already holds this monitor, and Java monitors are
     * reentrant, so taking the lock here does not block.
     */
    @Override
    public synchronized void onProgress(int progress) {
        if (!cancelled && sendProgress) {
            Intent i = new Intent("com.baidu.rom.flash.signature.verify.progress");
            i.putExtra("com.baidu.rom.flash.intent.progress", progress);
            context.sendBroadcast(i);
        }
    }

    /**
     * The message starts as a failure (arg1 1) and arg1 becomes 0 on success; arg2 carries the
     * reason: 1 missing file, 2 key file not written, 3 read error and 4 bad signature during
     * verification, or otherwise the code from checkPackage.
     */
    @Override
    public void run() {
        boolean keystoreReady = false;
        Message msg = handler.obtainMessage(messageType);
        msg.arg1 = 1;

        File packageFile = new File(filePath);
        if (!packageFile.exists()) {
            msg.arg2 = 1;
        } else {
            int pkgCheckResult =  checkPackage();
            if (pkgCheckResult == 0) {
                // Holding the lock keeps a cancel check and the signature check together, with
                // onProgress serialized against them.
                synchronized (this) {
                    // the signature is only verified for packages that carry a ROM number
                    if (!cancelled && packageFrom < 4) {
                        File keystoreFile = new File("/data/data/com.baidu.rom.flash/romflash.zip");
                        // An existing key file is reused only when its MD5 equals the expected
                        // digest; otherwise it is deleted and written again from the asset.
                        if (!keystoreFile.exists()) {
                            if (!extractRomFlash(keystoreFile)) {
                                msg.arg2 = 2;
                                msg.obj = romVersion;
                            } else {
                                keystoreReady = true;
                            }
                        } else {
                            String digest = DownloadUtils.computeFileDigest("/data/data/com.baidu.rom.flash/romflash.zip", "MD5");
                            if (!"e52add3334deb34f04d5d2c35d463141".equals(digest)) {
                                keystoreFile.delete();
                                if (!extractRomFlash(keystoreFile)) {
                                    msg.arg2 = 2;
                                    msg.obj = romVersion;
                                } else {
                                    keystoreReady = true;
                                }
                            } else {
                                keystoreReady = true;
                            }
                        }
                        if (keystoreReady) {
                            try {
                                verify(packageFile, keystoreFile);
                                msg.arg1 = 0;
                            } catch (IOException e) {
                                msg.arg2 = 3;
                            } catch (GeneralSecurityException e) {
                                msg.arg2 = 4;
                            }
                        } else {
                            packageFrom = 0;
                        }
                        if (msg.arg2 > 0) {
                            packageFrom = 0;
                        }
                    }
                    // When no failure code was set, including packages with packageFrom 4 or 5
                    // that skip the signature check, the result counts as a success.
                    if (msg.arg2 == 0) {
                        msg.arg1 = 0;
                    }
                }
            } else {
                // These four codes keep arg1 at 1, and arg2 carries the check code to the
                // receiver.
                if ((7 == pkgCheckResult) || (5 == pkgCheckResult)
                        || (6 == pkgCheckResult) || (3 == pkgCheckResult)) {
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 0;
                }
                msg.arg2 = pkgCheckResult;
            }
        }

        // A missing file or an unopenable zip leaves packageFrom at its initial 5, so romType is
        // reported as 5; with packageFrom 0 the value read from ro.version.type is kept.
        if (packageFrom == 4) {
            this.romType = 4;
        } else if (packageFrom > 4) {
            this.romType = 5;
        }

        synchronized (this) {
            if(!cancelled) {
                msg.obj = romVersion + "-" + romType;
                handler.sendMessage(msg);
            }
        }
    }
}
