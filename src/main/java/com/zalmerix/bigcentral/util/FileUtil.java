package com.zalmerix.bigcentral.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.UUID;

/**
 *         <p/>
 *         Utility for use in file io related activities
 */
public class FileUtil {

    /**
     * Converts a file Uri (such as that returned from the default file picker intent) to a path from which other
     * meaningful data processing can take place
     *
     * @param contentUri The Uri to be converted
     * @param context    The context of the calling activity
     * @return The converted path name
     */
    public static String convertMediaUriToPath(Uri contentUri, Context context) {
        // Only the DATA column of the first row is read; the cursor is closed even when the read
        // throws.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    /**
     * Takes a safe file name from a URL and converts it to a safe filename format
     *
     * @param url The file name to be converted
     * @return The converted string
     */
    public static String getFileNameFromUrl(String url) {
        // Each listed character becomes '+' and runs of '+' are merged: "a/b.c?d=1" gives
        // "a+b+c+d+1".
        return url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
    }

    /**
     * Takes a safe file name from a URL and converts it to a safe filename format
     *
     * @param url The file name to be converted
     * @return The converted string
     */
    public static String getSafeFileName(String url) {
        // The same characters are deleted instead: "a/b.c?d=1" gives "abcd1", so different URLs
        // can map to one name.
        return url.replaceAll("[.:/,%?&=]", "");
    }
    /**
     * Returns a unique random name plus a file extension i.e 'fe0346bb-3074-4e59-bff5-ce74c603cb07.jpg'
     *
     * @param extension
     * @return
     */
    public static String getRandomFilename(final String extension) {
        String uuid = UUID.randomUUID().toString();
        // The dot is always added, so an empty extension leaves a name ending in ".".
        return uuid.concat(".").concat(extension);
    }

    public static String getFileExtension(final String full) {

        String extension = "";
        int dotIndex = full.lastIndexOf('.');
        // A dot only counts when it comes after the last '/' or '\'. "a/b.tar.gz" gives "gz",
        // while "dir.v2/file" and a name with no dot both give "". A trailing dot also gives "".
        int separatorIndex = Math.max(full.lastIndexOf('/'), full.lastIndexOf('\\'));

        if (dotIndex > separatorIndex) {
            extension = full.substring(dotIndex + 1);
        }
        return extension;
    }

}
