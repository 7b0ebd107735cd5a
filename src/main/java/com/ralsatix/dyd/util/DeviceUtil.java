/*
 * Supplies a persistent per-install ID, a push type and a text description of the device and its
 * environment. id caches the ID in a static field guarded by the class lock. On the first call it
 * prefers the app's internal file, then the external file, then a new random UUID, and copies the
 * value into both files. getDeviceDescription joins four sections of "KEY:value" pairs: build
 * fields, telephony data, emulator marker files and the mock-location setting. The remaining
 * methods test model, brand, system property or CPU ABI strings.
 */
package com.ralsatix.dyd.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dianyadian.lib.base.utils.Utils;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.config.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceUtil {

    private static final String TAG = DeviceUtil.class.getSimpleName();
    private static final String INSTALLATION = "INSTALLATION";
    private static String sID = null;


    /**
     * A fixed manufacturer name, matched ignoring case, forces PUSH_TYPE_MI; all other devices use
     * the server-supplied push type.
     */
    public static int getDevicePushType() {
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            return Configuration.PUSH_TYPE_MI;
        }
        return DydApplication.getServerPushConfig();
    }

    /**
     * Synchronized so that concurrent first calls don't each generate and write a different ID.
     */
    public synchronized static String id() {

        Context context = DydApplication.getDydApplicationContext();

        File externalInstallation = getExternalInstallation(context);

        // 优先使用内存中的id, 没有时从外存读取或新生成, 并写入内存.
        if (sID == null) {
            File internalInstallationFile = new File(context.getFilesDir(), INSTALLATION);
            try {
                // The external file only matters when no internal file exists yet; after that, the
                // internal file is the source of truth.
                if (!internalInstallationFile.exists()) {
                    if (externalInstallation == null) {
                        sID = UUID.randomUUID().toString();
                    } else if (externalInstallation.exists()) {
                        sID = readInstallationFile(externalInstallation);
                        // An empty external file gets a fresh UUID written back to it.
                        if (TextUtils.isEmpty(sID)) {
                            sID = UUID.randomUUID().toString();
                            writeInstallationFile(externalInstallation, sID);
                            XXLog.d(TAG, String.format("write id: %s to %s", sID, externalInstallation.getAbsoluteFile()));
                        }
                    } else {

                        if (!externalInstallation.exists() && externalInstallation.canWrite()) {
                            sID = UUID.randomUUID().toString();
                            writeInstallationFile(externalInstallation, sID);
                        } else {
                            sID = UUID.randomUUID().toString();
                        }

                    }
                    writeInstallationFile(internalInstallationFile, sID);
                }
                // Reading back from the internal file makes the stored text the returned ID,
                // whether it was just written or left by an earlier run.
                sID = readInstallationFile(internalInstallationFile);
            } catch (Exception e) {
                XXLog.e("DeviceUtil.id", "error", e);
                // Any read or write failure falls back to a random UUID that is not written to the
                // internal file.
                sID = getDeviceDefaultId();
            }
        }
        // 如果外存的id目前还是默认的ID, 就不去写
        if (!getDeviceDefaultId().equals(sID)) {
            // The ID is copied to the external file on calls that reach here while external
            // storage is mounted; write failures are only logged.
            if (externalInstallation != null) {
                try {
                    writeInstallationFile(externalInstallation, sID);
                    XXLog.d(TAG, String.format("write id: %s to %s", sID, externalInstallation.getAbsoluteFile()));
                } catch (IOException e) {
                    XXLog.e(TAG, "write externalInstallation id ", e);
                } catch (Exception e) {
                    XXLog.e(TAG, "write externalInstallation id ", e);
                }
            }
        }


        return sID;
    }

    /**
     * 生成可用的默认的id
     */
    private static String getDeviceDefaultId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns <external storage>/data/<package with dots turned into slashes>/INSTALLATION,
     * creating the directories if needed; for example, package a.b.c gives
     * .../data/a/b/c/INSTALLATION. Returns null when external storage is not mounted.
     */
    private synchronized static File getExternalInstallation(Context context) {
        File file = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/"
                    + context.getPackageName().replace('.', '/');
            File dic = new File(path);

            try {
                if (!dic.exists()) {
                    dic.mkdirs();
                }
                file = new File(path, INSTALLATION);
            } catch (Exception e) {
                XXLog.e("getExternalInstallation", "dir.mkdirs()", e);
            }


        }
        return file;
    }

    /**
     * Reads the whole file as text in the platform default charset; an empty file gives an empty
     * string.
     */
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }


    private static void writeInstallationFile(File installation, String data) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        out.write(data.getBytes());
        out.close();
    }

    /**
     * Sections are joined with commas, and so are the pairs inside them, so the result is one flat
     * comma-separated list.
     */
    public static String getDeviceDescription() {

        StringBuffer buffer = new StringBuffer();

        buffer.append(getBuildInfo()).append(",").append(getTelephoneInfo()).append(",").append(getQEMUInfo()).append(",").append(getSystemSettings());

        return buffer.toString();
    }

    /**
     * 获取系统设置信息
     */
    private static String getSystemSettings() {
        StringBuffer sb = new StringBuffer();
        Context context = DydApplication.getDydApplicationContext();
        // Yields "AML:0" when the setting is absent, because 0 is the default.
        int aml = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0);
        sb.append("AML").append(":").append(aml);
        return sb.toString();

    }

    /**
     * 获取疑似模拟器信息
     */
    private static String getQEMUInfo() {
        // Each marker path that exists appends a short token and '|', e.g. "QEMU:d|pipe|"; when
        // none exist the result is "QEMU:".
        StringBuffer sb = new StringBuffer();
        sb.append("QEMU").append(":");
        if (existFile("/dev/socket/qemud")) {
            sb.append("d").append('|');
        }
        if (existFile("/dev/qemu_pipe")) {
            sb.append("pipe").append('|');
        }

        if (existFile("/system/lib/libc_malloc_debug_qemu.so")) {
            sb.append("mdq.so").append('|');
        }

        if (existFile("/sys/qemu_trace")) {
            sb.append("trace").append('|');
        }

        if (existFile("/system/bin/qemu-props")) {
            sb.append("props").append('|');
        }
        if (existFile("/system/bin/qemu-props")) {
            sb.append("props").append('|');
        }


        return sb.toString();
    }

    /**
     * 是否存在某文件
     */

    private static boolean existFile(String filePath) {
        boolean result;
        // Any exception while checking, such as refused access, counts as not present.
        try {
            File file = new File(filePath);
            result = file.exists();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * 获取电话信息
     */
    private static String getTelephoneInfo() {
        TelephonyManager tel = (TelephonyManager) DydApplication.getDydApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        StringBuffer sb = new StringBuffer();

        int sst; // Sim 状态码
        // Each getter has its own try, so a refused permission or a missing service only blanks
        // that one field; sst becomes -1 on failure.
        try {
            sst = tel.getSimState();
        } catch (Exception e) {
            sst = -1;
        }

        String sbid = "";
        try {
            sbid = tel.getSubscriberId();
        } catch (Exception e) {
        }

        String did = "";
        try {
            did = tel.getDeviceId();
        } catch (Exception e) {
        }

        String ph = "";
        try {
            ph = tel.getLine1Number();
        } catch (Exception e) {
        }

        String opn = "";
        try {
            opn = tel.getNetworkOperatorName();
        } catch (Exception e) {
        }

        // Fields are written in SST, SBID, PH, OPN, DID order, and a getter that returns null
        // appears as the text "null".
        sb.append("SST").append(":").append(sst).append(",").append("SBID").append(":").append(sbid).append(",").append("PH").append(":").append(ph).append(",").append("OPN").append(":").append(opn).append(",").append("DID").append(":").append(did);

        return sb.toString();

    }

    /**
     * 获取系统的信息
     */
    private static String getBuildInfo() {


        StringBuffer sb = new StringBuffer();

        String BOARD = android.os.Build.BOARD;  //主板
        String BOOTLOADER = android.os.Build.BOOTLOADER;
        String BRAND = android.os.Build.BRAND;
        String DEVICE = android.os.Build.DEVICE;
        String HARDWARE = android.os.Build.HARDWARE;
        String MODEL = android.os.Build.MODEL;
        String PRODUCT = android.os.Build.PRODUCT;
        String MANUFACTURER = android.os.Build.MANUFACTURER;
        String FINGERPRINT = android.os.Build.FINGERPRINT;


        // Output order is BOARD, BOOTLOADER, DEVICE, HARDWARE, BRAND, MODEL, MANUFACTURER,
        // FINGERPRINT, PRODUCT, which differs from the order in which the fields are read.
        sb.append("BOARD").append(":").append(BOARD).append(",").append("BOOTLOADER").append(":").append(BOOTLOADER).append(",").append("DEVICE").append
                (":").append(DEVICE).append(",").append("HARDWARE").append(":").append(HARDWARE).append(",").append("BRAND").append(":").append(BRAND).append
                (",").append("MODEL").append(":").append(MODEL).append(",").append("MANUFACTURER").append(":").append(MANUFACTURER).append(",").append
                ("FINGERPRINT").append(":").append(FINGERPRINT).append(",").append("PRODUCT").append(":").append(PRODUCT);

        return sb.toString();
    }

    /**
     * 判断是否vivo手机
     */
    public static boolean isVivoPhone() {
        // Matches the model name against a fixed text, ignoring case.
        String mode = android.os.Build.MODEL;
        return !TextUtils.isEmpty(mode) && mode.toUpperCase().contains("VIVO");
    }

    /**
     * 判断是否OPPO手机
     */
    public static boolean isOPPOPhone() {
        // Unlike isVivoPhone, this checks the brand, not the model.
        String mode = android.os.Build.BRAND;
        XXLog.d("LoadingActivity", "mode:" + mode);
        return !TextUtils.isEmpty(mode) && mode.toUpperCase().contains("OPPO");
    }

    /**
     * 判断 Miui V6版本
     */
    public static boolean isMiUIV6() {
        String model = android.os.Build.MODEL.toUpperCase();
        // The model must contain "MI" in any case, and the system property must equal "V6"
        // exactly.
        return !TextUtils.isEmpty(model) && model.contains("MI") && Utils.getSystemProperty("ro.miui.ui.version.name").equals("V6");

    }
    /**
     * 判断包含x86系列CPU品牌的CPU
     */
    public static boolean isX86CpuBrand() {
        String cpu = "";
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //大于等于android 5
            // On API 21 and later the supported ABIs are scanned, and the loop stops at the first
            // x86 one; for example, arm64-v8a followed by x86_64 gives true. With no match, cpu
            // holds the last ABI and the result is false.
            String abis[] = Build.SUPPORTED_ABIS;
            if (abis != null && abis.length > 0) {
                for (String str : abis) {
                    cpu = str.toLowerCase();
                    if (cpu.contains("x86")) {
                        break;
                    }
                }
            }
        } else {
            cpu = Build.CPU_ABI.toLowerCase();
        }
        return !TextUtils.isEmpty(cpu) && cpu.contains("x86");
    }
}
