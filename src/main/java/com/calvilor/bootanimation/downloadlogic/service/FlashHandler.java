/*
 * Runs on the service's background looper and turns worker results into broadcasts. Download,
 * signature and digest completion messages are forwarded with their arg values, and the matching
 * task field on the service is cleared so that a new task of that kind can start. The start-flash
 * message builds a shell script that writes a recovery command file and reboots into recovery. It
 * then runs that script through su and broadcasts success or failure.
 */
package com.calvilor.bootanimation.downloadlogic.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvilor.bootanimation.downloadlogic.ads.RomFlashConfig;
import com.calvilor.bootanimation.downloadlogic.utilis.AppPrefs;
import com.calvilor.bootanimation.downloadlogic.utilis.DownloadUtils;
import com.calvilor.bootanimation.downloadlogic.utilis.RootUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FlashHandler extends Handler {

    /**
     * Back-reference used to send broadcasts and to clear the service's task fields once a task
     * reports completion.
     */
    final FlashService service;

    private Context context;

    public FlashHandler(FlashService service, Context context, Looper looper) {
        super(looper);

        this.service = service;
        this.context = context;
    }

    /**
     * Makes a value fit inside a single-quoted shell string: each ' becomes '\'' which closes the
     * quote, emits a literal quote and reopens it, so it's becomes it'\''s. Null passes through as
     * null.
     */
    private static String escapeSingleQuoted(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "'\\''");
    }

    /**
     * Pipes the command into a su shell followed by exit, waits, then reports the outcome. Exit
     * code 0 broadcasts success and then reboot. A nonzero code, an IOException or an interruption
     * broadcasts failure with result 1, 2 or 3 respectively.
     */
    private void runRootCommand(String command) {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            // Without exit the su shell would keep reading stdin, and waitFor would block because
            // the stream is only closed in finally.
            os.writeBytes("exit\n");
            os.flush();

            int result = process.waitFor();
            if (result == 0) {
                Intent successIntent = new Intent("com.baidu.rom.flash.flash.sucess");
                service.sendBroadcast(successIntent);
                Intent rebootIntent = new Intent("com.baidu.rom.flash.reboot");
                service.sendBroadcast(rebootIntent);
            } else {
                Intent failIntent = new Intent("com.baidu.rom.flash.flash.fail");
                failIntent.putExtra("com.baidu.rom.flash.intent.result", 1);
                service.sendBroadcast(failIntent);
            }

            BufferedReader errorStream = new BufferedReader(
                    new InputStreamReader(process.getErrorStream()));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = errorStream.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Intent failIntent = new Intent("com.baidu.rom.flash.flash.fail");
            failIntent.putExtra("com.baidu.rom.flash.intent.result", 2);
            service.sendBroadcast(failIntent);
        } catch (InterruptedException e) {
            Intent failIntent = new Intent("com.baidu.rom.flash.flash.fail");
            failIntent.putExtra("com.baidu.rom.flash.intent.result", 3);
            service.sendBroadcast(failIntent);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
                //nothing
            }
        }
    }

    /**
     * Message what codes. ROM_FLASH_START_FLASH is posted by FlashService on an install request.
     * The completion codes carry a task's result in arg1 and, for download and signature, an extra
     * value in arg2.
     */
    final static int ROM_DOWNLOAD_COMPLETE = 2;
    final static int ROM_SIGNATURE_VERIFY_COMPLETE = 3;
    final static int ROM_DIGEST_VERIFY_COMPLETE = 4;
    final static int ROM_FLASH_START_FLASH = 5;

    @Override
    public final void handleMessage(Message msg) {
        Intent intent = null;
        switch (msg.what) {

            case ROM_FLASH_START_FLASH:
                intent = new Intent("com.baidu.rom.flash.flash.start");
                service.sendBroadcast(intent);

                // delete /data/.layout_version
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // This removal runs as its own su call before the flash script, and only on
                    // releases older than API 17.
                    RootUtils.execSu("rm /data/.layout_version");
                }

                String flash_rec_cmd = RomFlashConfig.getRecoveryCmd(context);
                String rom_pack_name = DownloadUtils.getRecoveryImagePath(context);
                // The recovery command template is expected to hold one %s, which is filled with
                // the recovery image path. The added newline separates it from the script lines
                // that follow.
                flash_rec_cmd = String.format(flash_rec_cmd, rom_pack_name) + '\n';
                String flash_rom_cmd = "";
                flash_rom_cmd += flash_rec_cmd;
                // The package path is escaped because it sits inside the single-quoted echo below,
                // where an unescaped quote would end the quoted text early.
                String verifiedRomPath = escapeSingleQuoted(
                        DownloadUtils.adaptSdcardPath(AppPrefs.getPackagePath(service), context));

                boolean isDeleteOnSucess = AppPrefs.isDeleteOnSuccess(context);
                flash_rom_cmd += "mkdir -p /cache/recovery\n";

                // Both branches write a multi-line string to /cache/recovery/command, one option
                // per line, and both wipe data. The non-delete branch uses --update_package and
                // also wipes cache. The other branch uses a different package option and leaves
                // cache alone.
                if (!isDeleteOnSucess) {
                    flash_rom_cmd += "echo '--update_package=" + verifiedRomPath + '\n'
                            + "--wipe_data"+ '\n'
                            + "--wipe_cache" + "' > /cache/recovery/command\n";

                } else {
                    flash_rom_cmd += "echo '--update_baidu_package=" + verifiedRomPath + '\n'
                            + "--wipe_data" + "' > /cache/recovery/command\n";
                }

                flash_rom_cmd += "sleep 5\n";


                flash_rom_cmd += "reboot recovery";
                // On success runRootCommand broadcasts both the success and reboot intents. The
                // reboot itself is issued by the script's last line.
                runRootCommand(flash_rom_cmd);

                break;

            case ROM_DOWNLOAD_COMPLETE:
                intent = new Intent("com.baidu.rom.flash.download.complete");
                intent.putExtra("com.baidu.rom.flash.intent.result", msg.arg1);
                intent.putExtra("com.baidu.rom.flash.intent.result.extra", msg.arg2);
                context.sendBroadcast(intent);
                // Clearing the field lets FlashService accept the next download request, since it
                // only starts a task while the field is null.
                service.downloadTask = null;
                break;

            case ROM_SIGNATURE_VERIFY_COMPLETE:
                intent = new Intent("com.baidu.rom.flash.signature.verify.complete");
                intent.putExtra("com.baidu.rom.flash.intent.result", msg.arg1);
                intent.putExtra("com.baidu.rom.flash.intent.result.extra", msg.arg2);
                // payload is "<version>-<type>"
                String message = (String) msg.obj;
                // Expects exactly one '-' before a numeric type: "5.0-2" gives version "5.0" and
                // type 2. A missing second part or a non-number throws here.
                String[] temp = message.split("-");
                intent.putExtra("com.baidu.rom.flash.package.version", temp[0]);
                intent.putExtra("com.baidu.rom.flash.package.type", Integer.parseInt(temp[1]));
                context.sendBroadcast(intent);
                service.signatureTask = null;
                break;

            case ROM_DIGEST_VERIFY_COMPLETE:
                intent = new Intent("com.baidu.rom.flash.digest.verify.complete");
                intent.putExtra("com.baidu.rom.flash.intent.result", msg.arg1);
                context.sendBroadcast(intent);
                service.digestTask = null;
                break;
        }

        super.handleMessage(msg);
    }
}
