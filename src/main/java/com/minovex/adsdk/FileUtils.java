/*
 * Serializes any object with Java object serialization into a file under StatisticManager's
 * storage path, and reads such a file back into an object. write holds the class lock while it
 * serializes and writes, but read takes no lock. Neither method throws: write reports failure by
 * returning false, and read returns null. Objects that are not Serializable make writeObject
 * throw, so write returns false for them.
 */
package com.minovex.adsdk;

import com.minovex.adsdk.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {

    static final String TAG = FileUtils.class.getSimpleName();

    public static boolean write(Object o, String fileName) {
        synchronized (FileUtils.class) {
            boolean isSuccess = false;
            try {
                LogUtil.i(TAG, "context.getFilesDir() = "+StatisticManager.getStorageFileParentPath()+"   fileName = " +fileName);
                // The object is serialized into memory first, so a serialization failure throws
                // before the file is touched and leaves any earlier contents in place.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                objectOutputStream.writeObject(o);
                objectOutputStream.flush();
                objectOutputStream.close();
                byteArrayOutputStream.close();
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                File file = new File(StatisticManager.getStorageFileParentPath(), fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Opening with append set to false truncates the file, so each write replaces the
                // whole previous object rather than adding to it.
                try (FileOutputStream fos = new FileOutputStream(file, false)) {
                    fos.write(byteArray);
                    fos.flush();
                }
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isSuccess;
        }
    }

    /**
     * Returns null when the file is absent or when opening or deserializing it fails, for example
     * when a stored class no longer matches; callers must cast the result.
     */
    public static Object read( String fileName) {
        Object o = null;
        try {
            File file = new File(StatisticManager.getStorageFileParentPath(), fileName);
            if (!file.exists()) {
                return null;
            }
            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                o = ois.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;

    }
}
