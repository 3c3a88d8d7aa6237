/*
 * Static helpers that look for signs of a rooted device: test-keys build tags, known su and
 * Superuser.apk paths, whether su runs and exits with 0, whether busybox runs, and whether a file
 * under /data can be written and read back. CheckResultDialog calls isRooted, which combines the
 * build-tag and path checks. The other checks log through LogUtils and return false when an
 * exception escapes them. readFile, writeFile and execAndReadLines are the low-level helpers
 * behind hasWritableData and hasBusybox.
 */
package com.nortetor.ip360.utils.appclean;

import android.os.Build;

import com.blankj.utilcode.util.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class RootChecker {

    /**
     * Prefix for every log line written by this class.
     */
    private static String TAG = "com.nortetor.ip360.utils.appclean.g";

    /**
     * The result depends only on reading "test_ok" back; the write result is only logged. Holding
     * the class lock means two callers cannot use the shared test file at the same time.
     */
    public static synchronized boolean hasWritableData() {
        try {
            LogUtils.d(TAG + "==to write /data");
            if (writeFile("/data/su_test", "test_ok")) {
                LogUtils.d(TAG + "==write ok");
            } else {
                LogUtils.d(TAG + "==write failed");
            }
            LogUtils.d(TAG + "==to read /data");
            String strRead = readFile("/data/su_test");
            LogUtils.d(TAG + "==strRead=" + strRead);
            return "test_ok".equals(strRead);
        } catch (Exception e) {
            LogUtils.d(TAG + "==Unexpected error - Here is what I know: " + e.getMessage());
            return false;
        }
    }

    /**
     * execAndReadLines returns null only when the process cannot be started, so true means busybox
     * ran, whatever its output or exit code.
     */
    public static synchronized boolean hasBusybox() {
        try {
            LogUtils.d(TAG + "==to exec busybox df");
            String execCommand[] = new String[2];
            execCommand[0] = "busybox";
            execCommand[1] = "df";
            ArrayList<String> execResult = execAndReadLines(execCommand);
            if (execResult != null) {
                LogUtils.d(TAG + "==execResult=" + execResult.toString());
                return true;
            } else {
                LogUtils.d(TAG + "==execResult=null");
                return false;
            }
        } catch (Exception e) {
            LogUtils.d(TAG + "==Unexpected error - Here is what I know: " + e.getMessage());
            return false;
        }
    }

    public static boolean isTestKeysBuild() {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            LogUtils.d(TAG + "==buildTags=" + buildTags);
            return true;
        }
        return false;
    }

    /**
     * Sends "exit" to a started su shell and waits for it; an exit code of 0 counts as success,
     * and the finally block closes the stream and destroys the process on every path.
     */
    public static synchronized boolean canExecSu() {
        java.lang.Process exec = null;
        DataOutputStream out = null;
        try {
            LogUtils.d(TAG + "==to exec su");
            exec = Runtime.getRuntime().exec("su");
            out = new DataOutputStream(exec.getOutputStream());
            out.writeBytes("exit\n");
            out.flush();
            int exitValue = exec.waitFor();
            LogUtils.d(TAG + "==exitValue=" + exitValue);
            if (exitValue == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtils.d(TAG + "==Unexpected error - Here is what I know: " + e.getMessage());
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (exec != null) {
                    exec.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not stop at the first hit: it checks the build tags and then every listed path, and
     * returns true if any of them matched.
     */
    public static boolean isRooted() {
        boolean rooted = false;
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            rooted = true;
        }

        String[] suPaths = new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su"};
        int count = suPaths.length;

        for (int i = 0; i < count; ++i) {
            String path = suPaths[i];
            if ((new File(path)).exists()) {
                rooted = true;
            }
        }

        return rooted;
    }

    public static boolean hasSuperuserApk() {

        try {
            File fSu = new File("/system/app/Superuser.apk");
            if (fSu.exists()) {
                LogUtils.d(TAG + "==/system/app/Superuser.apk exist");
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads standard output line by line until end of stream. A read error stops the loop and
     * returns the lines gathered so far; null is returned only when exec itself throws.
     */
    public static ArrayList<String> execAndReadLines(String execCommand[]) {
        Process p = null;
        try {
            LogUtils.d(TAG + "==to shell exec which for find su :");
            p = Runtime.getRuntime().exec(execCommand);
        } catch (Exception e) {
            return null;
        }
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        ArrayList<String> fullResponse = new ArrayList<String>();
        String line = null;
        try {
            while ((line = in.readLine()) != null) {
                LogUtils.d(TAG + "==–> Line received: " + line);
                fullResponse.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG + "==–> Full response was: " + fullResponse);
        return fullResponse;
    }

    /**
     * Reads in 1024-byte chunks until read returns 0 or less and decodes with the platform's
     * default charset; any exception gives null.
     */
    public static String readFile(String aPath) {
        File file = new File(aPath);
        try {
            FileInputStream is = new FileInputStream(file);
            byte[] buf = new byte[1024];
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            while (true) {
                int rsz = is.read(buf);
                if (rsz <= 0) break;
                os.write(buf, 0, rsz);
            }
            is.close();
            String result = os.toString();
            LogUtils.d(TAG + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bytes of aContent in the default charset, replacing any existing file; any
     * exception gives false.
     */
    public static Boolean writeFile(String aPath, String aContent) {
        try {
            FileOutputStream os = new FileOutputStream(aPath);
            os.write(aContent.getBytes());
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
