/*
 * Reads and writes text files under the external storage root, and does either only while that
 * storage is mounted. Callers pass paths relative to the storage root, and the code joins them to
 * the root by plain string concatenation. The write and read helpers both check the mount state
 * through isSDCardAvailable before they touch the file system.
 */
package com.quadania.mobileappsdk.common;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZTGiantTools {

    /**
     * A read-only mount reports a different state from MEDIA_MOUNTED, so this returns false for
     * it.
     */
    public static boolean isSDCardAvailable() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    /**
     * The path and file name are appended to the root with no separator added, so path must start
     * and end with one, as in "/giant/config/" + "promoterid.txt". Returns 0 after a successful
     * write, and -1 when storage is not mounted or the write throws.
     */
    public static int writeTOSDCard(String path, String filename, String content) {
        int nRet = -1;

        if (isSDCardAvailable()) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            File fpath = new File(sdCardDir.getPath() + path);
            File file = new File(sdCardDir.getPath() + path + filename);

            if (!fpath.exists()) {
                try {
                    // mkdir reports failure by returning false rather than by throwing, and then
                    // opening the stream below throws instead, which leaves nRet at -1.
                    fpath.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try (FileOutputStream os = new FileOutputStream(file)) {
                // The stream opens without append, so an existing file is replaced, and the bytes
                // use the platform default charset.
                os.write(content.getBytes());
                os.close();

                nRet = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return nRet;
    }

    /**
     * path must include the file name. Returns null when storage is not mounted or any exception
     * occurs, including a missing file. An empty file gives "".
     */
    public static String readFromSDCard(String path) {
        String strCfg = null;
        if (isSDCardAvailable()) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            String strFile = sdCardDir.getPath() + path;
            File file = new File(strFile);
            try (FileInputStream is = new FileInputStream(file)) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Copies the file in 1024-byte chunks and writes only the i bytes each read
                // returned, so the final partial chunk adds no stale bytes.
                byte[] temp = new byte[1024];
                int i = 0;
                while ((i = is.read(temp)) != -1) {
                    bos.write(temp, 0, i);
                }
                bos.close();
                is.close();
                strCfg = bos.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return strCfg;
    }
}
