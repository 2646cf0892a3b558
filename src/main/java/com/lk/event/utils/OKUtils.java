/*
 * Returns an identifier that stays the same for this installation. It is made once and kept in a
 * file named INSTALLATION in the app's files directory. On the first call, id has
 * writeInstallationFile store either the ANDROID_ID or a random UUID, then has
 * readInstallationFile load it into the static cache sID. Later calls return sID without touching
 * the disk. Because id is synchronized, two concurrent first calls cannot both write the file.
 */
package com.lk.event.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class OKUtils {

    private static final String TAG = "OKUtils";
    
    private static final String INSTALLATION = "INSTALLATION";
    /**
     * Any I/O failure is rethrown as a RuntimeException and leaves sID null, so the next call
     * tries again.
     */
    public static synchronized String id(Context context) {
        if (sID == null) {  
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists())
                    writeInstallationFile(context, installation);
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    private static String sID = null;
    
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // The bytes are decoded with the platform default charset, the same one getBytes uses when
        // writing.
        return new String(bytes);
    }

    private static void writeInstallationFile(Context context, File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d(TAG, "androidID is " + androidID);
        String id = "";
        if (androidID == null) {
            id = UUID.randomUUID().toString();
        } else if ("9774d56d682e549c".equals(androidID)) {
            id = UUID.randomUUID().toString();
        } else {
            id = androidID;
        }
        try {
            out.write(id.getBytes());
        } catch (IOException e) {
            // A partial file would be read as the id later, so none is left.
            out.close();
            installation.delete();
            throw e;
        }
        out.close();
    }
}
