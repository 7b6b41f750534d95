/*
 * Reports and frees the space used by the app's cache folders. getTotalCacheSize adds up the
 * recursive sizes of the internal folder and, when external storage is mounted, the external one,
 * then formats the sum. clearAllCache walks the same folders and deletes what they hold.
 */
package wang.tianxiadatong.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache folders (the internal one, and the external one when storage is mounted): their
 * size as text, and emptying them. The folders themselves stay.
 */
public class DataCleanManagerUtils {

    /**
     * The total size, such as "512B", "12.3KB" or "4.0MB".
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        // listFiles gives null for a plain file, whose own length is then counted; a null folder
        // counts as 0.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // The child is emptied first, since File.delete refuses a directory that still has
            // contents.
            deleteContents(child);
            child.delete();
        }
    }

    private static String getFormatSize(long size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        if (size < 1024) {
            return size + "B";
        }
        double value = size / 1024.0;
        int unit = 0;
        // Divides until the value is under 1024 or the unit is TB: 1536 bytes gives "1.5KB", and
        // 5,000,000 gives 4882.8, then "4.8MB". Larger sizes stay in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
