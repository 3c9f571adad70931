/*
 * Resolves file locations for the app: the voicemail folder, whether a path exists, and the
 * filesystem path behind a uri. Uri lookups that fail give null instead of throwing.
 */
package com.calriza.callsupad.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calriza.callsupad.App;

import java.io.File;

public class FileUtils {

    /**
     * The voicemail directory, created if needed, ending in "/".
     */
    public static String getVoiceMailPath() {
        File dir = App.getInstance().getExternalFilesDir("voicemail");
        // getExternalFilesDir returns null when external storage is unavailable, so the folder
        // falls back to internal storage.
        if (dir == null) dir = new File(App.getInstance().getFilesDir(), "voicemail");
        if (!dir.exists()) dir.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * The file path behind a file: or content: uri.
     */
    public static String getRealPathFromUri(Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = App.getInstance().getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // A provider without a DATA column makes getColumnIndexOrThrow throw, and the
                    // catch below turns that into null.
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                LogUtils.e("FileUtils", "getRealPathFromUri " + e);
            }
            return null;
        }
        // Any other scheme, file: included, returns the uri's path part, which is null for a uri
        // without one.
        return uri.getPath();
    }
}
